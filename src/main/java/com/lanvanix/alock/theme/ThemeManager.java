/*
 * Process-wide entry point for themes: keeps one ThemeIconLoader, stores the chosen theme in the
 * locker_sp_theme preferences, and validates, scans or deletes themes through ThemeResourceLoader.
 * applyTheme only checks and records a choice and notifies LockerService; loadCurrentTheme or
 * loadTheme parse a theme into the icon loader. A stored path is a package name for APK themes and
 * a file path for native ones.
 */
package com.lanvanix.alock.theme;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.test.debug.DebugToast;
import com.lanvanix.alock.ui.services.LockerService;
import com.lanvanix.alock.wallpaper.WallpaperManager;

import java.util.List;

public class ThemeManager {

    private static ThemeManager sInstance;

    private ThemeIconLoader mThemeIconLoader;

    private ThemeManager () {
        mThemeIconLoader = new ThemeIconLoader();
    }

    /**
     * Created on first use; the constructor builds a ThemeIconLoader that reads LockerApp's
     * context, so the application instance must exist by then.
     */
    public static ThemeManager getInstance () {
        if (sInstance == null) {
            sInstance = new ThemeManager();
        }
        return sInstance;
    }

    public void loadCurrentTheme () {
        SharedPreferences sp = SpUtils.getSharedPreferences("locker_sp_theme");
        // With no stored choice, the app's own package is loaded as a non-native theme.
        String themePath = sp.getString("theme_key", "com.lanvanix.alock");
        boolean isNativeTheme = sp.getBoolean("theme_is_native_theme", false);
        mThemeIconLoader.applyTheme(themePath, isNativeTheme);
    }

    public boolean isInitFinish () {
        return mThemeIconLoader.isInitFinish();
    }

    public void loadDefaultTheme () {
        loadTheme("com.lanvanix.alock", false);
    }

    /**
     * Clears cached drawables first, so names shared between themes do not return the previous
     * theme's bitmaps.
     */
    public void loadTheme (String path, boolean isNative) {
        mThemeIconLoader.clearResource();
        mThemeIconLoader.applyTheme(path, isNative);
    }

    public void applyDefaultTheme () {
        applyTheme("com.lanvanix.alock", false);
    }

    /**
     * Rejects a theme that ThemeResourceLoader cannot read, returning false with nothing saved;
     * otherwise it clears the cached default wallpaper, commits path and flag synchronously and
     * notifies LockerService. The icon loader is not reloaded here.
     */
    public boolean applyTheme (String path, boolean isNative) {
        if (isNative) {
            if (ThemeResourceLoader.getNativeTheme(path) == null) {
                DebugToast.prompt("错误主题ZIP包" + path);
                return false;
            }
        } else {
            if (ThemeResourceLoader.getApkTheme(path) == null) {
                DebugToast.prompt("错误的主题APK包" + path);
                return false;
            }
        }

        // 清除本地壁纸背景缓存图
        WallpaperManager.clearDefaultWallpaperBg();

        SharedPreferences sp = SpUtils.getSharedPreferences("locker_sp_theme");
        sp.edit()
                .putString("theme_key", path)
                .putBoolean("theme_is_native_theme", isNative)
                .commit();

        // 通知锁屏服务  主题切换成功
        LockerService.themeChange(LockerApp.getInstance());

        return true;
    }

    public ThemeResourceLoader.ResourceBean getCurrentTheme () {
        SharedPreferences sp = SpUtils.getSharedPreferences("locker_sp_theme");
        String themePath = sp.getString("theme_key", "com.lanvanix.alock");
        boolean isNativeTheme = sp.getBoolean("theme_is_native_theme", false);

        // For a native theme the stored value is a file path, so the package name is read from the
        // file; if that fails, pkgName stays equal to the path.
        String pkgName = themePath;
        if (isNativeTheme) {
            PackageInfo packageInfo = AppUtils.getPackageInfoByPath(LockerApp.getInstance(), pkgName);
            if (packageInfo != null) {
                pkgName = packageInfo.packageName;
            }
        }

        return new ThemeResourceLoader.ResourceBean(isNativeTheme, themePath, pkgName);
    }

    public void scannerTheme (ThemeResourceLoader.OnThemeScannerListener listener) {
        ThemeResourceLoader themeResourceLoader = new ThemeResourceLoader(listener);
        themeResourceLoader.scannerTheme();
    }

    public ThemeIconLoader getThemeIconLoader() {
        return mThemeIconLoader;
    }

    /**
     * Matches scan results by package name: a native match has its file deleted and, if it is the
     * current theme, the default is applied; an APK match is passed to AppUtils.uninstall; no
     * match reports onDeleteFail.
     */
    public void deleteTheme (final String pkgName, final OnThemeDeleteListener listener) {

        // 获取当前主题
        ThemeResourceLoader.ResourceBean currTheme = getCurrentTheme();
        // Captured before the scan, so the current-theme check uses the theme active when deletion
        // began.
        final String currThemePackage = currTheme.pkgName;


        ThemeResourceLoader themeResourceLoader = new ThemeResourceLoader(new ThemeResourceLoader.OnThemeScannerListener(){
            @Override
            public void onScannerFinish(List<ThemeResourceLoader.ResourceBean> result) {
                if (result != null && result.size() > 0) {
                    for (ThemeResourceLoader.ResourceBean resourceBean : result) {
                        if (resourceBean.pkgName.equals(pkgName)) {
                            if (resourceBean.isNative) {
                                // 删除文件
                                FileUtil.deleteFile(resourceBean.path);

                                // 应用是否为当前主题
                                if (currThemePackage.equals(pkgName)) {
                                    applyDefaultTheme();
                                }

                            } else {
                                AppUtils.uninstall(LockerApp.getInstance(), pkgName);
                            }

                            if (listener != null) {
                                listener.onDeleteSuccess(pkgName);
                            }

                            // Stops at the first matching entry, so one theme is deleted per call
                            // and onDeleteFail is not reached.
                            return;
                        }
                    }
                }
                if (listener != null) {
                    listener.onDeleteFail(pkgName);
                }
            }
        });
        themeResourceLoader.scannerTheme();
    }

    public interface OnThemeDeleteListener {
        void onDeleteSuccess (String themePkg);
        void onDeleteFail (String themePkg);
    }
}
