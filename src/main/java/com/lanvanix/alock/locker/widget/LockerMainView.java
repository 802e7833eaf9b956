/*
 * Hosts the lock screen as a root layout. It builds a LockerViewGroup at child index 0 only when
 * needed, and, when a fake-locker type is configured, adds a full-size fake view at index 1 above
 * it. showLocker fills these children with the target's title, icon, wallpaper and tag, then
 * applies the locker settings through switchLocker. It also attaches the shared ad view when the
 * ads manager allows ads for that tag. Back-key releases that nothing else handles, and home
 * presses, both end in mLockerChangeListener.onBackPress: it gets false while the fake view is
 * showing and true otherwise. The home receiver is registered on attach and unregistered on
 * detach, and detaching also dismisses the locker and the shuffle ads.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.lanvanix.alock.R;
import com.lanvanix.alock.ads.shuffle.ShuffleAdsManager;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.SmartBarUtil;
import com.lanvanix.alock.common.utils.TimeRecord;
import com.lanvanix.alock.locker.ILockerChangeListener;
import com.lanvanix.alock.locker.ILockerListener;
import com.lanvanix.alock.locker.ILockerView;
import com.lanvanix.alock.locker.IconManager;
import com.lanvanix.alock.locker.ads.AdsPluginManager;
import com.lanvanix.alock.locker.fake.AbstractFakeLockerView;
import com.lanvanix.alock.ui.receiver.HomeWatcherReceiver;

public class LockerMainView extends ILockerListener.LockerRelativeProxyListener implements ILockerView {
    private LockerViewGroup mLockerViewGroup;
    private IconManager mIconManager;
    private ShuffleAdsManager mShuffleAdsManager;
    private AbstractFakeLockerView mFakeLockerView;

    private LockerHeaderView.OnLockerHeaderItemClickListener mLockerHeaderItemClickListener;
    /**
     * Shared by real home presses and by unhandled back-key releases from dispatchKeyEvent. It
     * does nothing when no change listener has been set.
     */
    private HomeWatcherReceiver mHomeWatcherReceiver = new HomeWatcherReceiver() {

        @Override
        public void onHomeClick() {
            if (mLockerChangeListener != null) {

                if (mFakeLockerView != null && mFakeLockerView.isShowFake()) {
                    mLockerChangeListener.onBackPress(false);
                } else {
                    mLockerChangeListener.onBackPress(true);
                }
            }
        }

    };

    /**
     * Timer for showLocker: it begins on entry, marks after the view setup and after the ad
     * handling, and ends before the return.
     */
    TimeRecord mTimeRecord = new TimeRecord("TimeRecord1");

    public LockerMainView(Context context, LockerHeaderView.OnLockerHeaderItemClickListener mLockerHeaderItemClickListener) {
        super(context);
        SmartBarUtil.hideSmartBar(this);
        mIconManager = new IconManager(context);
        // The shuffle manager is given this view and is used later by showShuffle, back handling
        // and dismiss.
        mShuffleAdsManager = new ShuffleAdsManager(context, this);
        this.mLockerHeaderItemClickListener = mLockerHeaderItemClickListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with the unregistration in onDetachedFromWindow, so the
        // receiver lives only while the view is attached.
        mHomeWatcherReceiver.regist(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHomeWatcherReceiver.unregist(getContext());
        // Goes through this class's dismiss override, so the shuffle ads are dismissed together
        // with the locker.
        dismiss();
    }


    /**
     * Only ACTION_UP of the BACK key is handled here, and it is always reported as consumed;
     * ACTION_DOWN and every other key go through default dispatch. On release, an open header menu
     * is closed first. Otherwise the shuffle ads may consume the key, and only if they return
     * false does it act like a home press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mLockerViewGroup != null
                    && mLockerViewGroup.getLockerHeaderView() != null
                    && mLockerViewGroup.getLockerHeaderView().isMunuShow()) {
                mLockerViewGroup.getLockerHeaderView().dismiss();
            } else if (!mShuffleAdsManager.onBackPressed()) {
                mHomeWatcherReceiver.onHomeClick();
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Drops the inflated group so the next showLocker inflates a fresh one; isLockerShow returns
     * false until then.
     */
    @Override
    public void resetLockerView() {
        if (mLockerViewGroup != null) {
            mLockerViewGroup.removeAllViews();
            removeView(mLockerViewGroup);
        }
        mLockerViewGroup = null;
    }

    /**
     * After this, the next showLocker calls the factory again with the current
     * LockerSetting.sFakeType.
     */
    @Override
    public void resetFakeView() {
        if (mFakeLockerView != null) {
            removeView(mFakeLockerView);
        }
        mFakeLockerView = null;
    }

    @Override
    public boolean showLocker(Object tag, boolean isCurrentUseNUmberLocker, boolean hasForgetPwd, boolean isChangePwd, boolean isShowShuffle) {
        mTimeRecord.begin();
        if (mLockerViewGroup == null) {
            // Inflated without attaching so it can be inserted explicitly at index 0, beneath the
            // fake view at index 1.
            mLockerViewGroup = (LockerViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.widget_locker_main, this, false);
            setProxy(mLockerViewGroup);
            mLockerViewGroup.setOnLockerChangeListener(new ILockerChangeListener.LockerChangeProxyListener(mLockerChangeListener));
            addView(mLockerViewGroup, 0);
        }

        if (mFakeLockerView == null) {
            // The factory may return null; then nothing is added, and every later fake-view check
            // treats it as absent.
            mFakeLockerView = AbstractFakeLockerView.FakeLockerType.factory(getContext(), LockerSetting.sFakeType);
            if (mFakeLockerView != null) {
                RelativeLayout.LayoutParams mForceCloseLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(mFakeLockerView, 1, mForceCloseLayoutParams);
            }
        }

        //展示应用标题和图标
        String title = mIconManager.getTitle(tag);
        Drawable drawable = mIconManager.getIcon(tag);
        if (mFakeLockerView != null) {
            mFakeLockerView.onShowFake(title);
            mFakeLockerView.setParent(this);
        }

        // Safe to call here because the group was created above if it was missing; switchLocker
        // has no null check of its own.
        this.switchLocker(isCurrentUseNUmberLocker, hasForgetPwd, isChangePwd, isShowShuffle);

        mLockerViewGroup.setWallpaper();

        //设置锁Icon
        mLockerViewGroup.setLockerIcon(drawable);

        //设置目标Tag
        mLockerViewGroup.setTag(tag);
        mTimeRecord.mark("LockerMainView 前期处理");

        //设置广告显示的view
        if (AdsPluginManager.getInstance().isShowAds(tag)) {
            AdsPluginManager.getInstance().setIAppHeaderView(mLockerViewGroup);
            Class<ViewGroup> c = ViewGroup.class;
            View showView = AdsPluginManager.getInstance().getShowView(getContext());
            // The ad view is shared through the ads manager and may still sit in another layout.
            // Android's addView throws IllegalStateException for a child that already has a
            // parent, so it is detached first.
            ViewParent parent = showView.getParent();
            if (c.isInstance(parent)) {
                ((ViewGroup) parent).removeView(showView);
            }
            mLockerViewGroup.addAdsShowView(showView);
            AdsPluginManager.getInstance().showAds(title, drawable);
        }


        mTimeRecord.mark("LockerMainView 扩展");
        mTimeRecord.end();
        return true;
    }

    /**
     * The base dismiss runs first, then any shuffle ad is closed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mShuffleAdsManager.dismissShuffle();
    }

    @Override
    public void switchLocker(boolean isCurrentUseNUmberLocker, boolean hasForgetPwd, boolean isChangePwd, boolean isShowShuffle) {
        mLockerViewGroup.setLockerSettings(mLockerHeaderItemClickListener, hasForgetPwd, isCurrentUseNUmberLocker, isChangePwd, isShowShuffle);
    }

    @Override
    public void showDismissLockAnim(LockerViewGroup.OnLockerDismissListener onLockerDismissListener) {
        if (mFakeLockerView != null && mFakeLockerView.isShowFake()) {
            mFakeLockerView.closeLocker();
        } else if (mLockerViewGroup != null) {
            mLockerViewGroup.showDismissLockAnim(onLockerDismissListener);
        }
    }

    @Override
    public boolean isLockerShow() {
        return mLockerViewGroup != null;
    }

    public LockerViewGroup getLockerViewGroup() {
        return mLockerViewGroup;
    }


    /**
     * Shows the shuffle only when startLoadAds reports success.
     */
    public void showShuffle() {
        boolean isSuccess = mShuffleAdsManager.startLoadAds();
        if (isSuccess) {
            mShuffleAdsManager.showShuffle();
        }
    }


    /**
     * Returns null before showLocker or after resetLockerView.
     */
    public LockerHeaderView getHeaderView() {
        return mLockerViewGroup != null ? mLockerViewGroup.getLockerHeaderView() : null;
    }
}
