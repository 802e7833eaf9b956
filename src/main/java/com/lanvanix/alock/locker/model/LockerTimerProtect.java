/*
 * Gives a five-second window that startProtect opens. isProtect returns true until more than 5000
 * ms have passed and then clears the flag, so it stays false until the next startProtect; e.g.
 * 4999 ms after the start gives true, 5001 ms gives false.
 */
package com.lanvanix.alock.locker.model;

public class LockerTimerProtect {
    private static final long PROTECT_TIMER = 5000;

    private boolean mIsProtect = false;
    private long mStartTimer;

    public void startProtect() {
        mIsProtect = true;
        mStartTimer = System.currentTimeMillis();
    }

    public boolean isProtect() {
        if (!mIsProtect) {
            return false;
        }

        if (System.currentTimeMillis() - mStartTimer > PROTECT_TIMER) {
            mIsProtect = false;
        }

        return mIsProtect;
    }
}
