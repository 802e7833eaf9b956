/*
 * The switch lives in a preferences file opened in multi-process mode, so every process reads the
 * current value. Both entry points end by applying the holder with that switch. initSDK runs per
 * process. asyncLockerInfo additionally seeds the switch on the first run after the key appears.
 */
package com.lanvanix.alock.ads.charge;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.chargelockerlibrary.utils.ChargeLockerHolder;

/**
 * The app's side of the charge locker: its on/off switch, shared by all processes, and the
 * holder record that decides which of the cooperating apps shows the charge screen.
 */
public class ChargeLockerSdkProxy {

    private static final String SP_NAME = "sp_default_multi_process";

    /** Same key as QBatteryManager's switch; on by default. */
    private static final String KEY_SWITCH = "async_charger_locker_switch";

    /**
     * Starts the charge locker in the calling process: the holder's effect is kept per process,
     * so it is set from the stored switch and the holder record is applied.
     */
    public static void initSDK() {
        // The switch defaults to on, so with nothing stored the holder is applied as enabled.
        applyHolder(getChargeLockerSwitch());
    }

    /**
     * After an upgrade: a switch not yet stored takes the value of the former settings item
     * (LockerSetting.sIsShowChargeLock), then the holder record follows the switch.
     */
    public static void asyncLockerInfo() {
        SharedPreferences sp = getSharedPreferences();
        // The settings value is copied only when the key is absent, so a switch the user already
        // set is never overwritten.
        if (!sp.contains(KEY_SWITCH)) {
            // commit writes synchronously, so the read right after it, and other processes, see
            // the new value.
            sp.edit().putBoolean(KEY_SWITCH, LockerSetting.sIsShowChargeLock).commit();
        }
        applyHolder(getChargeLockerSwitch());
    }

    public static boolean getChargeLockerSwitch() {
        return getSharedPreferences().getBoolean(KEY_SWITCH, true);
    }

    public static void setChargeLockerSwitch(boolean enable) {
        // This call changes only the stored value. It does not apply the holder.
        getSharedPreferences().edit().putBoolean(KEY_SWITCH, enable).commit();
    }

    private static void applyHolder(boolean enable) {
        ChargeLockerHolder chargeLockerHolder = new ChargeLockerHolder(LockerApp.getInstance(), "", true);
        // The effect is set statically before applyHolder, so the record that gets applied carries
        // this switch value.
        ChargeLockerHolder.setEffect(enable);
        chargeLockerHolder.applyHolder();
    }

    private static SharedPreferences getSharedPreferences() {
        // MODE_MULTI_PROCESS makes the file reload from disk when another process has changed it.
        return LockerApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
    }
}
