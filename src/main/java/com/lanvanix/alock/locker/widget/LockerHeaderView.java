/*
 * A lock-screen header bar whose themed title icon opens and closes a drop-down menu (mContent)
 * with short scale animations. Taps on the menu items, the shuffle icon and the clean icon are
 * forwarded to one OnLockerHeaderItemClickListener. Whether the menu is open is read from
 * mContent's visibility: show and toggle set it VISIBLE before the grow animation, and only the
 * end of the shrink animation sets it GONE. All child views are bound in onFinishInflate, so
 * setListener, show, toggle and the setters must be called only after inflation. An app icon and
 * title with a shared alpha are also held for callers.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.ads.views.CleanHeadIcon;
import com.lanvanix.alock.ads.views.ShuffleHeadIcon;
import com.lanvanix.alock.common.utils.ClickManager;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.common.widget.ImageViewWithRedDot;
import com.lanvanix.alock.common.widget.LoaderImage;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.theme.ThemeManager;

/**
 * The view is its own click listener for every child and its own listener for the closing
 * animation.
 */
public class LockerHeaderView extends RelativeLayout implements
        View.OnClickListener, Animation.AnimationListener {
    private ShuffleHeadIcon mShuffle;
    private CleanHeadIcon mCleanIcon;
    private int mCleanIconOldWidth;

    private View mTitleLayout;
    private View mTitle;
    private ImageView mTitleFg;
    private View mContentBg;
    private View mContent;
    private View mForgetPwd;
    private View mReplaceNumber;
    private LoaderImage mNewThemeIcon;
    private View mReplaceGraphic;
    private View mEnterStore;
    private View mNewThemeRedDot;

    private OnLockerHeaderItemClickListener mOnLockerHeaderItemClickListener;
    private boolean mIsAnimation = false;

    private ImageView mAppIcon;
    private TextView mAppTitle;

    private final long mIntervalCleanTime =  1000 * 60 * 60 * 2 ;

    public LockerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
       
        // The pivot is (1.0, 0.0) relative to the view, its top-right corner, so over 80 ms the
        // menu grows from zero size out of that corner.
        mAnimationIn = new ScaleAnimation(0.f, 1.f, 0.f, 1.f, Animation.RELATIVE_TO_SELF, 1.f,
                Animation.RELATIVE_TO_SELF, 0.f);
        mAnimationIn.setInterpolator(new AccelerateInterpolator());

        mAnimationIn.setDuration(80);

        // This is the reverse shrink into the same corner. Only this animation has a listener, so
        // onAnimationEnd can hide the menu once the shrink is done.
        mAnimationOut = new ScaleAnimation(1.f, 0.f, 1.f, 0.f, Animation.RELATIVE_TO_SELF, 1.f,
                Animation.RELATIVE_TO_SELF, 0.f);
        mAnimationOut.setInterpolator(new AccelerateInterpolator());
        mAnimationOut.setAnimationListener(this);

        mAnimationOut.setDuration(80);

    }

    /**
     * The call order matters: updateLockerStatus first makes one replace item visible, and then
     * isShowReplaceLocker == false hides both. With hasPwd false the forget-password item is GONE,
     * and toggle will then not open the menu. The method ends with the menu hidden at once,
     * without animation.
     */
    public void setListener(OnLockerHeaderItemClickListener l, boolean hasPwd, boolean isNum,
            boolean isShowReplaceLocker, boolean isShowShuffle) {
        mOnLockerHeaderItemClickListener = l;
        if(hasPwd) {
            mForgetPwd.setVisibility(View.VISIBLE);
            mTitleFg.setVisibility(View.VISIBLE);
        }else{
            mForgetPwd.setVisibility(View.GONE);
            mTitleFg.setVisibility(View.GONE);
        }
        mShuffle.setVisibility(isShowShuffle ? View.VISIBLE : View.GONE);
        mShuffle.startAnimation();
        updateLockerStatus(isNum);
        if(!isShowReplaceLocker) {
            mReplaceNumber.setVisibility(View.GONE);
            mReplaceGraphic.setVisibility(View.GONE);
        }
        mContent.setVisibility(View.GONE);
    }
    
    /**
     * Exactly one replace item is left visible and offers the other locker type. For example,
     * isNum == true shows the graphic option and hides the number option.
     */
    public void updateLockerStatus(boolean isNum) {
        if (!isNum) {
            mReplaceNumber.setVisibility(View.VISIBLE);
            mReplaceGraphic.setVisibility(View.GONE);
        } else {
            mReplaceNumber.setVisibility(View.GONE);
            mReplaceGraphic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This binds the children and applies theme drawables from ThemeManager once. The clean icon
     * starts hidden until something else shows it; resetIcon hides it again.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mShuffle = (ShuffleHeadIcon) findViewById(R.id.locker_header_shuffle);
        mShuffle.setOnClickListener(this);
        
        mCleanIcon = (CleanHeadIcon) findViewById(R.id.locker_header_clean);
        mCleanIcon.setOnClickListener(this);
        mCleanIcon.setVisibility(View.GONE);

        mTitle = findViewById(R.id.locker_header_title_icon);
        mTitle.setOnClickListener(this);
        // mTitleFg is the same view as mTitle, cast to ImageView. It gets the theme background
        // below and the foreground image, and setListener shows or hides it together with the
        // forget-password item.
        mTitleFg = (ImageView) mTitle;

        mTitleLayout = findViewById(R.id.locker_header_title_layout);
        mTitleLayout.setOnClickListener(this);

        mContent = findViewById(R.id.locker_header_content);
        mContent.setOnClickListener(this);

        mContentBg = findViewById(R.id.locker_header_content_bg);
        mForgetPwd = findViewById(R.id.locker_header_forget_pwd);
        mForgetPwd.setOnClickListener(this);

        mReplaceNumber = findViewById(R.id.locker_header_replace_number_locker);
        mReplaceNumber.setOnClickListener(this);

        mReplaceGraphic = findViewById(R.id.locker_header_replace_graphic_locker);
        mReplaceGraphic.setOnClickListener(this);

        mEnterStore = findViewById(R.id.locker_header_enter_theme_store);
        mEnterStore.setOnClickListener(this);

        mNewThemeIcon = (LoaderImage) findViewById(R.id.locker_header_theme_icon);
        mNewThemeIcon.setClearWhenDetach(false);

        mNewThemeRedDot = findViewById(R.id.locker_header_theme_red_dot);

        mTitle.setBackgroundDrawable(ThemeManager.getInstance().getThemeIconLoader()
                .getMenuHeadBgIcon());

        mTitleFg.setImageDrawable(ThemeManager.getInstance().getThemeIconLoader()
                .getMenuHeadIcon());

        mContentBg.setBackgroundDrawable(ThemeManager.getInstance().getThemeIconLoader()
                .getMenuBodyBgIcon());
        mForgetPwd.setBackgroundDrawable(ThemeManager.getInstance().getThemeIconLoader()
                .getMenuBodyItemBg());
        mReplaceNumber.setBackgroundDrawable(ThemeManager.getInstance().getThemeIconLoader()
                .getMenuBodyItemBg());
        mReplaceGraphic.setBackgroundDrawable(ThemeManager.getInstance().getThemeIconLoader()
                .getMenuBodyItemBg());

        mAppIcon = (ImageView) findViewById(R.id.app_icon);
        mAppTitle = (TextView) findViewById(R.id.app_title);

    }

    /**
     * This restores the idle header: the shuffle icon is shown, and the clean icon is hidden with
     * its width set back to mCleanIconOldWidth, scale 1 and repeat off. It runs 750 ms after a
     * clean click and from stopShuffleAnim.
     */
    public void resetIcon() {
        mShuffle.setVisibility(View.VISIBLE);
        mCleanIcon.setVisibility(View.GONE);
        mCleanIcon.getLayoutParams().width = mCleanIconOldWidth;
        mCleanIcon.setScaleX(1f);
        mCleanIcon.setScaleY(1f);
        mCleanIcon.setRepeat(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the title area outside the icon, or on the open menu's background, only
            // closes the menu.
            case R.id.locker_header_title_layout:
            case R.id.locker_header_content:
                dismiss();
                break;

            case R.id.locker_header_title_icon:
                // onMenuClick fires only when the menu is not yet visible, that is, on an opening
                // tap. toggle still runs afterwards and may decline to open the menu.
                if (mContent.getVisibility() != View.VISIBLE) {
                    if (mOnLockerHeaderItemClickListener != null) {
                        mOnLockerHeaderItemClickListener.onMenuClick();
                    }
                }
                toggle();
                break;
            case R.id.locker_header_forget_pwd:
                // Each menu item closes the menu first and then notifies the listener, so the
                // shrink animation runs while the listener reacts.
                dismiss();
                if (mOnLockerHeaderItemClickListener != null) {
                    mOnLockerHeaderItemClickListener.onForgetPwdClick();
                }
                break;
            case R.id.locker_header_replace_number_locker:
                dismiss();
                if (mOnLockerHeaderItemClickListener != null) {
                    mOnLockerHeaderItemClickListener.onReplaceNumberLocker();
                }
                break;
            case R.id.locker_header_replace_graphic_locker:
                dismiss();
                if (mOnLockerHeaderItemClickListener != null) {
                    mOnLockerHeaderItemClickListener.onReplaceGraphicLocker();
                }
                break;

            case R.id.locker_header_enter_theme_store:
                dismiss();
                if (mOnLockerHeaderItemClickListener != null) {
                    mOnLockerHeaderItemClickListener.onEnterStore();
                }
                break;
            case R.id.locker_header_clean:
                if (mOnLockerHeaderItemClickListener != null) {
                    
                    // When ClickManager.isClickable(1000) returns false, the click is dropped
                    // entirely, with no callback, no timestamp and no reset.
                    if(ClickManager.getManager().isClickable(1000)){
                        mOnLockerHeaderItemClickListener.onCleanClick();
                        
                        long currentTime = System.currentTimeMillis() ;
                        // The click time is stored under "locker_last_clean_time" in the
                        // "sp_locker_clean_time" preferences. apply() writes it in the background
                        // without blocking the UI thread.
                        final SharedPreferences tabPrefs = SpUtils.getSharedPreferences("sp_locker_clean_time");
                        tabPrefs.edit().putLong("locker_last_clean_time", currentTime).apply();
                        
                        StatisticsHelper.getInstance().uploadBehaviorStatistic("unlock_page_clean_cli");
                        // View.postDelayed runs the reset on the UI thread 750 ms later, giving
                        // the clean icon time to show its click before the header returns to its
                        // idle state.
                        postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                resetIcon();
                            }
                        }, 750);
                        
                    }
                }
                break;
            case R.id.locker_header_shuffle:
                if (mOnLockerHeaderItemClickListener != null) {
                    mOnLockerHeaderItemClickListener.onShuffleClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * There is one callback per header control. Every callback is invoked from onClick and only
     * when a listener has been set.
     */
    public interface OnLockerHeaderItemClickListener {
        public void onMenuClick();

        public void onForgetPwdClick();

        public void onReplaceNumberLocker();

        public void onReplaceGraphicLocker();

        public void onEnterStore();

        public void onShuffleClick();

        public void onCleanClick();
    }

    /**
     * This stops the shuffle animation and then returns both header icons to their idle state
     * through resetIcon.
     */
    public void stopShuffleAnim() {
        mShuffle.stopAnimation();
        resetIcon();
    }

    public void show() {
        int mForgetPwdVisibility = mForgetPwd.getVisibility();
        int mEnterStoreVisibility = mEnterStore.getVisibility();
        int contentVisibilit = mContent.getVisibility();
        // The menu opens only from GONE. An INVISIBLE menu, or one already VISIBLE and perhaps
        // mid-shrink, is left as it is.
        if (contentVisibilit == View.GONE) {
            mContent.setVisibility(View.VISIBLE);
            mContent.startAnimation(mAnimationIn);
        }
    }

    public boolean isMunuShow() {
        int mForgetPwdVisibility = mForgetPwd.getVisibility();
        int mEnterStoreVisibility = mEnterStore.getVisibility();
        // This returns true for the whole shrink animation as well, because the visibility becomes
        // GONE only in onAnimationEnd.
        return mContent.getVisibility() == View.VISIBLE ;
    }

    /**
     * The menu stays VISIBLE until the shrink finishes. Calling this again during the shrink
     * restarts the animation, because startAnimation replaces the running one.
     */
    public void dismiss() {

        int contentVisibilit = mContent.getVisibility();
        if (contentVisibilit == View.VISIBLE) {
            mContent.startAnimation(mAnimationOut);
        }
    }

    public void toggle() {
        int mForgetPwdVisibility = mForgetPwd.getVisibility();
        int mEnterStoreVisibility = mEnterStore.getVisibility();
        int contentVisibilit = mContent.getVisibility();
        int mForgetPwdVisibility2 = mForgetPwd.getVisibility();
        // Trace: VISIBLE leads to a shrink. GONE with the forget-password item visible (hasPwd ==
        // true in setListener) leads to a grow. GONE with that item hidden leaves the menu closed.
        if (contentVisibilit == View.VISIBLE) {
            mContent.startAnimation(mAnimationOut);
        } else if (contentVisibilit == View.GONE && mForgetPwdVisibility2 == View.VISIBLE) {
            mContent.setVisibility(View.VISIBLE);
            mContent.startAnimation(mAnimationIn);
        }

    }

    private int mAnimationTime = 300;
    private float mScaleFrom = 1f;
    private float mScaleTo = 0.8f;

    private Animation mAnimationIn;
    private Animation mAnimationOut;

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The identity check keeps any other animation from hiding the menu.
        if (animation == mAnimationOut) {
            mContent.setVisibility(View.GONE);

        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void setAppIcon(Drawable icon) {
        // The app icon and title ids may be missing from the inflated layout, so every accessor
        // checks for null.
        if (mAppIcon != null) {
            mAppIcon.setImageDrawable(icon);
        }
    }

    public void setAppTitle(String title) {
        if (mAppTitle != null) {
            mAppTitle.setText(title);
        }
    }

    public void setContentAlpha(float alpha) {
        if (mAppIcon != null) {
            mAppIcon.setAlpha(alpha);
        }
        if (mAppTitle != null) {
            mAppTitle.setAlpha(alpha);
        }
    }

    /**
     * The icon's alpha stands for both views, because setContentAlpha sets them together. If the
     * icon is absent, the result is 0.
     */
    public float getContentAlpha() {
        if (mAppIcon != null) {
            return mAppIcon.getAlpha();
        }
        return 0;
    }

    public ImageView getAppIcon() {
        return mAppIcon;
    }

    public TextView getAppTitle() {
        return mAppTitle;
    }

    public void setNewThemeRedDotVisible(boolean show) {
        // the red dot is always kept hidden, regardless of the argument
        boolean force = false;
        mNewThemeRedDot.setVisibility(force ? View.VISIBLE : View.GONE);
        // Only an ImageViewWithRedDot has a dot to switch off. The isInstance check keeps a plain
        // ImageView title from causing a ClassCastException.
        if (ImageViewWithRedDot.class.isInstance(mTitleFg)) {
            ((ImageViewWithRedDot) mTitleFg).setDotVisible(force);
        }
    }

    public void setNewThemeIcon(Drawable icon) {
        mNewThemeIcon.setImageDrawable(icon);
    }

    public void setNewThemeIcon(String iconUrl) {
        mNewThemeIcon.setImageURI(iconUrl, false);
    }

    public void setStoreVisible(int visibility) {
        mEnterStore.setVisibility(View.GONE);
    }
}
