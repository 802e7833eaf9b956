/*
 * Container that, 50 ms after being attached to a window, draws an expanding circle from a given
 * start point and then fills itself with a dim background. Meanwhile its content child slides up
 * from half a screen below and fades in. draw drives the ripple itself: each frame bumps a counter
 * and posts an invalidate one frame-rate interval later, until the ripple duration plus one frame
 * has passed. setAnimationStartPosition must be called before that delayed start runs for its
 * point to be used. The content must be a MediaConfirmDialogItem with id media_item, and its own
 * animation set starts when the slide ends.
 */
package com.lanvanix.alock.common;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.andexert.library.R;
import com.lanvanix.alock.common.utils.MachineUtils;

public class MediaConfirmDialog extends RelativeLayout {

    public static enum RippleType {
        SIMPLE(0), DOUBLE(1), RECTANGLE(2);
        int mType;

        RippleType(int type) {
            mType = type;
        }
    }

    /**
     * Milliseconds between ripple frames: 10 by default, or the rv_framerate value.
     */
    private int mFrameRate = 10;
    private int mRippleDuration = 400;
    private int mRippleAlpha = 90;
    private int mRippleColor;
    private float mRadiusMax = 0f;
    private boolean mAnimationRunning = false;
    /**
     * Frames drawn since the ripple began; the elapsed time is mTimer * mFrameRate.
     */
    private int mTimer = 0;
    private int mTimerEmpty = 0;
    /**
     * Stays -1 until the type-1 bitmap phase starts; it then holds the ripple time left at that
     * moment.
     */
    private int mDurationEmpty = -1;
    private float mX = -1;
    private float mY = -1;
    private int mWIDTH;
    private int mHEIGHT;
    private int mRipplePadding;
    private Boolean mHasToZoom;
    private Boolean mIsCentered;
    private Integer mRippleType;
    private Paint mPaint;
    private Bitmap mOriginBitmap;
    private Handler mCanvasHandler;
    private OnRippleCompleteListener mCompletionListener;
    private ScaleAnimation mScaleAnimation;
    private float mZoomScale;
    private int mZoomDuration;
    private int mStartX;
    private int mStartY;
    private MediaConfirmDialogItem mContent;

    /**
     * Posted by draw to request the next frame; each invalidate leads to another draw, which keeps
     * the loop running.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public MediaConfirmDialog(Context context) {
        super(context);
        init(context, null);
    }

    public MediaConfirmDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MediaConfirmDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor no attributes are read, and mPaint and mCanvasHandler stay null.
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
            mRippleColor = ta.getColor(R.styleable.RippleView_rv_color, getResources()
                    .getColor(com.lanvanix.alock.R.color.rippelColor));
            // The type is set to 2 here instead of being read from attributes. With 2,
            // createAnimation uses the full larger side as the radius, and the bitmap branch in
            // draw does not run.
            mRippleType = 2;
            mHasToZoom = ta.getBoolean(R.styleable.RippleView_rv_zoom, false);
            mIsCentered = ta.getBoolean(R.styleable.RippleView_rv_centered, false);
            mRippleDuration = ta.getInteger(R.styleable.RippleView_rv_rippleDuration, mRippleDuration);
            mFrameRate = ta.getInteger(R.styleable.RippleView_rv_framerate, mFrameRate);
            mRippleAlpha = ta.getInteger(R.styleable.RippleView_rv_alpha, mRippleAlpha);
            mRipplePadding = ta.getDimensionPixelSize(R.styleable.RippleView_rv_ripplePadding, 0);
            mCanvasHandler = new Handler();
            mZoomScale = ta.getFloat(R.styleable.RippleView_rv_zoomScale, 1.03f);
            mZoomDuration = ta.getInt(R.styleable.RippleView_rv_zoomDuration, 200);
            ta.recycle();

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mRippleColor);
            mPaint.setAlpha(mRippleAlpha);
            // Clearing the will-not-draw flag makes the framework call this ViewGroup's own draw,
            // which paints the ripple.
            this.setWillNotDraw(false);
            this.setDrawingCacheEnabled(true);
            this.setClickable(true);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initContentView();
    }

    public void setAnimationStartPosition(int x, int y) {
        mStartX = x;
        mStartY = y;
    }

    public MediaConfirmDialogItem getItem() {
        return mContent;
    }

    private void startSafeBoxTranslationAnimation(View view) {
        int animationTime = 150;
        int animatorStartDelay = 400;
        // The content starts half the screen height below its laid-out place and slides to it in
        // 150 ms. Both the slide and the fade-in wait 400 ms before starting.
        int windowH = MachineUtils.getScreenHeight(getContext()) / 2;
        view.setAlpha(0f);
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(view, "translationY", windowH, 0);
        view.animate().alpha(1f).setDuration(animationTime)
                .setStartDelay(animatorStartDelay)
                .start();
        transAnimator.setDuration(animationTime);
        transAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the slide actually begins, which is after the 400 ms
                // start delay.
                mContent.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((MediaConfirmDialogItem) view).startAnimationSet();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        transAnimator.setStartDelay(animatorStartDelay);
        transAnimator.start();
    }

    private void initContentView() {
        mContent = (MediaConfirmDialogItem) findViewById(com.lanvanix.alock.R.id.media_item);
        startSafeBoxTranslationAnimation(mContent);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mAnimationRunning) {
            // With duration 400 and frame rate 10, frames 0 to 39 grow the circle and post the
            // next frame. Frame 40 (400 ms) sets the dim background. Frame 41 (410 ≥ 410) ends the
            // ripple, resets the counters and calls the listener.
            if (mRippleDuration + mFrameRate <= mTimer * mFrameRate) {
                mAnimationRunning = false;
                mTimer = 0;
                mDurationEmpty = -1;
                mTimerEmpty = 0;
                // This redraw runs with mAnimationRunning false, so it shows the view without the
                // circle.
                invalidate();
                if (mCompletionListener != null)
                    mCompletionListener.onComplete(this);
                return;
            } else if (mRippleDuration <= mTimer * mFrameRate)
                setBackgroundColor(0x4c000000);
            else
                mCanvasHandler.postDelayed(mRunnable, mFrameRate);

            if (mTimer == 0)
                canvas.save();

            // The radius grows linearly with time: with the defaults, at mTimer 20 it is
            // 20*10/400, half of mRadiusMax.
            canvas.drawCircle(mX, mY, mRadiusMax * ((float) mTimer * mFrameRate) / mRippleDuration, mPaint);
            // Blue is used only for the bitmap branch below; the ripple colour and alpha are
            // restored afterwards, so the next frame's circle uses them.
            mPaint.setColor(Color.parseColor("#ff1e8bf2"));
            if (mRippleType == 1) {
                // For type 1, once 40% of the duration has passed, a circle cut from the captured
                // cache grows over the remaining time and reaches mRadiusMax when the ripple ends.
                if ((((float) mTimer * mFrameRate) / mRippleDuration) > 0.4f
                        && mOriginBitmap != null) {
                    if (mDurationEmpty == -1)
                        mDurationEmpty = mRippleDuration - mTimer * mFrameRate;
                    mTimerEmpty++;
                    Bitmap tmpBitmap = getCircleBitmap((int) (mRadiusMax * (((float) mTimerEmpty * mFrameRate) / mDurationEmpty)));
                    canvas.drawBitmap(tmpBitmap, 0, 0, mPaint);
                    tmpBitmap.recycle();
                }
            }
            mPaint.setColor(mRippleColor);
            mPaint.setAlpha(mRippleAlpha);
            if (mTimer == 0)
                canvas.restore();
            mTimer++;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWIDTH = w;
        mHEIGHT = h;
        // The pivot is the view's centre in pixels; REVERSE with one repeat zooms out to
        // mZoomScale and back once.
        mScaleAnimation = new ScaleAnimation(1.0f, mZoomScale, 1.0f, mZoomScale, w / 2, h / 2);
        mScaleAnimation.setDuration(mZoomDuration);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);
        mScaleAnimation.setRepeatCount(1);

    }

    private void createAnimation(float x, float y) {
        // Ignored while the view is disabled or a ripple is already running, so a second call
        // cannot restart a ripple midway.
        if (this.isEnabled() && !mAnimationRunning) {
            if (mHasToZoom)
                this.startAnimation(mScaleAnimation);

            // For a 1080 by 1920 view the radius is 1920 minus the padding. Any type other than 2
            // halves it first, giving 960 minus the padding.
            mRadiusMax = Math.max(mWIDTH, mHEIGHT);

            if (mRippleType != 2)
                mRadiusMax /= 2;

            mRadiusMax -= mRipplePadding;

            // Centered ripples, and type 1, ignore the given point and use the measured centre
            // instead.
            if (mIsCentered || mRippleType == 1) {
                mX = this.getMeasuredWidth() / 2;
                mY = this.getMeasuredHeight() / 2;
            } else {
                mX = x;
                mY = y;
            }

            mAnimationRunning = true;

            if (mRippleType == 1 && mOriginBitmap == null)
                mOriginBitmap = getDrawingCache(true);

            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The start point is read when this runnable runs, 50 ms after attachment, not at the
        // moment of attachment.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                createAnimation(mStartX, mStartY);
            }
        }, 50);
    }

    /**
     * Returns a copy of the captured cache at full size, masked to a circle of the given radius
     * around (mX, mY). The circle is drawn first, then SRC_IN keeps cache pixels only where that
     * circle is opaque. The caller recycles the bitmap after drawing it.
     */
    private Bitmap getCircleBitmap(int radius) {
        final Bitmap output = Bitmap.createBitmap(mOriginBitmap.getWidth(),
                mOriginBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect((int) (mX - radius), (int) (mY - radius),
                (int) (mX + radius), (int) (mY + radius));

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(mX, mY, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mOriginBitmap, rect, rect, paint);

        return output;
    }

    /**
     * Called from draw once per finished ripple, after the counters have been reset.
     */
    public interface OnRippleCompleteListener {
        void onComplete(MediaConfirmDialog rippleView);
    }

}
