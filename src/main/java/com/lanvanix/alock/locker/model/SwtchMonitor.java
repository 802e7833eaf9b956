/*
 * Intercepts user changes to quick switches (Wi-Fi, Bluetooth, master sync, mobile data) that the
 * locker data model marks as locked. checkStatusChanage compares the live state with the snapshot
 * held by SwtichStatusManager; on a user change it flips the switch back, remembers the component
 * and asks the listener to show the lock. choiceOk or choiceCanel must then be called with the
 * same component: OK applies the user's change through the manager, which also updates its
 * snapshot, while cancel only clears the pending state.
 */
package com.lanvanix.alock.locker.model;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.model.imps.LockerDataModel;

/**
 * 快速操作开关检测器
 */
public class SwtchMonitor extends BaseMonitor<ComponentName> {
    private SwtichStatusManager mSwtichStatusManager;
    /**
     * Set once this monitor starts reverting a switch, so later mismatches are treated as
     * follow-ups rather than new user actions; choiceOk and choiceCanel clear it.
     */
    private boolean mIsSystemChanageSwtchStatus = false;
    /**
     * Component awaiting the user's decision; choiceOk and choiceCanel act only when passed an
     * equal component.
     */
    private ComponentName mCurrentComponentName;

    public SwtchMonitor(Context context, LockerDataModel lockerDataModel, LockerDataManager.OnLockerChangeListener listener){
        super(context,lockerDataModel,listener);
        mSwtichStatusManager = new SwtichStatusManager(context);
    }

    @Override
    public void reset(String data) {
        /** 快速开关检测器不需要重置*/
    }

    @Override
    public boolean checkStatusChanage(ComponentName componentName) {
        // Only components that the data model lists as locked are examined, and only when a
        // listener exists.
        if(mOnLockerChanageLinstener != null && mLockerDataModel.findSpecialByAppLockerData(componentName.getPackageName(),componentName.getClassName())){
            /** 该快速开关已经被锁定*/
            if(mSwtichStatusManager.checkStatusChanage(componentName)){ /**状态发生改变*/
                // Example: the Wi-Fi snapshot is off and the user turns Wi-Fi on, so the flag is
                // false, the switch is reverted and the lock is requested. While that decision is
                // pending, any further mismatch, such as a second toggle, is reverted without
                // another lock.
                if(!mIsSystemChanageSwtchStatus) { /** 快速开关状态发生了改变，但并不是系统的变化，而是用户的操作*/
                    mIsSystemChanageSwtchStatus = true;
                    toggleSwtch(componentName); /**恢复到原来的开关状态*/
                    mCurrentComponentName = componentName;
                    mOnLockerChanageLinstener.lockerFakeApp(componentName); /**锁定*/
                    return true;
                }else{ /** 当前是系统的变化，则恢复原样*/
                    toggleSwtch(componentName); /**恢复到原来的开关状态*/
                }
            }
        }
        // Returns true only when a lock was requested.
        return false;
    }

    @Override
    public void choiceOk(ComponentName componentName) {
        // Confirmations for any component other than the pending one are ignored.
        if(componentName.equals(mCurrentComponentName)) {
            mCurrentComponentName = null;
            mIsSystemChanageSwtchStatus = false;
            // The manager flips its snapshot before applying it, so the resulting live state
            // matches the snapshot and the next check reports no change.
            mSwtichStatusManager.toggleSwtchAndSyns(componentName); /**申请使用开关，允许切换到之前的状态*/
            LogUtils.e("choiceOk : " + componentName);
        }
    }
    @Override
    public void choiceCanel(ComponentName componentName) {
        // Cancelling leaves the switch in its reverted state and the snapshot untouched.
        if(componentName.equals(mCurrentComponentName)) {
            mCurrentComponentName = null;
            mIsSystemChanageSwtchStatus = false;
            LogUtils.e("choiceCancel : " + componentName);
        }
    }

    /**
     * Flips whatever the live state is when the posted runnable runs, ignoring other packages and
     * unlisted class names. The manager's snapshot is not changed, so after a revert the live
     * state matches it again.
     */
    public void toggleSwtch(final ComponentName componentName) {
        mIsSystemChanageSwtchStatus = true;
        LockerApp.postThread(new Runnable() {
            @Override
            public void run() {
                if("fake.item.paakage".equals(componentName.getPackageName())) {
                    String actionname = componentName.getClassName();
                    if ("action.switch.wifi".equals(actionname)) {
                        try {
                            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                            boolean isenable = wifiManager.isWifiEnabled();
                            wifiManager.setWifiEnabled(!isenable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("action.switch.bluetooth".equals(actionname)) {
                        boolean isEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();
                        AppUtils.setBluetoothEnabled(!isEnable);
                    } else if ("action.switch.data.synchronization".equals(actionname)) {
                        boolean isSync = ContentResolver.getMasterSyncAutomatically();
                        ContentResolver.setMasterSyncAutomatically(!isSync);
                    } else if ("action.switch.mobile.network.data".equals(actionname)) {
                        boolean isEnable = AppUtils.getMobileDataEnabled(mContext);
                        AppUtils.setMobileDataEnabled(mContext, !isEnable);
                    }
                }
            }
        });
    }
}
