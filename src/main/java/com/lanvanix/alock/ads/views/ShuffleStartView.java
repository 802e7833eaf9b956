/*
 * Draws a five-star rating as a row of drawable stars chosen from a float score. initView sizes
 * every star from the full star's intrinsic size and fixes the view's width. onDraw shifts the
 * canvas for each slot and picks a blank, half or full star from how far the score reaches into
 * that slot.
 */
package com.lanvanix.alock.ads.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.DrawUtils;

public class ShuffleStartView extends View {
    private Drawable mFullStar;
    private Drawable mHalfStar;
    private Drawable mBlankStar;
    private int mStarPadding;
    private int mStarHeight;
    private int mStarWidth;
    private float mScore;
    private static final int SCORE_COUNT = 5;
    private int mFiveStarWidth;

    public ShuffleStartView(Context context) {
        super(context);
        initView();
    }

    public ShuffleStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        Resources res = getResources();
        mFullStar = res.getDrawable(R.drawable.shuffle_star_full);
        mHalfStar = res.getDrawable(R.drawable.shuffle_star_half);
        mBlankStar = res.getDrawable(R.drawable.shuffle_star_blank);
        // 3 dp gap converted to pixels; it follows every star, including the last, and is counted
        // in the width.
        mStarPadding = DrawUtils.dip2px(LockerApp.getInstance(), 3);
        mStarHeight = mFullStar.getIntrinsicHeight();
        mStarWidth = mFullStar.getIntrinsicWidth();
        // All three drawables share the full star's bounds, so they fill the same slot.
        mFullStar.setBounds(0, 0, mStarWidth, mStarHeight);
        mHalfStar.setBounds(0, 0, mStarWidth, mStarHeight);
        mBlankStar.setBounds(0, 0, mStarWidth, mStarHeight);
        mFiveStarWidth = (mStarWidth + mStarPadding) * SCORE_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; the view is always five slots wide and one star
        // tall.
        setMeasuredDimension(mFiveStarWidth, mStarHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < SCORE_COUNT; i++) {
            drawStar(canvas, i);
        }
    }

    private void drawStar(Canvas canvas, int i) {
        // Save and restore so each slot's translate starts from the original origin instead of
        // adding up.
        int saveCount = canvas.save();
        canvas.translate((mStarWidth + mStarPadding) * i, 0);
        // For score 3.5, slots 0–2 get 3.5, 2.5 and 1.5 (full), slot 3 gets 0.5 (half) and slot 4
        // gets -0.5 (blank); 3.6 would fill slot 3.
        float delt = mScore - i;
        if (delt <= 0) {
            mBlankStar.draw(canvas);
        } else {
            if (delt <= 0.5) {
                mHalfStar.draw(canvas);
            } else {
                mFullStar.draw(canvas);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    public void setScore(float score) {
        this.mScore = score;
        // postInvalidate lets this be called off the UI thread; the size does not change, so no
        // relayout is requested.
        postInvalidate();
    }

    public float getScore() {
        return this.mScore;
    }
}
