/*
 * Stand-in for Google Play Licensing (LVL), which is not served here. There is no licence server
 * to ask, so every check is refused: checkAccess always answers dontAllow(NOT_LICENSED).
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}
