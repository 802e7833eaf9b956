/*
 * Keeps the set of advanced features the user has in use as bits of a single int, saved to
 * SharedPreferences so the set survives restarts. addFunction, removeFunction and clearFunctions
 * change the bits, save them and notify the registered listeners. hasFunction also looks at the
 * live wallpaper, theme and keyboard settings, and quietly sets the matching bits when a feature
 * is found in use.
 */
package com.lanvanix.alock.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.theme.ThemeResourceLoader;
import com.lanvanix.alock.wallpaper.WallpaperManager;

import java.util.List;
import java.util.Vector;

/**
 * 管理高级功能锁的各项功能
 */
public class AdvancedFuncManager {

    //用来标志是否存在该功能
    public static final int FUNCTION_PHOTO_VAULT = 0x01;
    /**
     * Each flag is a distinct bit, so several features can be combined with OR in one argument.
     * FUNCTION_CUSTOM_THEME is private and is only set by the theme check in hasFunction.
     */
    public static final int FUNCTION_VIDEO_VAULT = 0x02;
    public static final int FUNCTION_CUSTOM_BACKGROUND = 0x04;
    public static final int FUNCTION_HIDE_ICON = 0x08;
    public static final int FUNCTION_RANDOM_LOCK = 0x10;
    public static final int FUNCTION_HIDE_TRACE = 0x20;
    public static final int FUNCTION_ADVANCED_FUNC_LOCK = 0x40;
    private static final int FUNCTION_CUSTOM_THEME = 0x80;
    private static final String ADVANCED_FUNCS_PREFS = "advanced_funcs_prefs";
    private static final String ADVANCED_FUNCS_TAG = "advanced_funcs_tag";

    /**
     * Created eagerly when the class loads, so LockerApp.getInstance() must already be available
     * at that point.
     */
    private static AdvancedFuncManager sInstance = new AdvancedFuncManager();
    private SharedPreferences mPrefs;

    private int mFunctionFlags = 0;
    private List<OnFuncsStateChangeListener> mStateChangeListeners = new Vector<>();

    public static AdvancedFuncManager getInstance() {
        return sInstance;
    }

    /**
     * The flags are read once from the multi-process preferences file; later changes from another
     * process are not reloaded into mFunctionFlags.
     */
    public AdvancedFuncManager() {
        mPrefs = LockerApp.getInstance().getSharedPreferences(ADVANCED_FUNCS_PREFS, Context.MODE_MULTI_PROCESS);
        mFunctionFlags = mPrefs.getInt(ADVANCED_FUNCS_TAG, 0);
    }

    /**
     * 添加功能
     *
     * @param func 功能类型, 这里要注意每个功能类型必须都是2的幂
     */
    public void addFunction(int func) {
        // hasFunction may detect a live setting and set the bit itself, and it does so without
        // notifying. In that case addFunction sees the bit as already present and listeners are
        // not called.
        if (!hasFunction(func)) {
            mFunctionFlags |= func;//自己或上该数值
            notifyChange(true);
        }
    }

    /**
     * 删除功能
     *
     * @param func 功能类型
     */
    public void removeFunction(int func) {
        if (hasFunction(func)) {
            // Clears every bit in func. For a setting-based feature whose setting is still on, the
            // next hasFunction call sets the bit again.
            mFunctionFlags &= ~func;//清除该数值对应的位
            notifyChange(true);
        }
    }

    public void clearFunctions() {
        if (mFunctionFlags != 0) {
            mFunctionFlags = 0;
            notifyChange(true);
        }
    }

    /**
     * 判断是否存在任一高级功能
     *
     * @return 返回是否存在
     */
    public boolean hasFunction() {
        // With the flags defined here the value never has its sign bit set, so a result above zero
        // means at least one bit is set.
        return mFunctionFlags > 0;
    }

    /**
     * 判断是否含有某一个高级功能
     *
     * @param func 功能类型
     */
    public boolean hasFunction(int func) {
        // Passes if any requested bit is set. When none is, the setting checks below run for each
        // requested bit, so a bit found in use is stored permanently; for example, with 0x18 and
        // only the random keyboard enabled, 0x10 is added and the method returns true.
        boolean has = (mFunctionFlags & func) != 0;
        if (!has) {
            //自定义壁纸判断
            if ((func & FUNCTION_CUSTOM_BACKGROUND) == FUNCTION_CUSTOM_BACKGROUND) {
                String wallpaper = WallpaperManager.getDefaultWallpaper();
                if (!"com.lanvanix.alock".equals(wallpaper)) {
                    mFunctionFlags |= FUNCTION_CUSTOM_BACKGROUND;
                    notifyChange(false);
                    has = true;
                }
            }
            //自定义主题判断
            if((func & FUNCTION_CUSTOM_THEME) == FUNCTION_CUSTOM_THEME) {
                ThemeResourceLoader.ResourceBean themeBean = ThemeManager.getInstance().getCurrentTheme();
                if (themeBean != null && !"com.lanvanix.alock".equals(themeBean.pkgName)) {
                    mFunctionFlags |= FUNCTION_CUSTOM_THEME;
                    notifyChange(false);
                    has = true;
                }
            }
            //隐藏图标判断
            if ((func & FUNCTION_HIDE_ICON) == FUNCTION_HIDE_ICON) {
                if (LockerSetting.sIsSettingsHideIcon) {
                    mFunctionFlags |= FUNCTION_HIDE_ICON;
                    notifyChange(false);
                    has = true;
                }
            }
            //无痕迹键盘判断
            if ((func & FUNCTION_HIDE_TRACE) == FUNCTION_HIDE_TRACE) {
                if (LockerSetting.sIsNoTraceKeyboard) {
                    mFunctionFlags |= FUNCTION_HIDE_TRACE;
                    notifyChange(false);
                    has = true;
                }
            }
            //乱序键盘判断
            if ((func & FUNCTION_RANDOM_LOCK) == FUNCTION_RANDOM_LOCK) {
                if (LockerSetting.sIsRandomKeyboard) {
                    mFunctionFlags |= FUNCTION_RANDOM_LOCK;
                    notifyChange(false);
                    has = true;
                }
            }
        }
        return has;
    }

    public void addFuncStateChangeListener(OnFuncsStateChangeListener stateChangeListener) {
        if (stateChangeListener != null && !mStateChangeListeners.contains(stateChangeListener)) {
            mStateChangeListeners.add(stateChangeListener);
        }
    }

    public void removeFuncStateChangeListener(OnFuncsStateChangeListener stateChangeListener) {
        mStateChangeListeners.remove(stateChangeListener);
    }

    private void notifyChange(boolean remote) {
        // apply() writes asynchronously, so the new value is in memory right away but may reach
        // disk later.
        mPrefs.edit().putInt(ADVANCED_FUNCS_TAG, mFunctionFlags).apply();
        if (remote) {
            // Only local changes made through add, remove and clear reach listeners. Listeners
            // should not add or remove listeners inside the callback, because the list is being
            // iterated.
            for (final OnFuncsStateChangeListener stateChange : mStateChangeListeners) {
                stateChange.onStateChangeChange();
            }
        }
    }

    public interface OnFuncsStateChangeListener {
        void onStateChangeChange();
    }


    private void post(Runnable runnable) {
        LockerApp.postRunInUiThread(runnable);
    }

    public interface OnFuncStateInitFinishListener {
        void onInitFinish();
    }
}
