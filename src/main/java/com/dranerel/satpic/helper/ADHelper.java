/*
 * Makes every AdMob call the screens need through static methods. The single interstitial lives in
 * one static field, so loadAdMobInterstitialAd must run before displayInterstitial, and each load
 * replaces whatever an earlier caller loaded.
 */
package com.dranerel.satpic.helper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * 구글애드몹: a banner at the bottom of each map screen and an interstitial shown on leaving it.
 */
public class ADHelper {
    // The app's AdMob ad unit ids are not part of this code: these are placeholders.
    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";

    /**
     * Null until the first load, and shared by all activities.
     */
    private static InterstitialAd interstitialAd;

    // 구글애드몹 초기화
    public static void initMobileAds(Context context) {
        MobileAds.initialize(context);
    }

    // 배너 광고를 화면 아래에 붙이기
    public static void settingAdEx(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        // addContentView adds the banner over the existing layout instead of replacing it, and the
        // gravity pins it to the bottom center.
        activity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        adView.loadAd(new AdRequest.Builder().build());
    }

    // 전면광고 로드
    public static void loadAdMobInterstitialAd(Context context) {
        // Each call creates a new ad bound to the given context.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // 전면광고 보여주기: only an ad that has loaded is shown
    public static void displayInterstitial(Activity activity) {
        // The null check covers a display before any load; isLoaded keeps show() from running
        // while the ad is still loading or has failed to load.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
