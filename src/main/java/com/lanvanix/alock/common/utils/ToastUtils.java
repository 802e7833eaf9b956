/*
 * Shows short or long toasts from a string or a string resource, always through one main-looper
 * handler and the application context.
 */
package com.lanvanix.alock.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanvanix.alock.LockerApp;

/**
 * Toasts with the application context. Callers may be on worker threads, so every toast is
 * posted to the main looper.
 */
public class ToastUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void toastShort(int resId) {
        // The resource is resolved on the calling thread; only showing the toast is deferred.
        show(LockerApp.getInstance().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void toastShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void toastLong(int resId) {
        show(LockerApp.getInstance().getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        // The toast is posted even from the main thread, so it appears on a later loop turn and
        // never inside the call itself.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LockerApp.getInstance(), text, duration).show();
            }
        });
    }
}
