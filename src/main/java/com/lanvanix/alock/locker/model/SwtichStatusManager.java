/*
 * Holds a snapshot of four switch states taken at construction, so checkStatusChanage can tell
 * when the live state departs from it. The snapshot changes only in toggleSwtchAndSyns, which
 * flips the stored value and applies it to the device on LockerApp.postThread. Switches are
 * addressed by a ComponentName whose package is "fake.item.paakage" and whose class name selects
 * the switch; anything else reads as unchanged and is not toggled.
 */
package com.lanvanix.alock.locker.model;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * 记录并同步各快速开关的状态
 */
public class SwtichStatusManager {
    private Context mContext;
    /**
     * Snapshot fields; a field stays false if the constructor throws before reading it.
     */
    private boolean mIsOpenWifi = false;
    private boolean mIsOpenMobile = false;
    private boolean mIsOpenBluetooth = false;
    private boolean mIsOpenSynchronization = false;

    public SwtichStatusManager(Context context) {
        this.mContext = context;
        // One try covers all four reads, so a throw at any step leaves that field and those after
        // it false. Mobile data is read last, by looking up getMobileDataEnabled on
        // ConnectivityManager through reflection.
        try {
            /** 获取当前各个开关的状态*/
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            mIsOpenWifi = wifiManager.isWifiEnabled();
            mIsOpenBluetooth = AppUtils.getBluetoothEnabled();
            mIsOpenSynchronization = ContentResolver.getMasterSyncAutomatically();

            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
            mIsOpenMobile = (Boolean) getMobileDataEnabledMethod.invoke(cm);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 检测快速开关是否发生了改变
     * */
    public boolean checkStatusChanage(ComponentName componentName){
        if ("fake.item.paakage".equals(componentName.getPackageName())) {
            String actionname = componentName.getClassName();
            if ("action.switch.wifi".equals(actionname)) {
                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                // Only the settled DISABLED and ENABLED states are compared; ENABLING, DISABLING
                // or UNKNOWN fall through to return false, so a change is reported only once Wi-Fi
                // settles.
                switch (wifiManager.getWifiState()) {
                    case WifiManager.WIFI_STATE_DISABLED:
                    case WifiManager.WIFI_STATE_ENABLED:
                        return  (wifiManager.isWifiEnabled() != mIsOpenWifi);
                }
            } else if ("action.switch.bluetooth".equals(actionname)) {
                // Bluetooth is handled the same way: transitional states report no change until it
                // reaches STATE_ON or STATE_OFF.
                switch (AppUtils.getBluetoothState()) {
                    case BluetoothAdapter.STATE_ON:
                    case BluetoothAdapter.STATE_OFF:
                        return AppUtils.getBluetoothEnabled() != mIsOpenBluetooth;
                }
            } else if ("action.switch.data.synchronization".equals(actionname)) {
               // Sync and mobile data have no transitional state here and are compared directly.
               return  ContentResolver.getMasterSyncAutomatically() != mIsOpenSynchronization;
            } else if ("action.switch.mobile.network.data".equals(actionname)) {
                return (mIsOpenMobile != AppUtils.getMobileDataEnabled(mContext));
            }
        }
        return false;
    }

    /**
     * Flips the stored value for the given switch and pushes the new value to the device on
     * LockerApp.postThread. SwtchMonitor.choiceOk uses it to accept a change that was reverted
     * earlier.
     */
    public void toggleSwtchAndSyns(final ComponentName componentName) {
        LockerApp.postThread(new Runnable() {
            @Override
            public void run() {
                if("fake.item.paakage".equals(componentName.getPackageName())) {
                    String actionname = componentName.getClassName();
                    if ("action.switch.wifi".equals(actionname)) {
                        /** 等待WiFi进入稳定的开/关状态后再同步*/
                        while (true) {
                            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                            switch (wifiManager.getWifiState()) {
                                // Example: the snapshot is false and the revert left Wi-Fi
                                // DISABLED, so the snapshot flips to true and setWifiEnabled(true)
                                // runs. If Wi-Fi were already ENABLED, that branch would flip the
                                // snapshot to true without any call. Wi-Fi is set only when its
                                // settled state is opposite the new value.
                                case WifiManager.WIFI_STATE_DISABLED: {
                                    mIsOpenWifi = !mIsOpenWifi;
                                    if (mIsOpenWifi) {
                                        wifiManager.setWifiEnabled(mIsOpenWifi);
                                    }
                                    return;
                                }
                                case WifiManager.WIFI_STATE_ENABLED: {
                                    mIsOpenWifi = !mIsOpenWifi;
                                    if (!mIsOpenWifi) {
                                        wifiManager.setWifiEnabled(mIsOpenWifi);
                                    }
                                    return;
                                }
                                default: {
                                    try {
                                        Thread.sleep(200L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else if ("action.switch.bluetooth".equals(actionname)) {
                        // Bluetooth, sync and mobile data flip the stored value and apply it at
                        // once, without waiting for a settled state.
                        mIsOpenBluetooth = !mIsOpenBluetooth;
                        AppUtils.setBluetoothEnabled(mIsOpenBluetooth);
                        LogUtils.e("toggleSwtchAndSyns ：" + BluetoothAdapter.getDefaultAdapter().getState());
                    } else if ("action.switch.data.synchronization".equals(actionname)) {
                        mIsOpenSynchronization = !mIsOpenSynchronization;
                        ContentResolver.setMasterSyncAutomatically(mIsOpenSynchronization);
                    } else if ("action.switch.mobile.network.data".equals(actionname)) {
                        mIsOpenMobile = !mIsOpenMobile;
                        AppUtils.setMobileDataEnabled(mContext, mIsOpenMobile);
                    }
                }
            }
        });
    }

}
