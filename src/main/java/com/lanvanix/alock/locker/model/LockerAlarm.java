/*
 * Wraps one static Alarm and a stored flag in "sp_default_lock_process" that enables app-switch
 * monitoring. startAlarm starts the alarm only when the screen is on and the flag is set; the
 * Force variants also write the flag.
 */
package com.lanvanix.alock.locker.model;

import android.content.Context;

import com.lanvanix.alock.common.Alarm;
import com.lanvanix.alock.common.utils.MachineUtils;
import com.lanvanix.alock.common.utils.SpUtils;

public class LockerAlarm {
    private static Alarm sAlarm = new Alarm(2, 400);

    public static void startAlarm(Context mContext) {
        if (MachineUtils.isScreenOn(mContext)
                && isStartAppMonitor()) {
            sAlarm.startAlarm(mContext);
        }
    }

    public static void stopAlarm(Context mContext) {
        sAlarm.stopAlarm(mContext);
    }
    public static void startAlarmForce(Context mContext) {
        // The flag must be written first, because startAlarm checks it and would otherwise skip
        // starting.
        setAppAppMonitorEnable(true);
        startAlarm(mContext);
    }

    /**
     * 停止闹钟，并关闭应用切换监控
     */
    public static void stopAlarmForce(Context mContext) {
        stopAlarm(mContext);
        // The alarm is stopped before the flag is cleared, so stopping never depends on the flag.
        setAppAppMonitorEnable(false);
    }

    public static boolean isStartAppMonitor() {
        return SpUtils.getSharedPreferences("sp_default_lock_process").getBoolean("defalut_is_open_app_monitor", false);
    }

    private static void setAppAppMonitorEnable(boolean enable) {
        SpUtils.getSharedPreferences("sp_default_lock_process").edit().putBoolean("defalut_is_open_app_monitor", enable).commit();
    }
}
