/*
 * Every helper here builds an explicit Intent for LockerService, tags it with one of the action
 * strings below plus optional extras, and passes it to startService. Callers therefore never talk
 * to the running service directly. The action and extra-key constants are the contract with
 * LockerService.onStartCommand, which compares actions with equals(). That method has no final
 * else, so a string changed on only one side makes the command do nothing. One intent for the
 * frequent app-monitor refresh is built once, at class load, and reused.
 */
package com.lanvanix.alock.ui.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.ui.base.BaseService;

/**
 * Holds the command vocabulary that its subclass LockerService dispatches on. Every helper is
 * static and names LockerService by class, so callers can use it whether or not the service is
 * running yet.
 */
public abstract class BaseLockerService extends BaseService {
    /**
     * Action strings matched one by one in LockerService.onStartCommand. Only ACTION_LOCK_CLEAN
     * and ACTION_START_APP_MONITOR are public.
     */
    protected static final String ACTION_SWITCH_CHANGE = "service.switch.change";
    protected static final String ACTION_USER_CHOICE_OK = "service.user.choice.ok ";
    protected static final String ACTION_USER_CHOICE_CANCEL = "service.USER.CHOICE.CANCEL";
    protected static final String ACTION_USER_CHOICE_CANCEL_OPEN_WEB_VIEW = "service.USER.CHOICE.CANCEL_OPEN_WEB_VIEW";
    protected static final String ACTION_USER_CHOICE_CANCEL_OPEN_THEME = "service.USER.CHOICE.CANCEL_OPEN_THEME";
    public static final String ACTION_LOCK_CLEAN = "service.LOCK.CLEAN";
    protected static final String ACTION_REFRESH_LOCKER_DATA = "service.refresh,locker.data";
    public static final String ACTION_START_APP_MONITOR = "service.start.app.monitor";
    protected static final String ACTION_DISMISS_LOCKER = "service.dismiss.locker";
    protected static final String ACTION_LOCK_APP = "service.lock.app";
    protected static final String ACTION_RECOVERY_LOCK_APP = "service.recovery.lock.app";
    protected static final String ACTION_SCREEN_OPEN_CLEAR_DATA = "service.action_screen_open_clear_data";
    protected static final String ACTION_SCREEN_OPEN_LOCKER_APP = "service.action_screen_open_locker_app";
    protected static final String ACTION_CLEAN_OPEN_APP_HISTORY = "service.action_clean_open_app_history";
    protected static final String ACTION_REFRESH_SETTINGS_DATA = "service.action_refresh_settings_data";

    /**
     * Extra keys. The meaning of DATA_STRING depends on the action it travels with: it can be a
     * package name, a URL or a settings key.
     */
    protected static final String DATA_STRING = "service.DATA_STRING";
    protected static final String DATA_COMPONENT_NAME = "service.DATA_COMPONENT_NAME";
    protected static final String DATA_BOOLEAN = "service.DATA_BOOLEAN";

    /**
     * Shared intent reused by every refreshAppMonitor call, so that frequent path does not
     * allocate a new Intent each time.
     */
    private static Intent sRefreshIntent;

    static {
        // Prefers an implicit intent limited to this app's package. If building it throws, the
        // catch builds an explicit LockerService intent with the same action instead.
        try {
            sRefreshIntent = new Intent(ACTION_START_APP_MONITOR);
            sRefreshIntent.setPackage(LockerApp.getInstance().getPackageName());
        } catch (Exception e) {
            sRefreshIntent = new Intent(LockerApp.getInstance(), LockerService.class);
            sRefreshIntent.setAction(ACTION_START_APP_MONITOR);
        }
    }

    /**
     * Sends no action. onStartCommand skips action-less intents, so this only creates the service
     * when it is not running. LockerService.onDestroy calls it to start a new instance.
     */
    public static void reStartService(Context context) {
        Intent intent;
        intent = new Intent(context, LockerService.class);
        context.startService(intent);
    }

    /**
     * Reuses sRefreshIntent. If startService throws, it retries once with a freshly built explicit
     * intent and only prints a second failure, so no exception reaches the caller.
     */
    public static void refreshAppMonitor() {
        try {
            LockerApp.getInstance().startService(sRefreshIntent);
        } catch (Exception e) {
            try {
                Intent start = new Intent(LockerApp.getInstance(), LockerService.class);
                start.setAction(ACTION_START_APP_MONITOR);
                LockerApp.getInstance().startService(start);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * key names the setting that changed. The service always re-reads settings, and only some keys
     * also rebuild the password check, the fake view or the locker view.
     */
    public static void refreshSettingsData(Context context, String key) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_REFRESH_SETTINGS_DATA);
        intent.putExtra(DATA_STRING, key);
        context.startService(intent);
    }

    public static void clearLockAppHistory(Context context) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_CLEAN_OPEN_APP_HISTORY);
        context.startService(intent);
    }

    /**
     * A null package makes the service dismiss whatever locker is showing.
     */
    public static void dismissLocker(Context context) {
        dismissLocker(context, null);
    }

    /**
     * With a non-empty pkg, the service dismisses the locker only when it is showing for that same
     * package. An empty or null pkg dismisses unconditionally.
     */
    public static void dismissLocker(Context context, String pkg) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_DISMISS_LOCKER);
        intent.putExtra(DATA_STRING, pkg);
        context.startService(intent);
    }

    /**
     * Sends ACTION_SCREEN_OPEN_CLEAR_DATA with pkg, which LockerService hands to
     * LockerDataManager.reset.
     */
    public static void setRecordLockerPackage(Context context, String pkg) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_SCREEN_OPEN_CLEAR_DATA);
        intent.putExtra(DATA_STRING, pkg);
        context.startService(intent);
    }

    public static void recoveryLocker(Context context) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_RECOVERY_LOCK_APP);
        context.startService(intent);
    }

    /**
     * component may be a ComponentName or a package String. A ComponentName goes into
     * DATA_COMPONENT_NAME and a String into DATA_STRING. Any other type, or null, sends the action
     * with no extra at all. The service reads DATA_STRING first and falls back to the
     * ComponentName only when that string is null.
     */
    public static void choiceEnter(Context context, Object component) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_USER_CHOICE_OK);
        if (component instanceof ComponentName) {
            intent.putExtra(DATA_COMPONENT_NAME, (ComponentName) component);
        } else if (component instanceof String) {
            intent.putExtra(DATA_STRING, component.toString());
        }
        context.startService(intent);
    }

    /**
     * With checkStatus true, the service shows the locker only for packages already in the locked
     * list. With false, it shows the locker regardless. Both paths require a number password to
     * exist.
     */
    public static void screenOpenLockerApp(Context context, String pkgName, boolean checkStatus) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_SCREEN_OPEN_LOCKER_APP);
        intent.putExtra(DATA_STRING, pkgName);
        intent.putExtra(DATA_BOOLEAN, checkStatus);
        context.startService(intent);
    }

    public static void lockApp(Context context, String pkgName) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_LOCK_APP);
        intent.putExtra(DATA_STRING, pkgName);
        context.startService(intent);
    }

    /**
     * Same ComponentName/String split as choiceEnter, on the cancel path.
     */
    public static void choiceQuit(Context context, Object component) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_USER_CHOICE_CANCEL);
        if (component instanceof ComponentName) {
            intent.putExtra(DATA_COMPONENT_NAME, (ComponentName) component);
        } else if (component instanceof String) {
            intent.putExtra(DATA_STRING, component.toString());
        }
        context.startService(intent);
    }

    /**
     * Only the URL is sent. The service pairs it with the package the locker is currently showing
     * for, when that is a String.
     */
    public static void choiceQuitAndOpenWebView(Context context, String url) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_USER_CHOICE_CANCEL_OPEN_WEB_VIEW);
        intent.putExtra(DATA_STRING, url);
        context.startService(intent);
    }

    public static void choiceQuitAndOpenTheme(Context context) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_USER_CHOICE_CANCEL_OPEN_THEME);
        context.startService(intent);
    }

    public static void choiceQuitAndOpenClean(Context context) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_LOCK_CLEAN);
        context.startService(intent);
    }

    public static void refreshLockerData(Context context) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_REFRESH_LOCKER_DATA);
        context.startService(intent);
    }

    /**
     * Uses the literal key "swtch_data" rather than a DATA_ constant. onStartCommand reads it back
     * under the same literal, so both places must change together.
     */
    public static void switchChange(Context context, ComponentName componentName) {
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction(ACTION_SWITCH_CHANGE);
        intent.putExtra("swtch_data", componentName);
        context.startService(intent);
    }

    /**
     * Updates CrashReportConfig first, then sends a literal theme-change action that
     * onStartCommand matches with the same literal.
     */
    public static void themeChange(Context context) {
        CrashReportConfig.creashReportInfoChange();
        Intent intent = new Intent(context, LockerService.class);
        intent.setAction("com.lanvanix.alocker.theme.change");
        context.startService(intent);
    }
}
