/*
 * Runs the hide-launcher-icon feature. It toggles the icon through MachineUtils and mirrors each
 * success into the "settings_hide_icon" setting. It keeps one-way flags (tried, clicked try,
 * feature available) in a shared-preferences file. It also holds an in-memory flag marking that
 * the user is in the hide-icon setup. While that flag is on, the two dontShowLock methods decide
 * on an app switch whether to skip the lock screen because the user is testing the dialer or
 * browser entry. Leaving the tested app clears the flag.
 */
package com.lanvanix.alock.hideicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.MachineUtils;
import com.lanvanix.alock.ui.activities.StartHelperActivity;

import java.util.List;

public class HideIconManager {

    private static final String HIDE_ICON_SP = "hide_icon_sp";
    private static final String HAS_TRIED_KEY = "has_tried_key";
    private static final String HAS_FUNCTION = "has_function";
    private static final String HAS_CLICKED_TRY = "has_clicked_try";
    /**
     * Kept in memory only, so it resets to false whenever the process restarts.
     */
    private static boolean sIsSettingHideIcon = false;

    /**
     * Returns true at once when the icon is already hidden. Otherwise it reads the stored tried
     * flag, which defaults to false.
     */
    public static boolean hasTried(Context context) {
        if (LockerSetting.sIsSettingsHideIcon) {
            return true;
        }

        SharedPreferences sp = context.getSharedPreferences(HIDE_ICON_SP, Context.MODE_MULTI_PROCESS);
        boolean hasTried = sp.getBoolean(HAS_TRIED_KEY, false);
        return hasTried;
    }

    /**
     * 标记已尝试过
     */
    public static void setTried(Context context) {
        SharedPreferences sp = context.getSharedPreferences(HIDE_ICON_SP, Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the flag is on disk before this returns.
        sp.edit().putBoolean(HAS_TRIED_KEY, true).commit();
    }

    /**
     * The setting changes only when MachineUtils reports success, so a failed attempt leaves the
     * stored state matching the real icon.
     */
    public static boolean showIcon(Context context) {
        boolean success = MachineUtils.showLauncherIcon(context);

        if (success) {
            // 显示图标成功后把settings_hide_icon改为false
            LockerSetting.saveLockerSettings("settings_hide_icon", false);
        }

        return success;
    }

    public static boolean hideIcon(Context context) {
        boolean success = MachineUtils.hideLauncherIcon(context);

        if (success) {
            LockerSetting.saveLockerSettings("settings_hide_icon", true);
        }

        return success;
    }

    /**
     * Reads only the in-memory LockerSetting flag. The context is not used.
     */
    public static boolean isIconHidden(Context context) {
        return LockerSetting.sIsSettingsHideIcon;
    }

    /**
     * 如果没有拨号器或者浏览器，则没有隐藏图标的功能入口
     */
    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean hasThisFunc(Context context) {
        // This file is opened in MODE_PRIVATE here, while the other methods use
        // MODE_MULTI_PROCESS.
        SharedPreferences sp = context.getSharedPreferences(HIDE_ICON_SP, Context.MODE_PRIVATE);

        if (LockerSetting.sIsSettingsHideIcon) {
            // 已开启隐藏图标时直接认为有此功能，不再检测是否有拨号器或者游览器
            sp.edit().putBoolean(HAS_FUNCTION, true).apply();
            return true;
        } else {
            boolean hasFunc = sp.getBoolean(HAS_FUNCTION, false);

            // 一旦成立就记录下来，之后不再改变
            if (!hasFunc) {
                // 如果没有了，看一下这次是否有拨号器或者游览器
                hasFunc = (AppUtils.hasDialApp(context) || AppUtils.hasBrowserApp(context));

                if (hasFunc) {
                    sp.edit().putBoolean(HAS_FUNCTION, true).apply();
                }
            }

            return hasFunc;
        }
    }

    /**
     * 在设置隐藏图标时，判断是否因尝试拨号入口而不显示锁界面
     */
    public static boolean dontShowLockCauseTryDial(String oldPkgName, String newPkgName) {
        // 首先要在hide icon 设置中才去做这个判断
        if (!isSettingHideIcon()) {
            // Outside the hide-icon setup this never suppresses the lock.
            return false;
        }

        List<String> dialings = AppUtils.getDialPackageName(LockerApp.getInstance());
        if (dialings == null || dialings.size() == 0) {
            // Without any dial package there is no dial entry to test.
            return false;
        }

        List<String> secPhones = AppUtils.getTelPhonePackageName(LockerApp.getInstance());
        List<String> callPhones = AppUtils.getCallPackageName(LockerApp.getInstance());

        // 分别判断前后两个包名是否命中
        if (dialings.contains(newPkgName) || (secPhones != null && secPhones.contains(newPkgName)
                || (callPhones != null && callPhones.contains(newPkgName)))) {
            // 新包名命中，直接不加锁
            return true;
        }
        // Reached only when the new package is not a phone app. Leaving a phone app ends the
        // setup. For example, going from a dialer to "com.lanvanix.alock" clears both flags and
        // returns true, while going from a dialer to any other app clears them and returns false.
        if (dialings.contains(oldPkgName) || (callPhones != null && callPhones.contains(oldPkgName))
                || (secPhones != null && secPhones.contains(oldPkgName))) {
            // 原包名命中，不再需要显示锁界面，并退出隐藏图标设置状态
            StartHelperActivity.setNeedShowLock(false);
            setIsSettingHideIcon(false);
            // 如果直接到的app，则不加锁
            if ("com.lanvanix.alock".equals(newPkgName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 在设置隐藏图标时，判断是否因尝试浏览器入口而不显示锁界面
     */
    public static boolean dontShowLockCauseTryBrowser(String oldPkgName, String newPkgName) {
        // Same flow as the dial check, with browser packages as the only list.
        if (!isSettingHideIcon()) {
            return false;
        }

        List<String> browsers = AppUtils.getBrowserPackageName(LockerApp.getInstance());
        if (browsers == null || browsers.size() == 0) {
            return false;
        }

        if (browsers.contains(newPkgName)) {
            return true;
        }

        // Leaving the browser ends the setup. Only a switch straight into "com.lanvanix.alock"
        // also skips the lock.
        if (browsers.contains(oldPkgName)) {
            StartHelperActivity.setNeedShowLock(false);
            setIsSettingHideIcon(false);

            if ("com.lanvanix.alock".equals(newPkgName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSettingHideIcon() {
        return sIsSettingHideIcon;
    }

    public static void setIsSettingHideIcon(boolean isSettingHideIcon) {
        HideIconManager.sIsSettingHideIcon = isSettingHideIcon;
    }

    /**
     * Shows a custom-layout toast near the top edge, with its vertical offset taken from a
     * dimension resource.
     */
    public static void toastDialTip(Context context) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, context.getResources().getDimensionPixelSize(R.dimen.hide_icon_dial_tip_margin_top));
        toast.setView(LayoutInflater.from(context).inflate(R.layout.hide_icon_tip_toast, null));
        toast.show();
    }

    public static boolean hasClickedTry(Context context) {
        // As in hasTried, an already hidden icon counts as having clicked try.
        if (LockerSetting.sIsSettingsHideIcon) {
            return true;
        }

        SharedPreferences sp = context.getSharedPreferences(HIDE_ICON_SP, Context.MODE_MULTI_PROCESS);
        return sp.getBoolean(HAS_CLICKED_TRY, false);
    }

    public static void setClickedTry(Context context) {
        SharedPreferences sp = context.getSharedPreferences(HIDE_ICON_SP, Context.MODE_MULTI_PROCESS);
        sp.edit().putBoolean(HAS_CLICKED_TRY, true).apply();
    }
}
