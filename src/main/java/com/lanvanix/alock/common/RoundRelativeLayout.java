package com.lanvanix.alock.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose background and children are clipped to a rounded rectangle. The radius
 * is 0 (no rounding) until setRoundRadius is called.
 */
public class RoundRelativeLayout extends RelativeLayout {

    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private int mRoundRadius;

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param radius corner radius in pixels
     */
    public void setRoundRadius(int radius) {
        mRoundRadius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mRoundRadius <= 0) {
            super.draw(canvas);
            return;
        }
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, mRoundRadius, mRoundRadius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
