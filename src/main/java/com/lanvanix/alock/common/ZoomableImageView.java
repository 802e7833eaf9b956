/*
 * Shows an image that the user can pinch-zoom, pan and double-tap, by putting a private transform
 * matrix on top of the FIT_CENTER placement that ImageView already draws. Touch events go first to
 * a double-tap detector, then to a scale detector and a one-finger pan handler, and all of them
 * edit the same mImageMatrix, which onDraw applies to the canvas before the normal drawing. Zoom
 * steps go through postScale, which keeps the zoom between 1 and MAX_SCALE and re-centers any axis
 * the image does not fill. getLegalTrans limits pans so that an edge stops at the view's edge.
 * Double-tap zooms are animated, and mAnimating makes the view swallow touches until the animation
 * ends.
 */
package com.lanvanix.alock.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {
    /**
     * Extra transform in view pixels, applied after ImageView's own FIT_CENTER matrix; identity
     * means the plain fitted image.
     */
    private Matrix mImageMatrix = new Matrix();
    /**
     * Scratch buffer reused by getMatrixValue so reading the scale or translation allocates
     * nothing.
     */
    private float[] mMatrixValues = new float[9];
    /**
     * Point in view coordinates that zoom steps scale about; it is the pinch focus, the double-tap
     * point, or the view center from resetFocus.
     */
    private float[] mFocusPos = new float[2];
    private Matrix mTempMatrix = new Matrix();
    /**
     * Set once a secondary finger lifts, and cleared on the next ACTION_DOWN; while set, panning
     * is skipped so the drag does not jump between fingers.
     */
    private boolean mHasPointerUp;
    /**
     * True from the start of an auto-scale animation until its onAnimationEnd; onTouchEvent
     * ignores gestures while it is set.
     */
    private boolean mAnimating;

    private GestureDetector mGestureDetector;
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            debug("onDoubleTap");
            // Only uniform scales are applied, so MSCALE_X is the zoom factor: a zoomed-in image
            // animates back to identity, otherwise the tap point is zoomed to twice the size.
            if (getImageScale() > 1.0f) {
                autoScaleReset();
            } else {
                autoScaleUp(e.getX(), e.getY());
            }
            return true;
        }
    };

    private ScaleGestureDetector mScaleGestureDetector;

    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, which matches postScale, since
            // postScale multiplies the current zoom.
            float scale = detector.getScaleFactor();
            setFocusPos(detector.getFocusX(), detector.getFocusY());
            postScale(scale);
            invalidate();
            return true;
        }
    };

    /**
     * Touch position from the previous event, used to turn ACTION_MOVE positions into pan deltas.
     */
    private float mLastPos[] = new float[2];

    private static final float MAX_SCALE = 4;

    private static final long AUTO_SCALE_DURATION = 300;

    private static final boolean DEBUG = true;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getImageRect throws for any other scale type, so the fitted rectangle it computes
        // depends on this setting.
        setScaleType(ScaleType.FIT_CENTER);
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        resetFocus();
    }

    /**
     * Sets the focus to the view center; before layout the width is 0, so the work waits for the
     * first global layout and the listener removes itself after one call.
     */
    private void resetFocus() {
        if (getWidth() > 0) {
            setFocusPos(getWidth() >> 1, getHeight() >> 1);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setFocusPos(getWidth() >> 1, getHeight() >> 1);
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    private void setFocusPos(float x, float y) {
        mFocusPos[0] = x;
        mFocusPos[1] = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAnimating) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                // Disallow parent to intercept touch events while animating. This code won't
                // be reached except the first finger touches down while animating.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Other gestures will be ignored while animating.
            return true;
        }
        // A consumed event (a double tap) stops here; otherwise the same event feeds both the
        // scale detector and the pan logic, so a pinch can scale and translate in one event.
        if (!mGestureDetector.onTouchEvent(event)) {
            mScaleGestureDetector.onTouchEvent(event);
            float moveX = event.getX();
            float moveY = event.getY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Only a zoomed image claims the gesture from the parent, so at scale 1 a
                    // scrolling parent can still take the swipe.
                    if (getImageScale() > 1) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mHasPointerUp = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // getX() reads pointer index 0, which can be a different finger after one
                    // lifts; skipping moves then avoids a jump computed against the wrong finger.
                    if (!mHasPointerUp) {
                        float[] trans = getLegalTrans(moveX - mLastPos[0], moveY - mLastPos[1]);
                        mImageMatrix.postTranslate(trans[0], trans[1]);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mHasPointerUp = true;
                    break;
            }
            // Stored on every event, including DOWN, so the first MOVE delta is measured from the
            // touch-down point.
            mLastPos[0] = moveX;
            mLastPos[1] = moveY;
        }
        return true;
    }

    /**
     * @return an array of 2, [0] is legal transX, [1] if legal transY
     */
    private float[] getLegalTrans(float dx, float dy) {
        // Returns the delta unchanged when it is zero or no clamping case applies, such as a small
        // move inside the allowed range.
        float[] result = new float[]{dx, dy};
        if (dx != 0 || dy != 0) {
            // getPreMatrix returns null here, so this mapping runs only if a subclass supplies an
            // invertible pre-matrix.
            if (getPreMatrix() != null && getPreMatrix().invert(mTempMatrix)) {
                mTempMatrix.mapVectors(result);
            }
            RectF bounds = getMappedImageRect();
            debug("mapped image rect: (" + bounds.left + ", " + bounds.top + ", " + bounds.right + ", " + bounds.bottom);
            // Example with width 1000, bounds left -100 and right 1900, dx 300: neither edge is
            // inside the view, and -100 + 300 > 0, so dx becomes 100 and the left edge stops at 0.
            // If an edge is already inside the view, moving further that way gives 0.
            if (result[0] != 0) {
                if (bounds.left > 0 && result[0] > 0) {
                    result[0] = 0;
                } else if (bounds.right < getWidth() && result[0] < 0) {
                    result[0] = 0;
                } else if (bounds.left + result[0] >0) {
                    result[0] = -bounds.left;
                } else if (bounds.right + result[0] < getWidth()) {
                    result[0] = getWidth() - bounds.right;
                }
            }
            if (result[1] != 0) {
                if (bounds.top > 0 && result[1] > 0) {
                    result[1] = 0;
                } else if (bounds.bottom < getHeight() && result[1] < 0) {
                    result[1] = 0;
                } else if (bounds.top + result[1] >0) {
                    result[1] = -bounds.top;
                } else if (bounds.bottom + result[1] < getHeight()) {
                    result[1] = getHeight() - bounds.bottom;
                }
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Transform canvas with our mImageMatrix instead of ImageView's
        int saveCount = canvas.getSaveCount();
        // Concatenated before super.onDraw so the ImageView's own drawing is transformed by
        // mImageMatrix; restoreToCount drops it afterwards.
        canvas.concat(mImageMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Each read copies the full matrix into mMatrixValues through getMatrixValue.
     */
    private float getImageScale() {
        debug("getImageScale: " + getMatrixValue(Matrix.MSCALE_X));
        return getMatrixValue(Matrix.MSCALE_X);
    }

    private float getImageTransX() {
        debug("getImageTransX: " + getMatrixValue(Matrix.MTRANS_X));
        return getMatrixValue(Matrix.MTRANS_X);
    }

    private float getImageTransY() {
        debug("getImageTransY: " + getMatrixValue(Matrix.MTRANS_Y));
        return getMatrixValue(Matrix.MTRANS_Y);
    }

    private float getMatrixValue(int index) {
        mImageMatrix.getValues(mMatrixValues);
        return mMatrixValues[index];
    }

    /**
     * Animates the zoom from the current value to double it, about (x, y); postScale still caps
     * the result at MAX_SCALE.
     */
    private void autoScaleUp(float x, float y) {
        debug("autoScaleUp" + " " + x + ", " + y);
        mAnimating = true;
        setFocusPos(x, y);
        PropertyValuesHolder scale = PropertyValuesHolder.ofFloat("imageScale", getImageScale(), getImageScale() * 2);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(scale);
        animator.setDuration(AUTO_SCALE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue("imageScale");
                // postScale is relative, so each frame divides the animated target by the current
                // zoom, e.g. target 1.5 at current 1.2 gives 1.25.
                float scaleDelta = scale / getImageScale();
                postScale(scaleDelta);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
            }
        });
        animator.start();
    }

    /**
     * Animates the zoom to 1 and the translation to 0, which returns mImageMatrix to identity.
     */
    protected void autoScaleReset() {
        debug("autoScaleReset");
        mAnimating = true;
        PropertyValuesHolder scale = PropertyValuesHolder.ofFloat("imageScale", getImageScale(), 1);
        PropertyValuesHolder transX = PropertyValuesHolder.ofFloat("imageTransX", getImageTransX(), 0);
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("imageTransY", getImageTransY(), 0);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(scale, transX, transY);
        animator.setDuration(AUTO_SCALE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue("imageScale");
                float transX = (float) animation.getAnimatedValue("imageTransX");
                float transY = (float) animation.getAnimatedValue("imageTransY");
                // postScale may also shift the image to re-center it, so the translation below is
                // worked out from the values read after scaling, to land on the animated targets.
                float scaleDelta = scale / getImageScale();
                postScale(scaleDelta);
                debug("matrix change 2");
                mImageMatrix.postTranslate(transX - getImageTransX(), transY - getImageTransY());
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
            }
        });
        animator.start();
    }

    /**
     * Single-axis form of getLegalTrans's vertical clamp, without the pre-matrix mapping: it
     * returns 0 when the image already shows a gap on the side it would move away from, or the
     * distance to align the edge if the move would overshoot.
     */
    protected float getLegalTransY(float trans) {
        if (trans != 0) {
            RectF bounds = getMappedImageRect();
            if (bounds.top > 0 && trans > 0) {
                return 0;
            }
            if (bounds.bottom < getHeight() && trans < 0) {
                return 0;
            }
            if (bounds.top + trans > 0) {
                return -bounds.top;
            }
            if (bounds.bottom + trans < getHeight()) {
                return getHeight() - bounds.bottom;
            }
        }
        return trans;
    }

    /**
     * Horizontal twin of getLegalTransY with the same case order, using left, right and the view
     * width.
     */
    protected float getLegalTransX(float trans) {
        if (trans != 0) {
            RectF bounds = getMappedImageRect();
            if (bounds.left > 0 && trans > 0) {
                return 0;
            }
            if (bounds.right < getWidth() && trans < 0) {
                return 0;
            }
            if (bounds.left + trans > 0) {
                return -bounds.left;
            }
            if (bounds.right + trans < getWidth()) {
                return getWidth() - bounds.right;
            }
        }
        return trans;
    }

    /**
     * Works out where FIT_CENTER places the drawable in view pixels, before mImageMatrix; it needs
     * a drawable and a laid-out view.
     */
    protected RectF getImageRect() {
        ScaleType scaleType = getScaleType();
        if (!ScaleType.FIT_CENTER.equals(scaleType)) {
            throw new RuntimeException("ScaleType must be FIT_CENTER");
        }
        Drawable drawable = getDrawable();
        // Work on a copy so the drawable's own bounds stay untouched
        Rect bounds = drawable.copyBounds();

        float ratio = (float) getHeight() / getWidth();
        float boundRatio = (float) bounds.height() / bounds.width();
        float scale;
        // The limiting side decides the scale. Example: a 1000x2000 view with a 500x500 drawable
        // gives boundRatio 1, not greater than 2, so scale = 2 and the rect is 1000x1000, offset
        // by (0, 500) to (0, 500, 1000, 1500).
        if (boundRatio > ratio) {
            scale = (float) getHeight() / bounds.height();
        } else {
            scale = (float) getWidth() / bounds.width();
        }
        bounds.set(0, 0, (int) (bounds.width() * scale), (int) (bounds.height() * scale));
        // Shifting right by half the free space centers the image, as FIT_CENTER does; the integer
        // shift and casts can be off by a pixel.
        bounds.offset((getWidth() - bounds.right) >> 1, (getHeight() - bounds.bottom) >> 1);
        debug("image bounds: (" + bounds.left + ", " + bounds.top + ", " + bounds.right + ", " + bounds.bottom + ")");
        RectF rectF = new RectF(bounds);
        if (getPreMatrix() != null) {
            getPreMatrix().mapRect(rectF);
        }
        return rectF;
    }

    /**
     * Hook for an extra transform between the fitted rect and the view; null here, so every
     * pre-matrix branch in this class is skipped.
     */
    protected Matrix getPreMatrix() {
        return null;
    }

    /**
     * Returns a new rect each call: the fitted image rect moved by the current mImageMatrix, i.e.
     * where the image appears on screen.
     */
    private RectF getMappedImageRect() {
        RectF bounds = getImageRect();
        mImageMatrix.mapRect(bounds);
        debug("mapped bounds: (" + bounds.left + ", " + bounds.top + ", " + bounds.right + ", " + bounds.bottom + ")");
        return bounds;
    }

    /**
     * Scales about mFocusPos by a relative factor clamped so the zoom stays between 1 and
     * MAX_SCALE; e.g. at zoom 3 a factor 2 becomes 4/3, and a factor 0.2 becomes 1/3.
     */
    private void postScale(float scale) {
        if (scale == 1) {
            return;
        }
        float oldScale = getImageScale();
        float newScale = oldScale * scale;
        if (newScale < 1) {
            scale = 1 / oldScale;
        } else if (newScale > MAX_SCALE) {
            scale = MAX_SCALE / oldScale;
        }
        if (scale != 1) {
            debug("matrix change 3");
            // Copied so the inverse pre-matrix mapping does not overwrite the stored focus.
            float[] realFocusPos = new float[]{mFocusPos[0], mFocusPos[1]};
            if (getPreMatrix() != null && getPreMatrix().invert(mTempMatrix)) {
                mTempMatrix.mapPoints(realFocusPos);
            }
            mImageMatrix.postScale(scale, scale, realFocusPos[0], realFocusPos[1]);
            RectF bounds = getMappedImageRect();
            // Runs only when the focus is off the vertical center and the image does not fill the
            // height. Example: height 1000 with bounds 100..700 gives transY 100, which centers
            // the image at 200..800.
            if (mFocusPos[1] != getHeight() >> 1 && !(bounds.top <= 0 && bounds.bottom >= getHeight())) {
                // Focus couldn't be at center, move the image adequately
                float transY = (getHeight() >> 1) - bounds.centerY();
                bounds.offset(0, transY);
                if (bounds.top < 0) {
                    // Deduct the value that out of bound
                    if (transY > 0) {
                        transY += bounds.top;
                    } else {
                        transY -= bounds.top;
                    }
                }
                debug("matrix change 4");
                mImageMatrix.postTranslate(0, transY);
            }

            // Same re-centering for the horizontal axis; the earlier vertical offset to bounds
            // leaves left and right unchanged, so the checks here still see the current horizontal
            // extent.
            if (mFocusPos[0] != getWidth() >> 1 && !(bounds.left <= 0 && bounds.right >= getWidth())) {
                float transX = (getWidth() >> 1) - bounds.centerX();
                bounds.offset(transX, 0);
                if (bounds.left < 0) {
                    if (transX > 0) {
                        transX += bounds.left;
                    } else {
                        transX -= bounds.left;
                    }
                }
                debug("matrix change 5");
                mImageMatrix.postTranslate(transX, 0);
            }
        }
    }

    /**
     * Writes to logcat under the class name whenever DEBUG is true, which it always is here.
     */
    public static void debug(String log) {
        if (DEBUG) {
            Log.d("ZoomableImageView", log);
        }
    }

    /**
     * Clears the zoom and pan back to identity without calling invalidate, so the view shows the
     * change only when it next redraws.
     */
    public void reset(){
        debug("matrix change 6");
        mImageMatrix.reset();
    }

}
