/*
 * Sends a one-time "/AppLockerInstalled" page view to Google Analytics. The single instance is
 * created only by reTrackInstalled. The constructor reads the tracking id once into a static field
 * and schedules a delayed trackInstalled. The "already tracked" flag is kept in SharedPreferences
 * and cached in mTrack, so the page view goes out once until reTrackInstalled clears the flag.
 */
package com.lanvanix.alock.statistics.ga;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Ga统计类
 */
public class GaIntegrator {

    private static final String LOG_TAG = GaIntegrator.class.getSimpleName();

    private static GaIntegrator sInstance;

    private static final int INTERVAL = 600;
    private GoogleAnalyticsTracker mTracker;
    private Context mContext;

    private static final String GA_TRACK_KEY = "ga_track_key";
    private static final String GA_TRACK_SP = "ga_track_sp";

    private SharedPreferences mTrackSp;
    /**
     * Null means the flag has not yet been read from preferences; after the first read or write it
     * mirrors the stored value.
     */
    private Boolean mTrack;

    /**
     * Static, so the raw resource is read only once per process even if the instance were rebuilt.
     */
    private static String sTrackId;

    private GaIntegrator(Context context) {
        mContext = context.getApplicationContext();
        mTrackSp = mContext.getSharedPreferences(GA_TRACK_SP, Context.MODE_PRIVATE);

        if (sTrackId == null) {
            sTrackId = parseUaNumber(mContext);
        }
        delayTrackInstalled();
    }

    /**
     * Returns the first line of the raw ua_number resource. It returns null if reading fails,
     * because the exception is only printed.
     */
    private String parseUaNumber(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.ua_number);
        InputStreamReader reader = new InputStreamReader(in);
        BufferedReader bufferedReader = new BufferedReader(reader);
        String result = null;
        try {
            result = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                throw new Exception(e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Starts the tracker session lazily, on first use, with the tracking id, INTERVAL and the
     * application context.
     */
    private GoogleAnalyticsTracker ensureTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalyticsTracker.getInstance();
            mTracker.setDebug(false);
            mTracker.startNewSession(sTrackId, INTERVAL, mContext);
        }
        return mTracker;
    }

    /**
     * Runs trackInstalled on the UI thread 30 seconds after construction. When construction came
     * from reTrackInstalled, the page view has already been sent by then, so this run finds the
     * flag true and sends nothing.
     */
    private void delayTrackInstalled() {
        LockerApp.postUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "delayTrackInstalled -> run");
                GaIntegrator.this.trackInstalled();
            }
        }, 30 * 1000L);
    }

    private void trackInstalled() {
        Log.d(LOG_TAG, "trackInstalled");
        if (!hadTrackInstalled()) {
            ensureTracker().trackPageView("/AppLockerInstalled");
            setHadTrackInstalled(true);
        }
    }

    /**
     * Updates the cache before the asynchronous apply, so later reads in this process see the new
     * value immediately.
     */
    private void setHadTrackInstalled(boolean track) {
        mTrack = track;
        mTrackSp.edit().putBoolean(GA_TRACK_KEY, track).apply();
    }

    private boolean hadTrackInstalled() {
        if (mTrack == null) {
            mTrack = mTrackSp.getBoolean(GA_TRACK_KEY, false);
        }
        return mTrack;
    }

    /**
     * Creates the instance on first call, then forces a fresh install page view. The first
     * broadcast therefore sends one page view right away, and the delayed constructor run adds no
     * second one.
     */
    public static void reTrackInstalled(Context context) {
        if (sInstance == null) {
            sInstance = new GaIntegrator(context);
        }
        sInstance.reTrackInstalledPrivate();
    }

    private void reTrackInstalledPrivate() {
        doReReTrackInstalled();
    }

    /**
     * Clearing the flag before trackInstalled is what makes the page view go out again even if it
     * was recorded before.
     */
    private void doReReTrackInstalled() {
        Log.d(LOG_TAG, "doReReTrackInstalled");
        setHadTrackInstalled(false);
        trackInstalled();
    }
}
