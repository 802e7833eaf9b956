/*
 * Media grid over path strings whose thumbnails are loaded through
 * ImageLoaderManager.loadImageBitmap instead of the base class's task path. The decode step is
 * passed in as a callback that calls Image.decodeImageThumbnail on the path.
 */
package com.lanvanix.alock.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.model.bean.Image;

public class EncodedMediaGridAdapter extends BaseMediaGridAdapter<String> {

    public EncodedMediaGridAdapter(Context context, int type, String[] sources) {
        super(context, type, sources);
    }

    /**
     * Uses two passes: it counts the checked entries, then fills an array of that size in position
     * order. Example: checks [true,false,true] over ["a","b","c"] give ["a","c"].
     */
    @Override
    public String[] getCheckedSources() {
        int count = 0;
        for (boolean select : mCheckArray) {
            if (select) {
                count++;
            }
        }

        int arrayIndex = 0;
        String[] sources = new String[count];
        for (int i = 0 ; i < mCheckArray.length; i++) {
            if (mCheckArray[i]) {
                sources[arrayIndex++] = mSources[i];
            }
        }
        return sources;
    }

    @Override
    protected Bitmap decodeThumbnail(String source, int width, int height) {
        return Image.decodeImageThumbnail(source);
    }

    @Override
    protected void loadImage(final ViewHolder holder, String source) {
        // The key is stored on the ImageView so the asynchronous callback can drop a bitmap meant
        // for a path this recycled view no longer shows.
        String key = source + "_Thumbnail";
        holder.mThumbnail.setTag(key);
        // The inherited mIsScrolled flag is passed to the loader along with the key and the path.
        Bitmap bitmap = ImageLoaderManager
                .getInstance()
                .loadImageBitmap(
                        key,
                        source,
                        mIsScrolled,
                        new ImageLoaderManager.OnImageLoaderListener() {
                            @Override
                            public void onLoadFinish(Bitmap bitmap, String key) {
                                if (key.equals(holder.mThumbnail.getTag())) {
                                    holder.mThumbnail.setImageBitmap(bitmap);
                                }
                            }
                        },
                        new ImageLoaderManager.OnLoadImageListener() {
                            @Override
                            public Bitmap handle(String path) {
                                return Image.decodeImageThumbnail(path);
                            }
                        });
        // A non-null return is set right away, without waiting for the callback.
        if (bitmap != null) {
            holder.mThumbnail.setImageBitmap(bitmap);
        }
    }
}
