/*
 * Shows a fingerprint-scan animation in which two images sweep in turn, one upward and one
 * downward, and turns raw touches into click or long-click calls. Inflation looks up the images,
 * builds both animators and creates the delayed long-press task. Attaching to a window starts the
 * upward sweep, and each animator's end listener starts the other one. The loop ends when
 * detaching sets mScanStopped and cancels both animators. dispatchTouchEvent consumes every event,
 * recording the press point, release and movement; 500 ms after each press the delayed task reads
 * those flags and chooses performClick or performLongClick.
 */
package com.lanvanix.alock.common.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvanix.alock.R;

public class FingerprintScanView extends RelativeLayout {
    /**
     * Pixels a finger may drift from the press point, on either axis, before the touch counts as
     * moved.
     */
    private static final int TOUCH_SLOP = 20;

    private ImageView mScanUp;
    private ImageView mScanDown;
    private int mLastMotionX;
    private int mLastMotionY;
    private boolean mIsMoved;
    private boolean mIsReleased;

    private ObjectAnimator mScanUpAnimator;
    private PropertyValuesHolder mScanUpTranslationy;
    private PropertyValuesHolder mScanUpAlpha;

    private ObjectAnimator mScanDownAnimator;
    private PropertyValuesHolder mScanDownTranslationy;
    private PropertyValuesHolder mScanDownAlpha;

    /**
     * Number of presses whose delayed task has not yet run: each ACTION_DOWN adds one and each run
     * of the task subtracts one.
     */
    private int mCounter;
    /**
     * Starting value only; initView replaces it with 160 dp in pixels, for example 480 px at
     * density 3.
     */
    private int mDistance = 320;
    private int mAnimationTime = 1500;
    /**
     * Thirteen alpha keyframes spread evenly over a sweep, giving twelve steps: the image fades in
     * during the first two twelfths, stays opaque, then fades out during the last two.
     */
    private float[] mAlphaInterpolator = {0.0f, 0.2f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.2f, 0.0f};

    private Runnable mLongPressRunnable;

    /**
     * True whenever no sweep should run; it starts as true so that the first attach starts the
     * loop.
     */
    private boolean mScanStopped = true;

    public FingerprintScanView(Context context) {
        super(context);
    }

    public FingerprintScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView must run before setAnimator, because the animators target the two images and
        // use mDistance.
        initView();
        // The downward image stays hidden until the first upward sweep ends.
        mScanDown.setVisibility(View.INVISIBLE);
        setAnimator();
        // The task must exist before the first touch, because ACTION_DOWN posts it.
        startLongClick();
    }

    public void initView() {
        mScanUp = (ImageView) findViewById(R.id.scan_up);
        mScanDown = (ImageView) findViewById(R.id.scan_down);
        mDistance = (int) (160 * getContext().getResources().getDisplayMetrics().density);
    }

    public void setAnimator() {
        mScanUpTranslationy = PropertyValuesHolder.ofFloat("translationY", 0, -mDistance);
        mScanUpAlpha = PropertyValuesHolder.ofFloat("alpha", mAlphaInterpolator);
        mScanUpAnimator = ObjectAnimator.ofPropertyValuesHolder(mScanUp, mScanUpTranslationy, mScanUpAlpha);
        // The two end listeners start each other, so up and down passes alternate indefinitely
        // after the first start in onAttachedToWindow.
        mScanUpAnimator.setDuration(mAnimationTime).addListener(new UpAnimationListener());

        mScanDownTranslationy = PropertyValuesHolder.ofFloat("translationY", 0, mDistance);
        mScanDownAlpha = PropertyValuesHolder.ofFloat("alpha", mAlphaInterpolator);
        mScanDownAnimator = ObjectAnimator.ofPropertyValuesHolder(mScanDown, mScanDownTranslationy, mScanDownAlpha);
        mScanDownAnimator.addListener(new DownAnimationListener());
    }

    public void startLongClick() {
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: for a tap released within 500 ms, the counter reaches 0 but mIsReleased
                // is true, so performClick runs. For a press held still, the counter reaches 0
                // with neither flag set, so performLongClick runs. For two quick presses, the
                // first task sees a count of 1 and clicks. A click therefore arrives 500 ms after
                // the press, not on release.
                mCounter--;
                if (mCounter <= 0 && !mIsReleased && !mIsMoved) {
                    performLongClick();
                } else {
                    performClick();
                }
            }

        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionX = x;
                mLastMotionY = y;
                mCounter++;
                mIsReleased = false;
                mIsMoved = false;
                postDelayed(mLongPressRunnable, 500);
                break;
            }
            case MotionEvent.ACTION_UP:
                mIsReleased = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!mIsMoved) {
                    // A drift beyond 20 px on either axis sets the flag, and it stays set until
                    // the next press.
                    if (Math.abs((mLastMotionX - x)) > TOUCH_SLOP || Math.abs((mLastMotionY - y)) > TOUCH_SLOP) {
                        mIsMoved = true;
                    }
                }
                break;
            }
            default:
                break;
        }
        // Returning true consumes every event, so children get none and clicks come only from the
        // delayed task.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animators exist only after onFinishInflate, so a view built in code without
        // inflation never starts the sweep.
        if (mScanStopped && mScanUpAnimator != null) {
            mScanStopped = false;
            mScanUpAnimator.setDuration(mAnimationTime).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is set before cancelling because cancel also ends the animators; the flag makes
        // both end listeners return instead of starting the other sweep.
        mScanStopped = true;
        if (mScanUpAnimator != null) {
            mScanUpAnimator.cancel();
        }
        if (mScanDownAnimator != null) {
            mScanDownAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public class UpAnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mScanStopped) {
                return;
            }
            mScanDown.setVisibility(View.VISIBLE);
            // The duration is set again on every start, from mAnimationTime.
            mScanDownAnimator.setDuration(mAnimationTime).start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    }

    public class DownAnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mScanStopped) {
                return;
            }
            mScanUpAnimator.setDuration(mAnimationTime).start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
