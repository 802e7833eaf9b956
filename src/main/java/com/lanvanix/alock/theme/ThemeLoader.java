/*
 * Loads resources from a theme, either an installed package or an APK file, falling back to this
 * app's own resources when the source cannot be opened. setPkgName or setNativeApkPath fills
 * mResources and mPkgName, which parseTheme and getThemeDrawable use to find the default_theme XML
 * and named drawables. Bitmap drawables are cached by name until clearCache.
 */
package com.lanvanix.alock.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.theme.bean.LockerBean;

import java.util.HashMap;
import java.util.Map;

public class ThemeLoader {

    private Context mBase;
    private Resources mResources;
    private String mPkgName;
    /**
     * Keyed by drawable name only, not by package, so it must be cleared when the source changes,
     * as ThemeManager.loadTheme does.
     */
    private Map<String, Drawable> mCache;

    /**
     * 构造
     */
    public ThemeLoader (Context context) {
        mBase = context;
        mCache = new HashMap<String, Drawable>();
    }

    /**
     * 设置皮肤包
     */
    public void setPkgName (String pkgName) {
        try {
            mPkgName = pkgName;
            mResources = AppUtils.getContextByPkgName(mBase, pkgName).getResources();
            // Opening default_theme here acts as a check: if it is missing, getIdentifier returns
            // 0 and getXml throws, sending control to the fallback.
            int identifier = mResources.getIdentifier("default_theme", "xml", mPkgName);
            XmlResourceParser xml = mResources.getXml(identifier);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing mResources is what makes doFilterResources switch to the app's own
            // resources.
            mResources = null;
            CrashReportConfig.uploadException(LockerApp.getInstance(), "setPkgName", "mPkgName : " + mPkgName + "<br/>" + e.getMessage());
        }
        doFilterResources();
    }

    /**
     * 通过Apk Path设置皮肤
     */
    public void setNativeApkPath (String apkPath) {
        // 获取PackageInfo对象，获取该本地包的信息
        PackageInfo packageInfo = AppUtils.getPackageInfoByPath(mBase, apkPath);
        // A null PackageInfo skips loading and keeps mResources and mPkgName from the previous
        // call; the fallback applies only if mResources was still null.
        if (packageInfo != null) {
            try {
                mPkgName = packageInfo.packageName;
                PackageManager packageManager = mBase.getPackageManager();
                mResources = packageManager.getResourcesForApplication(packageInfo.applicationInfo);
                int identifier = mResources.getIdentifier("default_theme", "xml", mPkgName);
                XmlResourceParser xml = mResources.getXml(identifier);
            } catch (Exception e) {
                e.printStackTrace();
                mResources = null;
                CrashReportConfig.uploadException(LockerApp.getInstance(), "setNativeApkPath", "apkPath : " + apkPath + ", mPkgName : " + mPkgName + "<br/>" + e.getMessage());
            }
        }
        doFilterResources();
    }

    /**
     * 增加皮肤设置失败时的过滤异常机制
     */
    public void doFilterResources () {
        // 皮肤包为空时， 默认加载本地资源
        if (mResources == null) {
            // The app's own resources and package name take over, so parseTheme reads the app's
            // own default_theme XML.
            mResources = mBase.getResources();
            mPkgName = mBase.getPackageName();
            LogUtils.e("主题解析失败" + mPkgName);
        }
    }

    /**
     * 解析主题
     */
    public LockerBean parseTheme () {
        LockerBean lockerBean = new LockerBean();
        // mResources is null until setPkgName or setNativeApkPath has run, so calling this earlier
        // throws; the parser is closed once the bean has read it.
        int identifier = mResources.getIdentifier("default_theme", "xml", mPkgName);
        XmlResourceParser xml = mResources.getXml(identifier);
        lockerBean.parseXml(xml);
        xml.close();
        return lockerBean;
    }

    /**
     * 根据资源名获取皮肤包中的资源
     */
    public Drawable getThemeDrawable (String drawableKey) {
        Drawable drawable = null;
        if (mCache.containsKey(drawableKey)) {
            drawable = mCache.get(drawableKey);
        } else {
            try {
                drawable = mResources.getDrawable(mResources.getIdentifier(drawableKey, "drawable", mPkgName));
                if (drawable != null) {
                    // Only BitmapDrawable results are cached; other drawable types, and names that
                    // fail, are looked up again on every call.
                    if (drawable instanceof BitmapDrawable) {
                        // 只缓存图片资源
                        mCache.put(drawableKey, drawable);
                    }
                }
            } catch (Exception e) {
                // A missing name makes getIdentifier return 0 and getDrawable throw, so the method
                // only logs and returns null.
                LogUtils.e("getThemeDrawable " + drawableKey + " from " + mPkgName);
            }
        }
        return drawable;
    }

    public void clearCache () {
        mCache.clear();
    }

    public String getPkgName() {
        return mPkgName;
    }
}
