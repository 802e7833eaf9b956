package com.lanvanix.alock.firebase;

import android.content.Context;

/**
 * Singleton with no fields beyond the instance itself.
 */
public class StatisticsManager {

    private static StatisticsManager sInstance;

    private static final Object LOCK = new Object();

    /**
     * context is neither stored nor used. Every call returns the same instance.
     */
    public static StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new StatisticsManager();
                }
            }
        }
        return sInstance;
    }

    public void upLoadStaticData(String staticData){}

    /**
     * @param appflyId    事件ID
     * @param event       事件名称
     * @param originValue 原始value
     */
    public void uploadStaticData(int appflyId, int event, String originValue) { }

    /**
     * 基础信息追踪
     *
     * @param appidname            APPSFY_APP_IDNAME
     * @param appuuid              APPSFY_APP_UUID
     * @param ifLogin              是否标记为真实用户
     * @param ifActive             是否标记为活跃用户
     * @param certificate          证书
     * @param ifAppsfyDefaultHost  是否使用appsfy默认host
     * @param appsfyTrackingResult appsfy获取到的渠道信息
     */
    public void upLoadBasicInfoStaticData(String appidname, String appuuid, boolean ifLogin, boolean ifActive
            , String certificate, boolean ifAppsfyDefaultHost, String appsfyTrackingResult){}
}
