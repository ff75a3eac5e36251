/*
 * Stand-in for Google Play Licensing (LVL), which is not served here: the callback interface of
 * com.google.android.vending.licensing, with the three results a licence check can give.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
