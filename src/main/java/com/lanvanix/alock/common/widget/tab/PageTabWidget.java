/*
 * Horizontal strip of PageTabItem children that follows a ViewPager. As its page-change listener,
 * onPageScrolled feeds setIndicatorOffset, which fades the items and moves a filled bar under the
 * current tab; dispatchDraw paints that bar before the children. addTab builds an item with equal
 * width weight, tags it with its index and routes its clicks through mOnClickListener to the
 * OnTabClickListener. mCurrTab is shared by drawing, scrolling and addView.
 */
package com.lanvanix.alock.common.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvanix.alock.R;

/**
 * 分页用Tab
 */
public class PageTabWidget extends LinearLayout implements ViewPager.OnPageChangeListener {

    /** Tab Item Click 接口定义 */
    public interface OnTabClickListener {

        /**
         * Receives the index stored in the clicked item's tag.
         */
        void onTabClick(int position);
    }

    private static final int DEF_INDICATOR_COLOR = 0xFFFFFFFF;
    /**
     * Used when no indicatorHeight attribute is given; getDimensionPixelSize takes this default as
     * raw pixels.
     */
    private static final int DEF_INDICATOR_HEIGHT = 10;

    private Paint mPaint;

    /**
     * Horizontal pixel shift of the bar from the current tab's left edge.
     */
    private int mIndicatorOffset;
    private int mIndicatorHeight = DEF_INDICATOR_HEIGHT;

    private int mCurrTab;

    private Rect mRect = new Rect();
    private OnTabClickListener mOnTabClickListener;

    public PageTabWidget(Context context) {
        this(context, null);
    }

    public PageTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(DEF_INDICATOR_COLOR);
        mPaint.setStyle(Paint.Style.FILL);

        // Styled attributes override the default white color and height.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageTabWidget, defStyle, 0);
        if (a != null) {
            mPaint.setColor(a.getColor(
                    R.styleable.PageTabWidget_indicatorColor,
                    DEF_INDICATOR_COLOR));
            mIndicatorHeight = a.getDimensionPixelSize(
                    R.styleable.PageTabWidget_indicatorHeight,
                    DEF_INDICATOR_HEIGHT);
            a.recycle ();
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bar is as wide as the current tab, sits on its bottom edge and is shifted right by
        // mIndicatorOffset. Drawing it before super.dispatchDraw puts the children on top. An
        // out-of-range mCurrTab gives no child and so no bar.
        View child = getChildAt(mCurrTab);
        if (null != child) {
            mRect.set(0, 0, child.getWidth(), mIndicatorHeight);

            final int saveCount = canvas.save();
            canvas.translate(child.getLeft() + mIndicatorOffset, child.getBottom() - mIndicatorHeight);
            canvas.drawRect(mRect, mPaint);
            canvas.restoreToCount(saveCount);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Example: position 1, positionOffset 0.25, tab width 200. Tab 1 gets offset 0.25 (alpha 0.9),
     * tab 2 gets 0.75 (alpha 0.7), and the bar moves 50 px right of tab 1. Other tabs are set to
     * fully dimmed only when the position changes. The casts rely on addView accepting only
     * PageTabItem.
     */
    public void setIndicatorOffset(int position, float positionOffset) {
        boolean change = mCurrTab != position;
        mCurrTab = position;
        PageTabItem curr = (PageTabItem) getChildAt(mCurrTab);
        PageTabItem next = (PageTabItem) getChildAt(mCurrTab + 1);
        if (null != curr) {
            if (change) {
                final int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    PageTabItem child = (PageTabItem) getChildAt(i);
                    if (child != curr && child != next) {
                        child.setOffset(1f);
                    }
                }
            }
            curr.setOffset(positionOffset);
            if (null != next) {
                next.setOffset(1 - positionOffset);
            }

            // Uses the current tab's width, so with equal-weight tabs the bar nears the next tab's
            // left edge as the offset nears 1.
            int w = curr.getWidth();
            int offset = (int) (w * positionOffset);
            mIndicatorOffset = offset;
            invalidate();
        }
    }

    public int getIndicatorOffset() {
        return mIndicatorOffset;
    }

    /**
     * Only stores the index. No fading or redraw happens until the next setIndicatorOffset call or
     * draw.
     */
    public void setCurrTab(int currTab) {
        mCurrTab = currTab;
    }

    public int getCurrTab() {
        return mCurrTab;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Rejects other views so the PageTabItem casts in this class hold.
        if (!(child instanceof PageTabItem)) {
            throw new IllegalArgumentException("only accept PageTabItem children");
        }
        super.addView(child, index, params);

        // -1 means append; resolving it to the real index lets it be compared with mCurrTab.
        if (index == -1) {
            index = getChildCount() - 1;
        }

        // When the new child sits at the current index, every item is refreshed so only the new
        // child is opaque. Otherwise only the new child is dimmed.
        if (mCurrTab == index) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                if (i == index) {
                    ((PageTabItem) getChildAt(i)).setCurrent(true);
                } else {
                    ((PageTabItem) getChildAt(i)).setCurrent(false);
                }
            }
        } else {
            ((PageTabItem) child).setCurrent(false);
        }
    }

    public PageTabItem addTab(String titleId, int iconId) {
        Drawable drawable = getResources().getDrawable(iconId);
        return addTab(titleId, drawable);
    }

    public PageTabItem addTab(String title, String url, int defaultImageId) {
        PageTabItem item = new PageTabItem(getContext());
        item.setTitle(title);
        item.setIcon(url, defaultImageId);
        
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        // The tag is the child count before adding, which equals the new index because addView
        // here appends at the end.
        item.setTag(getChildCount());
        addView(item, lp);
        item.setOnClickListener(mOnClickListener);
        return item;
    }

    public PageTabItem addTab(String titleId, Drawable icon) {
        PageTabItem item = new PageTabItem(getContext());
        item.setTitle(titleId);
        item.setIcon(icon);
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        item.setTag(getChildCount());
        addView(item, lp);
        item.setOnClickListener(mOnClickListener);
        return item;
    }

    public PageTabItem addTab(int titleId, int iconId) {
        Drawable drawable = getResources().getDrawable(iconId);
        return addTab(titleId, drawable);
    }

    public PageTabItem addTab(int titleId, Drawable icon) {
        PageTabItem item = new PageTabItem(getContext());
        item.setTitle(titleId);
        item.setIcon(icon);
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        item.setTag(getChildCount());
        addView(item, lp);
        item.setOnClickListener(mOnClickListener);
        return item;
    }

    /**
     * Ignores views without an Integer tag, and clicks that come before a listener is set.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof Integer) {
                if (mOnTabClickListener != null) {
                    mOnTabClickListener.onTabClick((Integer) tag);
                }
            }
        }
    };

    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        setIndicatorOffset(position, positionOffset);
    }

    /**
     * Selection state comes only from onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
