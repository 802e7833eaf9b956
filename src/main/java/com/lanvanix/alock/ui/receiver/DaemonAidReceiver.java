/*
 * Empty receiver: delivering a broadcast to it is what matters, because the platform starts its
 * declared process before calling onReceive.
 */
package com.lanvanix.alock.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Daemon wake-up receiver of the daemon process "com.android.locker.daemon" (paired with
 * ProtectorLockService in LockerApp's daemon configuration). The daemon client sends to it only
 * to bring the process up, so nothing is done here.
 */
public class DaemonAidReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
