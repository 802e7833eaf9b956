/*
 * Grid view that listens to its own scrolling and reports two simpler events, whether the grid is
 * moving and when its last item is visible; an adapter implementing either PageListView listener
 * is wired up when set.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PageGridView extends GridView implements AbsListView.OnScrollListener {
    private PageListView.OnScrollChangedListener mScrollChangedListener;
    private PageListView.OnScrollEndListener mScrollEndListener;

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only one scroll listener is held, so replacing it through setOnScrollListener stops both
        // events.
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // A null adapter leaves any previously set listeners in place.
        if (adapter != null) {
            if (adapter instanceof PageListView.OnScrollChangedListener) {
                setOnScrollChangedListener((PageListView.OnScrollChangedListener) adapter);
            }
            if (adapter instanceof PageListView.OnScrollEndListener) {
                setOnScrollEndListener((PageListView.OnScrollEndListener) adapter);
            }
        }
    }

    public void setOnScrollChangedListener(PageListView.OnScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    public void setOnScrollEndListener(PageListView.OnScrollEndListener listener) {
        mScrollEndListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and flinging both count as scrolled; only idle reports false.
        boolean isScrolled = true;
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                isScrolled = false;
                break;
        }
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onStateChanged(isScrolled);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Fires on each scroll callback while the end is visible, e.g. 10 + 6 == 16; an empty grid
        // (0 + 0 == 0) fires too.
        if (mScrollEndListener != null
                && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            mScrollEndListener.onScrollEnd();
        }
    }
}
