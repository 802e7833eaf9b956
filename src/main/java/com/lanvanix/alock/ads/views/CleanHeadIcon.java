/*
 * A single ShuffleAnimHelper is created on the first setRepeat(true), with this view as both the
 * animated target and the listener. Each animation end calls repeatAnim, and that chain is what
 * keeps the loop going until setRepeat(false) stops the helper.
 */
package com.lanvanix.alock.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Clean entry of the lock screen header. With repeat on, it plays the same lift-and-wobble run as
 * the shuffle icon (ShuffleAnimHelper) over and over; with repeat off, the loop stops.
 */
public class CleanHeadIcon extends FrameLayout implements Animation.AnimationListener {
    private ShuffleAnimHelper mAnimHelper;

    public CleanHeadIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calling this with true again reuses the existing helper and just starts the animation again.
     */
    public void setRepeat(boolean repeat) {
        if (repeat) {
            if (mAnimHelper == null) {
                mAnimHelper = new ShuffleAnimHelper(this, this);
                mAnimHelper.initAnim();
            }
            mAnimHelper.startAnim();
        } else if (mAnimHelper != null) {
            mAnimHelper.stopAnimation();
            // Also removes any animation still attached to the view, so the icon is not left
            // mid-motion.
            clearAnimation();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The helper always exists here, because this view only becomes a listener through the
        // helper made in setRepeat.
        mAnimHelper.repeatAnim();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
