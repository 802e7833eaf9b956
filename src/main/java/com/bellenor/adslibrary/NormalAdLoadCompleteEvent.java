/*
 * Wraps an AdsObj and exposes its ad object, type flags and entrance id through read-only getters
 * that delegate to it. isRightAdData lets a receiver check whether the event was meant for its
 * entrance.
 */
package com.bellenor.adslibrary;

public class NormalAdLoadCompleteEvent {

    private AdsObj mAds;

    public NormalAdLoadCompleteEvent(AdsObj adsObj) {
        super();
        mAds = adsObj;
    }

    public Object getAds() {
        return mAds.getAd();
    }

    public boolean isFBAd() {
        return mAds.isFB();
    }

    public boolean isAdmobNativeExpressAd() {
        return mAds.isAdmobExpress();
    }

    public boolean isAdmobInterstitial() {
        return mAds.isAdmobInterstitial();
    }

    public boolean isAdmobNativeContentAd() {
        return mAds.isAdmobContent();
    }

    public boolean isAdmobNativeAppInstallAd() {
        return mAds.isAdmobInstall();
    }

    /**
     * An exact == match, so each event matches a single entrance value.
     */
    public boolean isRightAdData(int adEntrance) {
        return mAds.getEntrance() == adEntrance;
    }

    public int getAdEntrance() {
        return mAds.getEntrance();
    }
}
