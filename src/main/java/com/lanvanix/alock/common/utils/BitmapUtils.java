/*
 * Turns image files, image bytes and videos into bitmaps no bigger than needed. Both decoders read
 * the image size first, pick a power-of-two sample from it, then decode for real; the thumbnail
 * methods pass that result to ThumbnailUtils for a center crop. The cached variants wrap the image
 * thumbnail in ImageLoaderManager under a key built from path, width and height, so each size of a
 * file is cached separately.
 */
package com.lanvanix.alock.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lanvanix.alock.common.utils.image.ImageLoaderManager;

/**
 * Decodes images sampled down to a requested size and makes image / video thumbnails.
 */
public class BitmapUtils {

    /**
     * Decodes the file with the largest power-of-two sampling that keeps it at least
     * width x height.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the size is
        // known before a sample is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // Must be reset, or the second decode would again read only the bounds and return no
        // bitmap.
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as the file version, for image bytes already in memory; null for null data.
     */
    public static Bitmap decodeSampledBitmapFromFile(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Stays 1 (full size) when either requested side is zero or negative, or when the image
        // already fits.
        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubling stops before either halved side would drop below the request. For 4000x3000
            // with 1000x750 wanted: halves are 2000x1500; sample 1 passes, 2 passes (1000>=1000,
            // 750>=750), 4 fails (500<1000), so 4 is returned and the decode comes out 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The image cropped to fill width x height from its center.
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        Bitmap bitmap = decodeSampledBitmapFromFile(path, width, height);
        if (bitmap == null) {
            return null;
        }
        // OPTIONS_RECYCLE_INPUT recycles the sampled bitmap once the crop is made, so only the
        // returned bitmap may be used.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * A frame of the video, cropped to fill width x height from its center.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * The image thumbnail through the memory cache, keyed by path and size; loaded on this thread
     * on a miss.
     */
    public static Bitmap getImageThumbnailWithCache(String path, final int width, final int height) {
        return ImageLoaderManager.getInstance().loadImageBitmap(getThumbnailKey(path, width, height), path,
                new ImageLoaderManager.OnLoadImageListener() {
                    @Override
                    public Bitmap handle(String path) {
                        return getImageThumbnail(path, width, height);
                    }
                });
    }

    /**
     * The image thumbnail through the memory cache. A cache hit is handed to the listener at
     * once; a miss is loaded in the background (unless only memory is asked for) and reaches the
     * listener when done.
     */
    public static void getImageThumbnailWithCache(String path, final int width, final int height,
                                                  boolean isOnlyLoadMemory,
                                                  ImageLoaderManager.OnImageLoaderListener onImageLoaderListener) {
        String key = getThumbnailKey(path, width, height);
        Bitmap bitmap = ImageLoaderManager.getInstance().loadImageBitmap(key, path, isOnlyLoadMemory, onImageLoaderListener,
                new ImageLoaderManager.OnLoadImageListener() {
                    @Override
                    public Bitmap handle(String path) {
                        return getImageThumbnail(path, width, height);
                    }
                });
        // A non-null return means the bitmap was ready at once; it is delivered here on the
        // calling thread, while a null return leaves any delivery to ImageLoaderManager.
        if (bitmap != null && onImageLoaderListener != null) {
            onImageLoaderListener.onLoadFinish(bitmap, key);
        }
    }

    private static String getThumbnailKey(String path, int width, int height) {
        // Example: "/a/b.jpg", 96, 96 gives "/a/b.jpg_96_96".
        return path + "_" + width + "_" + height;
    }
}
