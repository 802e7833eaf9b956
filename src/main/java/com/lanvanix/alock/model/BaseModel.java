/*
 * Runs model-layer work off the UI thread and returns its results on the UI thread. A subclass
 * implements run(); a caller sets the listener and then calls startModelHandle. The subclass
 * reports through handleFinish or handleError, and each reposts the listener call onto the UI
 * thread. All instances share one static single-thread executor, so every model task runs alone,
 * in the order it was submitted.
 */
package com.lanvanix.alock.model;

import com.lanvanix.alock.LockerApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * 数据业务层基类
 *
 */

public abstract class BaseModel implements Runnable{

    /**
     * This executor is static and has one thread, so a slow task delays every later task of every
     * subclass, and no two tasks ever overlap.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    private OnModelHandleListener mOnModelHandleListener;

    public void setmOnModelHandleListener(OnModelHandleListener mOnModelHandleListener) {
        this.mOnModelHandleListener = mOnModelHandleListener;
    }

    /**
     * call handle start model.
     */
    public void startModelHandle() {
        sExecutorService.execute(this);
    }

    /**
     *
     * Handle finish, delivered on the UI thread.
     *
     * @param object result objects.
     */
    public void handleFinish(final Object... object) {
        // With no listener set, the result is dropped and no callback is made.
        if(mOnModelHandleListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {
                @Override
                public void run() {
                    mOnModelHandleListener.handleFinish(object);
                }
            });
        }
    }

    /**
     * process raise a problem
     * @param msg error message from process.
     */
    public void handleError(final String msg) {
        if(mOnModelHandleListener != null) {
            LockerApp.postRunInUiThread(new Runnable() {
                @Override
                public void run() {
                    mOnModelHandleListener.handleError(msg);
                }
            });
        }
    }

    /**
     *
     * Model handle listener.
     *
     */
    public interface OnModelHandleListener {

        /**
         * handle finish.
         */
        void handleFinish(Object... object);

        /**
         * handle fail.
         */
        void handleError(String exception);
    }
}
