/*
 * Static threading helpers for app code: UI work goes to LockerApp's main-looper posting, and
 * background work goes to one cached pool shared by the whole process.
 */
package com.lanvanix.alock.ui.base;

import android.app.Application;

import com.lanvanix.alock.LockerApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base Application of LockerApp. The UI-thread helpers hand over to LockerApp's main-looper
 * handler (postRunOnUiThread), so both names post to the same handler.
 */
public class BaseApp extends Application {

    /**
     * Background work runs on one shared pool; idle threads are let go after a minute.
     */
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    public static void postRunInUiThread(Runnable r) {
        LockerApp.postRunOnUiThread(r);
    }

    /**
     * A delay of zero or less runs as soon as possible, as in LockerApp.postRunOnUiThread.
     */
    public static void postUiThreadDelayed(Runnable r, long delayMillis) {
        LockerApp.postRunOnUiThread(r, delayMillis);
    }

    /**
     * A cached pool starts a new thread whenever none is idle, so the number of tasks running at
     * once has no cap.
     */
    public static void postThread(Runnable r) {
        THREAD_POOL.execute(r);
    }
}
