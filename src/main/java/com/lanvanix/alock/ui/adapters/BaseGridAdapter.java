/*
 * Base adapter that holds the context, the media type (TYPE_PHOTOS or TYPE_VIDEOS) and the source
 * array shared by the bucket and media grids. getCount returns 0 for a null array, and item ids
 * default to the position.
 */
package com.lanvanix.alock.ui.adapters;

import android.content.Context;

import com.lanvanix.alock.common.widget.CustomBaseAdapter;

public abstract class BaseGridAdapter<T> extends CustomBaseAdapter {
    public static final int TYPE_PHOTOS = 1;
    public static final int TYPE_VIDEOS = 2;

    protected static final int CACHE_SIZE = 50;

    protected Context mContext;
    protected T[] mSources;
    protected int mType;

    public BaseGridAdapter(Context context, int type, T[] sources) {
        mContext = context;
        mType = type;
        mSources = sources;
    }

    @Override
    public int getCount() {
        return (mSources == null) ? 0 : mSources.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mSources == null ? 0 : mSources[position];
    }
}
