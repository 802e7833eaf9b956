/*
 * Draws a pull-down control: a translucent disc whose centre sits above the top edge, a small
 * circle with an icon in the top-right corner, and a line from the top edge down to that circle.
 * calculateRadiusSize works out all the shapes once the view has a size, and onDraw paints them.
 * onTouchEvent grows the disc and moves the small circle while a drag that started in the corner
 * goes downward. Past a seventh of the height, scrollToTop animates the disc down to the bottom
 * edge, tells the listener and calls resetState. A short tap calls onClick instead, and startAnim
 * bobs the small circle as a hint.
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
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.LogUtils;

public class SceneScrollDownView extends View {

    private static final String TAG="SceneScrollDownView" ;
    /**
     * 画图所需的成员变量
     */
    private Paint mCirclePaint;
    private Paint mIconPaint;
    private Paint mLinePaint;
    private Paint mIconBgPaint;
    private Context mContext;
    private float mDensity;

    private int mIconBg = Color.argb(0x33, 0xff, 0xff, 0xff);
    private int mCircleColor = Color.argb(0x33, 0xff, 0xff, 0xff);
    private int mLineColor = Color.argb(0xcc, 0xff, 0xff, 0xff);

    public static enum ShowPosition{
        top,bottom
    };
    private ShowPosition mShowPosition = ShowPosition.bottom;

    public void setOnUpCircleViewChangeListener(OnUpCircleViewChangeListener mOnUpCircleViewChangeListener) {
        this.mOnUpCircleViewChangeListener = mOnUpCircleViewChangeListener;
    }
    private OnUpCircleViewChangeListener mOnUpCircleViewChangeListener;

    /**
     * onClick fires when a press in the corner lasts at most 200 ms; onScrollToBottom fires once
     * the fly-down animation from scrollToTop has ended.
     */
    public static interface OnUpCircleViewChangeListener{
         void onClick();
         void onScrollToBottom();
    }

    /**
     * 记录圆形按钮的数据
     */
    private float mCircleX;
    private float mCircleY;
    private float mCircleRadius;

    /**
     * 记录是否可以滑动
     */
    boolean isScrollAble = true;

    /**
     * 向下滑动触发动画所需的距离
     */
    private float mFlyHeight = -1;

    /**
     * 是否已经触发下滑动画
     */
    private boolean isInLockedModel = false;

    /**
     * 控件的高度和宽度
     */
    private float mHeight;
    private float mWidth;


    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private float mTouchRectLeft;
    private float mTouchRectBottom;
    /**
     * A square 56 dp on each side, placed in the top-right corner; only presses inside it make
     * ACTION_DOWN return true and so receive the rest of the gesture.
     */
    private Rect mTouchRect;
    private boolean isDownExecuted=false;

    /**
     * 在屏幕上画圆形按钮的比例尺
     */
    private float mDensityRate;
    private float mWidthRate;
    /**
     * Pixels per design unit, used to scale mInitRadiusInDp and mInitCyInDp.
     */
    private float mRate;

    private AnimatorSet mAnimatorSet;
    private Bitmap mIconBitmap;
    /**
     * Resting centre of the icon circle; drags and the hint animation move mIconBgCy away from it,
     * and resets restore it.
     */
    private float mIconBgInitCy;
    private float mIconBgCx;
    private float mIconBgCy;
    private float mIconBgRadius;
    private float mScreenW;
    /**
     * The disc's radius equals its centre's distance above the top edge, because mInitHeightShow
     * is 0, so at rest the disc only touches the top edge.
     */
    private float mInitRadiusInDp=600;
    private float mInitCyInDp;
    private float mInitCircleShowH;
    private float mInitCircleRadius;
    private long mTimeMillsDown;
    private Long mTimeMillsUp;
    private float mInitHeightShow;
    private float mAnimH;

    public SceneScrollDownView(Context context) {
        super(context);
        init(context);
    }

    public SceneScrollDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SceneScrollDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the size, derives mFlyHeight and rebuilds the geometry. For a height of 1920,
        // getHeight()/7 uses integer division and gives 274.
        if(w!=oldw||h!=oldh && w>0 && h>0){
            mWidth = w;
            mHeight = h;
            mFlyHeight = getHeight()/7;
            calculateRadiusSize();
        }
    }

    /**
     * 外界通过调用这个方法使下拉按钮不再响应滑动
     */
    public void setActiveState(boolean canDown){
        // Sets isScrollAble to false, so later ACTION_DOWN events are refused.
        this.isScrollAble = false;
        postInvalidate();
    }

    /**
     * 外界通过调用这个方法设置canvas中间的icon
     */
    public void setIconResId(int downIcon) {
        this.mIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), downIcon);
        postInvalidate();
    }

    /**
     * 设置icon的背景色
     */
    public void setIconBgColor(int color){
        this.mIconBg = color;
        mIconBgPaint.setColor(mIconBg);
        postInvalidate();
    }

    /**
     * 开始动画
     */
    public void startAnim(){
        // The set is built lazily on first use, and starting it again while it runs is skipped.
        if(mAnimatorSet == null){
            initAnim();
        }

        if(!mAnimatorSet.isRunning()){
            mAnimatorSet.start();
        }

    }

    public void initAnim(){
        mAnimatorSet =new AnimatorSet();
        ValueAnimator upAnim = ValueAnimator.ofFloat(0, 1).setDuration(500);
        // Thirty repeats in reverse mode give 31 passes of 500 ms each, about 15.5 s of the icon
        // moving down and back up.
        upAnim.setRepeatCount(30);
        upAnim.setRepeatMode(ValueAnimator.REVERSE);
        upAnim.setInterpolator(new LinearInterpolator());
        upAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Moves the icon circle down by up to mAnimH (10 dp) from its resting centre.
                mIconBgCy = mIconBgInitCy+valueAnimator.getAnimatedFraction()*mAnimH;
                postInvalidate();
            }
        });

        upAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Puts the icon circle back at rest when the hint finishes.
                mIconBgCy = mIconBgInitCy;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimatorSet.play(upAnim);

    }
    /**
     * 初始化各个成员变量
     * 以及比例尺
     */
    private void init(Context context) {
        mContext = context.getApplicationContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mDensity = dm.density;
        mScreenW = dm.widthPixels;
        mIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_scene_default_up);
        mCirclePaint = new Paint();
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true);

        mIconPaint = new Paint();
        mIconPaint.setStyle(Paint.Style.FILL);
        mIconPaint.setFilterBitmap(true);
        mIconPaint.setAntiAlias(true);


        mLinePaint = new Paint();
        mLinePaint.setColor(mLineColor);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1.5f * mDensity);
        mLinePaint.setAntiAlias(true);

        mIconBgPaint = new Paint();
        mIconBgPaint.setColor(mIconBg);
        mIconBgPaint.setStyle(Paint.Style.FILL);
        mIconBgPaint.setAntiAlias(true);

        // The density divided by 3 and then multiplied by 3 cancels out, so mRate is density ×
        // screen width / 1080. With density 3 and a width of 1080 px, mRate is 3.
        mDensityRate = (mDensity /3) ;
        mWidthRate = (mScreenW / 1080);
        mRate = (mDensityRate * 3 * mWidthRate );
        mInitHeightShow = 0 ;
        // With mInitHeightShow at 0, this gives 600, the same as the initial radius.
        mInitCyInDp =(mInitRadiusInDp-mInitHeightShow);
        mInitCircleShowH = mInitHeightShow;
        mAnimH = 10 * mDensity;
        LogUtils.d(TAG, "mDensity ="+mDensity+" mScreenW ="+mScreenW);
        LogUtils.d(TAG, "mDensityRate ="+mDensityRate+" mWidthRate ="+mWidthRate);
        LogUtils.d(TAG, "mRate ="+mRate);
    }

    /**
     * 计算各图形的各种属性
     */
    private void calculateRadiusSize() {
        // The touch square and the icon circle are sized in dp, so they stay the same physical
        // size on any density.
        float touchRect = (56 * mDensity);
        mTouchRectLeft = mWidth -touchRect;
        mTouchRectBottom = (56 * mDensity);
        mTouchRect = new Rect((int)mTouchRectLeft,0,(int)mWidth, (int)mTouchRectBottom);
        LogUtils.d(TAG, "calculateRadiusSize mWidth ="+mWidth+" touchRectW" +
                "="+touchRect+" "   );
        // Centres the icon circle in the touch square; at density 3 that is 84 px from the right
        // edge and 84 px from the top.
        mIconBgCx = mTouchRectLeft+touchRect/2;
        mIconBgCy = mTouchRectBottom/2;
        LogUtils.d(TAG, "calculateRadiusSize mIconBgCx ="+mIconBgCx+" mIconBgCy" +
                "="+mIconBgCy+" "   );
        mIconBgInitCy = mIconBgCy;
        // The icon circle is 25 dp across; at density 3 its radius is 37.5 px.
        mIconBgRadius = (25 * mDensity)/2;
        mInitCircleRadius = mInitRadiusInDp*mRate;
        mCircleRadius = mInitCircleRadius;
        LogUtils.d(TAG, "calculateRadiusSize mCircleRadius ="+mCircleRadius);
        mCircleX = mWidth/2;
        // The disc's centre is as far above the top as its radius is long; with mRate 3 the radius
        // is 1800 px and the centre y is -1800, so the bottom edge is at y 0.
        mCircleY = -(mInitCyInDp*mRate);
        LogUtils.d(TAG, "calculateRadiusSize mCircleX ="+mCircleX+" mCircleY =" +
                ""+mCircleY);
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until calculateRadiusSize has run; before then both centre coordinates are
        // still 0.
        if(mCircleX != 0 && mCircleY != 0){
            drawBgCircle(canvas);
            drawIconBgCircle(canvas);
            drawIcon(canvas);
            drawLine(canvas);
        }
    }

    private void drawLine(Canvas canvas) {
        // Connects the top edge to the top of the icon circle, so the line gets longer as the
        // circle is dragged down.
        canvas.drawLine(mIconBgCx,0,mIconBgCx,mIconBgCy-mIconBgRadius,mLinePaint);
    }

    private void drawIconBgCircle(Canvas canvas) {
        canvas.drawCircle(mIconBgCx,mIconBgCy,mIconBgRadius,mIconBgPaint);
    }

    /**
     * 画出背景大圆
     */
    private void drawBgCircle(Canvas canvas) {
        canvas.drawCircle(mCircleX, mCircleY, mCircleRadius, mCirclePaint);
    }


    /**
     * 画出中间的图标
     */
    private void drawIcon(Canvas canvas) {
        int w = mIconBitmap.getWidth();
        int h = mIconBitmap.getHeight();
        LogUtils.d(TAG, "icon w="+w+" h="+h);
        float desH,desW;
        // Fits the bitmap's longer side to two thirds of the circle's diameter and keeps the
        // aspect ratio. With a 37.5 px radius the box is 50 px, so a 100×50 bitmap becomes 50×25.
        if(w>=h){
            desW = mIconBgRadius*2*2/3;
            desH = h*desW/w;
        }else{
            desH = mIconBgRadius*2*2/3;
            desW = w*desH/h;
        }
        Rect dest =new Rect((int)(mIconBgCx-desW/2),(int) (mIconBgCy-desH/2),
                (int)(mIconBgCx+desW/2),(int) (mIconBgCy+desH/2));

        LogUtils.d(TAG, "drawIcon mIconBgCy="+mIconBgCy);
        canvas.drawBitmap(mIconBitmap,null,dest ,mIconPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.d(TAG, "##onTouchEvent");
        // Once the fly-down has started, every event is consumed and ignored until resetState
        // runs.
        if(isInLockedModel){
            return true;
        }
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (!isScrollAble) {
                    return false;
                }
                // Set even when the press lands outside mTouchRect; in that case false is
                // returned, so the rest of the gesture normally goes elsewhere.
                isDownExecuted = true;
                mTimeMillsDown = System.currentTimeMillis();
                mDownX = event.getX();
                mDownY = event.getY();
                mLastX = mDownX;
                mLastY = mDownY;
                LogUtils.d(TAG, "onTouchEvent ACTION_DOWN");
                if(mTouchRect.contains((int)mDownX,(int) mDownY)) {
                    LogUtils.d(TAG, "onTouchEvent ACTION_DOWN return true");
                    return true;
                }
                return false;

            case MotionEvent.ACTION_MOVE:{
                LogUtils.d(TAG, "onTouchEvent ACTION_MOVE");
                if(isDownExecuted) {
                    float curX = event.getX();
                    float curY = event.getY();

                    float disX = Math.abs((curX - mLastX));
                    float disY = Math.abs((curY - mLastY));

                    // A step that is mostly sideways gives the event up and leaves mLastX and
                    // mLastY unchanged.
                    if (disX > disY) {
                        return false;
                    }

                    // The threshold is measured from the press point, not from the last event, so
                    // the total downward travel counts.
                    if ((curY > mDownY) && Math.abs(curY - mDownY) >= mFlyHeight) {
                        isInLockedModel = true;
                        LogUtils.d(TAG, "onTouchEvent ACTION_MOVE isInLockedModel =)" + isInLockedModel);
                        // The disc's bottom edge lies at mCircleRadius - mInitCyInDp*mRate, so
                        // scrollH is the distance left to the view's bottom. With a height of
                        // 1920, radius 2074 and 1800 offset: 1920 - 274 = 1646.
                        scrollToTop((mHeight - (mCircleRadius - mInitCyInDp * mRate)));
                        return true;
                    } else {

                        // When a drag has moved the icon above its resting spot, both shapes snap
                        // back and the event is declined.
                        if (mIconBgCy < mIconBgInitCy) {
                            mIconBgCy = mIconBgInitCy;
                            mCircleRadius = mInitCircleRadius;
                            postInvalidate();
                            LogUtils.d(TAG, "onTouchEvent ACTION_MOVE do nothing");
                            return false;
                        }
                        // Because the disc's centre is fixed, growing the radius by the finger's
                        // vertical step moves the disc's bottom edge by the same amount, keeping
                        // it level with the icon circle.
                        mCircleRadius = mCircleRadius + curY - mLastY;
                        mIconBgCy = mIconBgCy + curY - mLastY;
                        LogUtils.d(TAG, "onTouchEvent mCircleRadius =" + mCircleRadius);
                        postInvalidate();
                        mLastX = curX;
                        mLastY = curY;
                    }
                }
                return true;
                }


            case MotionEvent.ACTION_UP:{
                if(isDownExecuted) {
                    // Lifting the finger before the threshold springs both shapes back to rest.
                    mCircleRadius = mInitCircleRadius;
                    mIconBgCy = mIconBgInitCy;
                    postInvalidate();
                    mTimeMillsUp = System.currentTimeMillis();
                    // Only the press duration is checked, not the distance moved, so a quick short
                    // drag also counts as a click.
                    if ((mTimeMillsUp - mTimeMillsDown) <= 200) {
                        if (mOnUpCircleViewChangeListener != null) {
                            mOnUpCircleViewChangeListener.onClick();
                        }
                    }
                    // Breaks to the final return false, so the UP event is reported as not
                    // consumed.
                    break;
                }
                return true;
                }
        }
        return false; }

    /**
     * 移动出屏幕
     */
    private void scrollToTop(final float scrollH) {
        LogUtils.d(TAG, "scrollToTop scrollH =" +
                ""+scrollH+" mCircleRadius="+mCircleRadius);
        // Keeps the radius at the moment of triggering so that each frame adds a fraction of
        // scrollH to a fixed base.
        final float radius = mCircleRadius;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = valueAnimator.getAnimatedFraction();
                // The accelerating interpolator starts the disc slowly and speeds it up; at the
                // end the disc's bottom edge reaches the bottom of the view.
                mCircleRadius = radius+animatedValue*(scrollH);
                LogUtils.d(TAG, "scrollToTop onAnimationUpdate mCircleRadius =)" +
                        ""+mCircleRadius);
                postInvalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs after the final frame, so the listener hears about it only when the disc
                // has covered the view.
                onBack();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();

    }


    private void onBack() {
        if(mOnUpCircleViewChangeListener!=null){
            mOnUpCircleViewChangeListener.onScrollToBottom();
        }
        resetState();
    }

    /**
     * 重置状态
     */
    public void resetState() {
            // The flags are cleared at once so that touches work again, but the shapes are
            // restored after 200 ms, leaving the fully grown disc on screen briefly.
            isDownExecuted = false;
            isInLockedModel = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCircleRadius = mInitCircleRadius;
                    mIconBgCy = mIconBgInitCy;
                    postInvalidate();
                }
            },200);

    }
}
