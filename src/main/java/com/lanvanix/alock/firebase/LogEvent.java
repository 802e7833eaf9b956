/*
 * Holds the Firebase event-name strings in four groups: basic app events, attribution-source
 * events, ad events and upload-error events.
 */
package com.lanvanix.alock.firebase;

public class LogEvent {

    /**
     * 基本事件
     */
    public static final String EVENT_FEEDBACK = "event_app_feeback";
    /**
     * FirebaseStatisticManager logs this name in its static daily-active upload.
     */
    public static final String EVENT_DAILY_ACTIVE = "event_app_daily_active";

    //appfly
    public static final String EVENT_APPFLY_CALLBACK = "event_appfly_callback";
    /**
     * These names follow the same order as ids 5 to 9 in LogEventID, and the callback event sits
     * at id 4.
     */
    public static final String EVENT_APPFLY_FB = "event_appfly_fb";
    public static final String EVENT_APPFLY_ADWORDS = "event_appfly_adwords";
    public static final String EVENT_APPFLY_TWITTER = "event_appfly_twitter";
    public static final String EVENT_APPFLY_ORGANIC = "event_appfly_organic";
    public static final String EVENT_APPFLY_OTHERS = "event_appfly_others";


    /**
     * 广告
     */
    public static final String EVENT_AD_REQUEST = "event_ad_request";
    /**
     * The ad methods log these names, and the ad position goes in the item id, not in the name.
     */
    public static final String EVENT_AD_SHOW = "event_ad_show";
    public static final String EVENT_AD_CLICK = "event_ad_click";

    /**
     * 上传19错误使用,记录id
     */
    public static final String EVENT_19_UPLOAD_ERROR = "101_upload_error";
    /**
     * Every upload-error name starts with 101_upload_error; the suffix gives the kind of failure:
     * missing info, no host, timeout or other.
     */
    public static final String EVENT_19_UPLOAD_ERROR_INFO_NULL = "101_upload_error_info_null";
    public static final String EVENT_19_UPLOAD_ERROR_NOHOST = "101_upload_error_nohost";
    public static final String EVENT_19_UPLOAD_ERROR_TIMEOUT = "101_upload_error_timeout";
    public static final String EVENT_19_UPLOAD_ERROR_OTHER = "101_upload_error_other";



}
