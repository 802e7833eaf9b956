/*
 * Formatting helpers for statistics: the client id comes from GoHttpHeadUtil, and times are
 * rendered at a fixed UTC+8 offset.
 */
package com.lanvanix.alock.firebase.utiltool;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilTool {

    /** The client's unique id (same as the GOID sent in request heads). */
    public static String getVId(Context context) {
        return GoHttpHeadUtil.getGOID(context);
    }

    /** The time in Beijing time (UTC+8), "yyyy-MM-dd HH:mm:ss". */
    public static String getBeiJinTime(long timeMillis) {
        // A new SimpleDateFormat is made per call because one instance is not safe to share across
        // threads; for example, 0 ms gives "1970-01-01 08:00:00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(timeMillis));
    }
}
