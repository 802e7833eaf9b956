/*
 * Decides, on each screen on or off event, whether to start PowerSavingActivity and with which int
 * argument and boolean flag. It is a lazily created singleton that registers itself on the global
 * event bus when first built. Every start requires charging, an idle call state and approval from
 * isChargeScreenLock. On screen-on the chosen argument then depends on two timestamps: the last
 * screen-off time, written on every screen-off, and the last accel time, written when arguments 2
 * or 1 are used. A data-changed event received while not charging pushes the accel time twenty
 * minutes back.
 */
package com.lanvanix.chargelockerlibrary.presenter;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanvanix.chargelockerlibrary.QBatteryManager;
import com.lanvanix.chargelockerlibrary.activity.PowerSavingActivity;
import com.lanvanix.chargelockerlibrary.event.PowerActivityDataChangedEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.ScreenOnOrOffEvent;
import com.lanvanix.chargelockerlibrary.utils.ChargeLockerHolder;

public class PowerSavingManager {
    private static final long ONE_MINUTE = 60000; // 1分钟，单位毫秒
    private static final long FIVE_MINUTE = 5 * ONE_MINUTE; // 5分钟，单位毫秒
    private static final long TWENTY_MINUTE = 20 * ONE_MINUTE; // 20分钟，单位毫秒

    private static PowerSavingManager sPowerSavingManager = null;

    private Context mContext = null;

    /**
     * Both timestamps start at 0, so on the first screen-on now minus either is huge: the
     * 20-minute branch is skipped and the 5-minute branch starts argument 2.
     */
    private long mLastScreenOffTime = 0;
    private long mLastAccelTime = 0;
    private TelephonyManager mTelephony = null;

    private PowerSavingManager() {
        mContext = QBatteryManager.getInstance().getAppContext();
        mTelephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        QBatteryManager.getGlobalEventBus().register(this);
    }

    /**
     * The first call builds the instance, which also registers it on the global event bus and
     * reads the app context from QBatteryManager; later calls return the same object.
     */
    public static PowerSavingManager getInstance() {
        if (sPowerSavingManager == null) {
            sPowerSavingManager = new PowerSavingManager();
        }

        return sPowerSavingManager;
    }

    public void onEventMainThread(ScreenOnOrOffEvent event) {
        boolean isScreenOn = event.getIsOn();
        if (isScreenOn) {
            long now = System.currentTimeMillis();
            // The && chain short-circuits, so isChargeScreenLock, and the show it records, runs
            // only when charging and the call state is idle.
            boolean canShow = isCharging() && isPhoneIdle()
                    && isChargeScreenLock(event.isBuyUser(), event.getCharglockStatus());
            // Branches are tried in order, so a recent accel wins even after a short screen-off.
            // For example, accel at 10:00, screen off at 10:12 and on at 10:15 gives argument 0,
            // not 1, and leaves mLastAccelTime unchanged.
            if (canShow
                    && (now - mLastAccelTime) < TWENTY_MINUTE) {
                // 上次加速完成和本次屏幕点亮间隔小于20分钟
                mContext.startActivity(PowerSavingActivity.getStartIntent(mContext,
                        0, true));
            } else if (canShow
                    && (now - mLastScreenOffTime) >= FIVE_MINUTE) {
                // 锁屏超过5分钟点亮
                mContext.startActivity(PowerSavingActivity.getStartIntent(mContext,
                        2, true));
                // Restarts the 20-minute window, so a screen-on within 20 minutes of this one
                // takes the first branch.
                mLastAccelTime = System.currentTimeMillis();
            } else if (canShow
                    && (now - mLastScreenOffTime) < FIVE_MINUTE) {
                // 锁屏不足5分钟再次点亮
                mContext.startActivity(PowerSavingActivity.getStartIntent(mContext,
                        1, true));
                mLastAccelTime = System.currentTimeMillis();
            }
        } else {
            // Recorded before the show check, so the 5-minute rule measures from every screen-off,
            // whether or not the activity was started.
            mLastScreenOffTime = System.currentTimeMillis();
            if (isCharging() && isPhoneIdle() && isChargeScreenLock(event.isBuyUser(), event.getCharglockStatus())) {
                // 屏幕关闭
                mContext.startActivity(PowerSavingActivity.getStartIntent(mContext,
                        0, false));
            }
        }

    }

    /**
     * Setting the accel time 20 minutes back makes now minus it at least 20 minutes, so the next
     * screen-on cannot take the first branch.
     */
    public void onEventMainThread(PowerActivityDataChangedEvent event) {
        if (!isCharging()) {
            mLastAccelTime = System.currentTimeMillis() - TWENTY_MINUTE;
        }
    }

    public boolean isCharging() {
        return QBatteryManager.getInstance().isCharging();
    }

    /**
     * Has a side effect: each approval from the holder records a show. The screen-on handler
     * calls this at most once per event.
     */
    public boolean isChargeScreenLock(boolean isBuyUser, long chargelockStatus) {
        // Status 1 leaves the result false. Otherwise a disabled locker gives false, and an
        // enabled one must first win the holder's approval before its show is recorded.
        boolean result = false;
        // 状态为1时不显示充电锁屏
        if (chargelockStatus != 1) {
            if (QBatteryManager.getInstance().isChargeLockerEnable()) {
                ChargeLockerHolder chargeLockerHolder = new ChargeLockerHolder(mContext, "",
                        true);
                result = chargeLockerHolder.applyHolder();
                if (!result)
                    return false;
                chargeLockerHolder.recordShowed();
            }
            // Reached only when the locker was disabled or the holder approved, so this re-read of
            // the enable flag is the final answer.
            result = QBatteryManager.getInstance().isChargeLockerEnable();
        }

        return result;
    }

    public void closeChargeScreenLock() {
        QBatteryManager.getInstance().setChargeLockerEnable(false);
    }

    public boolean isPhoneIdle() {
        // Anything other than idle, that is ringing or off-hook, blocks every activity start in
        // the screen handler.
        int state = mTelephony.getCallState();
        return state == TelephonyManager.CALL_STATE_IDLE;
    }

}
