/*
 * Static bitmap helpers: one crops a bottom band whose height is a given fraction of the image and
 * blurs it through ImageBlurUtil. The other scales an image to cover a target size and crops the
 * centre. Both return null for a null input.
 */
package com.lanvanix.alock.common.utils.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

    /**
     * 模糊化Notification的Banner图片比例
     */
    public static final float NOTIFICATION_BANNER_BLUR_SCALE = 0.24242425f;
    
    /**
     * 截取图片底部按比例的区域并模糊化
     */
    public static Bitmap createPartBlurBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        int bannerHeight = bitmap.getHeight();
        int bannerWidth = bitmap.getWidth();
        // For example, height 100 with scale 0.24242425 gives representH 24 (truncated) and blurY
        // 76, so rows 76 to 99 are blurred.
        int representH = (int)(bannerHeight * scale);
        int blurY = bannerHeight - representH;
        Bitmap blurBody = Bitmap.createBitmap(bitmap, 0, blurY, bannerWidth, representH);
        return ImageBlurUtil.blur(blurBody, 1f, 1f, 0f, 0f);
    }
    
    /**
     * 按照指定宽高缩放比例，并居中裁切
     * 
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight  = bitmap.getHeight();
        // When the bitmap already has the target size, the same object is returned, not a copy.
        if (bitmapWidth != width || bitmapHeight != height) {
            Matrix matrix = new Matrix();
            // Starts from the height ratio and switches to the width ratio if width would fall
            // short, so the scaled image covers both target sides.
            float scale = (float)height/bitmapHeight;
            // 按高度缩放后宽度不足width时，改为按宽度缩放
            if (bitmapWidth * scale < width) {
                scale = (float)width/bitmapWidth;
            }
            matrix.postScale(scale, scale);
            // For example, 200x100 into 100x100: the height ratio gives scale 1.0, and 200 is not
            // short of 100, so it is kept. The width overflows by 100, so cutx = 50 and the centre
            // 100x100 is taken.
            if ((bitmapWidth * scale  - width > 0) || (bitmapHeight * scale  - height > 0)) {
                Bitmap zoomBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                int cutx = 0;
                int cuty = 0;
                if (bitmapWidth * scale  - width > 0) {
                    cutx = (int)(bitmapWidth * scale  - width)/2;
                }
                if (bitmapHeight * scale  - height > 0) {
                    cuty = (int)(bitmapHeight * scale  - height)/2;
                }
                bitmap = Bitmap.createBitmap(zoomBitmap, cutx, cuty, width, height);
            } else {
                // Neither side exceeds the target, so the scaled bitmap is returned uncropped.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            }
        }
        return bitmap;
    }
}
