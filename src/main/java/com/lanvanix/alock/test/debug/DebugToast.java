/*
 * Toasts that appear only in debug builds, as DebugSwitchList.DEBUG decides.
 */
package com.lanvanix.alock.test.debug;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.LogUtils;

public class DebugToast extends Toast {

    public DebugToast(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Non-debug builds silently drop the toast.
        if (DebugSwitchList.DEBUG)
            super.show();
    }

    public static void prompt(final String text) {
        if (DebugSwitchList.DEBUG) {
            // Toasts must be made on a thread with a Looper, so calls from other threads are
            // posted to the UI thread with the same text and log line.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                makeText(LockerApp.getInstance(), text, Toast.LENGTH_SHORT).show();
                LogUtils.d(text);
            } else {
                LockerApp.postRunInUiThread(new Runnable() {
                    public void run() {
                        makeText(LockerApp.getInstance(), text, Toast.LENGTH_SHORT).show();
                        LogUtils.d(text);
                    }
                });
            }
        }
    }
}
