/*
 * Records when a third-party lock-screen theme APK is downloaded for install or marked for
 * deletion, and reports a commerce statistic when the matching install or uninstall is later
 * confirmed. recordThemeDownload and recordThemeDelete store a map id and a timestamp in a shared
 * preferences file, under keys built from the package name. checkThemeInstall and
 * checkThemeUninstall read these back and upload only if the mark is under five minutes old and
 * the id is non-negative. They then delete the keys in every case, so a record call must come
 * before its check call for anything to be reported.
 */
package com.lanvanix.alock.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.statistics.StatisticsHelper;

/**
 * APK锁屏主题统计辅助类, 主要用于 第三方锁屏主题下载, 安装, 和删除 统计
 */
public class ApkThemeStatisticsHelper {
    /**
     * Window in milliseconds: 1000 * 60 * 5 = 300000. A check made later than this after its
     * record call uploads nothing.
     */
    private static final long VALID_DURATION = 1000 * 60 * 5;

    /**
     * Opened with MODE_MULTI_PROCESS, so marks written in one process of the app can be read by a
     * check running in another.
     */
    private static final String APK_THEME_INSTALL_PREFS = "apk_theme_install_prefs";

    /** 广告ID */
    private static final String MAP_ID_SUFFIX = "_mapid";

    /** 记录时间 */
    private static final String TIME_SUFFIX = "_time";

    /** 已安装 */
    private static final String INSTALL_SUFFIX = "_install";

    /** 删除记录 */
    private static final String UNINSTALL_SUFFIX = "_uninstall";

    private SharedPreferences mPrefs;

    private static ApkThemeStatisticsHelper sInstance;

    private static final Byte[] LOCK = new Byte[0];

    /**
     * Double-checked lazy creation: the outer null test skips locking once the instance exists,
     * and the inner test stops two threads that both passed the outer test from creating two
     * instances.
     */
    public static ApkThemeStatisticsHelper getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new ApkThemeStatisticsHelper();
                }
            }
        }

        return sInstance;
    }

    private ApkThemeStatisticsHelper() {
        mPrefs = LockerApp.getInstance().getSharedPreferences(APK_THEME_INSTALL_PREFS, Context.MODE_MULTI_PROCESS);
    }

    /**
     * APK主题安装时统计
     */
    public void recordThemeDownload(@NonNull String packageName, @NonNull int mapId) {
        // Keys join package, phase and field. For package "a.b" the id goes under
        // "a.b_install_mapid" and the time under "a.b_install_time". A second call for the same
        // package overwrites both.
        mPrefs.edit().putInt(packageName + INSTALL_SUFFIX + MAP_ID_SUFFIX, mapId).
                putLong(packageName + INSTALL_SUFFIX + TIME_SUFFIX, System.currentTimeMillis()).apply();
    }

    /**
     * APK主题安装成功时判断和统计
     */
    public void checkThemeInstall(@NonNull String packageName) {
        long now = System.currentTimeMillis();
        // A missing timestamp reads as 0, so now - 0 is far beyond the window and nothing is
        // reported.
        long downloadTime = mPrefs.getLong(packageName + INSTALL_SUFFIX + TIME_SUFFIX, 0);
        if (now - downloadTime < VALID_DURATION) {
            // 在用户点击安装按钮之后,之前5分钟以内
            int mapId = mPrefs.getInt(packageName + INSTALL_SUFFIX + MAP_ID_SUFFIX, -1);
            // The default of -1 fails this test, so a timestamp stored without an id reports
            // nothing.
            if (mapId >= 0) {
                StatisticsHelper.getInstance().uploadCommerceStatistics("b000", "" + mapId,
                        "1", "1", packageName);
            }
        }

        // 总之, 移除数据
        mPrefs.edit().remove(packageName + INSTALL_SUFFIX + MAP_ID_SUFFIX).
                remove(packageName + INSTALL_SUFFIX + TIME_SUFFIX).apply();
    }

    /**
     * APK主题删除时统计
     */
    public void recordThemeDelete(@NonNull String packageName, @NonNull int mapId) {
        // The "_uninstall" keys are separate from the "_install" keys, so an install mark and a
        // delete mark for one package can be pending at once.
        mPrefs.edit().putInt(packageName + UNINSTALL_SUFFIX + MAP_ID_SUFFIX, mapId).
                putLong(packageName + UNINSTALL_SUFFIX + TIME_SUFFIX, System.currentTimeMillis()).apply();
    }

    /**
     * APK主题删除成功时判断和统计
     * @param packageName
     */
    public void checkThemeUninstall(@NonNull String packageName) {
        long now = System.currentTimeMillis();
        long downloadTime = mPrefs.getLong(packageName + UNINSTALL_SUFFIX + TIME_SUFFIX, 0);
        // Same window rule as for installs: a missing delete timestamp reads as 0 and falls
        // outside it.
        if (now - downloadTime < VALID_DURATION) {
            // 在用户点击删除按钮之后,之前5分钟以内
            int mapId = mPrefs.getInt(packageName + UNINSTALL_SUFFIX + MAP_ID_SUFFIX, -1);
            if (mapId >= 0) {
                StatisticsHelper.getInstance().uploadCommerceStatistics("delete", "" + mapId,
                        "1", "1", packageName);
            }
        }

        // 总之, 移除数据
        mPrefs.edit().remove(packageName + UNINSTALL_SUFFIX + MAP_ID_SUFFIX).
                remove(packageName + UNINSTALL_SUFFIX + TIME_SUFFIX).apply();
    }
}
