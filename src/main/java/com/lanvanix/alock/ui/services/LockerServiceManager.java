/*
 * Lazily created, stateless singleton that forwards each call to the matching static intent helper
 * on LockerService. choiceEnter additionally vibrates and refreshLockerData additionally logs. It
 * also supplies two vibration helpers, and both do nothing unless the vibration setting is on.
 */
package com.lanvanix.alock.ui.services;

import android.content.ComponentName;
import android.content.Context;
import android.os.Vibrator;

import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.LogUtils;

public class LockerServiceManager {
    private static LockerServiceManager sInstance;

    private LockerServiceManager() {
    }

    /**
     * The instance holds no fields, so it only serves to group the forwarding methods.
     */
    public static LockerServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new LockerServiceManager();
        }
        return sInstance;
    }

    public void refreshAppMonitor() {
        LockerService.refreshAppMonitor();
    }

    public void refreshSettingsData(Context context, String key) {
        LockerService.refreshSettingsData(context, key);
    }

    public void dismissLocker(Context context) {
        LockerService.dismissLocker(context);
    }

    public void dismissLocker(Context context, String pkg) {
        LockerService.dismissLocker(context, pkg);
    }

    public void setRecordLockerPackage(Context context, String pkg) {
        LockerService.setRecordLockerPackage(context, pkg);
    }

    public void recoveryLocker(Context context) {
        LockerService.recoveryLocker(context);
    }

    public void choiceEnter(Context context, Object component) {
        LockerService.choiceEnter(context, component);
        // Vibration follows the unlock request and still depends on the settings flag.
        isVibrator(context);
    }

    /**
     * A single 300 ms vibration when LockerSetting.sIsSettingsVibration is on.
     */
    public static void isVibrator(Context context) {
        if (LockerSetting.sIsSettingsVibration) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);
        }
    }

    /**
     * Builds a pattern of vibratorTimes pairs. Vibrator.vibrate treats even slots as off time and
     * odd slots as on time, so each pair is a 10 ms pause and then a 20 ms buzz. Repeat -1 plays
     * the pattern once. For example, vibratorTimes 2 gives {10, 20, 10, 20}, and zero or a
     * negative count does nothing.
     */
    public static void isVibratorGraphicError(Context context, int vibratorTimes) {
        if (LockerSetting.sIsSettingsVibration) {
            if (vibratorTimes > 0) {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = new long[vibratorTimes * 2];
                for (int i = 0; i < pattern.length; i += 2) {
                    pattern[i] = 10;
                    pattern[i + 1] = 20;
                }
                v.vibrate(pattern, -1);
            }
        }
    }

    public void screenOpenLockerApp(Context context, String pkgName, boolean checkStatus) {
        LockerService.screenOpenLockerApp(context, pkgName, checkStatus);
    }

    public void lockApp(Context context, String pkgName) {
        LockerService.lockApp(context, pkgName);
    }

    public void choiceQuit(Context context, Object component) {
        LockerService.choiceQuit(context, component);
    }

    public void choiceQuitAndOpenWebView(Context context, String url) {
        LockerService.choiceQuitAndOpenWebView(context, url);
    }

    public static void choiceQuitAndOpenTheme(Context context) {
        LockerService.choiceQuitAndOpenTheme(context);
    }

    public static void choiceQuitAndOpenClean(Context context) {
        LockerService.choiceQuitAndOpenClean(context);
    }

    public void refreshLockerData(Context context) {
        LockerService.refreshLockerData(context);
        LogUtils.e("refreshLockerData");
    }

    public void switchChanage(Context context, ComponentName componentName) {
        LockerService.switchChange(context, componentName);
    }
}
