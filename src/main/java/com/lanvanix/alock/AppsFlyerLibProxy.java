/*
 * Receives AppsFlyer install-attribution data, sorts each install into an ad channel and uploads
 * it through StatisticsTools as a Statistics45Bean record plus a summary string. sendTracking
 * passes device ids to the AppsFlyer SDK, starts tracking and registers the conversion listener.
 * That listener's onInstallConversionDataLoaded parses the conversion map, picks fb, adwords,
 * twitter, organic or other, and calls the matching statistics method. Separately,
 * onInstallReferrer stores the raw referrer and schedules a fallback upload, which the listener
 * cancels if conversion data arrives first. The chosen channel tag and a paid-user flag are kept
 * in the "sp_apps_user_type" preferences for later reads.
 */
package com.lanvanix.alock;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.firebase.FirebaseStatisticManager;
import com.lanvanix.alock.firebase.LogEventID;
import com.lanvanix.alock.firebase.utiltool.DevicesUtils;
import com.lanvanix.alock.firebase.utiltool.GoHttpHeadUtil;
import com.lanvanix.alock.firebase.viistep.StatisticsTools;
import com.lanvanix.alock.firebase.viistep.bean.Statistics45Bean;
import com.lanvanix.alock.test.debug.DebugSwitchList;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 代理appsFlyerLib
 *
 */

public class AppsFlyerLibProxy {
    private final static String LOG_TAG = "AppsFlyerLibProxy";

    /**
     * Created lazily by getInstance; setup and onInstallReferrer do nothing while it is still
     * null, so getInstance must be called before them.
     */
    private static AppsFlyerLibProxy INSTANCE = null;
    /**
     * Static so the static helpers can use it; set in sendTracking and read by every upload, so
     * uploads before sendTracking get a null context.
     */
    private static Context mContext;

    /**
     * True from onInstallReferrer until statisticsReferrer runs once, so each received referrer is
     * uploaded at most once.
     */
    private boolean mOnInstallReferrer = false;
    private String mInstallReferrer; // 推广信息
    /**
     * Kept so the conversion listener can cancel the pending fallback; set back to null when it
     * runs or is cancelled.
     */
    private Runnable mStatisticsReferrerTask;

    private AppsFlyerLibProxy() {
    }

    public static AppsFlyerLibProxy getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new AppsFlyerLibProxy();
        }
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context Context MUST BE Application Context, sending Activity context will result in a memory leak
     */
    public void sendTracking(Context context) {
        // Any exception from the SDK or the id helpers is caught and printed here, so a tracking
        // failure never reaches the caller.
        try {
            // Stored first because the listener callback and all statistics helpers read mContext.
            mContext = context;
            // 为了获取IMEI
            AppsFlyerLib.getInstance().setImeiData(DevicesUtils.getIMEI(context));
            AppsFlyerLib.getInstance().setAndroidIdData(GoHttpHeadUtil.getAndroidId(context));
            AppsFlyerLib.getInstance().startTracking(LockerApp.getInstance(), "YOUR_APPSFLYER_DEV_KEY");
            AppsFlyerLib.getInstance().registerConversionListener(context, mAppsFlyerConversionListener);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing the Application keeps mContext an application context, as the sendTracking note
     * requires.
     */
    public void setup(Application application) {
        if(INSTANCE != null) {
            INSTANCE.sendTracking(application);
        }
    }

    public static void onInstallReferrer(final String referrer) {
        if(INSTANCE != null) {
            INSTANCE.onInstallReferrerPrivate(referrer);
        }
    }

    private void onInstallReferrerPrivate(final String referrer) {
        LogUtils.d(LOG_TAG, "onInstallReferrerPrivate: " + referrer);
        mOnInstallReferrer = true;
        mInstallReferrer = referrer;

        // The task passes the referrer as received as the tab data, while statisticsReferrer uses
        // the stored mInstallReferrer, after pattern replacement, as the object field.
        mStatisticsReferrerTask = new Runnable() {

            @Override
            public void run() {
                statisticsReferrer(referrer);

                mStatisticsReferrerTask = null;
            }

        };
        // Delay is 15 * 1000 = 15000 ms, giving AppsFlyer that long to deliver conversion data
        // before the raw referrer is uploaded alone.
        LockerApp.postRunOnUiThread(mStatisticsReferrerTask, 15 * 1000);
    }

    private AppsFlyerConversionListener mAppsFlyerConversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            // Logged on every callback, before the empty check, so callbacks with no data are
            // still counted.
            FirebaseStatisticManager.getsInstance(LockerApp.getInstance()).statisticsAppflyEvent(LogEventID.ID_APPFLY_CALLBACK, "event_appfly_callback");

            if(conversionData == null || conversionData.isEmpty()) {
                return;
            }

            if(conversionData == null || conversionData.isEmpty()) {
                return;
            }

            boolean isFb = false;
            boolean isAdwords = false;
            boolean isTwitter = false;
            boolean isOrganic = false;
            String campaign = "";
            String adSet = "";
            String adGroup = "";
            String mediaSource = "";
            String agency = "";
            String afStatus = "";

            String conversionDataJsonStr = "";

            Set<String> attrNames = conversionData.keySet();
            // Empty keys are skipped and null or empty values become "", so the comparisons below
            // never see null values from this loop.
            for(String attrName : attrNames) {
                if(!TextUtils.isEmpty(attrName)) {
                    String attrValue = conversionData.get(attrName);
                    if(TextUtils.isEmpty(attrValue)) {
                        attrValue = "";
                    }

                    LogUtils.d(LOG_TAG, "attribute: " + attrName + " = " + attrValue);

                    if(attrName.equals("is_fb")) {
                        // True only when the value is "true" in any letter case; any other text
                        // leaves it false.
                        isFb = Boolean.TRUE.toString().equalsIgnoreCase(attrValue);
                    } else if(attrName.equals("campaign")) {
                        campaign = attrValue;
                    } else if(attrName.equals("adset")) {
                        adSet = attrValue;
                    } else if(attrName.equals("adgroup")) {
                        adGroup = attrValue;
                    } else if(attrName.equals("media_source")) {
                        mediaSource = attrValue;
                    } else if(attrName.equals("agency")) {
                        agency = attrValue;
                        // A literal "null" agency counts as empty, so it cannot trigger the
                        // adwords branch below.
                        if("null".equalsIgnoreCase(agency)) {
                            agency = "";
                        }
                    } else if(attrName.equals("af_status")) {
                        afStatus = attrValue;
                    }
                }
            }

            try {
                // If the map cannot be turned into JSON, the string stays "" and later steps carry
                // the empty value.
                conversionDataJsonStr = new JSONObject(conversionData).toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            LogUtils.d(LOG_TAG, "conversionDataJsonStr: " + conversionDataJsonStr);

            // Channel checks run in order and the later ones need !isFb. Example: media_source
            // "Facebook Ads" with no is_fb sets isFb and buyChannel "fb" and skips the rest.
            // Example: media_source "twitter" with agency "x" sets isAdwords, then isTwitter,
            // leaving buyChannel "twitter", while the dispatch below picks adwords first.
            String buyChannel = mediaSource;
            if(isFb) {
                buyChannel = "fb";
            }
            
            if(!isFb && "Facebook Ads".equalsIgnoreCase(mediaSource)) {
                isFb = true;
                buyChannel = "fb";
            }

            if(!isFb && ("adwords".equalsIgnoreCase(mediaSource) || "googleadwords_int".equalsIgnoreCase(mediaSource) || !TextUtils.isEmpty(agency))) {
                isAdwords = true;
                buyChannel = "adwords";
            } 
            
            if(!isFb && "twitter".equalsIgnoreCase(mediaSource)) {
                isTwitter = true;
                buyChannel = "twitter";
            }
            
            // Here "Organic" is matched case-sensitively. An empty media source with a non-empty
            // agency sets both isAdwords and isOrganic, and dispatch then takes adwords.
            if(!isFb && ("Organic".equals(afStatus) || TextUtils.isEmpty(mediaSource))) {
                isOrganic = true;
            }
            
            // A missing fallback key leaves these null, which string concatenation in the upload
            // helpers renders as "null".
            if(TextUtils.isEmpty(adGroup)) {
                adGroup = conversionData.get("adgroup_name");
            }

            if(TextUtils.isEmpty(adSet)) {
                adSet = conversionData.get("adset_name");
            }

            // Cancelling stops the delayed referrer upload. The organic branch below still uploads
            // the referrer, with the conversion JSON as its tab, if one was received.
            if(mStatisticsReferrerTask != null) {
                // 取消等待时间
                LockerApp.removeFromUiThread(mStatisticsReferrerTask);
                mStatisticsReferrerTask = null;
            }

            // Exactly one branch runs, in order fb, adwords, twitter, organic, other, and each
            // logs its own Firebase event before uploading.
            if(isFb) {
                FirebaseStatisticManager.getsInstance(LockerApp.getInstance()).statisticsAppflyEvent(LogEventID.ID_APPFLY_FB, "event_appfly_fb");

                statisticsFbInstallation(mContext, campaign, adSet, adGroup, agency, conversionDataJsonStr);
            } else if(isAdwords) {
                FirebaseStatisticManager.getsInstance(LockerApp.getInstance()).statisticsAppflyEvent(LogEventID.ID_APPFLY_ADWORDS, "event_appfly_adwords");

                statisticsAdwordsInstallation(mContext, campaign, agency, conversionDataJsonStr);
            } else if(isTwitter) {
                FirebaseStatisticManager.getsInstance(LockerApp.getInstance()).statisticsAppflyEvent(LogEventID.ID_APPFLY_TWITTER, "event_appfly_twitter");

                statisticsTwitterInstallation(campaign, agency, conversionDataJsonStr);
            } else if(isOrganic) {
                FirebaseStatisticManager.getsInstance(LockerApp.getInstance()).statisticsAppflyEvent(LogEventID.ID_APPFLY_ORGNAIC, "event_appfly_organic");

                statisticsReferrer(conversionDataJsonStr);
            } else {
                FirebaseStatisticManager.getsInstance(LockerApp.getInstance()).statisticsAppflyEvent(LogEventID.ID_APPFLY_OTHERS, "event_appfly_others");

                statisticsOtherInstallation(mediaSource, campaign, adSet, adGroup, agency, conversionDataJsonStr);
            }

            // Only fb and adwords installs count as paid users; isAppsFlayerBuyUser reads this
            // flag.
            if(isFb || isAdwords) {
                SpUtils.getSharedPreferences("sp_apps_user_type").edit()
                        .putBoolean("apps_flayer_user_type", true).apply();
            } else {
                SpUtils.getSharedPreferences("sp_apps_user_type").edit()
                        .putBoolean("apps_flayer_user_type", false).apply();
            }

            // The summary is sent for every non-empty callback, whatever branch ran above.
            sendReportData(isFb,campaign,adSet,adGroup,mediaSource,agency,afStatus,buyChannel,conversionDataJsonStr);
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
        }
    };

    private void sendReportData(boolean isFb, String campaign, String adSet, String adGroup, String mediaSource,
                                String agency, String afStatus, String buyChannel, String conversionDataJsonStr) {
        String info = null;
        try {
            JSONObject infoJson = new JSONObject();
            // is_fb is always written, as the text "true" or "false"; every other field is written
            // only when non-empty.
            infoJson.put("is_fb", String.valueOf(isFb));

            if (!TextUtils.isEmpty(campaign)) {
                infoJson.put("campaign", campaign);
            }
            if (!TextUtils.isEmpty(adSet)) {
                infoJson.put("adset", adSet);
            }
            if (!TextUtils.isEmpty(adGroup)) {
                infoJson.put("adgroup", adGroup);
            }
            if (!TextUtils.isEmpty(mediaSource)) {
                infoJson.put("media_source", mediaSource);
            }
            if (!TextUtils.isEmpty(agency)) {
                infoJson.put("agency", agency);
            }

            if (!TextUtils.isEmpty(agency)) {
                infoJson.put("agency", agency);
            }

            if (!TextUtils.isEmpty(afStatus)) {
                infoJson.put("af_status", afStatus);
            }
            if (!TextUtils.isEmpty(buyChannel)) {
                infoJson.put("buyChannel", buyChannel);
            }

            info = infoJson.toString();
        } catch (Exception e) {
            StatisticsTools.upload41StatisticsImediately(mContext, "install_referrer=" + mInstallReferrer
                    + " appsflyer_info=" + info + " appsflyer_conversionData=" + conversionDataJsonStr, false);
        }

        if ("Organic".equalsIgnoreCase(afStatus)) {

        }

        Map<String, String> extraInfos = new HashMap<>();
        extraInfos.put("install_referrer", mInstallReferrer == null ? "" : mInstallReferrer);
        if (!TextUtils.isEmpty(info))
            extraInfos.put("appsflyer_info", info);
        if (!TextUtils.isEmpty(conversionDataJsonStr))
            extraInfos.put("appsflyer_conversionData", conversionDataJsonStr);

        // A null mInstallReferrer or info appears as the text "null" in this string.
        StatisticsTools.upload41StatisticsImediately(mContext, "install_referrer=" + mInstallReferrer
                + " appsflyer_info=" + info + " appsflyer_conversionData=" + conversionDataJsonStr, false);
    }

    public static boolean isAppsFlayerBuyUser() {
        // Defaults to false until a callback has stored a value.
        return SpUtils.getSharedPreferences("sp_apps_user_type").getBoolean("apps_flayer_user_type", false);
    }

    public static void saveBuyChannelTag(String tag) {
        SpUtils.getSharedPreferences("sp_apps_user_type").edit().putString("apps_flayer_user_content", tag).apply();
    }

    public static String getBuyChannelTag() {
        // A non-zero debug switch of 1, 2 or 3 overrides the stored tag. Otherwise the saved tag
        // is returned, or CrashReportConfig.getChannel() if none was saved.
        if (DebugSwitchList.sBuyChannelType == 1) {
            return "mobvista_applock";
        } else if (DebugSwitchList.sBuyChannelType == 2) {
            return "fb";
        } else if (DebugSwitchList.sBuyChannelType == 3) {
            return "adwords";
        }
        return SpUtils.getSharedPreferences("sp_apps_user_type").getString("apps_flayer_user_content", CrashReportConfig.getChannel());
    }

    private static void statisticsFbInstallation(Context context, String campaign, String adset, String adgroup, String agency, String conversionDataJsonStr) {
        saveBuyChannelTag("fb");

        Statistics45Bean bean = new Statistics45Bean(mContext);
        // Example: campaign "c1", adset "s", adgroup "g" give
        // "utm_source=fb&utm_medium=banner&utm_campaign=c1&key_channel=s&key_click_id=g".
        bean.mObject = "utm_source=fb&utm_medium=banner&utm_campaign=" + campaign + "&key_channel=" + adset + "&key_click_id=" + adgroup;
        bean.mRemark = agency;
        bean.mTab = conversionDataJsonStr;

        postStatistics45Bean(bean);
    }

    private static void statisticsAdwordsInstallation(Context context, String campaign, String agency, String conversionDataJsonStr) {
        saveBuyChannelTag("adwords");

        Statistics45Bean bean = new Statistics45Bean(mContext);
        // Adwords and twitter records leave key_channel and key_click_id empty, because the
        // conversion data's ad set and group are not passed in.
        bean.mObject = "utm_source=adwords&utm_medium=banner&utm_campaign=" + campaign + "&key_channel=&key_click_id=";
        bean.mRemark = agency;
        bean.mTab = conversionDataJsonStr;

        postStatistics45Bean(bean);
    }

    private void statisticsTwitterInstallation(String campaign, String agency, String conversionDataJsonStr) {
        saveBuyChannelTag("twitter");

        Statistics45Bean bean = new Statistics45Bean(mContext);
        bean.mObject = "utm_source=twitter&utm_medium=banner&utm_campaign=" + campaign + "&key_channel=&key_click_id=";
        bean.mRemark = agency;
        bean.mTab = conversionDataJsonStr;

        postStatistics45Bean(bean);
    }

    private void statisticsReferrer(String conversionDataJsonStr) {
        // Does nothing unless a referrer arrived and was not yet uploaded. Clearing the flag at
        // the end means a second call, from the fallback or the organic branch, uploads nothing.
        if(mOnInstallReferrer) {
            LogUtils.d(LOG_TAG, "statisticsReferrer");
            if(!TextUtils.isEmpty(mInstallReferrer)) {
                // replaceAll treats the pattern as a regular expression and puts "#" for each
                // match. It rewrites the stored field, so the summary built later in
                // sendReportData shows the replaced form.
                mInstallReferrer = mInstallReferrer.replaceAll("\\u007C", "#");
            }

            Statistics45Bean bean = new Statistics45Bean(mContext);
            bean.mObject = mInstallReferrer;
            bean.mTab = conversionDataJsonStr;

            postStatistics45Bean(bean);

            mOnInstallReferrer = false;
        }
    }

    private void statisticsOtherInstallation(String mediaSource, String campaign, String adset, String adgroup, String agency, String conversionDataJsonStr) {
        // With an empty media source nothing is uploaded and no channel tag is saved.
        if(!TextUtils.isEmpty(mediaSource)) {
            saveBuyChannelTag(mediaSource);

            Statistics45Bean bean = new Statistics45Bean(mContext);
            bean.mObject = "utm_source=" + mediaSource + "&utm_medium=banner&utm_campaign=" + campaign + "&key_channel=" + adset + "&key_click_id=" + adgroup;
            bean.mRemark = agency;
            bean.mTab = conversionDataJsonStr;

            postStatistics45Bean(bean);
        }
    }

    private static void postStatistics45Bean(Statistics45Bean bean) {
        LogUtils.d(LOG_TAG, "postStatistics45Bean: ");
        // The bean formats itself, and the upload uses the shared mContext rather than any context
        // the caller holds.
        String static45Data = bean.toFormatStatisticsData();
        StatisticsTools.upload45(mContext, static45Data);

        LogUtils.d(LOG_TAG, "postStatistics45Bean: upLoadStaticData");
    }
}
