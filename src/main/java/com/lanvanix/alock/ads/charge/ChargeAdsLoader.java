/*
 * A single listener instance both asks AdverManagerProxy for the charge screen module's ad and
 * receives its callbacks.
 */
package com.lanvanix.alock.ads.charge;

import com.bellenor.adslibrary.AdsCallback;
import com.bellenor.adslibrary.AdsType;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.ads.AdverManagerProxy;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.chargelockerlibrary.QBatteryManager;

/**
 * Loads the charge screen's ad and hands it to the charge locker through QBatteryManager, which
 * tells the screen that it is ready.
 */
public class ChargeAdsLoader implements AdsCallback {

    private static final int MODULE_ID = LockerEnv.Ads.MODULE_CHARGE_LOCK_NEW_ID;

    public void loadAds() {
        // AdverManagerProxy ignores the count, so one ad is requested.
        AdverManagerProxy.getInstance().loadAdBean(MODULE_ID, 1, this);
    }

    @Override
    public void onAdDataFinish(Object ad) {
        // A null ad is handled as a failure, so the charge screen is marked not ready.
        if (ad == null) {
            onAdFail("ad null");
            return;
        }
        QBatteryManager batteryManager = QBatteryManager.getInstance();
        // The ad and its type are set before the ready flag, so whoever reacts to ready finds
        // both.
        batteryManager.setAds(ad);
        // Express views are marked as express, and every other ad object as the FB type.
        batteryManager.setAdType(ad instanceof NativeExpressAdView ? AdsType.ADTYPE_ADMOBE_Express : AdsType.ADTYPE_FB);
        batteryManager.setAdsReady(true);
    }

    /**
     * No ad for this charge screen: the last one is dropped.
     */
    @Override
    public void onAdFail(String info) {
        QBatteryManager.getInstance().setAdsReady(false);
    }

    @Override
    public void onAdClicked(Object ad) {
        // The module id is sent as a string, and AdverManagerProxy parses it back to find the
        // position and the stored ad type.
        AdverManagerProxy.sdkAdClickStatistic(LockerApp.getInstance(), String.valueOf(MODULE_ID));
    }
}
