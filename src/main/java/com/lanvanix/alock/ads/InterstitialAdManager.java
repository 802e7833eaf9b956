/*
 * Every lookup goes to the shared ads SDK, and the last interstitial handed out is kept in
 * mInterstitialAd. The show time is stored separately in the lock process preferences.
 */
package com.lanvanix.alock.ads;

import com.bellenor.adslibrary.AdsSDK;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.ISharedPreferences;
import com.lanvanix.alock.common.utils.SpUtils;

/**
 * Hands the full screen ad page its AdMob interstitial (ad position 1) and records when a full
 * screen ad was shown.
 */
public class InterstitialAdManager {

    /** Ad position of the full screen ads. */
    private static final int AD_POSITION = 1;

    private static InterstitialAdManager sInstance;

    private InterstitialAd mInterstitialAd;

    public static InterstitialAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new InterstitialAdManager();
        }
        return sInstance;
    }

    /**
     * Returns a loaded interstitial, taken out of the SDK's cache, or null; a null answer makes
     * the SDK start loading one for next time.
     */
    public InterstitialAd getAdmobInterstitalAds() {
        // Uses the same application, defaults resource and positions as AdverManagerProxy, so both
        // share one SDK configuration.
        mInterstitialAd = AdsSDK.getInstance(LockerApp.getInstance(), R.xml.remote_config_defaults,
                AdEntry.sAdPositionArray).getAdmobInterstitialAd(AD_POSITION);
        return mInterstitialAd;
    }

    /**
     * Stores the time a full screen ad was shown.
     */
    public static void saveAdsShow() {
        // The value is a wall-clock time in milliseconds, written asynchronously with apply.
        SpUtils.getSharedPreferences(ISharedPreferences.SP_DEFAULT_LOCK_PROCESS).edit()
                .putLong(ISharedPreferences.ADS_INTERSTITIALAD_SHOW_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Drops the ad handed out last; the SDK loads the next one when that ad is closed.
     */
    public void clearUp() {
        // Only the local reference is cleared. The SDK is not called.
        mInterstitialAd = null;
    }
}
