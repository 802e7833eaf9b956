/*
 * String values for the ITEM_NAME parameter of Firebase events: FirebaseStatisticManager uses
 * daily_active and app_feedback, and the ad names are defined alongside.
 */
package com.lanvanix.alock.firebase;

public class LogEventName {

    /**
     * 日活
     */
    public static final String NAME_DAYLY_ACTIVE = "daily_active";


    /**
     * feed back
     */
    public static final String NAME_AD_FEEDBACK = "app_feedback";


    /**
     * 广告
     */

    public static final String NAME_AD_REQUEST = "ad_request";
    public static final String NAME_AD_SHOW = "ad_show";
    public static final String NAME_AD_CLICK = "ad_click";

}
