/*
 * Keeps a queue of page views the pager has removed and hands the oldest back to getView when the
 * next page is built. destroyItem detaches a view, passes it to destroyConvertView and queues it.
 * instantiateItem takes from the queue, lets the subclass fill the view, adds it to the container
 * and uses the view itself as the page key.
 */
package com.lanvanix.alock.common.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * PagerAdapter that builds pages the way a list adapter builds rows: getView receives a page
 * view the pager has discarded earlier (or null) to reuse.
 */
public abstract class CustomBasePagerAdapter extends PagerAdapter {

    /**
     * Pages of every position share this one queue, so getView must be able to refill any recycled
     * view.
     */
    private final LinkedList<View> mRecycledViews = new LinkedList<View>();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Called with each page view the pager discards, before it is kept for reuse.
     */
    public void destroyConvertView(View convertView) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = mRecycledViews.poll();
        // A kept view that a subclass has put back on screen itself is not handed out again.
        if (convertView != null && convertView.getParent() != null) {
            convertView = null;
        }
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        destroyConvertView(view);
        mRecycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the view itself as the page object.
        return view == object;
    }
}
