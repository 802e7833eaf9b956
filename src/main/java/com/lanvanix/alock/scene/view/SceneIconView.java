/*
 * Draws a scene badge: a filled circle with an icon bitmap and a text label under it, ringed
 * either by two pulsing rings or, when active, by one fixed ring. onSizeChanged works out the
 * centre, the radii and the icon rectangle from the view size, and onDraw draws nothing until that
 * has happened. startAnimation runs two endless 2.5-second animators, the second one 500 ms after
 * the first. Each update posts a redraw, drawCircleByAnimation turns the animator fractions into
 * ring width and alpha, and each repeat callback makes that animator the top ring. The public
 * setters change state and post a redraw.
 */
package com.lanvanix.alock.scene.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.lanvanix.alock.R;

/**
 * 创建情景的图标View
 */
public class SceneIconView extends View {
    private static final String TAG = "SceneIconView";

    /**
     * 提供给外层调用
     */
    public SceneIconView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 提供给外层调用
     */
    public SceneIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SceneIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // init runs after the field initializers, so what it assigns here and below
        // (mTextColorNormal from resources, mLabelText "Home") replaces their declared values.
        mContext = context.getApplicationContext();
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mTextColorNormal = mContext.getResources().getColor(R.color.scene_icon_name_normal);
        mCircleColor = mCircleColorNormal;
        mCirclePaint = new Paint();
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true); //锯齿不显示

        mIconPaint = new Paint();
        mIconPaint.setStyle(Paint.Style.FILL);
        mIconPaint.setFilterBitmap(true); //加快显示速度，本设置项依赖于dither和xfermode的设置
        mIconPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.scene_detail_item_name_size));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);

        mActiveRingPaint = new Paint();
        mActiveRingPaint.setColor(mActiveRingColor);
        mActiveRingPaint.setStyle(Paint.Style.STROKE);
        mActiveRingPaint.setAntiAlias(true);

        //默认的两种Icon
        mBitmapNormal = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_scene_default);
        mBitampActived = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_scene_default_active);

        mLabelText = "Home";

        mRectSrc = new Rect(0, 0, mBitmapNormal.getWidth(), mBitmapNormal.getHeight());

        //获取星星Bitmap
        mActiveStartBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_scene_navi_start_ring);
    }

    //-------------------------------------------------内部变量-----------------------------------------------------
    private Context mContext;
    private int mWidth; //界面宽度
    private int mHeight;//界面高度
    private float mDensity; //dp和px转换

    private Bitmap mBitampActived; //选中状态的图标
    private Bitmap mBitmapNormal; //非选中状态的小图表
    private Bitmap mActiveStartBitmap; //选中编辑星星环

    private float mX = 0; //中心点X
    private float mY = 0; //中心点Y

    /**
     * Both stay null until an animator first repeats, about 2.5 s after it starts, so no pulsing
     * rings are drawn before then.
     */
    private ValueAnimator mTopAnim; //位于上层的动画，这种设计保证上层圆始终在顶层
    private ValueAnimator mBottomAnim; //位于底层的动画

    private ValueAnimator mFirstAnim; //一号动画
    private ValueAnimator mSecondAnim; //二号动画

    /**
     * Starting alpha (51 of 255) of each expanding ring; drawCircleByAnimation fades it to 0.
     */
    private int mInitAlpha = 0x33; //初始透明度，保证所有圆环透明度一致
    private float mRadiusInner = 0; //半径 R，最内层空心圆实线的半径
    private float mRadiusEdgeMin = 0; //半径 Ra，空心实线的半径
    private float mRadiusEdgeMax = 0; //半径 Rb，空心实线的半径
    private float mActiveRingWidth; //选中情况下的测试圆圈
    
    private int mLastAlpha = 0; //最后透明度

    private int mCircleColorNormal = Color.argb(0x54, 0xff, 0xff, 0xff); //顶层未选中凸显的颜色, 透明度33%
    private int mCircleColorActive = Color.argb(0xff, 0xff, 0xff, 0xff); //选中状态的颜色
    private int mCircleColor; //当前顶层颜色

    private Paint mCirclePaint; //外层扩散圆和顶层圆
    private Paint mIconPaint; //中心的Icon
    private Paint mTextPaint; //文字
    private Paint mActiveRingPaint; //选中情况下的圆环

    private boolean isSceneActived = false; //当前场景是否被选中
    private String mLabelText = ""; //当前所要显示的标签文字

    private int mTextColorNormal = Color.argb(0xff, 0xff, 0xff, 0xff); //默认文字颜色
    /**
     * Copied from mTextColorNormal's declared opaque white when the field is initialised, before
     * init loads the resource color, so the active text stays white unless setTextColorActived is
     * called.
     */
    private int mTextColorActive = mTextColorNormal; //选中情况下的颜色
    private int mActiveRingColor = Color.argb(25, 0xff, 0xff, 0xff); //选中情况下圆环的颜色

    private float mPaddingTopPercent = 1f / 6f; //从顶部开始占的位置
    private float mRadiusPercentInCircleSection = 0.3f; //在空白圆上占的比例，主要用于计算mRadiusInner

    private Rect mRectSrc; //原始大小尺寸
    private Rect mRectDest; //目标要显示的大小和位置

    //------------------------------------------------外部方法--------------------------------------------------------------

    /**
     * 开始动画
     */
    public void startAnimation() {
        // The init methods build each animator only once, so repeated calls reuse them and do not
        // stack listeners. Any running animator is then ended before both are restarted, the
        // second one 500 ms after the first.
        initFirstAnimation();
        initSecondAnimation();
        stopAnimation();

        AnimatorSet firstSet = new AnimatorSet();
        firstSet.play(mFirstAnim);
        firstSet.start();

        AnimatorSet secondSet = new AnimatorSet();
        secondSet.play(mSecondAnim);
        secondSet.setStartDelay(500);
        secondSet.start();
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (mFirstAnim != null && mFirstAnim.isRunning()) {
            mFirstAnim.end();
        }
        if (mSecondAnim != null && mSecondAnim.isRunning()) {
            mSecondAnim.end();
        }
    }

    /**
     * 初始化第一个动画
     */
    private void initFirstAnimation() {
        if (mFirstAnim == null) {
            mFirstAnim = ValueAnimator.ofFloat(0f, 1f);
            mFirstAnim.setRepeatMode(ValueAnimator.RESTART);
            mFirstAnim.setRepeatCount(ValueAnimator.INFINITE);
            mFirstAnim.setInterpolator(new DecelerateInterpolator());
            mFirstAnim.setDuration(2500);
            mFirstAnim.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // On each restart this animator becomes the top one and is drawn last in
                    // onDraw, so the freshly restarted, narrowest and most opaque ring is painted
                    // over the older, wider one.
                    mTopAnim = mFirstAnim;
                    mBottomAnim = mSecondAnim;
                }
            });

            mFirstAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animation.getAnimatedFraction();
                    // postInvalidate may be called off the UI thread and schedules onDraw for each
                    // animation frame.
                    postInvalidate();
                }
            });
        }

    }

    /**
     * 初始化第二个动画
     */
    private void initSecondAnimation() {
        if (mSecondAnim == null) {
            mSecondAnim = ValueAnimator.ofFloat(0f, 1f);
            mSecondAnim.setDuration(2500);
            mSecondAnim.setRepeatMode(ValueAnimator.RESTART);
            mSecondAnim.setRepeatCount(ValueAnimator.INFINITE);
            mFirstAnim.setInterpolator(new DecelerateInterpolator());
            mSecondAnim.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Mirror of the first animator's swap: after this one restarts, it becomes the
                    // top ring.
                    mTopAnim = mSecondAnim;
                    mBottomAnim = mFirstAnim;
                }
            });

            mSecondAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animation.getAnimatedFraction();

                    postInvalidate();
                }
            });
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        // Because && binds tighter than ||, sizes are recomputed whenever the width changes, or
        // when the height changes with both sizes positive.
        if (w != oldw || h != oldh && w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
            calculateViewSize();
            calculateRectDest();
        }
    }
    
    /**
     * 计算各尺寸
     */
    private void calculateViewSize() {
        Log.d(TAG, "calculateViewSize mWidth ="+mWidth + " mHeight ="+mHeight);

        // Worked example for 200 x 300: mX = 100, mY = 50 + 125 = 175 (the circle section is the
        // lower 5/6 of the height, centred), mRadiusInner = 250 * 0.3 = 75, mRadiusEdgeMax = 125,
        // mActiveRingWidth = 150 * 25 / 193 ≈ 19.4. mWidth / 2 is integer division, so a width of
        // 201 also gives 100.
        mX = mWidth / 2;
        mY = mHeight * mPaddingTopPercent + mHeight * (1 - mPaddingTopPercent) / 2;
        mRadiusInner = mHeight * (1 - mPaddingTopPercent) * mRadiusPercentInCircleSection;
        mRadiusEdgeMin = mRadiusInner;
        mRadiusEdgeMax = mHeight * (1 - mPaddingTopPercent) / 2;
        mActiveRingWidth = ((2*mRadiusInner) * 25) / 193;
    }

    /**
     * 每次尺寸变化后需要立即重新计算出所要Icon的显示区域
     */
    private void calculateRectDest() {
        //双倍半径的100/192
        int halfIconH = (int) ((2 * mRadiusInner) * 100 / 192);
        // With mRadiusInner = 75, mX = 100 and mY = 175: halfIconH = 150 * 100 / 192 = 78,
        // halfIconW = (int)(78 * 378 / 299) = 98, left = 100 - 49 = 51, top = (int)(100 + 15.625)
        // = 115, giving the rectangle 51,115 to 149,193.
        int halfIconW = (int) (halfIconH * 378f / 299f);
        int left = (int) (mX - halfIconW / 2);
        int top = (int) (mY - mRadiusInner + (2 * mRadiusInner * 20 / 192));
        int right = left + halfIconW;
        int bottom = top + halfIconH;

        mRectDest = new Rect(left, top, right, bottom);
    }

    /**
     * 计算文字的大小
     */
    private void calculateTextSize() {
        if (!TextUtils.isEmpty(mLabelText)) {

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before onSizeChanged has run, mX and mY are 0 and mRectDest is not yet built, so drawing
        // is skipped; a width under 2 also leaves mX at 0.
        if (mX == 0f || mY == 0f) {
            return; //未初始化之前不绘制
        }

        if (!isSceneActived) {
            drawCircleByAnimation(canvas, mBottomAnim); //底层动画绘制优先于顶层动画绘制
            drawCircleByAnimation(canvas, mTopAnim); //顶层动画
        } else {
            drawActiveCircle(canvas);
        }

        //顶层中心圆绘制
        drawCenterCircle(canvas);
        drawCenterIcon(canvas);
        drawcenterText(canvas);
    }

    /**
     * 绘制选中状态图标周围的星星
     */
    private void drawActiveStarts(Canvas canvas) {
        // The star is centred horizontally, and vertically inside the active ring's band below the
        // centre. Five more copies, each rotated a further 60 degrees about the centre, give six
        // evenly spaced stars, and save/restore undoes the rotation.
        float gapStartY =  (mActiveRingWidth - mActiveStartBitmap.getHeight()) / 2;
        float startX = mX - mActiveStartBitmap.getWidth() / 2;
        float startY = mY + mRadiusInner + gapStartY;

        canvas.drawBitmap(mActiveStartBitmap, startX, startY, mIconPaint);
        canvas.save();

        for (int i = 0; i < 5; i++) {
            canvas.rotate(60, mX, mY);
            canvas.drawBitmap(mActiveStartBitmap, startX, startY, mIconPaint);
        }

        canvas.restore();
    }

    /**
     * 绘制情景被选中状态下的圓環
     */
    private void drawActiveCircle(Canvas canvas) {
        // A stroke is centred on its radius, so mRadiusInner + width / 2 makes the ring run
        // outward from the centre circle's edge; with 75 and 19.4 it spans 75 to about 94.4.
        float radius = mRadiusInner + (mActiveRingWidth / 2);
        mActiveRingPaint.setStrokeWidth(mActiveRingWidth);
        canvas.drawCircle(mX, mY, radius, mActiveRingPaint);
    }

    /**
     * 通过当前动画绘制半径
     * @param canvas 画布
     */
    private void drawCircleByAnimation(Canvas canvas, ValueAnimator animator) {
        if (animator == null || !animator.isRunning()) return;

        // Each ring is drawn into its own offscreen layer, which restoreToCount merges back.
        int sc = canvas.saveLayerAlpha(0.0f, 0.0f, mWidth, mHeight, 255, Canvas.CLIP_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);

        float animFraction = animator.getAnimatedFraction(); //当前动画播放的百分比
        //透明度从初试透明度到0
        int alpha = (int) ((mInitAlpha) - (mInitAlpha * animFraction));
        int color = Color.argb(alpha, 0xff, 0xff, 0xff);
        mCirclePaint.setColor(color);
        mCirclePaint.setStyle(Paint.Style.STROKE);

        // The stroke grows from 0 to mRadiusEdgeMax - mRadiusEdgeMin, and its centre sits half a
        // stroke outside mRadiusInner, so the ring's inner edge stays on the centre circle. In the
        // 200 x 300 example at fraction 0.5 the stroke is 25 and the ring spans 75 to 100.
        float stokeW = (mRadiusEdgeMax - mRadiusEdgeMin) * animator.getAnimatedFraction();
        mCirclePaint.setStrokeWidth(stokeW);

        float centerRadius = mRadiusInner + stokeW / 2;
        canvas.drawCircle(mX, mY, centerRadius, mCirclePaint);

        canvas.restoreToCount(sc);
    }

    /**
     * 绘制半径2D
     * @param canvas 画布
     */
    private void drawCenterCircle(Canvas canvas) {
        // mCirclePaint is shared with the animated rings, which leave it in STROKE style with a
        // faded color, so both are reset before the filled circle is drawn.
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mX, mY, mRadiusInner, mCirclePaint);
    }

    /**
     * 绘制中心的Icon
     * @param canvas 画布
     */
    private void drawCenterIcon(Canvas canvas) {
        //绘制内层图标，整张图缩放到RectDest中显示
        if (isSceneActived) {
            //预留选中状态的Icon
            canvas.drawBitmap(mBitampActived, null, mRectDest, mIconPaint);
        } else {
            // Passing a null source rectangle scales the whole bitmap into mRectDest, whatever the
            // bitmap's own size.
            canvas.drawBitmap(mBitmapNormal, null, mRectDest, mIconPaint);
        }
    }

    /**
     * 绘制文字
     */
    private void drawcenterText(Canvas canvas) {
        if (!TextUtils.isEmpty(mLabelText)) {

            if (isSceneActived) {
                mTextPaint.setColor(mTextColorActive);
            } else {
                mTextPaint.setColor(mTextColorNormal);
            }

            float textWidth = mTextPaint.measureText(mLabelText, 0, mLabelText.length() - 1);
            // The label is centred on mX using the measured width, then shifted a further 5 dp
            // left; with density 2 that is 10 px.
            int drawX = (int) (mX - textWidth / 2 - 5 * mDensity);
            int drawY = 0;

            if (isSceneActived) {
                // The baseline sits below the icon by 2 * mRadiusInner * 8 / 192 plus 15 dp. For
                // an icon bottom of 193, a radius of 75 and density 2 that is (int)(193 + 6.25 +
                // 30) = 229.
                drawY = (int) (mRectDest.bottom + (2 * mRadiusInner * 8 / 192) + (15 * mDensity));
            } else {
                drawY = (int) (mRectDest.bottom + (2 * mRadiusInner * 8 / 192) + (15 * mDensity));
            }

            canvas.drawText(mLabelText, drawX, drawY, mTextPaint);
        }
    }

//------------------------------------对外调用开放方法----------------------------------------------

    public void setActived(boolean isActived) {
        isSceneActived = isActived;

        // Activation also switches the centre circle from the translucent normal white to opaque
        // white.
        if (isSceneActived) {
            mCircleColor = mCircleColorActive;
        } else {
            mCircleColor = mCircleColorNormal;
        }

        postInvalidate();
    }

    public void setStringLabel(String str) {
        mLabelText = str;

        calculateTextSize();

        postInvalidate();
    }

    /**
     * The new bitmap is scaled into mRectDest on the next draw, so its size need not match the
     * default icon.
     */
    public void setActivedIcon(Bitmap bitmap) {
        mBitampActived = bitmap;
        postInvalidate();
    }

    public void setNormalIcon(Bitmap bitmap) {
        mBitmapNormal = bitmap;
        postInvalidate();
    }

    public void setTextColorActived(int color) {
        mTextColorActive = color;
        postInvalidate();
    }

    public void setTextColorNormal(int color) {
        mTextColorNormal = color;
        postInvalidate();
    }

    /**
     * Unlike setStringLabel, this sets the label without calling calculateTextSize.
     */
    public void setName(String name) {
        mLabelText = name;
        postInvalidate();
    }
}
