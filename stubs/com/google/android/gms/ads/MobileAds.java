// Stand-in for Google Mobile Ads (not served here): no ad is ever shown; it only keeps the muted flag.
package com.google.android.gms.ads;

public final class MobileAds {

    private static volatile boolean appMuted;

    private MobileAds() {
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
