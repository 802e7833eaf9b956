/*
 * Empty receiver: a broadcast aimed at it starts the main process if it is not running, and that
 * start is the only effect needed.
 */
package com.lanvanix.alock.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Daemon wake-up receiver of the main process (paired with LockerService in LockerApp's daemon
 * configuration). The daemon client sends to it only to bring the process up; the process start
 * itself is the job, so nothing is done here.
 */
public class DaemonMainReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
