package com.lanvanix.alock.common.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers about installed apps, the foreground app and system switches.
 */
public class AppUtils {

    /** How far back the usage events are read to find the app in front. */
    private static final long TOP_APP_QUERY_WINDOW = 10 * 1000;

    /** Known in-call screens; listed as telephone packages when installed. */
    private static final String[] IN_CALL_PACKAGES = {
            "com.android.phone", "com.android.incallui", "com.android.server.telecom"
    };

    /** The last foreground component seen in the usage events. */
    private static ComponentName sLastTopComponent;

    public static String getCurrentProcessName(Context context) {
        return MachineUtils.getCurrProcessName(context);
    }

    public static int getVersionCodeByPkgName(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionNameByPkgName(Context context, String pkgName) {
        try {
            String name = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAppExist(Context context, String pkgName) {
        if (pkgName == null || pkgName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSysApp(ApplicationInfo info) {
        return info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    public static Drawable getAppIcon(Context context, String pkgName) {
        try {
            return context.getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppName(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkgName;
        }
    }

    /**
     * The activity in front: the last activity moved to the foreground according to the usage
     * events of the last seconds (needs usage access, see ProcessUtils), or the last one seen when
     * nothing moved since. Below Android 5.1 the running task list is used. Null when unknown.
     */
    public static ComponentName getTopPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ComponentName top = queryTopByUsageEvents(context);
            if (top != null) {
                sLastTopComponent = top;
            }
            return sLastTopComponent;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).topActivity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private static ComponentName queryTopByUsageEvents(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        ComponentName top = null;
        try {
            UsageEvents events = usm.queryEvents(now - TOP_APP_QUERY_WINDOW, now);
            if (events == null) {
                return null;
            }
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                // MOVE_TO_FOREGROUND is the same value as ACTIVITY_RESUMED.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                        && event.getPackageName() != null) {
                    String className = event.getClassName() != null ? event.getClassName() : "";
                    top = new ComponentName(event.getPackageName(), className);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return top;
    }

    /**
     * True when a home screen is the app in front.
     */
    public static boolean isHome(Context context) {
        ComponentName top = getTopPackageName(context);
        return top != null && getLauncherPackageName(context).contains(top.getPackageName());
    }

    /**
     * True while the lock screen (keyguard) is showing.
     */
    public static boolean isKeyguard(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /**
     * Packages of the home screens; an empty list when there is none.
     */
    public static List<String> getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return queryIntentActivities(context, intent);
    }

    /**
     * Activities shown in the launcher.
     */
    public static List<ResolveInfo> getLauncherApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list != null ? list : new ArrayList<ResolveInfo>();
    }

    public static void gotoLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packages of the phone / in-call apps (a new list the caller may change).
     */
    public static List<String> getTelPhonePackageName(Context context) {
        List<String> packages = queryIntentActivities(context, new Intent(Intent.ACTION_ANSWER));
        for (String pkg : IN_CALL_PACKAGES) {
            if (!packages.contains(pkg) && isAppExist(context, pkg)) {
                packages.add(pkg);
            }
        }
        return packages;
    }

    /**
     * Packages that place calls (a new list the caller may change).
     */
    public static List<String> getCallPackageName(Context context) {
        List<String> packages = queryIntentActivities(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:")));
        for (String pkg : queryIntentActivities(context, new Intent(Intent.ACTION_CALL_BUTTON))) {
            if (!packages.contains(pkg)) {
                packages.add(pkg);
            }
        }
        return packages;
    }

    /**
     * Packages of the dialers (a new list the caller may change).
     */
    public static List<String> getDialPackageName(Context context) {
        return queryIntentActivities(context, new Intent(Intent.ACTION_DIAL));
    }

    /**
     * Packages of the browsers (a new list the caller may change).
     */
    public static List<String> getBrowserPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return queryIntentActivities(context, intent);
    }

    public static boolean hasDialApp(Context context) {
        return !getDialPackageName(context).isEmpty();
    }

    public static boolean hasBrowserApp(Context context) {
        return !getBrowserPackageName(context).isEmpty();
    }

    /**
     * Package names of the activities that answer the intent, without repeats; never null.
     */
    public static List<String> queryIntentActivities(Context context, Intent intent) {
        List<String> packages = new ArrayList<String>();
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos != null) {
            for (ResolveInfo info : infos) {
                if (info.activityInfo != null && !packages.contains(info.activityInfo.packageName)) {
                    packages.add(info.activityInfo.packageName);
                }
            }
        }
        return packages;
    }

    public static String getSystemSmsPkgName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(context);
        }
        return null;
    }

    /**
     * Starts the app's launcher activity; false when it has none.
     */
    public static boolean launcherApp(Context context, String pkgName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void gotoSysBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a market:// link in Google Play when it is installed, else in any market app.
     */
    public static boolean gotoMarket(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isAppExist(context, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the market link, or the web page when no market app can.
     */
    public static void gotoMarket(Context context, String marketUrl, String httpsUrl) {
        if (!gotoMarket(context, marketUrl)) {
            gotoSysBrowser(context, httpsUrl);
        }
    }

    public static void gotoMarketFailToBrowser(Context context, String marketUrl, String httpsUrl) {
        gotoMarket(context, marketUrl, httpsUrl);
    }

    public static void uninstall(Context context, String pkgName) {
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package info of an APK file, with its application info pointing at the file so its
     * resources can be loaded; null when the file is not a readable APK.
     */
    public static PackageInfo getPackageInfoByPath(Context context, String apkPath) {
        if (apkPath == null) {
            return null;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    public static Resources getResourcesByPath(Context context, String apkPath) {
        PackageInfo info = getPackageInfoByPath(context, apkPath);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        try {
            return context.getPackageManager().getResourcesForApplication(info.applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A context of another installed package (to read its resources); null when not installed.
     */
    public static Context getContextByPkgName(Context context, String pkgName) {
        try {
            return context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean getBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static int getBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null ? adapter.getState() : BluetoothAdapter.STATE_OFF;
    }

    @SuppressWarnings("MissingPermission")
    public static void setBluetoothEnabled(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            if (enable) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static boolean getMobileDataEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm != null && tm.isDataEnabled();
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getMethod("getMobileDataEnabled");
            return (Boolean) method.invoke(cm);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setMobileDataEnabled(Context context, boolean enable) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    tm.setDataEnabled(enable);
                }
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
            method.invoke(cm, enable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
