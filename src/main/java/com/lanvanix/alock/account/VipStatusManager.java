/*
 * Schedules a daily refresh of the VIP state while the account is VIP or a test account.
 * startMonitor works out how long remains until a day has passed since the last stored refresh and
 * broadcasts that gap. monitor, given that intent, arms an alarm that fires a refresh broadcast.
 * refresh re-queries the state, stores the time and re-arms the alarm one day ahead.
 */
package com.lanvanix.alock.account;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.SpUtils;

public class VipStatusManager {

    /**
     * 86,400,000 ms, which fits in int before widening to long.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    /**
     * Created on the first alarm and reused afterwards, so each new alarm cancels the previous one
     * first.
     */
    private PendingIntent mPendingIntent;

    public static void startMonitor(boolean startImmediately) {
        if (LockerAccountManager.getInstance().isVipAccount() || LockerAccountManager.getInstance().isTestAccount()) {//vip 刷新
            long timerGap = 0;
            if (!startImmediately) {
                // Example: a refresh 20 hours ago gives 14,400,000 ms (4 hours). With no stored
                // time the default 0 makes the elapsed time huge, and the gap clamps to 0.
                timerGap = Math.max(ONE_DAY - (System.currentTimeMillis() - getVipRefreshTimer()), 0);
            }
            Intent intent = new Intent("com.lanvanix.alocker.monitor.vip");
            intent.putExtra("timer", timerGap);
            LockerApp.getInstance().sendBroadcast(intent);
        }
    }

    public void monitor(Intent intent) {
        long timer = intent.getLongExtra("timer", 0);
        startAlarm(System.currentTimeMillis() + timer);
    }

    public void refresh() {
        LockerAccountManager.getInstance().refreshVipState(new AccountHelper.OnVipRefreshFinishListener() {
            @Override
            public void onVIPRefreshFinish(int code, VipPurchase vipPurchase) {
                if (LockerAccountManager.getInstance().isVipAccount() || LockerAccountManager.getInstance().isTestAccount()) {
                    saveVipRefreshTimer();
                    startAlarm(System.currentTimeMillis() + ONE_DAY);
                }
            }
        });
    }

    private void startAlarm(long time) {
        AlarmManager alarmManager = (AlarmManager) LockerApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        if (mPendingIntent == null) {
            mPendingIntent = PendingIntent.getBroadcast(LockerApp.getInstance(), 0, new Intent("com.lanvanix.alocker.refresh.vip"),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            try {
                alarmManager.cancel(mPendingIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // RTC uses wall-clock time and does not wake the device.
        alarmManager.set(AlarmManager.RTC, time, mPendingIntent);
    }

    private static void saveVipRefreshTimer() {
        SharedPreferences sp = SpUtils.getSharedPreferences("sp_default_multi_process");
        sp.edit().putLong("account_vip_refresh_time", System.currentTimeMillis()).apply();
    }

    /**
     * Returns 0 when no refresh has been saved.
     */
    private static long getVipRefreshTimer() {
        SharedPreferences sp = SpUtils.getSharedPreferences("sp_default_multi_process");
        return sp.getLong("account_vip_refresh_time", 0);
    }
}
