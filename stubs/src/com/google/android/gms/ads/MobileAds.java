/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): only the members the app calls.
 * It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike the SDK's initialize.
     */
    public static void initialize(Context context) {
    }
}
