/*
 * Logs, through LogUtils.d, the time since the previous mark and, at end(), the time since
 * begin(). begin() must come first; otherwise the numbers count from device boot.
 */
package com.lanvanix.alock.common.utils;

import android.os.SystemClock;

/**
 * Measures how long the steps between begin() and end() take and logs each step.
 */
public class TimeRecord {

    private final String mName;
    private long mBeginTime;
    private long mLastTime;

    public TimeRecord(String name) {
        mName = name;
    }

    public void begin() {
        mBeginTime = SystemClock.elapsedRealtime();
        mLastTime = mBeginTime;
    }

    /**
     * For example, begin at 100 and mark at 130 logs 30ms, and end at 150 then logs total 50ms.
     * Nothing appears while debug logging is off.
     */
    public void mark(String step) {
        long now = SystemClock.elapsedRealtime();
        LogUtils.d(mName, step + " : " + (now - mLastTime) + "ms");
        mLastTime = now;
    }

    public void end() {
        long now = SystemClock.elapsedRealtime();
        LogUtils.d(mName, "total : " + (now - mBeginTime) + "ms");
        mLastTime = now;
    }
}
