/*
 * Static entry points that hand statistics work to ThreadPoolUtils, so callers return without
 * waiting for it. Each method wraps its arguments in a Runnable that forwards them to one or more
 * ViistepStatisticsUtil methods on a pool thread. Nothing is stored in this class between calls.
 */
package com.lanvanix.alock.firebase.viistep;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.lanvanix.alock.firebase.utiltool.ThreadPoolUtils;

public class StatisticsTools {
    public static final String THREAD_NAME = "GA-THREAD";
    public static final String PROTOCOL_DIVIDER = "||";

    public static void upload45(final Context context, final String data) {
        // Throws if the calling thread already has a looper; the error is only logged.
        try {
            // This prepares a looper on the calling thread only, not on the pool thread that later
            // runs the upload.
            Looper.prepare();
        } catch (Exception e) {
            Log.e("error", " upload45 Looper.prepare() error");
        }
        // The caller's context and data are captured by the Runnable, so they stay reachable until
        // the task runs.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ViistepStatisticsUtil.upload45Statistics(context, data);
            }
        });

    }


    public static void statistic101Click(final Context context, final int entrence, final String key, final String value) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ViistepStatisticsUtil.statistics101Data(context, entrence, key, value);
            }
        });

    }

    public static void statistics102Ad(final Context context, final String adPosition, final String adType, final String adId, final String adAction) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ViistepStatisticsUtil.statistics102Data(context, adPosition, adType, adId, adAction);
            }
        });

    }


    /**
     * Protected, so only this package or subclasses can call it; it routes to statistics41Data,
     * while the method below routes to upload41Statistics.
     */
    protected static void upload41Statistics(final Context context, final String content, final boolean isShutdown) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ViistepStatisticsUtil.statistics41Data(context, content, isShutdown);
            }
        });

    }

    public static void upload41StatisticsImediately(final Context context, final String content, final boolean isShutdown) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ViistepStatisticsUtil.upload41Statistics(context, content, isShutdown);
            }
        });

    }


    public static void uploadData8Hours(final Context context) {
        // All five calls share one task and run in order, so statistics19Data finishes before
        // upload19Stastics; an exception thrown by one skips the calls after it.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ViistepStatisticsUtil.statistics19Data(context);
                ViistepStatisticsUtil.upload19Stastics(context);
                ViistepStatisticsUtil.upload45Statistics(context);
                ViistepStatisticsUtil.upload101Statistics(context);
                ViistepStatisticsUtil.upload102Statistics(context);
            }
        });
    }


}
