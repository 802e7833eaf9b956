// Stand-in for the ripple library's RippleView (com.andexert.library.RippleView), written from
// its callers: a RelativeLayout that, on a tap, draws a circle growing from the touch point over
// its children for the ripple duration, then tells its OnRippleCompleteListener. Attributes come
// from the RippleView styleable (stubs/res/values/attrs_ripple.xml).
package com.andexert.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {
    private int mRippleDuration = 400;
    private int mRippleAlpha = 90;
    private int mRippleColor = Color.WHITE;
    private boolean mIsCentered;
    private int mRipplePadding;
    private boolean mHasToZoom;
    private float mZoomScale = 1.03f;
    private int mZoomDuration = 200;

    private final Paint mPaint = new Paint();
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mTapCandidate;

    private ValueAnimator mAnimator;
    private float mX;
    private float mY;
    private float mRadiusMax;
    private float mFraction;

    private OnRippleCompleteListener mOnRippleCompleteListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Only these attributes are read, so the ripple type and frame rate that the library's
            // RippleView also reads are ignored, and this stub always draws one plain circle.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
            mRippleAlpha = ta.getInteger(R.styleable.RippleView_rv_alpha, mRippleAlpha);
            mRippleDuration = ta.getInteger(R.styleable.RippleView_rv_rippleDuration, mRippleDuration);
            mZoomDuration = ta.getInteger(R.styleable.RippleView_rv_zoomDuration, mZoomDuration);
            mRippleColor = ta.getColor(R.styleable.RippleView_rv_color, mRippleColor);
            mIsCentered = ta.getBoolean(R.styleable.RippleView_rv_centered, false);
            mRipplePadding = ta.getDimensionPixelSize(R.styleable.RippleView_rv_ripplePadding, 0);
            mHasToZoom = ta.getBoolean(R.styleable.RippleView_rv_zoom, false);
            mZoomScale = ta.getFloat(R.styleable.RippleView_rv_zoomScale, mZoomScale);
            ta.recycle();
        }
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mRippleColor);
        mPaint.setAlpha(mRippleAlpha);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The ripple is drawn in draw(), which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
        setClickable(true);
    }

    public void setRippleDuration(int rippleDuration) {
        mRippleDuration = rippleDuration;
    }

    public int getRippleDuration() {
        return mRippleDuration;
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        mOnRippleCompleteListener = listener;
    }

    /**
     * Watches the touches passing through, children's included: a tap (up near its down, inside
     * the view) starts the ripple. The touches go on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mTapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTapCandidate && ev.getX() >= 0 && ev.getX() <= getWidth()
                        && ev.getY() >= 0 && ev.getY() <= getHeight()) {
                    startRipple(ev.getX(), ev.getY());
                }
                mTapCandidate = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTapCandidate = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ignored while disabled or while a ripple is running.
     */
    private void startRipple(float x, float y) {
        if (!isEnabled() || mAnimator != null) {
            return;
        }
        if (mIsCentered) {
            mX = getWidth() / 2f;
            mY = getHeight() / 2f;
        } else {
            mX = x;
            mY = y;
        }
        // The circle grows until it reaches the farthest corner, less the padding.
        float dx = Math.max(mX, getWidth() - mX);
        float dy = Math.max(mY, getHeight() - mY);
        mRadiusMax = (float) Math.sqrt(dx * dx + dy * dy) - mRipplePadding;

        if (mHasToZoom) {
            ScaleAnimation zoom = new ScaleAnimation(1.0f, mZoomScale, 1.0f, mZoomScale,
                    getWidth() / 2f, getHeight() / 2f);
            zoom.setDuration(mZoomDuration);
            zoom.setRepeatMode(Animation.REVERSE);
            zoom.setRepeatCount(1);
            startAnimation(zoom);
        }

        mFraction = 0f;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mRippleDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                invalidate();
                if (mOnRippleCompleteListener != null) {
                    mOnRippleCompleteListener.onComplete(RippleView.this);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mAnimator != null && mRadiusMax > 0) {
            // The circle keeps the same alpha while it grows, whereas the library's ripple fades
            // as it spreads.
            canvas.drawCircle(mX, mY, mRadiusMax * mFraction, mPaint);
        }
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
