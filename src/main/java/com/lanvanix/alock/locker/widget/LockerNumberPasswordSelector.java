/*
 * Row of four indicator images that shows how many digits were entered, using normal, checked and
 * error drawables from the current theme. refreshPwdLength marks the first images as checked and
 * the rest as normal, and showError turns all of them to error. showAnimation slides the row off
 * to the left while fading it out, then brings it back from the right while fading it in. The
 * distance comes from prepareAnimation.
 */
package com.lanvanix.alock.locker.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvanix.alock.R;
import com.lanvanix.alock.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class LockerNumberPasswordSelector extends RelativeLayout {

    private List<ImageView> mList;
    private Drawable mChecked;
    private Drawable mNormal;
    private Drawable mError;
    private int mWidth;

    public LockerNumberPasswordSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // List order follows ids number_pwd_1 to number_pwd_4, so index i stands for the (i+1)th
        // digit.
        mList = new ArrayList<>();
        mList.add(((ImageView) findViewById(R.id.number_pwd_1)));
        mList.add(((ImageView) findViewById(R.id.number_pwd_2)));
        mList.add(((ImageView) findViewById(R.id.number_pwd_3)));
        mList.add(((ImageView) findViewById(R.id.number_pwd_4)));

        // Theme drawables must be loaded before the first refresh, which uses them.
        refreshTheme();
        refreshPwdLength(0);
    }

    /**
     * Only reloads the drawables; the images change on the next refreshPwdLength or showError.
     */
    public void refreshTheme() {
        mNormal = ThemeManager.getInstance().getThemeIconLoader().getNumberIndicatorNormalIcon();
        mChecked = ThemeManager.getInstance().getThemeIconLoader().getNumberIndicatorCheckIcon();
        mError = ThemeManager.getInstance().getThemeIconLoader().getNumberIndicatorErrorIcon();
    }

    /**
     * For length 2, images 0 and 1 get the checked drawable and 2 and 3 the normal one. Length 0
     * shows all normal, and any length of 4 or more shows all checked.
     */
    public void refreshPwdLength(int length) {
        for (int index = 0; index < mList.size(); index++) {
            ImageView view = mList.get(index);
            if (index < length) {
                view.setImageDrawable(mChecked);
            } else {
                view.setImageDrawable(mNormal);
            }
        }
    }

    public void prepareAnimation() {
        // Half the screen width plus half the row width; for a 1080 px screen and a 300 px row
        // this gives 540 + 150 = 690. Before layout getWidth() is 0, and before any call mWidth
        // stays 0, so the row would only fade without moving.
        mWidth = getResources().getDisplayMetrics().widthPixels / 2 + getWidth() / 2;
    }

    public void showAnimation() {
        // Phase one: 500 ms, accelerating, moving from 0 to -mWidth while the alpha animator fades
        // from 1 to 0.
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, -mWidth);
        translationXAnimator.setInterpolator(new AccelerateInterpolator(3.0f));
        translationXAnimator.setDuration(500);
        translationXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The dots are cleared while the row is faded out and off to the side.
                refreshPwdLength(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        alphaAnimator1.setInterpolator(new AccelerateInterpolator(3.0f));
        alphaAnimator1.setDuration(500);


        // Phase two starts after phase one: 350 ms, decelerating, from +mWidth back to 0 while
        // fading in, so the whole sequence takes 850 ms.
        ObjectAnimator translationXAnimator2 = ObjectAnimator.ofFloat(this, "translationX", mWidth, 0);
        translationXAnimator2.setInterpolator(new DecelerateInterpolator(3.0f));
        translationXAnimator2.setDuration(350);

        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        alphaAnimator2.setInterpolator(new DecelerateInterpolator(3.0f));
        alphaAnimator2.setDuration(350);

        AnimatorSet set = new AnimatorSet();
        set.play(alphaAnimator1).with(translationXAnimator);
        set.play(alphaAnimator2).after(translationXAnimator);
        set.play(translationXAnimator2).after(translationXAnimator);
        set.start();
    }

    /**
     * Sets every image to the error drawable, whatever the current length.
     */
    public void showError() {
        for (int index = 0; index < mList.size(); index++) {
            ImageView view = mList.get(index);
            view.setImageDrawable(mError);
        }
    }
}
