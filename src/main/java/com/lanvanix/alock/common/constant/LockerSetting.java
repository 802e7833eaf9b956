/*
 * Keeps app settings as public static fields, each tied by a @SettingsDataSave.Settings annotation
 * to a key from ISharedPreferences. init passes this class and the SP_FILE_SETTING name to
 * SettingsDataSave.initData. saveLockerSettings hands a key and value to SettingsDataSave.saveData
 * and then notifies LockerServiceManager. The field initializers are what reads see until
 * something changes the fields. IGNORE_PASSWORD_TIME_UNTIL_LOCK is -1, distinct from
 * sIgnorePasswordTime's initial 0.
 */
package com.lanvanix.alock.common.constant;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.model.SettingsDataSave;
import com.lanvanix.alock.ui.services.LockerServiceManager;

/**
 * Settings数据
 */
public class LockerSetting {

    /**
     * 未触发临界时间
     */
    public static final int IGNORE_PASSWORD_TIME_UNTIL_LOCK = -1;

    /** 是否触发应用安装提示 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_IS_INSTALL_PROMPT)
    public static boolean sIsSettingsInstallPrompt = true;

    /** 是否开启震动 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_IS_VIBRATION)
    public static boolean sIsSettingsVibration = false;

    /** 是否开启图案或者数字锁 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_IS_NUMBER_LOCKER)
    public static boolean sIsSettingsNumberLocker = true;

    /** 伪装的应用 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_FAKE_TYPE)
    public static int sFakeType = 0;

    /** 锁屏后忽略密码的时间 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_IGNORE_PASSWORD_TIME)
    public static int sIgnorePasswordTime = 0;

    /** 是否锁定所有应用当屏幕灭屏时 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_LOCKALL_WHEN_SCREENOFF)
    public static boolean sisSettingsLockAllWhenScreenOff = false;

    /** 当前场景ID */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_CURRENT_SCENE)
    @Deprecated
    public static long sCurrSceneId = -1L;

    /** 隐藏图标 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_HIDE_ICON)
    public static boolean sIsSettingsHideIcon = false;

    /** 保险箱保密键盘锁 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_RANDOM_KEYBOARD)
    public static boolean sIsRandomKeyboard = false;

    /** 保险箱无痕迹键盘锁 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_NOTRACE_KEYBOARD)
    public static boolean sIsNoTraceKeyboard = false;

    /** 充电锁默认显示 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_IS_SHOW_CHARGE_LOCK)
    public static boolean sIsShowChargeLock = true;

    /** 默认开启闯入提醒 */
    @SettingsDataSave.Settings(name = ISharedPreferences.SETTINGS_IS_OPEN_BREAK_IN)
    public static boolean sIsOpenBreakIn = true;

    /** 默认在 3 次输错情况下触发闯入提醒 */
    @SettingsDataSave.Settings(name =
            ISharedPreferences.SETTINGS_TRIGGER_BREAK_IN_WRONG_TIMES)
    public static int sIsTriggerBreakInWrongTimes = 3;

    /**
     * 初始化设置
     */
    public static void init() {
        // This and saveLockerSettings both pass SP_FILE_SETTING, so the file named at init is the
        // same one that writes go to.
        SettingsDataSave.initData(LockerSetting.class, ISharedPreferences.SP_FILE_SETTING);
    }

    /**
     * 保存设置
     *
     * @param name  名称
     * @param value 值
     */
    public static void saveLockerSettings(String name, Object value) {
        // The same name goes to both calls below, so the string used for saving is also the one
        // the service manager is told about.
        SettingsDataSave.saveData(LockerSetting.class, ISharedPreferences.SP_FILE_SETTING,
                name, value);
        // This runs only after saveData returns, and uses the application instance rather than a
        // caller's context.
        LockerServiceManager.getInstance().refreshSettingsData(LockerApp.getInstance(), name);
    }

}
