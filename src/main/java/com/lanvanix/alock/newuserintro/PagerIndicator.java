/*
 * Draws a row of page dots, one for each page of an attached ViewPager, and highlights the current
 * page by giving its drawable the selected state. The default dot drawable, the preferred gap and
 * the starting page come from XML attributes, and addSpecialItem replaces the drawable used at
 * chosen positions. setViewPager reads the page count and registers a listener that updates
 * mCurrent and redraws. onMeasure sizes the row and may shrink the gap to fit, and onDraw lays out
 * the dots from left to right using that computed gap.
 */
package com.lanvanix.alock.newuserintro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.lanvanix.alock.R;

public class PagerIndicator extends View {

    private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
    private static final int[] UNSELECTED_STATE_SET = {};

    private int mCurrent;
    private int mCount;

    /**
     * mMaxGap is the preferred gap taken from attributes, and mItemGap is the gap actually used
     * for drawing, which onMeasure computes.
     */
    private int mMaxGap;
    private int mItemGap;

    private Drawable mIndicatorDrawable;

    /**
     * Replacement drawables keyed by page position; positions not present use mIndicatorDrawable.
     */
    private SparseArray<Drawable> mSpecialIndicators = new SparseArray<>();

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrent = position;
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // maxGap defaults to 0 and currentPage to 0. Bounds are set to the intrinsic size because
        // Drawable.draw paints within its bounds.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicator, defStyle, 0);
        if (array != null) {
            mMaxGap = array.getDimensionPixelSize(R.styleable.PagerIndicator_maxGap, 0);
            mIndicatorDrawable = array.getDrawable(R.styleable.PagerIndicator_indicator);
            if (mIndicatorDrawable != null) {
                mIndicatorDrawable.setBounds(0, 0, mIndicatorDrawable.getIntrinsicWidth(), mIndicatorDrawable.getIntrinsicHeight());
            }
            mCurrent = array.getInt(R.styleable.PagerIndicator_currentPage, 0);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        // In UNSPECIFIED mode, or in AT_MOST mode without a default drawable, the width stays 0.
        switch (widthMode) {
            case MeasureSpec.AT_MOST: {
                if (mIndicatorDrawable != null) {
                    int drawableWidth = mIndicatorDrawable.getIntrinsicWidth();
                    int count = mCount;
                    // Example: 3 pages, one special 20px dot, 10px default dots, gap 8, no
                    // padding: the special dot adds 20+8, the two remaining dots add 10*2+1*8, for
                    // 56 in total.
                    width += (getPaddingLeft() + getPaddingRight());
                    int indicatorCount = mSpecialIndicators.size();
                    if (indicatorCount > 0) {
                        for (int i = 0; i < indicatorCount; i++) {
                            Drawable di = mSpecialIndicators.valueAt(i);
                            width += (di.getIntrinsicWidth() + mMaxGap);
                        }
                        count -= indicatorCount;
                    }
                    width += (drawableWidth * count + (count - 1) * mMaxGap);
                    mItemGap = mMaxGap;
                    // Shrink the gap evenly when the indicators don't fit
                    if (width > widthSize) {
                        // With a limit of 50 and width 56 across 3 dots, the gap shrinks by 6/2 =
                        // 3 to 5; integer division can leave the row a few pixels wider than the
                        // limit.
                        mItemGap -= (width - widthSize) / (mCount - 1);
                        width = widthSize;
                    }
                }
            }
            break;
            case MeasureSpec.EXACTLY: {
                width = widthSize;
            }
            break;
        }

        switch (heightMode) {
            // The height is the tallest of the default and special drawables plus vertical
            // padding, capped at the available size.
            case MeasureSpec.AT_MOST: {
                if (mIndicatorDrawable != null) {
                    int drawableHeight = mIndicatorDrawable.getIntrinsicHeight();
                    int indicatorCount = mSpecialIndicators.size();
                    if (indicatorCount > 0) {
                        for (int i = 0; i < indicatorCount; i++) {
                            Drawable di = mSpecialIndicators.valueAt(i);
                            int height2 = di.getIntrinsicHeight();
                            if (height2 > drawableHeight) {
                                drawableHeight = height2;
                            }
                        }
                    }
                    height = drawableHeight + getPaddingTop() + getPaddingBottom();
                    if (height > heightSize) {
                        height = heightSize;
                    }
                }
            }
            break;
            case MeasureSpec.EXACTLY: {
                height = heightSize;
            }
            break;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIndicatorDrawable != null) {

            // Saving the count lets restoreToCount undo all the translations made during the loop.
            int restoreCount = canvas.getSaveCount();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            for (int i = 0; i < mCount; i++) {
                Drawable di = mSpecialIndicators.get(i);
                if (di == null) {
                    di = mIndicatorDrawable;
                }

                // Every drawable gets its state set on each pass, because the default drawable is
                // shared by all ordinary dots.
                if (i == mCurrent) {
                    di.setState(SELECTED_STATE_SET);
                } else {
                    di.setState(UNSELECTED_STATE_SET);
                }

                di.draw(canvas);
                int width = di.getIntrinsicWidth();
                // Moves the canvas right by this dot's own width plus the computed gap, so special
                // dots of other widths stay evenly spaced.
                canvas.translate(width + mItemGap, 0);
            }
            canvas.restoreToCount(restoreCount);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(mOnPageChangeListener);
        // The adapter must already be set; the count is read only here, so a later change in page
        // count shows only after this is called again.
        mCount = viewPager.getAdapter().getCount();
        mCurrent = viewPager.getCurrentItem();
        requestLayout();
    }

    public void addSpecialItem(int position, Drawable drawable) {
        mSpecialIndicators.append(position, drawable);
        // Bounds are set here because onDraw relies on them and never sets them itself.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        requestLayout();
    }

    public void clearSpecialItems() {
        mSpecialIndicators.clear();
        requestLayout();
    }
}
