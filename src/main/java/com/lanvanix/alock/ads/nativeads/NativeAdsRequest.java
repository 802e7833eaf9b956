/*
 * Represents one scheduled ad load: as a Runnable it asks AdverManagerProxy for an ad for its
 * module id when a network is available, and as the ad SDK callback it turns the results into
 * AdsDataListener calls. Having no network and receiving a null ad are both reported through
 * onLoadError, the same way as an SDK failure. AdsDataListener declares the load and interaction
 * callbacks, and AdsDataAdapter forwards each of them to an optional wrapped listener, so
 * subclasses override what they need and pass events on by calling super.
 */
package com.lanvanix.alock.ads.nativeads;

import android.util.Log;

import com.bellenor.adslibrary.AdsCallback;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.ads.AdverManagerProxy;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.NetUtils;
import com.lanvanix.alock.firebase.FirebaseStatisticManager;
import com.lanvanix.alock.test.debug.DebugSwitchList;

public class NativeAdsRequest implements Runnable, AdsCallback {
    private int moduleId; // 广告位id
    /**
     * Passed through as the count argument of loadAdBean; CNativeAds always uses 2.
     */
    private int mAdsCounter;//请求本广告的请求次数

    private AdsDataListener mAdsDataListener;

    public NativeAdsRequest(int moduleId, int counter) {
        // With the debug switch on, every request uses TEST_ADS_ID, and that id is also what the
        // listener receives and what click statistics map.
        this.moduleId = DebugSwitchList.sIsUseTestAdsId ? LockerEnv.Ads.TEST_ADS_ID : moduleId;
        this.mAdsCounter = counter;
    }

    public void setOnAdsDataListener(AdsDataListener listener) {
        mAdsDataListener = listener;
    }

    @Override
    public void run() {
        Log.i("tom", "NativeAdsRequest  run : " + moduleId);
        if(NetUtils.isNetWorkAvailable(LockerApp.getInstance())) {
            Log.i("tom", "NativeAdsRequest  run : " + moduleId);
            AdverManagerProxy.getInstance().loadAdBean(moduleId, mAdsCounter, this);
        } else {
            // Without a network no load is attempted, and the listener gets the failure at once;
            // for CNativeAds this schedules a retry.
            onAdFail("no network"); // 无网络时按加载失败处理
        }

    }

    @Override
    public void onAdDataFinish(Object ad) {
        Log.i("tom", "NativeAdsRequest onAdDataFinish.....");
        // With no listener set, any result is dropped, including a null ad.
        if(mAdsDataListener != null) {
            if(ad != null) {
                mAdsDataListener.onLoadFinish(moduleId, ad);
            } else {
                onAdFail("ad null");
            }
        }
    }

    @Override
    public void onAdClicked(Object o) {
        if (mAdsDataListener != null){
            mAdsDataListener.onAdsClick(o);
            // Maps the module id to a statistics position, for example MODULE_LOCKER_NATIVE to 4;
            // an id not listed is reported as the id itself.
            int pos = 0;
            // 广告位id对应的统计位置
            if(moduleId == LockerEnv.Ads.MODULE_NATIVE_SHUFFLE) {
                pos = 2;
            } else if (moduleId == LockerEnv.Ads.MODULE_ID_INTERSTITIAL || moduleId == LockerEnv.Ads.MODULE_ID_INTERSTITIAL_REQUEST) {
                pos = 1;
            } else if (moduleId == LockerEnv.Ads.MODULE_LOCKER_NATIVE) {
                pos = 4;
            } else {
                pos = moduleId;
            }

            String type = "fb";
            if (o instanceof NativeExpressAdView) {
                type = "admob_express";
            }
            FirebaseStatisticManager.getsInstance(LockerApp.getInstance()).statisticsADClick(pos, type);
        }
    }

    @Override
    public void onAdFail(String code) {
        Log.i("tom", "NativeAdsRequest onAdFail....." + code);
        // 回调广告加载失败
        if(mAdsDataListener != null) {
            // The listener is called before the log line, and the log is written only when a
            // listener is set.
            mAdsDataListener.onLoadError(moduleId);
            LogUtils.d("NativeAdsRequest  onAdFail : "  + moduleId + ", code : " + code);
        }
    }

    public interface AdsDataListener {
        void onLoadFinish(int moduleId, Object adModuleInfoBean);
        void onLoadError(int moduleId);

        void onAdsShow(Object ad);
        void onAdsClick(Object ad);
        void onClose(Object ad);

        /**
         * Forwards every callback to the listener given at construction; with a null listener
         * every method does nothing.
         */
        class AdsDataAdapter implements AdsDataListener {

            private AdsDataListener mAdsDataListener;

            public AdsDataAdapter(AdsDataListener listener) {
                mAdsDataListener = listener;
            }

            @Override
            public void onLoadFinish(int moduleId, Object adModuleInfoBean) {
                if(mAdsDataListener != null) {
                    mAdsDataListener.onLoadFinish(moduleId, adModuleInfoBean);
                }
            }
            @Override
            public void onLoadError(int moduleId) {
                if(mAdsDataListener != null) {
                    mAdsDataListener.onLoadError(moduleId);
                }
            }

            @Override
            public void onAdsShow(Object ad) {
                if(mAdsDataListener != null) {
                    mAdsDataListener.onAdsShow(ad);
                }
            }

            @Override
            public void onAdsClick(Object ad) {
                if(mAdsDataListener != null) {
                    mAdsDataListener.onAdsClick(ad);
                }
            }

            @Override
            public void onClose(Object ad) {
                if(mAdsDataListener != null) {
                    mAdsDataListener.onClose(ad);
                }
            }
        }
    }

}
