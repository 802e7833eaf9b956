/*
 * Stacks an optional centred retain view under a horizontal pager of slide views, and fades the
 * retain view out as the user swipes away from the first page. Slide views live in mSlidingViews,
 * which the inner adapter reads directly. Each page wraps one slide view in a padded FrameLayout
 * taken from a small cache. The pager stays GONE until addSlideView or setSlideView adds content,
 * and the usual first entry is an empty Space, so page 0 shows the retain view through the pager.
 * Because the adapter reports POSITION_NONE, every notifyDataSetChanged rebuilds all live pages.
 */
package com.lanvanix.alock.ads.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import com.lanvanix.alock.R;

import java.util.ArrayList;
import java.util.List;

public class AdContainer5 extends FrameLayout{
    private View mRetainView;
    private FrontPager mFrontPager;
    private int mFrameLayoutPading;
    private final List<View> mSlidingViews = new ArrayList<>();
    private PagerAdapter mPagerAdapter;
    /**
     * Fades the retain view with the swipe. While scrolling away from page 0 its alpha is 1 minus
     * the offset, so halfway (offset 0.5) it is 0.5. Once the pager settles exactly on any later
     * page (offset pixels 0), it is fully hidden.
     */
    private ViewPager.OnPageChangeListener mInnerPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(mRetainView != null){
                if(position == 0){
                    mRetainView.setAlpha(1 - positionOffset);
                }else if(positionOffsetPixels == 0){
                    mRetainView.setAlpha(0f);
                }
            }
        }
    };

    public AdContainer5(Context context) {
        this(context, null);
    }

    public AdContainer5(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdContainer5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int pagerMargin = 0;
        // Without these attributes the defaults are a 30 px pager side margin and 10 px page
        // padding; if the array is null, both stay 0.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AdContainer5, defStyleAttr, 0);
        if(array != null){
            // mFrameLayoutPading must be set before initPager, because the adapter copies it
            // when it is built.
            pagerMargin = array.getDimensionPixelSize(R.styleable.AdContainer5_pagerMargin, 30);
            mFrameLayoutPading = array.getDimensionPixelSize(R.styleable.AdContainer5_pagePadding, 10);
            array.recycle();
        }

        setOverScrollMode(View.OVER_SCROLL_NEVER);
        initPager(context, pagerMargin);
    }

    private void initPager(Context context, int pagerMargin){
        mFrontPager = new FrontPager(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Side padding with clipToPadding false lets neighbouring pages show in the margins
        // instead of being clipped.
        mFrontPager.setPadding(pagerMargin, 0, pagerMargin, 0);
        addView(mFrontPager, params);
        mFrontPager.setAdapter(mPagerAdapter = new FrontPagerAdapter(context));
        mFrontPager.setClipToPadding(false);
        mFrontPager.setOverScrollMode(OVER_SCROLL_NEVER);
        mFrontPager.addOnPageChangeListener(mInnerPageChangeListener);
        mFrontPager.setVisibility(GONE);
    }

    public void setRetainView(View retainView){
        // Passing the current view again does nothing; passing null only removes the old one.
        if(mRetainView == retainView){
            return;
        }
        if(mRetainView != null){
            removeView(mRetainView);
        }
        mRetainView = retainView;
        if(mRetainView != null){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // A view can have only one parent, so it is detached from any previous parent before
            // being added here.
            if (retainView.getParent() != null){
                ViewGroup parentView = (ViewGroup)retainView.getParent();
                parentView.removeView(retainView);
            }
            // Index 0 draws it beneath the pager, so it shows through the empty first page.
            addView(retainView, 0, params);
        }
    }

    public void addSlideView(View view){
        addSlideView(view, true);
    }

    /**
     * Example: on an empty list with isNeedEmptyView true, adding view A gives [Space, A], two
     * pages. Later calls only append, so the flag matters only for the first view.
     */
    public void addSlideView(View view, boolean isNeedEmptyView){
        mFrontPager.setVisibility(VISIBLE);
        // 第一页先放一个空的View
        if(isNeedEmptyView && mSlidingViews.size() == 0){
            mSlidingViews.add(new Space(getContext()));
        }
        mSlidingViews.add(view);
        if(mPagerAdapter != null){
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces every page with an empty Space followed by the given view, which always gives
     * exactly two pages.
     */
    public void setSlideView(View view){
        mFrontPager.setVisibility(VISIBLE);
        mSlidingViews.clear();
        mSlidingViews.add(new Space(getContext()));
        mSlidingViews.add(view);
        mPagerAdapter.notifyDataSetChanged();
    }

    public void setCurrentPage(int pagePos){
        mFrontPager.setCurrentItem(pagePos, false);
    }

    public void setCurrentPage(int pagePos, boolean smoothScroll){
        mFrontPager.setCurrentItem(pagePos, smoothScroll);
    }

    public void addOnFrontPageScrollListener(ViewPager.OnPageChangeListener onPageChangeListener){
        mFrontPager.addOnPageChangeListener(onPageChangeListener);
    }

    public int getCurrenItem(){
        return mFrontPager.getCurrentItem();
    }

    /**
     * Turning sliding off blocks only touch swiping; setCurrentPage still changes pages.
     */
    public void setSlidable(boolean slidable){
        mFrontPager.setSlidable(slidable);
    }

    public void reset(){
        setSlidable(true);
        // Removes both the pager and the retain view from this layout. The field is cleared as
        // well, so a later setRetainView does not try to remove a view that is already gone.
        removeAllViews();
        mRetainView = null;
        // getItemPosition 返回 POSITION_NONE，旧的页面会在这里被销毁
        mSlidingViews.clear();
        mPagerAdapter.notifyDataSetChanged();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same pager and adapter are re-added empty and hidden, ready for new slide views.
        addView(mFrontPager, params);
        mFrontPager.setVisibility(GONE);
    }

    private class FrontPagerAdapter extends PagerAdapter{
        private Context mContext;
        private int mMargin;
        private List<FrameLayout> mPageCache;

        public FrontPagerAdapter(Context context){
            mPageCache = new ArrayList<>();
            mContext = context;
            mMargin = mFrameLayoutPading;
        }

        @Override
        public int getCount() {
            return mSlidingViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the wrapper page itself as the key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = mSlidingViews.get(position);

            final FrameLayout page = obtainPage();
            // The slide view may still sit in another page or parent, and a view can have only one
            // parent, so it is detached before being wrapped.
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null){
                parent.removeView(view);
            }
            page.addView(view);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
            // Emptying the page before caching it frees its slide view so it can be wrapped again
            // later.
            recyclePage((View)object);
        }

        private FrameLayout obtainPage(){
            FrameLayout page;
            if(mPageCache.isEmpty()){
                page = new FrameLayout(mContext);
                // Only new pages get padding here; cached pages keep the padding they got when
                // they were created.
                page.setPadding(mMargin, 0, mMargin, 0);
            }else{
                page = mPageCache.remove(0);
            }
            return page;
        }
        private void recyclePage(View object){
            if(FrameLayout.class.isInstance(object)){
                final FrameLayout page = (FrameLayout)object;
                page.removeAllViews();
                mPageCache.add(page);
            }
        }
    }

    /**
     * When sliding is disabled, both touch hooks return false, so the pager neither intercepts nor
     * consumes touches and cannot be dragged.
     */
    private static class FrontPager extends ViewPager{
        private boolean mSlidable = true;

        public FrontPager(Context context) {
            this(context, null);
        }

        public FrontPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mSlidable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mSlidable && super.onTouchEvent(event);
        }

        public void setSlidable(boolean slidable) {
            this.mSlidable = slidable;
        }
    }
}
