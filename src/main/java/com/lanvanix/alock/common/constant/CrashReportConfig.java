/*
 * Holds crash-report values and helpers. The build code, channel and log directory are read once
 * when the class loads. All uploadException overloads funnel into the three-argument form, which
 * only throws in debug builds, and getCustomInfo serializes the current theme to JSON. Loading the
 * class reads two raw resources through LockerApp.getInstance() and also initializes
 * LockerEnv.Path.
 */
package com.lanvanix.alock.common.constant;

import android.content.Context;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.test.debug.DebugSwitchList;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.theme.ThemeResourceLoader;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReportConfig {

    /**
     * Static initializers run in declaration order at class load, so this resource read happens on
     * the first touch of any member of the class.
     */
    public static final String SVN = getSvnCode();

    public static final String LOG_PATH = LockerEnv.Path.LOG_DIR;

    public static final String CHANNEL = getChannel();

    public static void startCrashReport() {
        new Thread("startCrashReport") {
            @Override
            public void run() {

            }
        }.start();
    }

    public static void uploadException(Context context, Throwable ex) {
        // The exception's class name fills the threadName slot, and ex must be non-null because
        // getClass and getMessage are called on it.
        uploadException(context, ex.getClass().getName(), ex.getMessage());
    }

    public static void uploadException(Context context, String threadName, Throwable
            ex) {
        uploadException(context, threadName, ex.getMessage());
    }

    public static void uploadException(Context context, String threadName, String error) {
        // With DEBUG off this method does nothing, so the error text is dropped.
        if (DebugSwitchList.DEBUG) {
            // 在debug情况下，主动抛出一个错误
            throw new RuntimeException(error);
        }
    }

    public static void creashReportInfoChange() {
        new Thread("startCrashReport") {
            @Override
            public void run() {

            }
        }.start();
    }

    public static String getCustomInfo(Context context) {
        String info = "";
        try {
            JSONObject root = new JSONObject();
            root.put("theme", getThemeInfo());
            info = root.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private static JSONObject getThemeInfo() throws JSONException {
        JSONObject root = new JSONObject();
        ThemeResourceLoader.ResourceBean theme = ThemeManager.getInstance().getCurrentTheme();
        root.put("name", theme.name);
        root.put("path", theme.path);
        root.put("isNative", theme.isNative);
        root.put("pkgName", theme.pkgName);
        return root;
    }

    /**
     * 获取版本号
     */
    public static String getSvnCode() {
        // Called once by the SVN initializer above; each direct call reads the raw resource again.
        return FileUtil.getShortStrDataFromRaw(LockerApp.getInstance(), R.raw.svn);
    }

    /**
     * 获取渠道
     */
    public static String getChannel() {
        return FileUtil.getShortStrDataFromRaw(LockerApp.getInstance(), R.raw.channel);
    }

}
