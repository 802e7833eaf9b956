/*
 * Calls LockerServiceManager's refreshAppMonitor repeatedly, using one of three mechanisms chosen
 * by the type given to the constructor. The mechanisms are a java.util.Timer, AlarmManager
 * repeatedly delivering an intent to LockerService, or a dedicated thread that loops and sleeps.
 * The delay, in milliseconds, is the period in every case and also the Timer's initial delay.
 * startAlarm and stopAlarm switch on the same type, so a stop acts on the mechanism the start
 * used. A type outside the three constants does nothing in either method.
 */
package com.lanvanix.alock.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.ui.services.LockerService;
import com.lanvanix.alock.ui.services.LockerServiceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器
 */
public class Alarm {
    public static final int ALARM_TYPE_JAVA = 0;
    public static final int ALARM_TYPE_ANDROID = 1;
    public static final int ALARM_TYPE_CUSTOM_TIMER = 2;
    private Intent mIntent;
    private int mType;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private int mDelay;
    private boolean mIsJavaAlarmStart;
    private TimerThread mTimerThread;

    public Alarm(int type, int delay) {
        this.mType = type;
        this.mDelay = delay;
    }

    public void startAlarm(final Context context) {
        LogUtils.e("startAlarm : " + mType);
        switch (mType) {
            case ALARM_TYPE_JAVA:
                mTimer = new Timer("alarm");
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The flag is checked on each tick; once stopAlarm has cleared it, a tick
                        // that still fires stops the alarm instead of refreshing.
                        if (mIsJavaAlarmStart) {
                            LockerServiceManager.getInstance().refreshAppMonitor();
                        } else {
                            stopAlarm(context);
                        }
                    }
                };
                // Example: with delay 1000 the first refresh comes one second after start, then
                // one every second.
                mTimer.schedule(mTimerTask, mDelay, mDelay);
                mIsJavaAlarmStart = true;
                break;
            case ALARM_TYPE_ANDROID:
                if (mAlarmManager == null) {
                    mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                }
                // ELAPSED_REALTIME does not wake the device; because the trigger time is now, the
                // first delivery is due at once.
                mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), mDelay,
                        getPendingIntent(context));
                break;
            case ALARM_TYPE_CUSTOM_TIMER:
                if (mTimerThread == null) {
                    mTimerThread = new TimerThread();
                }
                mTimerThread.startTimer();
                break;
        }
    }

    public void stopAlarm(Context context) {
        LogUtils.e("stopAlarm : " + mType);
        switch (mType) {
            case ALARM_TYPE_JAVA:
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }

                if (mTimer != null) {
                    // purge drops cancelled tasks from the queue, and cancel ends the Timer's
                    // thread, so the next start builds a new Timer and task.
                    mTimer.purge();
                    mTimer.cancel();
                }
                mIsJavaAlarmStart = false;
                break;
            case ALARM_TYPE_ANDROID:
                if (mAlarmManager == null) {
                    mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                }
                mAlarmManager.cancel(mPendingIntent);
                break;
            case ALARM_TYPE_CUSTOM_TIMER:
                if (mTimerThread != null) {
                    mTimerThread.stopTimer();
                }
                break;
        }
    }

    private PendingIntent getPendingIntent(Context context) {
        if (mPendingIntent == null) {
            // The PendingIntent is created once and kept, so stopAlarm cancels the same one that
            // setRepeating scheduled.
            mPendingIntent = PendingIntent.getService(context, 0, getRunIntent(context), 0);
        }
        return mPendingIntent;
    }

    private Intent getRunIntent(Context context) {
        mIntent = new Intent(context, LockerService.class);
        return mIntent;
    }

    private class TimerThread implements Runnable {
        private boolean mIsStart;
        private volatile Thread mThread;
        private Object mLock = new Object();

        /**
         * Holding the lock makes start idempotent: while the loop is running, a second call
         * creates no extra thread.
         */
        public void startTimer() {
            synchronized (mLock) {
                if (!mIsStart) {
                    mIsStart = true;
                    mThread = new Thread(this);
                    mThread.start();
                }
            }
        }

        public void stopTimer() {
            synchronized (mLock) {
                if (mIsStart) {
                    // Stopping only clears the flag; the loop exits after its current refresh or
                    // sleep, not at once.
                    mIsStart = false;
                }
            }
        }

        @Override
        public void run() {
            // Comparing against mThread lets only the most recently started thread keep looping.
            // If stop and start happen while an older thread sleeps, that thread finds mThread
            // replaced when it wakes and exits.
            while (mIsStart && Thread.currentThread() == mThread) {
                long start = System.currentTimeMillis();
                LockerServiceManager.getInstance().refreshAppMonitor();
                // Subtracting the refresh time keeps a steady period. With delay 500 and a refresh
                // taking 120 ms, the thread sleeps 380 ms. If the refresh takes 500 ms or more, it
                // loops again without sleeping.
                long offset = mDelay - (System.currentTimeMillis() - start);
                if (offset > 0) {
                    try {
                        Thread.sleep(offset);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
