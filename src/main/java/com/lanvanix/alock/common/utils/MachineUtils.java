/*
 * Stateless static helpers, each of which reads one fact about the device or this process from a
 * system service, resources or /proc, or changes one system setting. No call depends on another,
 * except getUserLocation, which falls back on the locale helpers. Most turn a missing service or a
 * thrown exception into null, 0 or false rather than passing it on, so callers must treat those
 * values as unknown.
 */
package com.lanvanix.alock.common.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.lanvanix.alock.ui.activities.StartActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Device and process information.
 */
public class MachineUtils {

    /**
     * Name of the process this code runs in, or null when it cannot be found.
     */
    public static String getCurrProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            // Running processes are matched by pid, because one app may run several processes
            // under the same uid.
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Reached when the service returns no list or when no entry has this pid.
        return null;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as the screen being off.
        return pm != null && pm.isInteractive();
    }

    /**
     * Closes the notification shade and quick settings.
     */
    public static void collapsePanels(Context context) {
        try {
            // The status bar service is looked up by its string name and its collapsePanels method
            // is called through reflection. Any failure, including a missing method or a security
            // error, is caught as Throwable and only printed.
            Object statusBar = context.getSystemService("statusbar");
            if (statusBar != null) {
                Method collapse = statusBar.getClass().getMethod("collapsePanels");
                collapse.invoke(statusBar);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The first Google account's address, or null when there is none or it may not be read.
     */
    public static String getGmail(Context context) {
        try {
            // Reading accounts can throw when the app lacks the needed permission; that and any
            // other exception yields null.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts != null) {
                for (Account account : accounts) {
                    // A name that fails TextUtils.isEmail is skipped and the next account is
                    // tried.
                    if (account.name != null && TextUtils.isEmail(account.name)) {
                        return account.name;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Re-enables the launcher entry (StartActivity).
     */
    public static boolean showLauncherIcon(Context context) {
        return setLauncherIconState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * Disables the launcher entry (StartActivity), so the icon leaves the launcher.
     */
    public static boolean hideLauncherIcon(Context context) {
        return setLauncherIconState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static boolean setLauncherIconState(Context context, int state) {
        try {
            // Both showLauncherIcon and hideLauncherIcon end here; they differ only in the state
            // value passed.
            ComponentName launcher = new ComponentName(context, StartActivity.class);
            // DONT_KILL_APP keeps this process running while one of its own components changes
            // state.
            context.getPackageManager().setComponentEnabledSetting(launcher, state, PackageManager.DONT_KILL_APP);
            // The setting is read back, so the result is true only when the package manager now
            // reports the requested state.
            return context.getPackageManager().getComponentEnabledSetting(launcher) == state;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as the component not being found, reports false.
            return false;
        }
    }

    public static boolean isApkDebugable(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // FLAG_DEBUGGABLE comes from the manifest's debuggable attribute, so a null context or
        // missing info counts as not debuggable.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarH(Context context) {
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when it is absent, and then 0 is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Total RAM in bytes, from /proc/meminfo; 0 when it cannot be read.
     */
    public static long getTotalMem() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // A line such as "MemTotal:  2048000 kB" yields 2048000, which times 1024 is
                    // 2097152000 bytes. A number that does not parse throws, is caught below, and
                    // leads to 0.
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    return Long.parseLong(kb) * 1024;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the file cannot be opened or read, when the number does not parse, or when
        // no MemTotal line exists.
        return 0;
    }

    /**
     * Available RAM in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills in the object passed to it; availMem is in bytes.
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * Lower-case country code of the user: the SIM's country, else the locale's.
     */
    public static String getUserLocation(Context context) {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // A missing SIM or a telephony error leaves country null or empty.
                country = tm.getSimCountryIso();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A blank value counts as absent, so the locale's country is used instead. That can itself
        // be empty, which gives an empty result.
        if (country == null || country.trim().length() == 0) {
            country = getCountry(context);
        }
        // Lower-cased with Locale.US so the result does not depend on the device language; for
        // example, US becomes us.
        return country.trim().toLowerCase(Locale.US);
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    private static Locale getLocale(Context context) {
        // The configuration's locale is preferred, and Locale.getDefault is used when it is null.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale : Locale.getDefault();
    }
}
