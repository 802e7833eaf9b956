/*
 * List view that listens to its own scrolling, reporting moving versus idle and reaching the last
 * item, and declares the two listener interfaces PageGridView also uses. Unlike the grid,
 * setAdapter wires only the scroll-state listener, so the end listener must be set explicitly.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PageListView extends ListView implements AbsListView.OnScrollListener {
    private OnScrollChangedListener mScrollChangedListener;
    private OnScrollEndListener mScrollEndListener;

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering itself is what drives both events; another setOnScrollListener call would
        // replace it.
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && adapter instanceof OnScrollChangedListener) {
            setOnScrollChangedListener((OnScrollChangedListener) adapter);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    public void setOnScrollEndListener(OnScrollEndListener listener) {
        mScrollEndListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any non-idle state, touch scroll or fling, reports true.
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
        // The sum equals the total once the last row is visible, e.g. 12 + 8 == 20, and keeps
        // firing on each later callback there; an empty list also matches.
        if (mScrollEndListener != null
                && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            mScrollEndListener.onScrollEnd();
        }
    }

    public interface OnScrollEndListener {
        void onScrollEnd();
    }

    public interface OnScrollChangedListener {
        void onStateChanged(boolean isScrolled);
    }
}
