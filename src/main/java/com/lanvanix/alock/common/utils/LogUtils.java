/*
 * Wraps android.util.Log with a fixed default tag and one debug switch. DebugSwitchList.LOG_DEBUG
 * is read on every call, so debug and info lines can be silenced without touching any call site.
 */
package com.lanvanix.alock.common.utils;

import android.util.Log;

import com.lanvanix.alock.test.debug.DebugSwitchList;

/**
 * Log helper. Debug and info lines are printed only while DebugSwitchList.LOG_DEBUG is on;
 * errors are always printed.
 */
public class LogUtils {

    private static final String TAG = "ALock";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DebugSwitchList.LOG_DEBUG) {
            // String.valueOf turns a null message into the text null instead of handing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(Exception e) {
        if (DebugSwitchList.LOG_DEBUG) {
            Log.d(TAG, String.valueOf(e), e);
        }
    }

    public static void i(String tag, String msg) {
        if (DebugSwitchList.LOG_DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
