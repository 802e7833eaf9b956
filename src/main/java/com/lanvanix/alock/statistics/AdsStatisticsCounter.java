/*
 * Singleton that increments a counter per kind in a SharedPreferences file opened in multi-process
 * mode and returns the new total.
 */
package com.lanvanix.alock.statistics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts ad related events per kind, kept across runs and shared by the processes.
 */
public class AdsStatisticsCounter {

    private static final String SP_NAME = "ads_statistics_counter";

    private static final String KEY_PREFIX = "ads_count_";

    private static AdsStatisticsCounter sInstance;

    private final Context mContext;

    private AdsStatisticsCounter(Context context) {
        // Keeps only the application context, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized AdsStatisticsCounter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdsStatisticsCounter(context);
        }
        return sInstance;
    }

    /**
     * Counts one event of the kind and returns its count so far, this one included.
     */
    public synchronized int add(int kind) {
        // The key is the prefix followed by the kind number; kind 2, for example, uses
        // ads_count_2.
        String key = KEY_PREFIX + kind;
        // Fetched on every call so that, in multi-process mode, values written by another process
        // can be picked up.
        SharedPreferences prefs = mContext.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
        int count = prefs.getInt(key, 0) + 1;
        // commit writes synchronously before the count is returned; a kind already counted twice
        // returns 3.
        prefs.edit().putInt(key, count).commit();
        return count;
    }
}
