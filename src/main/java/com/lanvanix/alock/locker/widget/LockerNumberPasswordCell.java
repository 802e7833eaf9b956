/*
 * One key of the number pad: a foreground image takes the taps, and a background image swaps
 * between normal and pressed drawables. setRes must be called after inflation to set the value,
 * drawables, listener and whether the theme uses a press animation. With the animation, a click
 * plays a 300 ms scale from 0 to full size on the background. The animation's start and end
 * callbacks show the pressed and normal backgrounds. Without it, the touch listener calls those
 * same callbacks directly on down and on up, cancel or outside.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvanix.alock.R;

public class LockerNumberPasswordCell extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Values sit just past the digits 0 to 9, so they never collide with a digit value.
     */
    public static final int VALUE_BACK = 10;
    public static final int VALUE_DELETE = 11;

    public int mValue;
    private ImageView mImageViewFG;
    private ImageView mImageViewBG;
    private boolean mHasPressAnim;
    private Animation mAnimation;
    private Drawable mBg;
    private Drawable mBgPress;
    private OnNumberClickListener mOnNumberClickListener;


    public LockerNumberPasswordCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scales both axes from 0 to 1 around the view's centre (0.5 relative to itself).
        mAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setAnimationListener(this);
        mAnimation.setDuration(300);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageViewFG = (ImageView) findViewById(R.id.locker_pwd_number_fg);
        mImageViewBG = (ImageView) findViewById(R.id.locker_pwd_number_bg);
        mImageViewFG.setOnClickListener(this);
        mImageViewFG.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only used when there is no press animation; otherwise the animation callbacks
                // drive the background swap.
                if (!mHasPressAnim) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Null is passed because these callbacks do not read their argument.
                            onAnimationStart(null);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            onAnimationEnd(null);
                            break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the click listener still fires.
                return false;
            }
        });
    }

    /**
     * Requires onFinishInflate to have run, since both image views are dereferenced.
     */
    public void setRes(OnNumberClickListener onNumberClickListener,
                       Drawable iconFG, Drawable iconBg, Drawable iconPressBg,
                       int value, boolean hasPressAnim) {
        mValue = value;
        mBg = iconBg;
        mBgPress = iconPressBg;
        mHasPressAnim = hasPressAnim;
        mOnNumberClickListener = onNumberClickListener;

        mImageViewFG.setImageDrawable(iconFG);
        mImageViewBG.setImageDrawable(iconBg);
    }


    @Override
    public void onClick(View view) {
        // The value is reported before the animation starts; with no listener set, the tap only
        // animates.
        if (mOnNumberClickListener != null) {
            mOnNumberClickListener.onCLick(mValue);
        }

        if (mHasPressAnim) {
            mImageViewBG.startAnimation(mAnimation);
        }
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mImageViewBG.setImageDrawable(mBgPress);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mImageViewBG.setImageDrawable(mBg);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Drops any pressed background left on the cell.
     */
    public void reset() {
        mImageViewBG.setImageDrawable(mBg);
    }

    public interface OnNumberClickListener {
        void onCLick(int value);
    }
}
