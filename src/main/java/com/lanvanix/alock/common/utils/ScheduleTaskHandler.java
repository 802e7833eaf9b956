/*
 * Keeps at most one waiting task per action key. Before start(), tasks and their delays are parked
 * in two maps under the same key, and start() posts them in insertion order. After that,
 * schedule() cancels any waiting task of the same action and posts a wrapper that clears its own
 * map entry before running the task. All map access is guarded by this object's lock.
 */
package com.lanvanix.alock.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs one-shot tasks after a delay, each under an action key. Adding a task under a key that
 * is still waiting replaces the waiting one. Tasks run on the main thread. Tasks added before
 * start() wait and are timed from start().
 *
 * Not to be confused with com.lanvanix.alock.alartask.ScheduleTaskHandler (statistics alarms).
 */
public class ScheduleTaskHandler {

    private static ScheduleTaskHandler sInstance;

    /**
     * Bound to the main looper, so tasks run on the main thread whichever thread adds them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Tasks posted to the handler, by action. */
    private final Map<String, Runnable> mScheduledTasks = new LinkedHashMap<String, Runnable>();
    /** Tasks added before start(), by action, with their delays. */
    private final Map<String, Runnable> mPendingTasks = new LinkedHashMap<String, Runnable>();
    /**
     * Kept in step with mPendingTasks: every key in one map is also in the other.
     */
    private final Map<String, Long> mPendingDelays = new LinkedHashMap<String, Long>();
    private boolean mStarted;

    private ScheduleTaskHandler() {
    }

    /**
     * The one handler of this process; the context is not needed, tasks run on the main looper.
     */
    public static synchronized ScheduleTaskHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScheduleTaskHandler();
        }
        return sInstance;
    }

    /**
     * Starts running tasks; the ones added earlier are scheduled now. Further calls do nothing.
     */
    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        for (Map.Entry<String, Runnable> entry : mPendingTasks.entrySet()) {
            // Each delay is counted from now. A task added with 5000 ms two seconds before start()
            // still waits the full 5000 ms after start().
            schedule(entry.getKey(), mPendingDelays.get(entry.getKey()), entry.getValue());
        }
        mPendingTasks.clear();
        mPendingDelays.clear();
    }

    /**
     * Runs the task once, delayMillis from now (or from start()), replacing a task still waiting
     * under the same action.
     */
    public synchronized void addScheduleTask(String action, long delayMillis, Runnable task) {
        if (action == null || task == null) {
            return;
        }
        if (!mStarted) {
            // Removing first moves a replaced action to the end of the insertion order, so start()
            // schedules it after actions that were added before it.
            mPendingTasks.remove(action);
            mPendingTasks.put(action, task);
            mPendingDelays.put(action, delayMillis);
            return;
        }
        schedule(action, delayMillis, task);
    }

    private void schedule(final String action, long delayMillis, final Runnable task) {
        // Cancels the waiting wrapper of the same action, so only the newest task runs.
        Runnable old = mScheduledTasks.remove(action);
        if (old != null) {
            mHandler.removeCallbacks(old);
        }
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (ScheduleTaskHandler.this) {
                    // Removes the entry only when it is still this wrapper. A replacement added
                    // meanwhile under the same action must stay registered so that it can still be
                    // cancelled.
                    if (mScheduledTasks.get(action) == this) {
                        mScheduledTasks.remove(action);
                    }
                }
                // Exceptions from the task are logged so that they do not reach the main looper.
                // The lock is not held while the task runs, so other threads are not blocked by a
                // slow task.
                try {
                    task.run();
                } catch (Exception e) {
                    LogUtils.e("ScheduleTaskHandler", action + " failed: " + e);
                }
            }
        };
        mScheduledTasks.put(action, wrapper);
        // A negative delay is raised to 0, so the task runs on the next turn of the main loop.
        mHandler.postDelayed(wrapper, Math.max(0, delayMillis));
    }
}
