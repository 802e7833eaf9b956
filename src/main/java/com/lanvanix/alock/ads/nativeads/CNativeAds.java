/*
 * Decides whether the lock-screen native ad may appear, using the time of the last successful
 * load, a show counter, the hour of day and the device's battery and network state, and it
 * schedules ad loads through NativeAdsRequest with itself as the listener. Load results arrive in
 * onLoadFinish and onLoadError, which record the success time and reset the counters before the
 * wrapped listener gets the result. On failure it schedules another load a minute later, up to
 * three times in a row. showAds only counts shows, so the first isShowAds call after a successful
 * load returns true and later calls depend on MathUtils.isHitNumber draws.
 */
package com.lanvanix.alock.ads.nativeads;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.view.View;

import com.lanvanix.alock.AppsFlyerLibProxy;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.ads.INativeAds;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.MathUtils;
import com.lanvanix.alock.common.utils.NetUtils;
import com.lanvanix.alock.common.utils.ScheduleTaskHandler;
import com.lanvanix.alock.common.utils.TimeUtils;

public class CNativeAds extends NativeAdsRequest.AdsDataListener.AdsDataAdapter implements INativeAds{
    /**
     * Set only by initAds, so until initAds runs it stays false and the strong-mode daytime branch
     * uses isHitNumber(1, 3).
     */
    private boolean mIsAppsFlayerBuyUser;

    /**
     * Set true whenever requestAds schedules a load and set back to false when either load
     * callback arrives.
     */
    private boolean mIsRequesting = false;//是否正在请求广告

    /**
     * Counts showAds calls since the last load result; both callbacks reset it to zero, so the
     * next show after a fresh load goes through the first-show path.
     */
    private int mAdsShowTimer = 0;//用户临时展示广告次数
    /**
     * Consecutive failure count used by onLoadError to cap retries at three; only a successful
     * load resets it to zero.
     */
    private int mRequestAdsFailTimer = 0;//请求失败导致出发的请求次数
    /**
     * Wall-clock millis of the last successful load; the initial -1 keeps isShowAds in its expired
     * branch until a load succeeds.
     */
    private long mRequestSuccessTimer = -1;//请求成功的时间

    public CNativeAds(NativeAdsRequest.AdsDataListener listener) {
        super(listener);
    }

    @Override
    public void initAds() {
        mIsAppsFlayerBuyUser = AppsFlyerLibProxy.isAppsFlayerBuyUser();
    }

    /**
     * 判断是否展示广告
     * 广告请求成功后一小时内有效，首次必定展示，之后按时段和模式以一定概率展示；
     * 广告失效时只按概率重新请求，不展示。
     */
    @Override
    public boolean isShowAds(Object extra) {
        boolean flag = false;
        // extra is dereferenced through toString, so a null extra throws; an extra equal to the
        // app's own package name returns false before any load is scheduled.
        if("com.lanvanix.alock".equals(extra.toString())) {
            return flag;
        }
        // 无论何时都加载广告
        requestAds(1000, NativeAdsManager.getAdModuleId(), 2, this);
        // 3600000 ms is one hour: for a load at time t, a call at t+59 min takes the valid branch
        // and one at t+61 min takes the expired branch.
        if(mRequestSuccessTimer > 0 && System.currentTimeMillis() - mRequestSuccessTimer < 3600000L) {// 如果广告没有失效
            if(mAdsShowTimer == 0 && mRequestSuccessTimer > 0) {
                LogUtils.d("ads", "第一次展示广告");
                // 第一次展示广告
                flag = true;
            } else {// 已经展示过一次广告
                // getHours gives 0 to 23, so the two ranges below cover every hour.
                int hour = TimeUtils.getTimer().getHours();
                if(isStrongMode()) {// 强模式
                    if(hour >= 0 && hour < 20) {// 0点至20点
                        // 只有是AppsFlyer的用户才能提高广告的展示率
                        flag = mIsAppsFlayerBuyUser ? MathUtils.isHitNumber(1, 2) : MathUtils.isHitNumber(1, 3);
                    } else if(hour >= 20 && hour <= 23) {// 大于20点至24点
                        // In strong mode between 20:00 and 23:59 the ad is shown with no random
                        // draw.
                        flag = true;
                    }
                } else {// 弱模式
                    if(hour >= 0 && hour < 20) {// 0点至20点
                        flag = MathUtils.isHitNumber(1, 3);
                    } else if(hour >= 20 && hour <= 23) {// 大于20点至24点
                        flag = MathUtils.isHitNumber(2, 3);
                    }
                }
            }
        } else {// 广告失效，按概率重新获取
            // Here the draw only decides whether to schedule one more load; the result is then
            // forced to false, so an expired ad is never shown.
            flag = false;
            int hour = TimeUtils.getTimer().getHours();
            if(isStrongMode()) {// 强模式
                if(hour >= 0 && hour < 20) {// 0点至20点
                    // 只有是AppsFlyer的用户才能提高广告的展示率
                    flag = mIsAppsFlayerBuyUser ? MathUtils.isHitNumber(1, 2) : MathUtils.isHitNumber(1, 3);
                } else if(hour >= 20 && hour <= 23) {// 大于20点至24点
                    flag = MathUtils.isHitNumber(2, 3);
                }
            } else {// 弱模式
                if(hour >= 0 && hour < 20) {// 0点至20点
                    flag = MathUtils.isHitNumber(1, 3);
                } else if(hour >= 20 && hour <= 23) {// 大于20点至24点
                    flag = MathUtils.isHitNumber(2, 3);
                }
            }

            if(flag) { // 命中概率
                requestAds(1000, NativeAdsManager.getAdModuleId(), 2, this);
            }
            // 广告失效时不展示
            flag = false;
        }
        // 是否展示广告还需要看ads数据是否有效，这个方法交给NativeAdsManager重写
        return flag;
    }

    @Override
    public void showAds(String title, Drawable icon) {
        // Incrementing moves later isShowAds calls off the first-show path until the next load
        // callback resets the counter.
        mAdsShowTimer ++;
    }

    @Override
    public View getShowView(Context context) {
        return null;
    }

    @Override
    public void setIAppHeaderView(IAppHeaderView iAppHeaderView) {
        // do nothing
    }

    @Override
    public void onLoadFinish(int moduleId, Object adModuleInfoBean) {
        // super forwards the ad to the listener given to the constructor before this object's
        // state is updated.
        super.onLoadFinish(moduleId, adModuleInfoBean);
        mRequestSuccessTimer = System.currentTimeMillis();
        mRequestAdsFailTimer = 0;
        mAdsShowTimer = 0;
        mIsRequesting = false;
    }

    @Override
    public void onLoadError(int moduleId) {
        super.onLoadError(moduleId);
        mIsRequesting = false;
        mAdsShowTimer = 0;
        // Three failures in a row each schedule a retry, and a fourth schedules none until a
        // successful load resets the counter.
        if(mRequestAdsFailTimer < 3) {
            mRequestAdsFailTimer ++;
            // 60000 ms puts each retry one minute after the failure.
            requestAds(60000, NativeAdsManager.getAdModuleId(), 2, this);
        }
    }

    private void requestAds(int delay, int moduleId, int adsCounter, NativeAdsRequest.AdsDataListener listener) {
        mIsRequesting = true;
        NativeAdsRequest request = new NativeAdsRequest(moduleId, adsCounter);
        request.setOnAdsDataListener(listener);
        // The task name includes the delay, so immediate loads and one-minute retries are
        // scheduled under different names.
        ScheduleTaskHandler.getInstance(LockerApp.getInstance()).addScheduleTask("action_request_native_ads" + delay, delay, request);
    }

    /**
     * 是否为强模式
     *true (充电且有网络，或电量不低于40%且wifi可用):进入锁屏展示广告的机会比较大；
     *false(除以上两个条件):进入锁屏展示广告的机会比较小；
     */
    private boolean isStrongMode() {
        boolean strongModeFlag1 = false, strongModeFlag2 = false;

        Context context = LockerApp.getInstance();

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the sticky battery intent
        // without registering anything.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        // If no battery intent is available, these defaults leave both flags false: the status is
        // not charging and a level of 0 is below 40.
        int status = 1;
        int mBatteryLevel = 0;
        if (batteryStatus != null) {
            status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 1);
            mBatteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        // 充电状态且网络可用
        if(status == BatteryManager.BATTERY_STATUS_CHARGING && NetUtils.isNetWorkAvailable(context)) {
            strongModeFlag1 = true;
        }

        // 电量是否大于40% && wifi
        if(mBatteryLevel >= 40 && NetUtils.isWifiEnable(context)) {
            strongModeFlag2 = true;
        }

        // For example, a device at 30% on Wi-Fi and not charging sets neither flag, so it is in
        // weak mode.
        return strongModeFlag1 || strongModeFlag2;
    }

}
