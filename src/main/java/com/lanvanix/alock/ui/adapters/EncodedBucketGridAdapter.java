/*
 * Bucket grid over Image entries whose title is the bucket title followed by the child count in
 * parentheses, for example a title of Camera with 12 children gives "Camera(12)". Covers are
 * decoded from decodePath by Image.decodeImageThumbnail, and the requested width and height are
 * not passed on.
 */
package com.lanvanix.alock.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanvanix.alock.model.bean.Image;

public class EncodedBucketGridAdapter extends BaseBucketGridAdapter<Image> {

    public EncodedBucketGridAdapter(Context context, int type, Image[] list) {
        super(context, type, list);
    }

    @Override
    public String getTitle(int position) {
        Image image = mSources[position];
        return image.bucketTitle + "(" + image.bucketChildCount + ")";
    }

    @Override
    public Bitmap decodeThumbnail(Image source, int width, int height) {
        return Image.decodeImageThumbnail(source.decodePath);
    }
}
