/*
 * Draws a row of page dots for a ViewPager, one copy of a single drawable per page, with the
 * drawable switched to its selected state for the current page. The constructor reads the
 * drawable, the largest gap and a starting page from layout attributes. setViewPager then supplies
 * the page count and current page, and registers a listener that updates mCurrent and redraws on
 * each page change. onMeasure works out the gap actually used, and onDraw applies that gap between
 * dots.
 */
package com.lanvanix.alock.newuserintro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.lanvanix.alock.R;

public class PagerIndicator2 extends View {

	/**
	 * Drawable state sets switched per dot; the empty array clears the selected state.
	 */
	private static final int[] SELECTED_STATE_SET = { android.R.attr.state_selected };
	private static final int[] UNSELECTED_STATE_SET = {};

	private Drawable mIndicatorDrawable;
	private int mItemGap;
	/**
	 * Preferred gap from the maxGap attribute; mItemGap is the gap in use, set in onMeasure and
	 * never larger than this value.
	 */
	private int mMaxGap;
	private int mCount;
	private int mCurrent;

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mCurrent = position;
			invalidate();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	public PagerIndicator2(Context context) {
		this(context, null);
	}

	public PagerIndicator2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerIndicator2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray temp = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicator, defStyle, 0);
		if (temp != null) {
			mMaxGap = temp.getDimensionPixelSize(R.styleable.PagerIndicator_maxGap, 0);
			mIndicatorDrawable = temp.getDrawable(R.styleable.PagerIndicator_indicator);
			if (mIndicatorDrawable != null) {
				// Bounds stay fixed at the origin; onDraw moves the canvas rather than the
				// drawable to place each dot.
				mIndicatorDrawable.setBounds(0, 0, mIndicatorDrawable.getIntrinsicWidth(), mIndicatorDrawable.getIntrinsicHeight());
			}
			mCurrent = temp.getInt(R.styleable.PagerIndicator_currentPage, 0);
			temp.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int meaWidth = 0;
		int meaHeight = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		switch (widthMode) {
		case MeasureSpec.AT_MOST:
			if (mIndicatorDrawable != null) {
				int width = mIndicatorDrawable.getIntrinsicWidth();
				// Example: dots 20 px wide, mCount 5, mMaxGap 10 and no padding give 5*20 + 4*10 =
				// 140. With only 120 px available, the gap shrinks to (120 - 100) / 4 = 5 and the
				// width is clamped to 120.
				meaWidth = getPaddingLeft() + getPaddingRight() + width * mCount + mMaxGap * (mCount - 1);
				mItemGap = mMaxGap;
				if (meaWidth > widthSize) {
					// shrink the gap so that all indicators fit into the available width
					if (mCount > 1) {
						mItemGap = (widthSize - getPaddingLeft() - getPaddingRight() - width * mCount) / (mCount - 1);
					}
					meaWidth = widthSize;
				}
			}
			break;
		case MeasureSpec.EXACTLY:
			meaWidth = widthSize;
			mItemGap = mMaxGap;
			break;
		}
		switch (heightMode) {
		case MeasureSpec.AT_MOST:
			if (mIndicatorDrawable != null) {
				int height = mIndicatorDrawable.getIntrinsicHeight();
				meaHeight = getPaddingTop() + height + getPaddingBottom();
				if (meaHeight > heightSize) {
					meaHeight = heightSize;
				}
			}
			break;
		case MeasureSpec.EXACTLY:
			meaHeight = heightSize;
			break;
		}
		setMeasuredDimension(meaWidth, meaHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIndicatorDrawable != null) {
			int width = mIndicatorDrawable.getIntrinsicWidth();
			// Restoring to this saved count undoes every translate below, so later drawing on the
			// same canvas is not shifted.
			int count = canvas.getSaveCount();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			int indicatorWidth = width + mItemGap;
			// If mCurrent lies outside 0..mCount-1, every dot is drawn unselected.
			for (int i = 0; i < mCount; i++) {
				if (i == mCurrent) {
					mIndicatorDrawable.setState(SELECTED_STATE_SET);
				} else {
					mIndicatorDrawable.setState(UNSELECTED_STATE_SET);
				}
				mIndicatorDrawable.draw(canvas);
				canvas.translate(indicatorWidth, 0.0f);
			}
			canvas.restoreToCount(count);
		}
	}

	public void setViewPager(ViewPager viewPager) {
		// The adapter must already be set, since its count is read here; requestLayout is needed
		// because the measured width depends on mCount.
		viewPager.addOnPageChangeListener(mOnPageChangeListener);
		mCount = viewPager.getAdapter().getCount();
		mCurrent = viewPager.getCurrentItem();
		requestLayout();
	}

}
