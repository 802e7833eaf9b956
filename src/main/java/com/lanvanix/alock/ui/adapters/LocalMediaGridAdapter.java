/*
 * Media grid over Image entries. Its constructors can add a code-failed path list or the wallpaper
 * flag, which hides the checkboxes. Thumbnails come from Image.getThumbnail with the scroll flag
 * and a callback, replacing the base class's task path.
 */
package com.lanvanix.alock.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.model.bean.Image;

public class LocalMediaGridAdapter extends BaseMediaGridAdapter<Image> {

    public LocalMediaGridAdapter(Context context, int type, Image[] sources) {
        super(context, type, sources);
    }

    public LocalMediaGridAdapter(Context context, int type, Image[] sources, String[] codeFailed) {
        super(context, type, sources, codeFailed);
    }

    public LocalMediaGridAdapter(Context context, int type, Image[] sources, boolean isFromWallpaper) {
        super(context, type, sources);
        setFromWallpaper(isFromWallpaper);
    }

    /**
     * Counts the checked entries, then copies them in position order into an array of exactly that
     * size; with nothing checked it returns an empty array.
     */
    @Override
    public Image[] getCheckedSources() {
        int count = 0;
        for (boolean select : mCheckArray) {
            if (select) {
                count++;
            }
        }

        int arrayIndex = 0;
        Image[] images = new Image[count];
        for (int i = 0 ; i < mCheckArray.length; i++) {
            if (mCheckArray[i]) {
                images[arrayIndex++] = mSources[i];
            }
        }
        return images;
    }

    @Override
    protected Bitmap decodeThumbnail(Image source, int width, int height) {
        return source.getThumbnail(width, height);
    }

    @Override
    protected void loadImage(final ViewHolder holder, Image source) {
        // Key format example: path "/a.jpg" with sItemSize 200 gives "/a.jpg_200_200"; the
        // callback compares its key with this tag.
        String key = source.path + "_" + sItemSize + "_" + sItemSize;
        holder.mThumbnail.setTag(key);
        source.getThumbnail(sItemSize, sItemSize, mIsScrolled, new ImageLoaderManager.OnImageLoaderListener() {

            @Override
            public void onLoadFinish(Bitmap bitmap, String key) {
                // Null results and results for a view now bound to another key are ignored, so the
                // placeholder or the newer image stays.
                if (bitmap != null) {
                    if (key.equals(holder.mThumbnail.getTag())) {
                        holder.mThumbnail.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }
}
