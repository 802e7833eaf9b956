/*
 * Keeps one process-wide receiver for screen on and off broadcasts and turns each into calls on
 * the app monitor alarm, the lock service's unlock history and the floating promo manager. The
 * static register and unregister pair guards a single instance, so the lock service can call
 * register repeatedly without duplicate registrations.
 */
package com.lanvanix.alock.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanvanix.alock.ads.floatingWindowAd.FloatingWindowAdManager;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.locker.model.LockerAlarm;
import com.lanvanix.alock.ui.services.LockerService;
import com.lanvanix.alock.ui.services.LockerServiceManager;

/**
 * 屏幕亮灭监听（锁服务注册）.
 * <p>
 * Screen off: the app monitor stops and, with "lock all when the screen is off" or a grace time
 * of "until the screen locks" (-1), the unlock history is cleared. Screen on: the app monitor
 * starts again, the floating promo may show and, under the same settings, the app left on top is
 * locked at once.
 * (The charge screen gets its ScreenOnOrOffEvent from ChargeLockerAppProxy's own receiver.)
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Null while unregistered; both synchronized static methods read and write it, so it also
     * serves as the registered flag.
     */
    private static ScreenReceiver sReceiver;

    /**
     * A second call while registered is ignored, so each broadcast is not delivered twice. Screen
     * on and off broadcasts reach only receivers registered at run time, which is why this is done
     * in code.
     */
    public static synchronized void registerReceiver(Context context) {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(sReceiver, filter);
    }

    /**
     * The field is cleared even when unregisterReceiver throws, for example with a context other
     * than the one that registered, so the next register call always creates and registers a fresh
     * receiver.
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
    }

    /**
     * Read on every broadcast rather than cached, so a setting changed while registered takes
     * effect at the next screen change; either flag alone is enough.
     */
    private static boolean isLockAllAfterScreenOff() {
        return LockerSetting.sisSettingsLockAllWhenScreenOff
                || LockerSetting.sIgnorePasswordTime == LockerSetting.IGNORE_PASSWORD_TIME_UNTIL_LOCK;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            LockerAlarm.stopAlarm(context);
            // With neither setting, apps unlocked before the screen went off keep their history
            // and stay unlocked by the normal grace time.
            if (isLockAllAfterScreenOff()) {
                LockerService.clearLockAppHistory(context);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            LockerAlarm.startAlarm(context);
            FloatingWindowAdManager.getInstance().screenOn();
            // The top app is relocked only when the monitor reports it is running; a null top
            // component skips it.
            if (isLockAllAfterScreenOff() && LockerAlarm.isStartAppMonitor()) {
                ComponentName top = AppUtils.getTopPackageName(context);
                if (top != null) {
                    // The service locks it only when it is in the locked list.
                    LockerServiceManager.getInstance().screenOpenLockerApp(context, top.getPackageName(), true);
                }
            }
        }
    }
}
