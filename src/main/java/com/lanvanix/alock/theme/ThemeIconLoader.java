/*
 * Exposes a parsed theme as drawables, paints and flags for the lock screen's menu, pattern and
 * number pad. applyTheme points a ThemeLoader at a theme and parses its description into a
 * LockerBean; each drawable getter then resolves a name from that bean through ThemeLoader's
 * cache. Getters dereference the bean directly, so applyTheme must run first, which isInitFinish
 * reports.
 */
package com.lanvanix.alock.theme;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.theme.bean.LockerBean;
import com.lanvanix.alock.theme.bean.NumberCellBean;

import java.util.List;

public class ThemeIconLoader {

    private ThemeLoader mThemeLoader;

    /**
     * Parsed theme description; null until applyTheme runs, and replaced by each later call.
     */
    private LockerBean mLockerBean;

    public ThemeIconLoader() {
        this.mThemeLoader = new ThemeLoader(LockerApp.getInstance().getBaseContext());
    }

    /**
     * A native theme is given as an APK file path, otherwise as an installed package name; if
     * ThemeLoader cannot open it, it falls back to this app's own resources, so parsing still
     * runs.
     */
    public void applyTheme (String path, boolean isNative) {
        if (isNative) {
            mThemeLoader.setNativeApkPath(path);
        } else {
            mThemeLoader.setPkgName(path);
        }

        mLockerBean = mThemeLoader.parseTheme();
    }

    public boolean isInitFinish () {
        return mLockerBean != null;
    }

    /**
     * Drops only cached bitmaps; the parsed bean and source stay, so getters keep working and
     * reload drawables on demand.
     */
    public void clearResource () {
        mThemeLoader.clearCache();
    }

    // =========================================================================
    // Locker
    // =========================================================================

    public Drawable getLockerWallpaper () {
        // Each drawable getter passes a resource name from the bean to
        // ThemeLoader.getThemeDrawable, which returns null when the theme has no drawable of that
        // name.
        return mThemeLoader.getThemeDrawable(mLockerBean.bgIcon);
    }

    // =========================================================================
    // Menu
    // =========================================================================

    public Drawable getMenuHeadIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.menuBean.headIcon);
    }

    public Drawable getMenuHeadBgIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.menuBean.headBgIcon);
    }

    public Drawable getMenuBodyBgIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.menuBean.bodyBgIcon);
    }

    public Drawable getMenuBodyItemBg () {
        return mThemeLoader.getThemeDrawable(mLockerBean.menuBean.bodyItemBg);
    }

    // =========================================================================
    // Graphic
    // =========================================================================

    public boolean hasGraphicCheckAnim () {
        // Flags come straight from the parsed bean with no resource lookup.
        return mLockerBean.graphicBean.hasCheckAnim;
    }

    public boolean hasGraphicBackBtnPressAnim () {
        return mLockerBean.graphicBean.hasBackBtnPressAnim;
    }

    public Drawable getGraphicBackFgIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.graphicBean.backFg);
    }

    public Drawable getGraphicBackBgIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.graphicBean.backBgIcon);
    }

    public Drawable getGraphicBackBgPressIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.graphicBean.backBgPressIcon);
    }

    public Drawable getGraphicCheckIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.graphicBean.checkIcon);
    }

    public Drawable getGraphicErrorIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.graphicBean.errorIcon);
    }

    public Drawable getGraphicBgIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.graphicBean.bgIcon);
    }

    public Drawable getGraphicNormalIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.graphicBean.normalIcon);
    }

    public Paint getGraphicNormalPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A fresh anti-aliased fill paint is built on each call; Color.parseColor accepts forms
        // such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException for an unparseable
        // color string.
        paint.setColor(Color.parseColor(mLockerBean.graphicBean.normalPaintColor));
        paint.setStrokeWidth(mLockerBean.graphicBean.normalPaintSize);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Built the same way as the normal paint, from the error color and size.
     */
    public Paint getGraphicErrorPaint () {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(mLockerBean.graphicBean.errorPaintColor));
        paint.setStrokeWidth(mLockerBean.graphicBean.errorPaintSize);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    // =========================================================================
    // Number
    // =========================================================================

    public boolean hasNumberCellPwdErrorAnim () {
        return mLockerBean.numberBean.hasPwdErrorAnim;
    }

    public boolean hasNumberCellPressAnim () {
        return mLockerBean.numberBean.hasPressAnim;
    }

    public Drawable getNumberIndicatorNormalIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.numberBean.mNumberIndicatorBean.normalIcon);
    }

    public Drawable getNumberIndicatorErrorIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.numberBean.mNumberIndicatorBean.errorIcon);
    }

    public Drawable getNumberIndicatorCheckIcon () {
        return mThemeLoader.getThemeDrawable(mLockerBean.numberBean.mNumberIndicatorBean.checkIcon);
    }

    /**
     * Returns null when no cell has this number, as well as when the named drawable is missing.
     */
    public Drawable getNumberCellFGIcon (int number) {
        Drawable drawable = null;
        NumberCellBean numberCellBean = findNumberCellBeanByNumber(number);
        if (numberCellBean != null) {
            drawable = mThemeLoader.getThemeDrawable(numberCellBean.foregroundIcon);
        }
        return drawable;
    }

    public Drawable getNumberCellBgIcon (int number) {
        Drawable drawable = null;
        NumberCellBean numberCellBean = findNumberCellBeanByNumber(number);
        if (numberCellBean != null) {
            drawable = mThemeLoader.getThemeDrawable(numberCellBean.backgroundIcon);
        }
        return drawable;
    }

    /**
     * Pressed background of the given cell, looked up like its foreground and background.
     */
    public Drawable getNumberCellIBGPressIcon (int number) {
        Drawable drawable = null;
        NumberCellBean numberCellBean = findNumberCellBeanByNumber(number);
        if (numberCellBean != null) {
            drawable = mThemeLoader.getThemeDrawable(numberCellBean.backgroundPressIcon);
        }
        return drawable;
    }

    /**
     * Linear scan returning the first cell whose number equals the argument, so with duplicate
     * numbers only the first is used; null when none matches.
     */
    private NumberCellBean findNumberCellBeanByNumber (int number) {
        List<NumberCellBean> mNumberCells = mLockerBean.numberBean.mNumberCells;
        for (NumberCellBean numberCellBean : mNumberCells) {
            if (numberCellBean.number == number) {
                return numberCellBean;
            }
        }
        return null;
    }
}
