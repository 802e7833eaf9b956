/*
 * Shows one pattern cell as an image that switches between normal, checked and error drawables. A
 * theme can add a grow animation on selection.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.lanvanix.alock.theme.ThemeManager;

public class LockerGraphicPasswordCell extends ImageView {

    /**
     * 视图状态
     */
    public enum ViewStatus {
        NOMARL,
        CHECKED,
        ERROR
    }

    private String mValue;

    private Animation mAnimation;

    private Drawable mNormal;

    private Drawable mError;

    private Drawable mCheck;


    public LockerGraphicPasswordCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scales from 1x to 1.5x about the view's own center over 200 ms.
        mAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(200);
    }

    public void initRes(Drawable normal, Drawable mCheck, Drawable error, String mValue) {
        this.mNormal = normal;
        this.mError = error;
        this.mCheck = mCheck;
        this.mValue = mValue;
        // The status starts null, so this first call always applies the normal drawable.
        setViewStatus(ViewStatus.NOMARL);
    }

    private ViewStatus mViewStatus;

    /**
     * 设置状态
     */
    public void setViewStatus(ViewStatus mViewStatus) {
        // Setting the current status again does nothing, so an already checked cell does not
        // replay its animation.
        if (mViewStatus != this.mViewStatus) {
            this.mViewStatus = mViewStatus;
            if (mViewStatus == ViewStatus.NOMARL) {
                setImageDrawable(mNormal);
            } else if (mViewStatus == ViewStatus.CHECKED) {
                setImageDrawable(mCheck);
                // The animation plays only if the current theme asks for one.
                if (ThemeManager.getInstance().getThemeIconLoader().hasGraphicCheckAnim()) {
                    startAnimation(mAnimation);
                }
            } else if (mViewStatus == ViewStatus.ERROR) {
                setImageDrawable(mError);
            }
        }
    }

    /**
     * Only CHECKED counts; a cell in the ERROR state reads as not selected.
     */
    public boolean isViewCheck() {
        return mViewStatus == ViewStatus.CHECKED;
    }

    public String getValue() {
        return mValue;
    }


}
