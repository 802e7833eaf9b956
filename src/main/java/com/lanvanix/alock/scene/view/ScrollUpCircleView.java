/*
 * Draws a very large circle whose top cap shows just inside the view's edge, with an icon and a
 * label, and turns an upward drag on it into a "scroll to top" event. Sizes are scaled from a
 * reference of 1080 px screen width and density 3: init computes the scale factor, and
 * onSizeChanged applies it through calculateRadiusSize. onDraw draws nothing until that has set
 * the center. setActiveState enables touch handling. onTouchEvent grows the radius as the finger
 * moves up and, past a height threshold, starts scrollToTop's animation. When that animation ends,
 * the view notifies the listener and resetState restores the circle.
 */
package com.lanvanix.alock.scene.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.LogUtils;

/**
 * 自定义向上滚动的控件
 */
public class ScrollUpCircleView extends View {
    private static final String TAG = "ScrollUpCircleView";
    private Context mContext;
    //参数数据
    private String mUpText = "3 App locked";

    /**
     * 文字矩形
     */
    private Rect mTextRect;
    /**
     * Inactive colors are translucent white (circle alpha 51/255, text alpha 127/255);
     * setActiveState switches both paints between the active and inactive sets.
     */
    private int mCircleColorActive = Color.argb(255, 255, 255, 255);
    private int mCircleColorNormal = Color.argb(51, 255, 255, 255);

    private int mTextColorActive = Color.argb(255, 85, 87, 106);
    private int mTextColorNormal = Color.argb(127, 255, 255, 255);
    /**
     * 背景画笔
     */
    private Paint mCirclePaint;
    /**
     * 图标画笔
     */
    private Paint mIconPaint;
    /**
     * 文字画笔
     */
    private Paint mTextPaint;
    private int mCircleColor;
    private int mTextColor;

    /**
     * 屏幕密度
     */
    private float mDensity;
    private float mScreenW;

    private float mDensityRate;
    private float mWidthRate;

    /**
     * 图标
     */
    private Bitmap mUpBitmap;

    /**
     * 圆半径
     */
    private float mCircleRadius;

    /**
     * 圆x位置
     */
    private float mCircleX;
    /**
     * 圆y位置
     */
    private float mCircleY;

    /**
     * 控件总宽度
     */
    private float mWidth;
    /**
     * 控件总高度
     */
    private float mHeight;

    /**
     * Pixels per reference unit, equal to density * screenWidth / 1080; for example, density 3 on
     * a 1080 px wide screen gives 3.
     */
    private float mRate;

    private float mInitRadiusInDp;
    private float mInitCircleRadius;

    /**
     * view是否激活
     */
    private boolean isActive = false;

    /**
     * view是否可以接收事件
     */
    boolean isScrollAble = false;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    /**
     * Minimum upward travel from the down point that triggers scrollToTop; it is set to one
     * seventh of the view height once the view is sized.
     */
    private float mFlyHeight = -1;
    private OnUpCircleViewChangeListener mOnUpCircleViewChangeListener;
    /**
     * Once set, onTouchEvent consumes every event without acting until resetState clears it.
     */
    private boolean isInLockedModel = false;
    /**
     * Set by any ACTION_DOWN while scrollable, even one outside the circle; MOVE and UP events
     * before it are swallowed.
     */
    private boolean isDownExecuted = false;
    private float mInitHeightShow;

    private ShowPosition mShowPosition = ShowPosition.bottom;
    private float mInitCircleShowH;
    private float mInitCyInDp;

    public void setOnUpCircleViewChangeListener(OnUpCircleViewChangeListener upCircleViewChangeListener) {
        mOnUpCircleViewChangeListener = upCircleViewChangeListener;
    }


    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Because && binds tighter than ||, any width change recomputes the layout, while a
        // height-only change also needs both sizes to be positive.
        if (width != oldw || height != oldh && width > 0 && height > 0) {
            mWidth = width;
            mHeight = height;
            // getHeight() is an int, so this is integer division: a 700 px view gives 100.
            mFlyHeight = getHeight() / 7;
            calculateRadiusSize();
        }
    }

    /**
     * 设置view状态
     *
     * @param isActive
     */
    public void setActiveState(boolean isActive) {
        // Besides recoloring, this toggles isScrollAble, so an inactive view refuses ACTION_DOWN
        // and never reacts to drags.
        this.isActive = isActive;
        if (isActive) {
            isScrollAble = true;
            mCircleColor = mCircleColorActive;
            mTextColor = mTextColorActive;
        } else {
            isScrollAble = false;
            mCircleColor = mCircleColorNormal;
            mTextColor = mTextColorNormal;
        }
        mCirclePaint.setColor(mCircleColor);
        mTextPaint.setColor(mTextColor);
        postInvalidate();
    }

    public void setUpText(String str) {
        mUpText = str;
        // The bounds are needed for drawText's baseline, which adds the text height below the
        // icon.
        mTextPaint.getTextBounds(mUpText, 0, mUpText.length(), mTextRect);
        postInvalidate();
    }

    public void setUpBitmapRes(int resId) {
        mUpBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
        postInvalidate();
    }

    /**
     * 动态生成按钮view
     *
     * @param context
     */
    public ScrollUpCircleView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 动态生成按钮view
     *
     * @param context
     */
    public ScrollUpCircleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * 动态生成按钮view
     *
     * @param context
     */
    public ScrollUpCircleView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context);
    }

    /**
     * 初始化画笔
     *
     * @param context
     */
    private void init(Context context) {
        // The application context is kept so decoding bitmaps later does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        mTextRect = new Rect();
        mInitRadiusInDp = 855;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDensity = dm.density;
        mScreenW = dm.widthPixels;
        float mHeight = dm.heightPixels;
        mUpBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_scene_default_up);
        mCircleColor = mCircleColorNormal;
        mTextColor = mTextColorNormal;

        mCirclePaint = new Paint();
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true);

        mIconPaint = new Paint();
        mIconPaint.setStyle(Paint.Style.FILL);
        mIconPaint.setFilterBitmap(true);
        mIconPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.scene_detail_item_name_size));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);

        // mRate simplifies to density * (screenW / 1080); the division by 3 and multiplication by
        // 3 cancel out.
        mDensityRate = mDensity / 3;
        mWidthRate = mScreenW / 1080;
        mRate = mDensityRate * 3 * mWidthRate;
        // The circle shows 90 reference units of its cap, so its center sits 855 - 90 = 765 units
        // beyond the edge.
        mInitHeightShow = 90;
        mInitCyInDp = mInitRadiusInDp - mInitHeightShow;
        mInitCircleShowH = mInitHeightShow;
        // Measures the default label so drawText has a text height even if setUpText is never
        // called.
        mTextPaint.getTextBounds(mUpText, 0, mUpText.length() - 1, mTextRect);

        LogUtils.d(TAG, "mDensity =" + mDensity + " mScreenW =" + mScreenW);
        LogUtils.d(TAG, "mDensityRate =" + mDensityRate + " mWidthRate =" + mWidthRate);
        LogUtils.d(TAG, "mRate =" + mRate);
    }

    private void calculateRadiusSize() {

        // Worked example with mRate 3: the radius is 855 * 3 = 2565 px. At the bottom position the
        // center lies at height + 2295, so the visible cap is 270 px tall.
        mInitCircleRadius = mInitRadiusInDp * mRate;
        mCircleRadius = mInitCircleRadius;

        LogUtils.d(TAG, "calculateRadiusSize mCircleRadius =" + mCircleRadius);

        mCircleX = mWidth / 2;
        if (mShowPosition == ShowPosition.bottom) {
            mCircleY = mHeight + mInitCyInDp * mRate;
        } else {
            // At the top position the center is placed above the view by the same offset, so the
            // cap hangs down from the top edge.
            mCircleY = -mInitCyInDp * mRate;
        }

        LogUtils.d(TAG, "calculateRadiusSize mCircleX =" + mCircleX + " mCircleY =" + mCircleY);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero coordinate is treated as "not yet sized", which keeps the circle from being drawn
        // before onSizeChanged.
        if (mCircleX == 0 || mCircleY == 0) return;

        drawBgCircle(canvas);

        if (isActive)
            drawIcon(canvas);

        drawText(canvas);
    }


    /**
     * 背景圆
     *
     * @param canvas 画布
     */
    private void drawBgCircle(Canvas canvas) {
        canvas.drawCircle(mCircleX, mCircleY, mCircleRadius, mCirclePaint);
    }

    /**
     * 图标
     *
     * @param canvas 画布
     */
    private void drawIcon(Canvas canvas) {
        float bitmapW = mUpBitmap.getWidth();
        float x = mCircleX - bitmapW / 2;
        // mHeight - (mCircleRadius - offset) is the on-screen top of the circle, so the icon
        // follows the circle's top edge as the radius grows. With the numbers above, the icon sits
        // at height - 270 + 30.
        float y = mHeight - (mCircleRadius - mInitCyInDp * mRate) + 10 * mRate;
        LogUtils.d(TAG, "drawIcon cy=" + y);
        canvas.drawBitmap(mUpBitmap, x, y, mIconPaint);
    }

    /**
     * 文字
     *
     * @param canvas
     */
    private void drawText(Canvas canvas) {
        float x, y;
        float weight = mTextPaint.measureText(mUpText);
        x = mCircleX - weight / 2;
        // The baseline sits below the icon: the circle top, plus a 10-unit gap, plus the icon
        // height, plus the text height, plus another gap.
        y = mHeight - (mCircleRadius - mInitCyInDp * mRate)
                + 10 * mRate
                + mUpBitmap.getHeight()
                + mTextRect.height() + 10 * mRate;
        canvas.drawText(mUpText, x, y, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isInLockedModel) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here means the view does not claim the gesture, so it receives
                // no further events from it.
                if (!isScrollAble) return false;

                isDownExecuted = true;
                mDownX = event.getX();
                mDownY = event.getY();
                mLastX = mDownX;
                mLastY = mDownY;
                // The gesture is claimed only when the Euclidean distance from the touch point to
                // the center is less than the current radius.
                double distance = Math.sqrt(Math.pow(Math.abs(mDownX - mCircleX), 2)
                        + Math.pow(Math.abs(mDownY - mCircleY), 2));

                LogUtils.d(TAG, "onTouchEvent ACTION_DOWN distance =" + distance);
                if (distance < mCircleRadius) {
                    LogUtils.d(TAG, "onTouchEvent ACTION_DOWN return true");
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                LogUtils.d(TAG, "onTouchEvent ACTION_MOVE");
                if (!isDownExecuted) return true;

                float x = event.getX();
                float y = event.getY();
                float abs = Math.abs(x - mLastX);
                float abs1 = Math.abs(y - mLastY);
                // A step that is mostly horizontal is ignored, and mLastX/mLastY are not updated,
                // so the next step is measured from the older point.
                if (abs > abs1)
                    return false;

                float abs2 = Math.abs(y - mDownY);
                // Example: with mFlyHeight 100, a down at y 650 followed by a move to y 540 (110
                // px up) locks the view and starts the animation.
                if (mDownY > y && abs2 >= mFlyHeight) {
                    isInLockedModel = true;
                    LogUtils.d(TAG, "onTouchEvent ACTION_MOVE isInLockedModel =)" + isInLockedModel);
                    // The growth amount is the currently visible cap height plus 150 dp, which
                    // pushes the circle's top well past its current position.
                    scrollToTop(mHeight - (mCircleRadius - mInitCyInDp * mRate) + 150 * mDensity);
                    return true;
                }

                double dis = Math.sqrt(Math.pow(Math.abs(x - mCircleX), 2) +
                        Math.pow(Math.abs(y - mCircleY), 2));
                // While the finger is still inside the original circle, the radius snaps back to
                // its initial size and the last point is not advanced.
                if (dis < mInitCircleRadius) {
                    mCircleRadius = mInitCircleRadius;
                    postInvalidate();
                    LogUtils.d(TAG, "onTouchEvent ACTION_MOVE do nothing");
                    return false;
                }
                // Moving up (y decreasing) grows the radius by the pixel difference; moving down
                // shrinks it.
                mCircleRadius += mLastY - y;
                LogUtils.d(TAG, "onTouchEvent mCircleRadius =" + mCircleRadius);
                postInvalidate();
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!isDownExecuted) return true;

                // Releasing restores the initial radius, but isDownExecuted stays set until
                // resetState runs.
                mCircleRadius = mInitCircleRadius;
                postInvalidate();
                break;
        }
        return false;
    }

    /**
     * Enlarge the circle with animation, then notify the listener.
     *
     * @param scrollH
     */
    private void scrollToTop(float scrollH) {
        LogUtils.d(TAG, "scrollToTop scrollH =" + scrollH
                + " mCircleRadius=" + mCircleRadius);
        // Capturing the starting radius makes each animation frame compute from the same base
        // instead of compounding.
        final float radius = mCircleRadius;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedFraction already includes the accelerate curve. Example: a radius of
                // 2565 with scrollH 1000 gives 3065 at fraction 0.5.
                mCircleRadius = radius + scrollH * animation.getAnimatedFraction();
                LogUtils.d(TAG, "scrollToTop onAnimationUpdate mCircleRadius =)" + mCircleRadius);
                postInvalidate();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end callback triggers the listener and the reset; the cancel callback
                // does nothing.
                onBack();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }


    /**
     * The listener is called before the reset, so it sees the enlarged circle still drawn.
     */
    private void onBack() {
        if (null != mOnUpCircleViewChangeListener) {
            mOnUpCircleViewChangeListener.onScrollToTop();
        }
        resetState();
    }

    /**
     * 重置状态
     */
    public void resetState() {
        // The flags clear immediately, while the radius is restored 200 ms later so the enlarged
        // circle stays visible briefly.
        isDownExecuted = false;
        isInLockedModel = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mCircleRadius = mInitCircleRadius;
                postInvalidate();
            }
        }, 200);
    }

    /**
     * Picks whether calculateRadiusSize puts the center below the bottom edge or above the top;
     * drawIcon and drawText always use the bottom-edge formula.
     */
    public enum ShowPosition {
        top, bottom;
    }

    /**
     * Called once per completed upward swipe, after the enlarge animation ends.
     */
    public interface OnUpCircleViewChangeListener {
        void onScrollToTop();
    }
}
