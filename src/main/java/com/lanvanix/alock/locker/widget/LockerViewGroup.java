/*
 * Hosts the lock-screen layout: it finds its child views once inflation finishes and lazily
 * inflates either the number-pad panel or the pattern panel from a view stub. The visible panel
 * becomes the proxy target for locker events and gets a change listener. One slot shows either an
 * app icon or an ad view, and the wallpaper comes with an optional cover. The unlock animation
 * fades the whole group and slides the panel down and the icon up. The flags mIsStartAnim and
 * mIsAbort let abort() suppress the end callback of a running animation.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.ads.INativeAds;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.SmartBarUtil;
import com.lanvanix.alock.locker.ILockerChangeListener;
import com.lanvanix.alock.locker.ILockerListener;
import com.lanvanix.alock.ui.activities.RandomKeyboardSettingActivity;
import com.lanvanix.alock.wallpaper.WallpaperManager;

public class LockerViewGroup extends ILockerListener.LockerLinearProxyListener implements INativeAds.IAppHeaderView {

    private LockerHeaderView mLockerHeaderView;
    private LockerNumberPasswordPanel mLockerNumberPasswordPanel;
    private LockerGraphicPasswordPanel mLockerGraphicPasswordPanel;

    private ViewStub mNumberPasswordPanelViewStub;
    private ViewStub mGraphicPasswordPanelViewStub;

    private ImageView mImageViewIcon;
    private ImageView mCoverView;

    private ViewGroup mAdsPluginLayout;
    private SurfaceView mBreakInSurfaceView;

    private View mMainView;

    //true:is running animation
    private boolean mIsStartAnim = false;

    //true:is abort animation
    private boolean mIsAbort = false;


    public LockerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every child lookup happens here, and all other methods use these fields without null checks,
     * so they must not run before inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        SmartBarUtil.hideSmartBar(this);
        mMainView = findViewById(R.id.locker_main);
        mAdsPluginLayout = (ViewGroup) findViewById(R.id.layout_ads_view);
        mImageViewIcon = (ImageView) findViewById(R.id.locker_main_icon);
        mCoverView = (ImageView) findViewById(R.id.locker_main_cover);
        mLockerHeaderView = (LockerHeaderView) findViewById(R.id.locker_header_view);
        mBreakInSurfaceView = (SurfaceView) findViewById(R.id.surface_view_break_in);

        mNumberPasswordPanelViewStub = (ViewStub) findViewById(R.id.view_stub_pwd_number_panel);
        mGraphicPasswordPanelViewStub = (ViewStub) findViewById(R.id.view_stub_pwd_graphic_panel);
    }

    @Override
    public void dismiss() {
        // Runs the base dismiss first, then stops the header's shuffle animation so it does not
        // keep running while the lock is hidden.
        super.dismiss();
        mLockerHeaderView.stopShuffleAnim();
    }

    /**
     * 设置壁纸
     */
    public void setWallpaper() {
        mMainView.setBackgroundDrawable(WallpaperManager.getDefaultWallpaperBg());
        // The cover image is hidden only while the default-wallpaper flag is set; a custom
        // wallpaper always gets the cover on top.
        if (WallpaperManager.sIsUseDefaultWallpaper)
            mCoverView.setVisibility(View.GONE);
        else
            mCoverView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置锁的相关设置
     *
     * @param listener             设置事件的回调接口
     * @param showForgotPwd        是否显示忘记密码按钮
     * @param isCurrentUseNumber   是否是数字密码键盘
     * @param showChangePwdTxt     是否显示修改密码按钮
     * @param showRandomKeyboardBt 是否显示随机键盘按钮
     */
    public void setLockerSettings(LockerHeaderView.OnLockerHeaderItemClickListener listener,
                                  boolean showForgotPwd, boolean isCurrentUseNumber,
                                  boolean showChangePwdTxt, boolean showRandomKeyboardBt) {
        // Switches the panel first, which also updates the header status and resets it. Then the
        // header receives the click listener and the button visibility flags.
        setShowLockerType(isCurrentUseNumber);
        mLockerHeaderView.setListener(listener, showForgotPwd, isCurrentUseNumber, showChangePwdTxt, showRandomKeyboardBt);
    }

    /**
     * 设置现在应该显示的锁
     *
     * @param isCurrentUseNumber 是否显示数字密码锁
     */
    public void setShowLockerType(boolean isCurrentUseNumber) {
        // 设置锁的类型
        if (isCurrentUseNumber) {
            // Each stub is inflated at most once, because the panel field stays non-null
            // afterwards. A ViewStub leaves the hierarchy when inflated, and a second inflate()
            // would throw IllegalStateException.
            if (mLockerNumberPasswordPanel == null) {
                mNumberPasswordPanelViewStub.inflate();
                mLockerNumberPasswordPanel = (LockerNumberPasswordPanel) findViewById(R.id.locker_pwd_number_panel);
            }
            mLockerNumberPasswordPanel.setVisibility(View.VISIBLE);
            // The other panel may never have been inflated, so it is hidden only if it exists.
            if (mLockerGraphicPasswordPanel != null)
                mLockerGraphicPasswordPanel.setVisibility(View.GONE);

            // With the random-keyboard setting on, the panel gets a shuffled digit order;
            // otherwise it gets null.
            mLockerNumberPasswordPanel.setShowNumberOrder(LockerSetting.sIsRandomKeyboard ? RandomKeyboardSettingActivity.getRandomNum() : null);
            // Each switch re-points the proxy base class at the panel now shown and wraps the
            // inherited change listener again, so events always come from the visible panel.
            setProxy(mLockerNumberPasswordPanel);
            mLockerNumberPasswordPanel.setOnLockerChangeListener(new ILockerChangeListener.LockerChangeProxyListener(mLockerChangeListener));
        } else {
            if (mLockerGraphicPasswordPanel == null) {
                mGraphicPasswordPanelViewStub.inflate();
                mLockerGraphicPasswordPanel = (LockerGraphicPasswordPanel) findViewById(R.id.locker_pwd_graphic_panel);
            }
            mLockerGraphicPasswordPanel.setVisibility(View.VISIBLE);

            if (mLockerNumberPasswordPanel != null)
                mLockerNumberPasswordPanel.setVisibility(View.GONE);
            // Pattern lines are drawn unless the no-trace setting is on.
            mLockerGraphicPasswordPanel.setDrawTrackVisible(!LockerSetting.sIsNoTraceKeyboard);

            setProxy(mLockerGraphicPasswordPanel);
            mLockerGraphicPasswordPanel.setOnLockerChangeListener(new ILockerChangeListener.LockerChangeProxyListener(mLockerChangeListener));
        }
        //切换按钮、文字状态等
        mLockerHeaderView.updateLockerStatus(isCurrentUseNumber);

        //Reset
        reset(false);
    }

    /**
     * 解锁动画,显示隐藏动画
     *
     * @param onLockerDismissListener 回调接口
     */
    public synchronized void showDismissLockAnim(final OnLockerDismissListener onLockerDismissListener) {
        // Repeated calls while the 800 ms animation runs, or while the view is gone, are ignored,
        // so the animation never restarts halfway.
        if (mIsStartAnim || getVisibility() == View.GONE)
            return;
        mIsStartAnim = true;
        final int animTime = 800;

        // The whole group fades from opaque to transparent. This fade's listener alone drives the
        // start and end callbacks.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0F);
        alphaAnimation.setDuration(animTime);
        startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (onLockerDismissListener != null)
                    onLockerDismissListener.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the running flag first. If abort() marked the run, end() is skipped once
                // and the mark is cleared, so the next animation reports normally.
                synchronized (this) {
                    mIsStartAnim = false;
                    if (mIsAbort) {
                        mIsAbort = false;
                    } else {
                        if (onLockerDismissListener != null)
                            onLockerDismissListener.end();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The panel slides down by screen height minus 642 px. On a 1920 px tall screen it moves
        // 1278 px. Only the visible panel moves, and the number panel is checked first.
        int bottomMoveY = getResources().getDisplayMetrics().heightPixels - 642;
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, bottomMoveY);
        translateAnimation.setDuration(animTime);
        if (mLockerNumberPasswordPanel != null && mLockerNumberPasswordPanel.getVisibility() == View.VISIBLE)
            mLockerNumberPasswordPanel.startAnimation(translateAnimation);
        else if (mLockerGraphicPasswordPanel != null && mLockerGraphicPasswordPanel.getVisibility() == View.VISIBLE)
            mLockerGraphicPasswordPanel.startAnimation(translateAnimation);

        // The icon slides up a fixed 624 px, but only when it is shown; while an ad fills the
        // slot, nothing moves there.
        if (mImageViewIcon.getVisibility() == View.VISIBLE) {
            TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, -624f);
            translateAnimation2.setDuration(animTime);
            mImageViewIcon.startAnimation(translateAnimation2);
        }
    }

    /**
     * 放弃动画
     */
    public void abort() {
        // The abort mark is set only while an animation runs. Otherwise it is cleared, so an old
        // mark cannot swallow the end() of a later animation.
        if (mIsStartAnim)
            mIsAbort = true;
        else
            mIsAbort = false;
    }

    /**
     * The icon and the ad layout share one slot, so showing the icon hides the ads.
     */
    public void setLockerIcon(Drawable icon) {
        mAdsPluginLayout.setVisibility(View.GONE);
        mImageViewIcon.setVisibility(View.VISIBLE);
        mImageViewIcon.setImageDrawable(icon);
    }

    public LockerHeaderView getLockerHeaderView() {
        return mLockerHeaderView;
    }

    public SurfaceView getBreakInSurfaceView() {
        return mBreakInSurfaceView;
    }

    public void addAdsShowView(View adsView) {
        // A null view is ignored and the current icon or ad stays. Otherwise old ads are removed
        // and the ad's own layout params are copied into FrameLayout params (match-parent when it
        // has none). The ad is then centered and inserted at index 0.
        if (adsView != null) {
            mAdsPluginLayout.setVisibility(View.VISIBLE);
            mImageViewIcon.setVisibility(View.GONE);
            mAdsPluginLayout.removeAllViews();
            FrameLayout.LayoutParams meadowParams;
            ViewGroup.LayoutParams adsParams = adsView.getLayoutParams();
            if (adsParams != null)
                meadowParams = new FrameLayout.LayoutParams(adsParams);
            else
                meadowParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            meadowParams.gravity = Gravity.CENTER;
            mAdsPluginLayout.addView(adsView, 0, meadowParams);
        }
    }

    @Override
    public ImageView getHeaderIcon() {
        // Both header getters return null when the header view was not found.
        return mLockerHeaderView != null ? mLockerHeaderView.getAppIcon() : null;
    }

    @Override
    public TextView getHeaderTitle() {
        return mLockerHeaderView != null ? mLockerHeaderView.getAppTitle() : null;
    }

    /**
     * start() fires when the fade begins; end() fires after 800 ms unless abort() was called
     * during the run.
     */
    public interface OnLockerDismissListener {
        void start();

        void end();
    }
}
