/*
 * Stand-in for AdMob's own mediation adapter class, used by the app only as the key of its
 * network extras (npa=1).
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
