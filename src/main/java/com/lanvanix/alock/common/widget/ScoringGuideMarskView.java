/*
 * Draws an icon, fades a point image in over 500 ms and then, after a 200 ms pause, sweeps a line
 * image across the icon over 1200 ms before telling an optional finish listener. The view is the
 * update and lifecycle listener of both animators: onAnimationUpdate writes mAlpha or mTranX and
 * posts an invalidate, and draw reads those two fields. onAnimationEnd of the fade schedules the
 * sweep, so startAnim only has to start the fade. The sweep is drawn in an offscreen layer and cut
 * to the icon's own pixels, so the line shows only over the icon.
 */
package com.lanvanix.alock.common.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;

public class ScoringGuideMarskView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {


    private Paint mMarskPaint = new Paint();


    private Paint mAlphaPaint = new Paint();

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scoring_guide_2);

    private Bitmap mIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scoring_guide_logo);

    private Bitmap mPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scoring_guide_marsk_point);

    private int mAlpha = 0;

    /**
     * Starts one icon width to the left, so the line sits fully left of the icon. This relies on
     * mIconBitmap being declared, and so decoded, before this field.
     */
    private int mTranX = -mIconBitmap.getWidth();

    private ValueAnimator mAlphaValueAnimator = ValueAnimator.ofInt(0,255);

    private ValueAnimator mTranValueAnimator;

    private OnAnimFinishListener mOnAnimFinishListener;

    public void setmOnAnimFinishListener(OnAnimFinishListener mOnAnimFinishListener) {
        this.mOnAnimFinishListener = mOnAnimFinishListener;

    }

    public ScoringGuideMarskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAlphaValueAnimator.setDuration(500);
        mAlphaValueAnimator.addListener(this);
        mAlphaValueAnimator.addUpdateListener(this);

        // Fractions of the icon width. With an icon 100 px wide, mTranX runs from -100 to 200, so
        // the line enters from the left and leaves past the right edge.
        mTranValueAnimator = ValueAnimator.ofFloat(-1,2f);
        mTranValueAnimator.setDuration(1200);
        mTranValueAnimator.addListener(this);
        mTranValueAnimator.addUpdateListener(this);

    }

    public void startAnim(){
        mAlphaValueAnimator.start();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        // View.draw is not called, so only the bitmaps below are painted and the base class's own
        // drawing is skipped.
        int mX = 0;
        int mY = 0;
        int mWidth = mIconBitmap.getWidth();
        int mHeight = mIconBitmap.getHeight();


        canvas.drawBitmap(mIconBitmap, 0, 0, mPaint);

        mAlphaPaint.setAlpha(mAlpha);
        // Centres the point horizontally on one third of the view width. For a view 300 px wide
        // and a point 40 px wide, x = 100 - 20 = 80.
        canvas.drawBitmap(mPointBitmap,(getWidth()/3) - (mPointBitmap.getWidth()/2),0,mAlphaPaint);


        // 以图标为遮罩，只在图标区域内绘制移动的光线
        final int sc = canvas.saveLayer(mX, mY, mX + mWidth, mY + mHeight, null,
                Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);


        // Inside the layer, which is bounded to the icon's rectangle, the moving line is drawn
        // first as the destination.
        canvas.drawBitmap(mLineBitmap, mTranX, 0, mMarskPaint);
        // DST_IN keeps the destination only where the icon (the source) has alpha, scaled by that
        // alpha. The line is therefore cut to the icon's shape.
        mMarskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mIconBitmap, 0, 0, mMarskPaint);
        // The paint is reused on the next frame to draw the line, so the transfer mode must be
        // cleared here.
        mMarskPaint.setXfermode(null);
        // Composites the masked layer back onto the canvas above the icon and point that are
        // already drawn.
        canvas.restoreToCount(sc);


    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == mAlphaValueAnimator) {
            // ofInt delivers Integer values from 0 to 255, which are used directly as the point's
            // paint alpha.
            mAlpha = (Integer) animation.getAnimatedValue();
            postInvalidate();
        }else if(animation == mTranValueAnimator){
            // The sweep animator yields a Float fraction, which is scaled to pixels. For a 100 px
            // icon, a value of 0.5 gives mTranX = 50.
            mTranX = (int) (Float.parseFloat(animation.getAnimatedValue().toString()) * mIconBitmap.getWidth());
            postInvalidate();
        }

    }

    @Override
    public void onAnimationStart(Animator animation) {
        if(animation == mTranValueAnimator){
            // Hides the point as soon as the sweep begins. The next sweep update redraws the view
            // without it.
            mAlpha = 0;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(animation == mAlphaValueAnimator){
            // Chains the sweep 200 ms after the fade ends, posting through LockerApp's UI-thread
            // delay helper.
            LockerApp.postUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    mTranValueAnimator.start();
                }
            },200);
        }else if(animation == mTranValueAnimator){
            // The listener is optional and is called once per completed sweep.
            if (mOnAnimFinishListener != null) {
                mOnAnimFinishListener.onFinish();
            }
        }

    }

    /**
     * ValueAnimator.cancel also calls onAnimationEnd, so cancelling the fade still schedules the
     * sweep.
     */
    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }


    /**
     * Receives onFinish when the sweep animator ends.
     */
    public interface OnAnimFinishListener {
        void onFinish();
    }

}
