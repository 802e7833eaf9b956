/*
 * Draws an image with a light bitmap swept across it horizontally, the light showing only where
 * the image has pixels. The sweep position is the float lightSlideOffset. startLightSlide and
 * reverseLightSlide animate it by property name through its getter and setter. Each set causes a
 * redraw, and onDraw turns the offset into the light's horizontal position.
 */
package com.lanvanix.alock.common.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.lanvanix.alock.R;

public class ImageViewWithLight extends ImageView {
    private Rect mRect = new Rect();
    private PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Paint mPaint;
    /**
     * The light must be a BitmapDrawable, because onDraw draws its bitmap directly.
     */
    private BitmapDrawable mLightDrawable;

    private float mLightSlideOffset;

    public ImageViewWithLight(Context context) {
        this(context, null);
    }

    public ImageViewWithLight(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ImageViewWithLight(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupView(context, attributeSet, defStyleAttr, 0);
    }

    private void setupView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG.
        mPaint = new Paint(1);
        mPaint.setStyle(Paint.Style.FILL);

        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.ImageViewWithLight, defStyleAttr, defStyleRes);
        if (array != null) {
            // A drawable that is not a BitmapDrawable fails this cast.
            mLightDrawable = (BitmapDrawable) array.getDrawable(R.styleable.ImageViewWithLight_light);
            if (mLightDrawable != null) {
                // The intrinsic-size rectangle holds only until the first onDraw overwrites it.
                mRect.set(0, 0, mLightDrawable.getIntrinsicWidth(), mLightDrawable.getIntrinsicHeight());
            }
            array.recycle();

        }
        Log.d("test", "rect: " + mRect.left + ", " + mRect.top + ", " + mRect.right + ", " + mRect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mLightDrawable != null && !mLightDrawable.getBitmap().isRecycled()) {
            // The offset range 0 to 1 moves the left edge from -width to +width. With a width of
            // 200, an offset of 0 gives -200 (off to the left), 0.5 gives 0 (aligned with the
            // view) and 1 gives 200 (off to the right).
            int left = (int) (-getWidth() + mLightSlideOffset * 2 * getWidth());
            int right = left + getWidth();
            int top = 0;
            int bottom = top + getHeight();

            mRect.set(left, top, right, bottom);

            // draw the image and the light bitmap into an offscreen layer so SRC_IN clips the light to the image
            int delta = canvas.saveLayer(mRect.left, mRect.top, mRect.right, mRect.bottom, null,
                    Canvas.ALL_SAVE_FLAG);

            // The image is drawn again inside the layer so that it forms the destination that
            // SRC_IN keeps the light within.
            super.onDraw(canvas);
            mPaint.setXfermode(mXfermode);
            // The bitmap is drawn at its own size from the rectangle's top-left corner and is not
            // scaled to the view.
            canvas.drawBitmap(mLightDrawable.getBitmap(), mRect.left, mRect.top, mPaint);

            canvas.restoreToCount(delta);
            // The xfermode is cleared so the shared paint starts plain at the next draw.
            mPaint.setXfermode(null);
        }
    }

    public float getLightSlideOffset() {
        return mLightSlideOffset;
    }

    public void setLightSlideOffset(float offset) {
        mLightSlideOffset = offset;
        invalidate();
    }

    public void startLightSlide(long duration, long delay) {
        // The property name must match the getLightSlideOffset and setLightSlideOffset pair for
        // the animator to find them.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "lightSlideOffset", new float[] { 0, 1 });
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.start();
    }

    public void reverseLightSlide(long duration, long delay) {
        // With a single value, the start is read through getLightSlideOffset, so the light
        // animates from wherever it is back to 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "lightSlideOffset", new float[] { 0 });
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.start();
    }

}
