// Stand-in for the SmartTabLayout library (com.ogaclejapan.smarttablayout.SmartTabLayout),
// written from its callers: a horizontally scrolling strip with one tab per ViewPager page, titled
// from the adapter's getPageTitle. The current page's tab is selected and underlined, the strip
// follows the pager as it scrolls, and tapping a tab selects its page.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTabLayout extends HorizontalScrollView {
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabStrip.setIndicator(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            setSelectedTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        // The attributes reach only the scroll view. None of the library's own stl_ styling
        // attributes is read, so a layout that sets indicator, divider or tab text styling gets
        // the fixed look built below instead.
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Tabs that fit share the whole width; more tabs scroll.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page of the pager's adapter (set the adapter first) and follows the pager
     * from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(mPageListener);

        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        int current = viewPager.getCurrentItem();
        setSelectedTab(current);
        mTabStrip.setIndicator(current, 0f);
    }

    private void setSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Keeps the tab under the indicator centred where the strip can scroll.
     */
    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        View next = mTabStrip.getChildAt(position + 1);
        float left = tab.getLeft();
        float width = tab.getWidth();
        if (next != null) {
            left += (next.getLeft() - tab.getLeft()) * offset;
            width += (next.getWidth() - tab.getWidth()) * offset;
        }
        scrollTo((int) (left - (getWidth() - width) / 2), 0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * The row of tabs; draws the underline of the current tab, moving with the pager.
     */
    private class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        void setIndicator(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (next != null && mOffset > 0f) {
                left += (next.getLeft() - left) * mOffset;
                right += (next.getRight() - right) * mOffset;
            }
            if (tab instanceof TextView) {
                mIndicatorPaint.setColor(((TextView) tab).getCurrentTextColor());
            }
            canvas.drawRect(left, getHeight() - dp(2), right, getHeight(), mIndicatorPaint);
        }
    }
}
