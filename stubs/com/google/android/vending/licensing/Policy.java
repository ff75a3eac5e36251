/*
 * Stand-in for Google Play Licensing (LVL), which is not served here: the reason codes that a
 * licence check hands to its callback.
 */
package com.google.android.vending.licensing;

public interface Policy {

    int LICENSED = 0x0100;

    int NOT_LICENSED = 0x0231;

    int RETRY = 0x0123;
}
