/*
 * Turns Wi-Fi, Bluetooth and connectivity broadcasts and sync-settings observer callbacks into one
 * kind of call on the lock service, each tagged with a ComponentName made of a fixed package name
 * and a per-switch action string. Registration sets up both the broadcast receiver and the sync
 * observer, and unregistration tears both down. Static handles make sure each is set up only once.
 */
package com.lanvanix.alock.ui.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.lanvanix.alock.ui.services.LockerServiceManager;

/**
 * 快速开关变化监听（锁服务注册）.
 * <p>
 * Each change of Wi-Fi, Bluetooth, data sync or mobile data is passed to the lock service as the
 * matching special item; the service's SwtchMonitor decides whether the switch is locked.
 */
public class SwtchReceiver extends BroadcastReceiver {

    /**
     * Package half of every ComponentName sent to the service; only the class half, one of the
     * action constants below, tells the switches apart.
     */
    private static final String FAKE_PACKAGE = "fake.item.paakage";
    private static final String ACTION_WIFI = "action.switch.wifi";
    private static final String ACTION_BLUETOOTH = "action.switch.bluetooth";
    private static final String ACTION_SYNC = "action.switch.data.synchronization";
    private static final String ACTION_MOBILE_DATA = "action.switch.mobile.network.data";

    private static SwtchReceiver sReceiver;
    /**
     * Opaque handle returned by addStatusChangeListener; it is the only way to remove that
     * listener, so it is kept until unregister.
     */
    private static Object sSyncObserverHandle;

    public static synchronized void registerReceiver(final Context context) {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new SwtchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(sReceiver, filter);

        // Sync settings changes come through the sync status observer, not a broadcast.
        final Context appContext = context.getApplicationContext();
        try {
            sSyncObserverHandle = ContentResolver.addStatusChangeListener(
                    ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, new SyncStatusObserver() {
                        @Override
                        public void onStatusChanged(int which) {
                            // Fires on any sync settings change and ignores which, so every such
                            // change is reported as the sync switch.
                            notifySwitchChange(appContext, ACTION_SYNC);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when the receiver is not registered, so the sync observer is removed only
     * together with it; the receiver field is cleared even if unregistering throws.
     */
    public static synchronized void unregisterReceiver(Context context) {
        if (sReceiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(sReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sReceiver = null;
        if (sSyncObserverHandle != null) {
            try {
                ContentResolver.removeStatusChangeListener(sSyncObserverHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sSyncObserverHandle = null;
        }
    }

    private static void notifySwitchChange(Context context, String switchAction) {
        // A new ComponentName is built for each change; a Bluetooth change, for example, sends
        // (FAKE_PACKAGE, ACTION_BLUETOOTH).
        LockerServiceManager.getInstance().switchChanage(context, new ComponentName(FAKE_PACKAGE, switchAction));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any connectivity change, Wi-Fi connects included, is reported as the mobile data switch.
        // The Wi-Fi state broadcast also arrives for the enabling and disabling steps, so one
        // toggle can notify more than once.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            notifySwitchChange(context, ACTION_WIFI);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            notifySwitchChange(context, ACTION_BLUETOOTH);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            notifySwitchChange(context, ACTION_MOBILE_DATA);
        }
    }
}
