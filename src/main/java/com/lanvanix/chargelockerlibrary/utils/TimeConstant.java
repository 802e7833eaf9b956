/*
 * Durations in milliseconds, each built from SECOND, for example DAY = 24 × 60 × 60 × 1000 =
 * 86,400,000 and WEEK = 604,800,000; WRONG is -1 and ALARM_INTERVAL_DEFAULT is a bare 10 not
 * derived from these units.
 */
package com.lanvanix.chargelockerlibrary.utils;

public class TimeConstant {
    /** -1 */
    public static final long WRONG = -1;
    /** 一秒 */
    public static final long SECOND = 1000;
    /** 一分 */
    public static final long MINUTE = 60 * SECOND;
    /** 一小时 */
    public static final long HOUR = 60 * MINUTE;
    /** 一天 */
    public static final long DAY = 24 * HOUR;
    /** 六小时 */
    public static final long HOUR_6 = HOUR * 6;
    /** 两天 */
    public static final long DAY2 = 2 * DAY;
    /** 三天 */
    public static final long DAY3 = 3 * DAY;
    /** 十分钟 */
    public static final long MINUTE10 = 10 * MINUTE;
    /** 一周 */
    public static final long WEEK = 7 * DAY;

    public static final long ALARM_INTERVAL_DEFAULT = 10L;
}
