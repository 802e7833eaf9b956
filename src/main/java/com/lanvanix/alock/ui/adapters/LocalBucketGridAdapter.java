/*
 * Bucket grid over Image entries: the title is the bucket title plus the child count in
 * parentheses, and the cover comes from Image.getThumbnail at the requested size.
 */
package com.lanvanix.alock.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanvanix.alock.model.bean.Image;

public class LocalBucketGridAdapter extends BaseBucketGridAdapter<Image> {

    public LocalBucketGridAdapter(Context context, int type, Image[] list) {
        super(context, type, list);
    }

    @Override
    public String getTitle(int position) {
        Image image = mSources[position];
        return image.bucketTitle + "(" + image.bucketChildCount + ")";
    }

    @Override
    public Bitmap decodeThumbnail(Image source, int width, int height) {
        return source.getThumbnail(width, height);
    }

    /**
     * Uses the bucket's id instead of the position, so an item keeps its id if the order changes;
     * it returns 0 when the sources are null.
     */
    @Override
    public long getItemId(int position) {
        return mSources == null ? 0 : mSources[position].bucketId;
    }
}
