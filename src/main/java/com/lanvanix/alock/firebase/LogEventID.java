/*
 * Holds integer item ids for the ITEM_ID parameter of Firebase events. Ad events add the position
 * to ID_AD_START_INDEX (300), so position 0 gives 300, well above the single-digit ids.
 */
package com.lanvanix.alock.firebase;

public class LogEventID {

    /**
     * 日活
     */
    public static final int ID_DAYLY_ACTIVE = 1;


    /**
     * feed back
     */
    public static final int ID_FEEDBACK = 2;


    /**
     * 广告
     */
    public static final int ID_AD_START_INDEX = 300;


    //appfly
    public static final int ID_APPFLY_CALLBACK = 4;
    /**
     * Together with the callback id 4, ids 5 to 9 follow the order of the EVENT_APPFLY_* names in
     * LogEvent.
     */
    public static final int ID_APPFLY_FB = 5;
    public static final int ID_APPFLY_ADWORDS = 6;
    public static final int ID_APPFLY_TWITTER = 7;
    public static final int ID_APPFLY_ORGNAIC = 8;
    public static final int ID_APPFLY_OTHERS = 9;


    /**
     * 上传19错误使用,记录id
     */
    public static final int ID_19_ERROR = 3;
}
