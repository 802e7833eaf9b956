/*
 * Keeps the scroll state reported by PageListView and passes it to subclasses through a
 * four-argument getView. When scrolling stops, the whole list is refreshed.
 */
package com.lanvanix.alock.common.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * CustomBaseAdapter 附带了用于优化View绘制的状态更新方法
 */

public abstract class CustomBaseAdapter extends BaseAdapter implements PageListView.OnScrollChangedListener {

    protected boolean mIsScrolled = false;

    @Override
    public void onStateChanged(boolean isScrolled) {
        mIsScrolled = isScrolled;
        // When scrolling stops, notifyDataSetChanged makes the list call getView again, this time
        // with isScrolling false.
        if (!isScrolled) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, mIsScrolled);
    }

    public abstract View getView(int position, View convertView, ViewGroup parent, boolean isScrolling);
}
