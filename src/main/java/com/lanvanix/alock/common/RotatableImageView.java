/*
 * Extends a zoomable image view with animated quarter-turn rotation. rotateNext and rotatePrevious
 * pick the neighbouring right angle, and animateToDegrees animates imageDegrees and, where needed,
 * imageScale through their setters. Both onDraw and getPreMatrix apply that scale and rotation
 * about the view centre. While an animation runs, touches are consumed, further rotate requests
 * are ignored, and at the end the angle is folded back into 0 to 360. reset restores angle 0 and
 * scale 1 after the parent's reset.
 */
package com.lanvanix.alock.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 支持旋转的 ImageView
 */
public class RotatableImageView extends ZoomableImageView {
    /**
     * Rotation animation length in milliseconds.
     */
    private static final long AUTO_ROTATE_DURATION = 400;
    /**
     * Current angle in degrees. After each animation it is folded into 0 to 360, for example -90
     * becomes 270.
     */
    private float mImageDegrees = 0;
    private float mImageScale = 1.0f;
    private Matrix mMatrix = new Matrix();
    private boolean mAnimating;

    public RotatableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RotatableImageView(Context context) {
        this(context, null);
    }

    public RotatableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While rotating, every touch is reported as handled, so the parent's zoom and pan
        // handling never sees it.
        return mAnimating || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Halving by shift gives the integer centre used as the pivot for both scale and rotation.
        int cx = getWidth() >> 1;
        int cy = getHeight() >> 1;
        int saveCount = canvas.getSaveCount();
        canvas.scale(mImageScale, mImageScale, cx, cy);
        canvas.rotate(mImageDegrees, cx, cy);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public float getImageDegrees() {
        return mImageDegrees;
    }

    public void setImageDegrees(float imageDegrees) {
        mImageDegrees = imageDegrees;
    }

    public float getImageScale() {
        return mImageScale;
    }

    public void setImageScale(float imageScale) {
        mImageScale = imageScale;
    }

    /**
     * Next multiple of 90 above the angle: 30 gives 30 - 30 + 90 = 90, and 90 gives 180.
     */
    private float getNextDirection(float angle) {
        return angle - angle % 90 + 90;
    }

    /**
     * An exact multiple steps back a quarter turn (90 gives 0, 0 gives -90). Otherwise it floors
     * to the multiple below, so 135 gives 90.
     */
    private float getPreviousDirection(float angle) {
        return angle % 90 == 0 ? angle - 90 : (float) (90 * Math.floor(angle / 90));
    }

    public void rotateNext() {
        animateToDegrees(getNextDirection(mImageDegrees));
    }

    public void rotatePrevious() {
        animateToDegrees(getPreviousDirection(mImageDegrees));
    }

    private void animateToDegrees(float degrees) {
        // Requests during a running animation are dropped rather than queued.
        if (mAnimating) {
            return;
        }
        float scale;
        // At 0 or 180 degrees no extra scale is applied. At quarter turns, i is the image aspect
        // and v the view aspect. For an image of 400x300 in a 300x600 view, i*v is about 0.67, so
        // scale is max(1.33, 0.5) = 1.33. For an image of 300x400 in a 600x300 view, i*v = 1.5, so
        // scale is 1/v = 0.5.
        if (degrees % 180 == 0) {
            scale = 1.0f;
        } else {
            Drawable d = getDrawable();
            if (d != null) {
                float i = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
                float v = (float) getWidth() / getHeight();
                if (i * v > 1.0f) {
                    scale = 1.0f / v;
                } else {
                    scale = i > v ? i : v;
                }
            } else {
                // A zero scale means only the angle animates, leaving the current imageScale as it
                // is.
                scale = 0.0f;
            }
        }

        // Target values only; the animator starts from the current getter values.
        PropertyValuesHolder phDegree = PropertyValuesHolder.ofFloat("imageDegrees", degrees);
        ObjectAnimator oa;
        if (scale > 0) {
            PropertyValuesHolder phScale = PropertyValuesHolder.ofFloat("imageScale", scale);
            oa = ObjectAnimator.ofPropertyValuesHolder(this, phDegree, phScale);
        } else {
            oa = ObjectAnimator.ofPropertyValuesHolder(this, phDegree);
        }
        oa.setDuration(AUTO_ROTATE_DURATION);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Folds the final angle back into 0 to 360, so 360 becomes 0 and -90 becomes 270.
                setImageDegrees((mImageDegrees + 360) % 360);
                mAnimating = false;
            }
        });
        // Set before start so touches and new rotate requests are blocked from the first frame.
        mAnimating = true;
        oa.start();
        autoScaleReset();
    }

    @Override
    protected Matrix getPreMatrix() {
        float cx = getWidth() >> 1;
        float cy = getHeight() >> 1;
        mMatrix.setScale(mImageScale, mImageScale, cx, cy);
        mMatrix.postRotate(mImageDegrees, cx, cy);
        return mMatrix;
    }

    @Override
    public void reset() {
        super.reset();
        mImageDegrees = 0;
        mImageScale = 1.0f;
    }
}
