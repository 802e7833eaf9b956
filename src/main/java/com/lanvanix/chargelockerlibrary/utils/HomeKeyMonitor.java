/*
 * Turns the system broadcast sent when system dialogs close into listener callbacks. The
 * constructor registers a receiver on the given context at once; the receiver reads the "reason"
 * extra and calls onHome, onRecentApps or onLock for the values "homekey", "recentapps" and
 * "lock". Other reasons, and intents without one, are ignored. unregisterReceiver on the same
 * instance releases the registration and may be called more than once.
 */
package com.lanvanix.chargelockerlibrary.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class HomeKeyMonitor {

    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";
    private static final String SYSTEM_HOME_LOCK = "lock";
    private static final String SYSTEM_HOME_RECENT_APPS = "recentapps";

    private BroadcastReceiver mHomeKeyReceiver = null;
    private Context mContext = null;
    private OnHomeKeyListener mOnHomeKeyListener = null;

    public HomeKeyMonitor(Context context, OnHomeKeyListener listener) {
        mContext = context;
        mOnHomeKeyListener = listener;

        if (mHomeKeyReceiver == null) {
            mHomeKeyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        String reason = intent.getStringExtra(SYSTEM_REASON);
                        // getStringExtra returns null when the extra is absent; isEmpty rejects
                        // both null and "".
                        if (!TextUtils.isEmpty(reason)) {
                            if (reason.equals(SYSTEM_HOME_KEY)) {
                                if (mOnHomeKeyListener != null) {
                                    mOnHomeKeyListener.onHome();
                                }
                            } else if (reason.equals(SYSTEM_HOME_RECENT_APPS)) {
                                if (mOnHomeKeyListener != null) {
                                    mOnHomeKeyListener.onRecentApps();
                                }
                            } else if (reason.equals(SYSTEM_HOME_LOCK)) {
                                if (mOnHomeKeyListener != null) {
                                    mOnHomeKeyListener.onLock();
                                }
                            }
                        }
                    }
                }
            };

        }

        // Registers on the passed context, which is the same object stored in mContext and later
        // used to unregister.
        context.registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregisterReceiver() {
        if (mHomeKeyReceiver != null) {
            mContext.unregisterReceiver(mHomeKeyReceiver);
            // Clearing the field makes a second unregisterReceiver call do nothing instead of
            // throwing IllegalArgumentException for a receiver that is no longer registered.
            mHomeKeyReceiver = null;
        }
    }
}
