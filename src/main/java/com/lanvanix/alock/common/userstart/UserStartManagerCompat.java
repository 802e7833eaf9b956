package com.lanvanix.alock.common.userstart;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvanix.alock.common.constant.ISharedPreferences;
import com.lanvanix.alock.common.utils.AppUtils;

/**
 * First run and upgrade state, worked out once per process by refreshState from the version
 * code stored at the last start:
 * <ul>
 * <li>no stored version: a new user's first run;</li>
 * <li>a lower stored version: the first run after an upgrade, and the user is an upgrade user
 * from then on;</li>
 * <li>the same version: neither.</li>
 * </ul>
 */
public class UserStartManagerCompat {

    /** When the app first ran on this device. */
    private static final String FIRST_RUN_TIME = "app_first_run_time";
    /** Whether this user came by upgrading an older version (kept across runs). */
    private static final String IS_UPGRADE_USER = "is_upgrade_user";

    private static boolean sIsNewUserFirstRun;
    private static boolean sIsUpgradeFirstRun;

    @SuppressWarnings("deprecation")
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(ISharedPreferences.SP_USER_START, Context.MODE_MULTI_PROCESS);
    }

    public static synchronized void refreshState(Context context) {
        SharedPreferences sp = getPrefs(context);
        int currentVersion = AppUtils.getVersionCodeByPkgName(context, context.getPackageName());
        int lastVersion = sp.getInt(ISharedPreferences.LAST_VERSION_CODE, -1);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        if (lastVersion == -1) {
            sIsNewUserFirstRun = true;
            sIsUpgradeFirstRun = false;
            editor.putBoolean(ISharedPreferences.IS_FIRST_RUN, true);
            editor.putBoolean(IS_UPGRADE_USER, false);
            editor.putLong(FIRST_RUN_TIME, now);
            editor.putLong(ISharedPreferences.APP_FRIST_RUN_AND_UPGRADE_TIME, now);
        } else if (lastVersion < currentVersion) {
            sIsNewUserFirstRun = false;
            sIsUpgradeFirstRun = true;
            editor.putBoolean(ISharedPreferences.IS_FIRST_RUN, false);
            editor.putBoolean(IS_UPGRADE_USER, true);
            editor.putLong(ISharedPreferences.APP_FRIST_RUN_AND_UPGRADE_TIME, now);
        } else {
            sIsNewUserFirstRun = false;
            sIsUpgradeFirstRun = false;
            editor.putBoolean(ISharedPreferences.IS_FIRST_RUN, false);
        }
        editor.putInt(ISharedPreferences.LAST_VERSION_CODE, currentVersion);
        editor.commit();
    }

    /** True during the run in which a new user first started the app. */
    public static boolean isNewUserFirstRun(Context context) {
        return sIsNewUserFirstRun;
    }

    /** True during the first run after an upgrade. */
    public static boolean isUpgradeFirstRun(Context context) {
        return sIsUpgradeFirstRun;
    }

    /** True for a user who came by upgrading an older version, false for a new install. */
    public static boolean isUpgrade(Context context) {
        return getPrefs(context).getBoolean(IS_UPGRADE_USER, false);
    }

    /** When the app first ran on this device; now if it never ran yet. */
    public static long getFirstRunTime(Context context) {
        return getPrefs(context).getLong(FIRST_RUN_TIME, System.currentTimeMillis());
    }

    /** The time of the first run or of the latest upgrade, whichever came last. */
    public static long getFirstRunAndUpgradeTime(Context context) {
        return getPrefs(context).getLong(ISharedPreferences.APP_FRIST_RUN_AND_UPGRADE_TIME, System.currentTimeMillis());
    }
}
