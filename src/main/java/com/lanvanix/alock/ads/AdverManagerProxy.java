/*
 * Ad modules are mapped to SDK ad positions. initSdk creates the SDK, and loadAdBean turns a
 * module id into a position, asks the SDK for an ad and passes every callback through. When an ad
 * arrives, its type is stored per module in sLastAdTypes. Later, the show and click statistics
 * take a module id string and look up that stored type and the position. This is how the
 * statistics learn the ad type without being handed the ad.
 */
package com.lanvanix.alock.ads;

import android.content.Context;
import android.util.SparseArray;

import com.bellenor.adslibrary.AdsCallback;
import com.bellenor.adslibrary.AdsConfig;
import com.bellenor.adslibrary.AdsRequest;
import com.bellenor.adslibrary.AdsSDK;
import com.bellenor.adslibrary.AdsType;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.firebase.viistep.StatisticsTools;
import com.lanvanix.alock.firebase.viistep.bean.Statistics102Bean;

/**
 * Loads ads for the app's ad modules through the ads SDK, which knows ad positions, and records
 * show and click statistics per module.
 */
public class AdverManagerProxy {

    private static AdverManagerProxy sInstance;

    /**
     * Type of the last ad delivered per module id, for the statistics. Modules never loaded here
     * (the full screen ads taken straight from the SDK) count as Facebook ads.
     */
    private static final SparseArray<String> sLastAdTypes = new SparseArray<String>();

    /**
     * Created lazily on first use.
     */
    public static AdverManagerProxy getInstance() {
        if (sInstance == null) {
            sInstance = new AdverManagerProxy();
        }
        return sInstance;
    }

    /**
     * Creates the SDK, which also starts the remote ad config update.
     */
    public void initSdk() {
        getAdsSDK();
    }

    /**
     * Every call passes the same application, the same defaults resource and the same positions,
     * so all callers share one configuration.
     */
    private static AdsSDK getAdsSDK() {
        return AdsSDK.getInstance(LockerApp.getInstance(), R.xml.remote_config_defaults, AdEntry.sAdPositionArray);
    }

    /**
     * Loads one native ad for the module. The SDK hands out one ad per request, so count is not
     * passed on. A module without an ad position fails at once.
     */
    public void loadAdBean(final int moduleId, int count, final AdsCallback callback) {
        int position = getAdPosition(moduleId);
        // For example, an unknown module gets position 0. The callback then gets "no ad position
        // for module <id>" at once, without calling the SDK.
        if (position <= 0) {
            callback.onAdFail("no ad position for module " + moduleId);
            return;
        }
        // The request always asks for ADTYPE_FB. The position selects the remote config entry.
        getAdsSDK().loadads(new AdsRequest(AdsType.ADTYPE_FB, position), new AdsCallback() {
            @Override
            public void onAdFail(String info) {
                callback.onAdFail(info);
            }

            @Override
            public void onAdDataFinish(Object object) {
                // A null result leaves the module's previous type in place. The callback is still
                // told.
                if (object != null) {
                    // Uses the same monitor as the read in adStatistic.
                    synchronized (sLastAdTypes) {
                        sLastAdTypes.put(moduleId, getAdType(object));
                    }
                }
                callback.onAdDataFinish(object);
            }

            @Override
            public void onAdClicked(Object object) {
                callback.onAdClicked(object);
            }
        });
    }

    /**
     * Ad position of a module id, or 0 for an unknown module.
     */
    public static int getAdPosition(int moduleId) {
        // For example, MODULE_ID_INTERSTITIAL_REQUEST shares position 1 with
        // MODULE_ID_INTERSTITIAL, so both are reported under the same position.
        switch (moduleId) {
            case LockerEnv.Ads.MODULE_ID_INTERSTITIAL:
            case LockerEnv.Ads.MODULE_ID_INTERSTITIAL_REQUEST:
                return 1;
            case LockerEnv.Ads.MODULE_NATIVE_SHUFFLE:
                return 2;
            case LockerEnv.Ads.MODULE_CHARGE_LOCK_ID:
            case LockerEnv.Ads.MODULE_CHARGE_LOCK_NEW_ID:
                return 3;
            case LockerEnv.Ads.MODULE_LOCKER_NATIVE:
            // The debug test module stands in for the lock screen banner.
            case LockerEnv.Ads.TEST_ADS_ID:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Ad type name used by the statistics for a loaded ad.
     */
    public static String getAdType(Object ad) {
        // Express views are checked first. Any other object, including unknown ad classes, is
        // named as the FB type.
        if (ad instanceof NativeExpressAdView) {
            return AdsConfig.AD_TYPE_EXPRESS;
        } else if (ad instanceof InterstitialAd) {
            return AdsConfig.AD_TYPE_INTERSTITIAL;
        }
        return AdsConfig.AD_TYPE_FB;
    }

    /**
     * Records that an ad of the module was shown.
     */
    public static void sdkAdShowStatistic(Context context, String adModuleId) {
        adStatistic(context, adModuleId, Statistics102Bean.AD_ACTION_CODE_SHOW);
    }

    /**
     * Records that an ad of the module was clicked.
     */
    public static void sdkAdClickStatistic(Context context, String adModuleId) {
        adStatistic(context, adModuleId, Statistics102Bean.AD_ACTION_CODE_CLICK);
    }

    /**
     * Queues an ad record (protocol 102) carrying the module id as the ad id.
     */
    private static void adStatistic(Context context, String adModuleId, String action) {
        // A module id that is not a number drops the record without a trace.
        int moduleId;
        try {
            moduleId = Integer.parseInt(adModuleId);
        } catch (NumberFormatException e) {
            return;
        }
        String adType;
        synchronized (sLastAdTypes) {
            // A module never loaded here falls back to the FB type.
            adType = sLastAdTypes.get(moduleId, AdsConfig.AD_TYPE_FB);
        }
        // An unknown module is reported with position "0".
        StatisticsTools.statistics102Ad(context, String.valueOf(getAdPosition(moduleId)), adType,
                adModuleId, action);
    }
}
