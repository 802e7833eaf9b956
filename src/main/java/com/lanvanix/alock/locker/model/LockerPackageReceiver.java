/*
 * Lazily created singleton that AppMonitor asks whether a foreground switch should be ignored. The
 * static sIgnoreOnce and sIgnorePackage carry a one-shot skip, armed by setIgnoreOnce, across
 * successive doFilter calls.
 */
package com.lanvanix.alock.locker.model;

import android.content.ComponentName;

import com.lanvanix.alock.hideicon.HideIconManager;

/**
 * 过滤应用切换，决定是否需要重新显示锁
 */
public class LockerPackageReceiver implements IPackageChangeListener {
    private static final boolean DEBUG = false;
    private static LockerPackageReceiver sInstance;

    private LockerPackageReceiver() {

    }

    public static LockerPackageReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new LockerPackageReceiver();
        }
        return sInstance;
    }

    /**
     * yes: 不需要处理; false: 需要处理
     *  过滤情况
     *  1、com.android.settings.Settings$AppOpsDetailsActivity
     *  2、setIgnoreOnce 之后的一次切换
     *  3、尝试拨号或打开浏览器引起的切换
     */
    @Override
    public boolean doFilter(ComponentName oldComponentName, ComponentName newComponentName) {
        if(newComponentName != null && newComponentName.getPackageName().equals("com.android.settings") &&
                newComponentName.getClassName().equals("com.android.settings.Settings$AppOpsDetailsActivity")){
            return true;
        }

        // After the settings check, a switch from or to null is always handled.
        if (oldComponentName == null || newComponentName == null) {
            return false;
        }

        // Example: once armed, a switch from this app to X stores X and is ignored while the flag
        // stays set; the next switch from X back to this app is also ignored and clears the flag.
        // Any other next switch clears the flag and is handled.
        if (sIgnoreOnce) {
            if ("com.lanvanix.alock".equals(oldComponentName.getPackageName())) {
                sIgnorePackage = newComponentName.getPackageName();
                return true;
            } else {
                boolean isIgnore = false;
                if (sIgnorePackage != null && sIgnorePackage.equals(oldComponentName.getPackageName())) {
                    if ("com.lanvanix.alock".equals(newComponentName.getPackageName())) {
                        isIgnore = true;
                    }
                }

                sIgnoreOnce = false;
                return isIgnore;
            }
        }

        // Switches caused by a dial or browser attempt are judged by HideIconManager from the two
        // package names.
        if (HideIconManager.dontShowLockCauseTryDial(oldComponentName.getPackageName(), newComponentName.getPackageName())
                || HideIconManager.dontShowLockCauseTryBrowser(oldComponentName.getPackageName(), newComponentName.getPackageName())) {
            return true;
        }

        return false;
    }

    @Override
    public void onPackageChange(ComponentName lastComponentName, ComponentName nowComponentName) {
    }

    public void setIgnoreOnce() {
        // Arms the skip only while app-switch monitoring is enabled.
        if (LockerAlarm.isStartAppMonitor()) {
            sIgnoreOnce = true;
        }
    }

    private static String sIgnorePackage;
    private static boolean sIgnoreOnce;

}
