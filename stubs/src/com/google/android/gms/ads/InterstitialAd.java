/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): an interstitial that never fills,
 * so it is never loaded and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false, unlike the SDK once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
