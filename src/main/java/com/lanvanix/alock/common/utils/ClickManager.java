/*
 * Keeps one shared, app-wide click timestamp, so the debounce spans every caller.
 */
package com.lanvanix.alock.common.utils;

import android.os.SystemClock;

/**
 * Debounces clicks: a click is accepted only when the given time has passed since the last
 * accepted one.
 */
public class ClickManager {

    private static ClickManager sManager;

    private long mLastClickTime;

    public static synchronized ClickManager getManager() {
        if (sManager == null) {
            sManager = new ClickManager();
        }
        return sManager;
    }

    public synchronized boolean isClickable(long interval) {
        // Elapsed realtime is monotonic, so wall-clock changes cannot block or unblock clicks.
        long now = SystemClock.elapsedRealtime();
        // Zero means no click yet, so the first click always passes; rejected clicks leave the
        // timestamp unchanged.
        if (mLastClickTime != 0 && now - mLastClickTime < interval) {
            return false;
        }
        mLastClickTime = now;
        return true;
    }
}
