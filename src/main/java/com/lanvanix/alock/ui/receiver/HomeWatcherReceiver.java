/*
 * Abstract receiver that subclasses register at run time. regist and unregist keep a flag so
 * repeated calls do nothing, and onReceive narrows the close-system-dialogs broadcast to the home
 * and recent-apps reasons before calling onHomeClick.
 */
package com.lanvanix.alock.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home / recent-apps key watcher: the system closes its dialogs with reason "homekey" or
 * "recentapps" when one of these keys is pressed.
 */
public abstract class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    /**
     * Tracks this instance's registration so that unregisterReceiver is never called without a
     * matching register.
     */
    private boolean mIsRegist = false;

    public void regist(Context context) {
        if (mIsRegist) {
            return;
        }
        try {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            // Set only after registerReceiver succeeds, so a failed register can be tried again.
            mIsRegist = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregist(Context context) {
        if (!mIsRegist) {
            return;
        }
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when unregistering throws, so the next regist registers again.
        mIsRegist = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                onHomeClick();
            }
        }
    }

    public abstract void onHomeClick();
}
