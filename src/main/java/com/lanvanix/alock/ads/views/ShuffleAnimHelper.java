/*
 * Builds and replays a wiggle animation on a single view: after a 2 s start delay the view lifts,
 * rocks through six 100 ms rotations about its centre, and drops. initAnim must run before
 * startAnim, because it is the only place the AnimationSet is created. startAnim plays the set
 * only when it is not already started, and it sets the running flag. repeatAnim replays the same
 * set only while that flag is set, so a listener that calls it from onAnimationEnd loops the
 * animation until stopAnimation clears the flag.
 */
package com.lanvanix.alock.ads.views;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class ShuffleAnimHelper {
    private View mView;
    /**
     * Built once by initAnim and reused by every start and repeat call.
     */
    private AnimationSet mAnimationSet;
    /**
     * Gate shared by startAnim and repeatAnim; it stays true from startAnim until stopAnimation.
     */
    private boolean mIsStartAnim = false;
    /**
     * Attached to the whole set, so it is told when the full sequence starts and ends, not each
     * child.
     */
    private Animation.AnimationListener mListener;

    public ShuffleAnimHelper(View view, Animation.AnimationListener listener) {
        mView = view;
        mListener = listener;
    }

    public void initAnim() {
        // Vertical lift as a fraction of the view's own height (RELATIVE_TO_SELF), so 15% of it.
        final float delta = 0.15f;
        // Translate steps last 360 ms and each rotation step lasts 100 ms.
        final int sTanslateDuration = 120 * 3;
        final int sRotateDuration = 100;
        // false lets each child keep its own interpolator instead of sharing the set's.
        mAnimationSet = new AnimationSet(false);
        // Each start or repeat waits 2000 ms before the first child begins; the child offsets
        // below count from that point.
        mAnimationSet.setStartOffset(2000);
        mAnimationSet.setAnimationListener(mListener);
        TranslateAnimation translateUpAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -delta);
        translateUpAnim.setDuration(sTanslateDuration);
        translateUpAnim.setInterpolator(new AccelerateInterpolator(10.0f));

        RotateAnimation rotateR15Anim01 = new RotateAnimation(0, -15,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Rotations are chained by offset: this one runs 360–460 ms, and each later one starts
        // where the previous one ended (460, 560, 660 and 760 ms).
        rotateR15Anim01.setStartOffset(translateUpAnim.getDuration());
        // fillAfter keeps each step's end angle applied after it finishes, so the composed angle
        // builds up: -15 after this step, 0 after the next, +15, 0, then -15 at 860 ms.
        rotateR15Anim01.setFillAfter(true);
        rotateR15Anim01.setDuration(sRotateDuration);


        RotateAnimation rotateR15Anim02 = new RotateAnimation(0, 15,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateR15Anim02.setDuration(sRotateDuration);
        rotateR15Anim02.setFillAfter(true);
        rotateR15Anim02.setStartOffset(rotateR15Anim01.getDuration()+rotateR15Anim01.getStartOffset());

        RotateAnimation rotateR15Anim03 = new RotateAnimation(0, 15,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateR15Anim03.setStartOffset(rotateR15Anim02.getStartOffset() + rotateR15Anim02.getDuration());
        // Overshoot makes this swing pass its end angle before it settles.
        rotateR15Anim03.setInterpolator(new OvershootInterpolator());
        rotateR15Anim03.setFillAfter(true);
        rotateR15Anim03.setDuration(sRotateDuration);

        RotateAnimation rotateR15Anim04 = new RotateAnimation(0, -15,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateR15Anim04.setStartOffset(rotateR15Anim03.getStartOffset() + rotateR15Anim03.getDuration());
        rotateR15Anim04.setFillAfter(true);
        rotateR15Anim04.setDuration(sRotateDuration);


        RotateAnimation rotateR15Anim05 = new RotateAnimation(0, -15,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateR15Anim05.setStartOffset(rotateR15Anim04.getStartOffset() + rotateR15Anim04.getDuration());
        rotateR15Anim05.setInterpolator(new OvershootInterpolator());
        rotateR15Anim05.setFillAfter(true);
        rotateR15Anim05.setDuration(sRotateDuration);

        TranslateAnimation translateDownAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, delta);
        // Starts at 860 ms, right after the fifth rotation, and runs to 1220 ms, so the drop is
        // the last step in the set.
        translateDownAnim.setStartOffset(rotateR15Anim05.getStartOffset() + rotateR15Anim05.getDuration());
        translateDownAnim.setFillAfter(true);
        translateDownAnim.setDuration(sTanslateDuration);
        translateDownAnim.setInterpolator(new AccelerateInterpolator(10.0f));

        RotateAnimation rotateR15Anim06 = new RotateAnimation(0, 15,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Shares the 860 ms start with the drop, so this rotation (ending at 960 ms) overlaps it;
        // without fillAfter its angle is not held once it ends.
        rotateR15Anim06.setStartOffset(rotateR15Anim05.getStartOffset() + rotateR15Anim05.getDuration());
        rotateR15Anim06.setDuration(sRotateDuration);


        // Add order does not set timing; each child's own start offset does.
        mAnimationSet.addAnimation(rotateR15Anim01);
        mAnimationSet.addAnimation(rotateR15Anim02);
        mAnimationSet.addAnimation(rotateR15Anim03);
        mAnimationSet.addAnimation(rotateR15Anim04);
        mAnimationSet.addAnimation(rotateR15Anim05);
        mAnimationSet.addAnimation(rotateR15Anim06);
        mAnimationSet.addAnimation(translateUpAnim);
        mAnimationSet.addAnimation(translateDownAnim);
    }

    public void startAnim() {
        // Keeps a second call from restarting a set that is already running.
        if (!mIsStartAnim) {
            mIsStartAnim = true;
            mView.startAnimation(mAnimationSet);
        }
    }

    public void repeatAnim() {
        // Skipped after stopAnimation, which is how an end-callback loop is broken.
        if (mIsStartAnim) {
            mView.startAnimation(mAnimationSet);
        }
    }

    public void stopAnimation() {
        // Only clears the flag; a run in progress is not cancelled, and once it ends repeatAnim no
        // longer restarts it.
        mIsStartAnim = false;
    }
}
