/*
 * Owns the lock view and its window, and tracks whether it is shown through ViewStatus. showLocker
 * adds the view to the window when it is hidden. Then, on the UI thread, it fills the view for the
 * target, tags it with the target and subscribes to new-theme feature changes. dismissLock plays
 * the exit animation with this object as listener, and end removes the view. The listener and
 * proxy are fixed in the constructor, so the public setters for them throw.
 */
package com.lanvanix.alock.locker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.locker.widget.LockerHeaderView;
import com.lanvanix.alock.locker.widget.LockerMainView;
import com.lanvanix.alock.locker.widget.LockerViewGroup;
import com.lanvanix.alock.newfeature.BaseNewFeature;
import com.lanvanix.alock.newfeature.INewFeature;
import com.lanvanix.alock.newfeature.NewFeatureFactory;
import com.lanvanix.alock.newfeature.NewFeatureManager;
import com.lanvanix.alock.newfeature.NewThemeFeature;

/**
 * @ClassName: LockerViewManager
 * @Description: 锁屏界面的管理
 */
public class LockerViewManager extends ILockerListener.LockerProxyListener implements
        ILockerView, LockerViewGroup.OnLockerDismissListener, INewFeature.FeatureStateObserver {

    public enum ViewStatus {
        SHOWING, SHOWED, HIDDING, HIDDNED
    }

    private CustomWindowManager mWindowManager;

    protected LockerMainView mLockerMainView;

    /**
     * Starts hidden. Only showLocker, recoveryLocker and end change this value.
     */
    protected ViewStatus mViewStatus = ViewStatus.HIDDNED;

    public LockerViewManager(Context context, LockerHeaderView.OnLockerHeaderItemClickListener clickListener, ILockerChangeListener listener) {
        this.mWindowManager = new CustomWindowManager(context);
        this.mLockerMainView = new LockerMainView(context, clickListener);

        // Calls the superclass setter directly because this class's own setProxy throws.
        super.setProxy(mLockerMainView);
        mLockerMainView.setOnLockerChangeListener(new ILockerChangeListener.LockerChangeProxyListener(listener));
    }

    @Override
    public void setOnLockerChangeListener(ILockerChangeListener listener) {
        throw new RuntimeException("not support");
    }

    @Override
    public void setProxy(ILockerListener proxy) {
        throw new RuntimeException("not support");
    }

    @Override
    public void resetLockerView() {
        mLockerMainView.resetLockerView();
    }

    @Override
    public void resetFakeView() {
        mLockerMainView.resetFakeView();
    }

    @Override
    public boolean showLocker(final Object data, final boolean isCurrentUseNUmberLocker, final boolean hasForgetPwd, final boolean isChangePwd, final boolean isShowShuffle) {
        LockerViewGroup viewGroup = mLockerMainView.getLockerViewGroup();
        if (viewGroup != null) {
            // This runs before the status check, so it happens even when the call ends up
            // returning false.
            viewGroup.abort();
        }

        // From a hidden state, the view is made visible and added, passing through SHOWING to
        // SHOWED. When it is already shown, the same target returns false without refilling; a
        // different target reuses the window and is refilled.
        if (mViewStatus == ViewStatus.HIDDING || mViewStatus == ViewStatus.HIDDNED) {
            mViewStatus = ViewStatus.SHOWING;
            mLockerMainView.setVisibility(View.VISIBLE);
            mWindowManager.addView(mLockerMainView);
            mViewStatus = ViewStatus.SHOWED;
        } else if (data.equals(mLockerMainView.getTag())) {
            return false;
        }

        // Filling, tagging and observer registration are posted to the UI thread, so they may
        // finish after true is returned.
        LockerApp.postRunInUiThread(new Runnable() {

            @Override
            public void run() {
                mLockerMainView.showLocker(data, isCurrentUseNUmberLocker,
                        hasForgetPwd, isChangePwd, isShowShuffle);
                mLockerMainView.setTag(data);

                showRedDot(NewFeatureManager.hasNewFeature(NewFeatureFactory.FEATURE_NEW_THEME));
                NewFeatureManager.addObserver(LockerViewManager.this, NewFeatureFactory.FEATURE_NEW_THEME);
            }
        });

        return true;
    }

    @Override
    public void switchLocker(boolean isCurrentUseNUmberLocker, boolean hasForgetPwd, boolean isChangePwd, boolean isShowShuffle) {
        mLockerMainView.switchLocker(isCurrentUseNUmberLocker, hasForgetPwd, isChangePwd, isShowShuffle);
    }

    @Override
    public void showDismissLockAnim(LockerViewGroup.OnLockerDismissListener listener) {
        mLockerMainView.showDismissLockAnim(listener);
    }

    @Override
    public boolean isLockerShow() {
        // Both the status and the view's own check must agree. After end sets HIDDNED, this
        // returns false whatever the inner view reports.
        return (mViewStatus == ViewStatus.SHOWED || mViewStatus == ViewStatus.SHOWING) && mLockerMainView.isLockerShow();
    }

    /**
     * 功能描述：恢复锁界面
     */
    public void recoveryLocker() {
        // Re-adds the view directly in SHOWED, without refilling its content or changing its tag.
        if (!isLockerShow()) {
            mViewStatus = ViewStatus.SHOWED;
            mLockerMainView.setVisibility(View.VISIBLE);
            mWindowManager.addView(mLockerMainView);
        }
    }

    /**
     * 功能描述：关锁
     */
    public void dismissLock() {
        // The animation only starts from SHOWED, but the observer is removed in every case.
        if (mViewStatus == ViewStatus.SHOWED && mLockerMainView != null) {
            showDismissLockAnim(this);
        }
        NewFeatureManager.removeObserver(this);
    }

    @Override
    public void start() {
        mWindowManager.updateBackgroundDim(mLockerMainView, 0f);
    }

    @Override
    synchronized public void end() {
        if (mViewStatus == ViewStatus.SHOWED || mViewStatus == ViewStatus.SHOWING) {
            mViewStatus = ViewStatus.HIDDNED;
            mLockerMainView.setVisibility(View.GONE);
            mWindowManager.removeView(mLockerMainView);
        }
    }

    public LockerMainView getLockerMainView() {
        return mLockerMainView;
    }

    private void showRedDot(boolean show) {
        LockerHeaderView headerView = mLockerMainView.getHeaderView();
        if (headerView != null) {
            if (false) {
                headerView.setNewThemeRedDotVisible(true);
                NewThemeFeature newThemeFeature = (NewThemeFeature)NewFeatureManager.getFeature(NewFeatureFactory.FEATURE_NEW_THEME);
                //更新新主题图标
                headerView.setNewThemeIcon(newThemeFeature.getNewThemeIconUrl(mLockerMainView.getContext()));
            }else {
            	//清空新主题图标
                headerView.setNewThemeRedDotVisible(false);
                headerView.setNewThemeIcon((Drawable) null);
            }
        }
    }

    @Override
    public void onFeatureStateChange(BaseNewFeature feature, boolean isFeatureShow) {
        showRedDot(isFeatureShow);

    }
}
