/*
 * Sends app analytics to Firebase Analytics and, for ad and daily-active events, also to
 * StatisticsTools. A lazily created singleton holds one FirebaseAnalytics bound to the application
 * context, and the instance methods log through it; the static daily-active method fetches its own
 * instance from LockerApp. Each ad method logs an event whose item id is
 * LogEventID.ID_AD_START_INDEX plus the ad position, then looks up the ad id in AdsConfig and
 * forwards position, type and id under an entrance label.
 */
package com.lanvanix.alock.firebase;

import android.content.Context;
import android.os.Bundle;

import com.bellenor.adslibrary.AdsConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.firebase.viistep.StatisticsTools;

public class FirebaseStatisticManager {

    /**
     * Bound to the application context, so the singleton does not keep a reference to whatever
     * context is passed to getsInstance.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    private static FirebaseStatisticManager sInstance = null;
    private static final Object sLock = new Object();


    /**
     * Reached only through getsInstance; context must be non-null because getApplicationContext is
     * called on it.
     */
    private FirebaseStatisticManager(Context context){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    /**
     * The context from the first call builds the instance, and contexts passed in later calls are
     * ignored.
     */
    public static FirebaseStatisticManager getsInstance(Context context){
        if (sInstance == null){
            synchronized (sLock){
                // The second null check under sLock stops two threads that both saw null from each
                // building an instance.
                if (sInstance == null){
                    sInstance = new FirebaseStatisticManager(context);
                }
            }
        }

        return sInstance;
    }


    /**
     * Static, so it runs without the singleton, but it needs LockerApp.getInstance() to return the
     * live application.
     */
    public static void uploadFirebaseDailyActive(){

        StatisticsTools.uploadData8Hours(LockerApp.getInstance());



        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, LogEventID.ID_DAYLY_ACTIVE);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, LogEventName.NAME_DAYLY_ACTIVE);
        // VALUE holds the current wall-clock time in milliseconds as a long.
        bundle.putLong(FirebaseAnalytics.Param.VALUE, System.currentTimeMillis());
        FirebaseAnalytics.getInstance(LockerApp.getInstance().getApplicationContext()).logEvent(LogEvent.EVENT_DAILY_ACTIVE, bundle);
    }


    /**
     * For positionId 5 the Firebase item id is 300 + 5 = 305 and VALUE is adType; StatisticsTools
     * gets the position as the string "5" with the label entrance_ad_request.
     */
    public void statisticsADRequest(int positionId, String adType){
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, LogEventID.ID_AD_START_INDEX + positionId);
        bundle.putString(FirebaseAnalytics.Param.VALUE, adType);
        mFirebaseAnalytics.logEvent(LogEvent.EVENT_AD_REQUEST, bundle);

        // The ad id from AdsConfig goes only to StatisticsTools, not into the Firebase bundle.
        String adId = AdsConfig.getAdId(positionId, adType);

        /**
         * 上传数据
         */
        StatisticsTools.statistics102Ad(LockerApp.getInstance().getApplicationContext(), positionId + "",
                adType, adId, "entrance_ad_request");

    }


    /**
     * Same flow as statisticsADRequest, logged as EVENT_AD_SHOW and labelled entrance_ad_show.
     */
    public void statisticsADShow(int positionId, String adType){
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, LogEventID.ID_AD_START_INDEX + positionId);
        bundle.putString(FirebaseAnalytics.Param.VALUE, adType);
        mFirebaseAnalytics.logEvent(LogEvent.EVENT_AD_SHOW, bundle);

        String adId = AdsConfig.getAdId(positionId, adType);

        /**
         * 上传数据
         */
        StatisticsTools.statistics102Ad(LockerApp.getInstance().getApplicationContext(), positionId + "",
                adType, adId, "entrance_ad_show");

    }


    /**
     * Same flow for clicks, logged as EVENT_AD_CLICK and labelled entrance_ad_click.
     */
    public void statisticsADClick(int positionId, String adType){
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, LogEventID.ID_AD_START_INDEX + positionId);
        bundle.putString(FirebaseAnalytics.Param.VALUE, adType);
        mFirebaseAnalytics.logEvent(LogEvent.EVENT_AD_CLICK, bundle);

        String adId = AdsConfig.getAdId(positionId, adType);

        /**
         * 上传数据
         */
        StatisticsTools.statistics102Ad(LockerApp.getInstance().getApplicationContext(), positionId + "",
                adType, adId, "entrance_ad_click");
    }

    /**
     * Sends feedback to Firebase only, as one string in the VALUE parameter; nothing goes to
     * StatisticsTools.
     */
    public void statisticsFeedback(String message, String email){
        // The result is "Email: " + email + "content: " + message, and a null email or message is
        // appended as the text null.
        StringBuffer sb = new StringBuffer("Email: ");
        sb.append(email);
        sb.append("content: ");
        sb.append(message);
        String content = sb.toString();

        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, LogEventID.ID_FEEDBACK);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, LogEventName.NAME_AD_FEEDBACK);
        bundle.putString(FirebaseAnalytics.Param.VALUE, content);
        mFirebaseAnalytics.logEvent(LogEvent.EVENT_FEEDBACK, bundle);
    }


    /**
     * Logs an event under the given name and repeats that name as both ITEM_NAME and VALUE.
     */
    public void statisticsFirebaseEvent(String eventName){
        Bundle bundle = new Bundle();
        // The item id is always the literal 3, whatever eventName is.
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 3);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
        bundle.putString(FirebaseAnalytics.Param.VALUE, eventName);
        mFirebaseAnalytics.logEvent(eventName, bundle);

    }

    /**
     * Same as statisticsFirebaseEvent, except the caller chooses the item id, for example
     * LogEventID.ID_APPFLY_FB (5) with LogEvent.EVENT_APPFLY_FB.
     */
    public void statisticsAppflyEvent(int id, String eventName){
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
        bundle.putString(FirebaseAnalytics.Param.VALUE, eventName);
        mFirebaseAnalytics.logEvent(eventName, bundle);

    }



}
