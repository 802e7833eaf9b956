/*
 * Draws an image with a decoration drawable overlaid in one corner. The corner, margins,
 * decoration and visibility come from styled attributes at construction and can be changed by
 * setters. onDraw works out the decoration's corner position, then shifts the canvas so the
 * decoration draws at its own bounds.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvanix.alock.R;

public class ImageViewWithRedDot extends ImageView {
    /**
     * The four corner codes are bit values, but onDraw accepts only one of them exactly. A
     * combined value such as 5, or any other value, throws when the view is drawn.
     */
    private static final int LEFT_TOP = 1;
    private static final int LEFT_BOTTOM = 2;
    private static final int RIGHT_TOP = 4;
    private static final int RIGHT_BOTTOM = 8;

    private int mDotGravity = LEFT_TOP;
    private int mDotMarginX;
    private int mDotMarginY;
    private Drawable mDecor;
    private boolean mDotVisible = true;

    public ImageViewWithRedDot(Context context) {
        this(context, null);
    }

    public ImageViewWithRedDot(Context context, AttributeSet attrs) {
        // The default style attribute lets the theme supply values that the layout leaves out.
        this(context, attrs, R.attr.imageViewWithRedDot);
    }

    public ImageViewWithRedDot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context, attrs, defStyle);
    }

    private void setupView(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageViewWithRedDot, defStyle, 0);
        if (array != null) {
            mDotGravity = array.getInteger(R.styleable.ImageViewWithRedDot_dotGravity, LEFT_TOP);
            mDotMarginX = array.getDimensionPixelSize(R.styleable.ImageViewWithRedDot_dotMarginX, 0);
            mDotMarginY = array.getDimensionPixelSize(R.styleable.ImageViewWithRedDot_dotMarginY, 0);
            mDecor = array.getDrawable(R.styleable.ImageViewWithRedDot_decor);

            if (BitmapDrawable.class.isInstance(mDecor)) {
                // Only bitmap decorations get bounds from their intrinsic size. Other drawable
                // types keep the bounds they arrive with, and the corner arithmetic uses those
                // bounds.
                mDecor.setBounds(0, 0, mDecor.getIntrinsicWidth(), mDecor.getIntrinsicHeight());
            }

            mDotVisible = array.getBoolean(R.styleable.ImageViewWithRedDot_dotVisible, true);

            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDecor != null && mDotVisible) {
            int left;
            int top;

            switch (mDotGravity) {
                case LEFT_TOP:
                    left = mDotMarginX;
                    top = mDotMarginY;
                    break;
                case LEFT_BOTTOM:
                    left = mDotMarginX;
                    // Example: with a view height of 100, a margin of 4 and a bounds height of 12,
                    // top = 100 - 4 - 12 = 84.
                    top = getHeight() - mDotMarginY - mDecor.getBounds().height();
                    break;
                case RIGHT_TOP:
                    left = getWidth() - mDotMarginX - mDecor.getBounds().width();
                    top = mDotMarginY;
                    break;
                case RIGHT_BOTTOM:
                    left = getWidth() - mDotMarginX - mDecor.getBounds().width();
                    top = getHeight() - mDotMarginY - mDecor.getBounds().height();
                    break;
                default:
                    // The check happens here at draw time, because setDotGravity accepts any
                    // value.
                    throw new IllegalStateException("Illegal mDotGravity: " + mDotGravity);
            }

            // The decoration's bounds start at 0,0, so translating places it at the corner.
            // Restoring afterwards keeps the shift out of later drawing.
            int delta = canvas.save();
            canvas.translate(left, top);

            mDecor.draw(canvas);

            canvas.restoreToCount(delta);
        }

    }

    public int getDotGravity() {
        return mDotGravity;
    }

    /**
     * This setter and the margin and decoration setters do not redraw, so their change appears at
     * the next redraw. setDecor also does not set bounds.
     */
    public void setDotGravity(int dotGravity) {
        this.mDotGravity = dotGravity;
    }

    public int getDotMarginX() {
        return mDotMarginX;
    }

    public void setDotMarginX(int dotMarginX) {
        this.mDotMarginX = dotMarginX;
    }

    public int getDotMarginY() {
        return mDotMarginY;
    }

    public void setDotMarginY(int dotMarginY) {
        this.mDotMarginY = dotMarginY;
    }

    public Drawable getDecor() {
        return mDecor;
    }

    public void setDecor(Drawable decor) {
        this.mDecor = decor;
    }

    public boolean isDotVisible() {
        return mDotVisible;
    }

    /**
     * Unlike the other setters, this one redraws at once.
     */
    public void setDotVisible(boolean dotVisible) {
        this.mDotVisible = dotVisible;
        invalidate();
    }

}
