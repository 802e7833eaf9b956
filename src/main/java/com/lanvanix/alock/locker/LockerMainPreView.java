/*
 * Builds a preview copy of the lock view and tracks whether it shows the number locker or the
 * pattern locker. initLockView must run first: it loads the theme for the given package, inflates
 * the lock layout, wires the password listener and returns the view. After that, the header's
 * replace callbacks flip the locker type and notify the owner. resetTheme restores the default
 * theme, and setError calls the vibrator helper, shows the error and resets the view.
 */
package com.lanvanix.alock.locker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.locker.widget.LockerHeaderView;
import com.lanvanix.alock.locker.widget.LockerViewGroup;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.ui.services.LockerServiceManager;

public class LockerMainPreView implements LockerHeaderView.OnLockerHeaderItemClickListener {

    // 上下文Context
    private Context mContext;
    // 控制type有改变的监听
    private LockerTypeChangeListener mLockerTypeChangeListener;

    public interface LockerTypeChangeListener {
        void lockerTypeModify();
    }

    // 是否是数字锁，若是则为数字锁，否则为图案锁
    private boolean mIsUseNumber;

    // 密码锁的ViewGroup
    private LockerViewGroup mLockerMainView;

    // 密码值改变的监听
    private ILockerChangeListener mListener;

    public LockerMainPreView(Context context,
                             ILockerChangeListener listener,
                             LockerTypeChangeListener lockerChangeListener) {
        this.mContext = context;
        this.mListener = listener;
        this.mLockerTypeChangeListener = lockerChangeListener;
    }

    /**
     * 功能描述：创建密码锁View
     *
     * @Title: initLockView
     * @param isUseNativeTheme
     */
    public LockerViewGroup initLockView(String packageName,
                                        boolean isUseNativeTheme) {
        // Each new preview starts on the number locker, whatever type was chosen before.
        mIsUseNumber = true;
        // 初始化theme
        ThemeManager.getInstance().loadTheme(packageName, isUseNativeTheme);

        // 填充myLock的布局
        mLockerMainView = (LockerViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.widget_locker_main, null, false);
        // 监听密码修改
        mLockerMainView.setOnLockerChangeListener(mListener);
        // 设置密码锁样式，提供各种样式的只作为密码锁属性参数
        mLockerMainView.setLockerSettings(LockerMainPreView.this,false,
                mIsUseNumber, true, false);

        // 去掉商店按钮
        mLockerMainView.getLockerHeaderView().setStoreVisible(View.GONE);

        // 设置密码锁图标
        mLockerMainView.setLockerIcon(mContext.getResources().getDrawable(
                R.drawable.start_logo));

        // 设置壁纸
        mLockerMainView.setWallpaper();

        return mLockerMainView;
    }

    /**
     * 功能描述：重置theme为默认theme
     *
     * @Title: resetTheme
     */
    public void resetTheme() {
        ThemeManager.getInstance().loadDefaultTheme();
    }

    @Override
    public void onMenuClick() {
    }

    @Override
    public void onForgetPwdClick() {
    }

    @Override
    public void onReplaceNumberLocker() {
        // mLockerMainView is set only by initLockView, so this callback, like
        // onReplaceGraphicLocker and setError, must run after it.
        this.mIsUseNumber = true;
        mLockerMainView.setShowLockerType(mIsUseNumber);
        mLockerTypeChangeListener.lockerTypeModify();
    }

    /**
     * Returns the type last chosen: true after initLockView or a switch to numbers, and false
     * after a switch to pattern.
     */
    public boolean ismIsUseNumber() {
        return mIsUseNumber;
    }

    @Override
    public void onReplaceGraphicLocker() {
        this.mIsUseNumber = false;
        mLockerMainView.setShowLockerType(mIsUseNumber);
        mLockerTypeChangeListener.lockerTypeModify();
    }

    @Override
    public void onEnterStore() {
    }

    @Override
    public void onShuffleClick() {
    }

    @Override
    public void onCleanClick() {
    }

    public void setError() {
        LockerServiceManager.isVibrator(LockerApp.getInstance());
        mLockerMainView.showPwdError();
        mLockerMainView.reset(true);
    }

}
