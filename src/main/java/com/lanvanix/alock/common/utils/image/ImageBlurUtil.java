/*
 * Produces a blurred, scaled copy of a bitmap. The source is drawn through a scale-and-translate
 * matrix into a new ARGB_8888 bitmap. Its pixels are then blurred along rows into a buffer,
 * blurred along columns back into the array, and written back. The source bitmap is never
 * modified.
 */
package com.lanvanix.alock.common.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Blurs bitmaps on the CPU with a box blur run in both directions.
 */
public class ImageBlurUtil {

    /**
     * With this default radius, each output pixel averages up to 17 pixels per pass.
     */
    private static final int RADIUS = 8;

    public static Bitmap blur(Bitmap bitmap, float scaleX, float scaleY, float dx, float dy) {
        return blur(bitmap, scaleX, scaleY, dx, dy, RADIUS);
    }

    /**
     * Draws the bitmap scaled by (scaleX, scaleY) and moved by (dx, dy) into a new bitmap of the
     * scaled size, then blurs it with the given radius (none below 1). Null for a null bitmap.
     */
    public static Bitmap blur(Bitmap bitmap, float scaleX, float scaleY, float dx, float dy, int radius) {
        if (bitmap == null) {
            return null;
        }
        // For example, a 400 by 200 bitmap at scale 0.25 gives 100 by 50. The minimum of 1 keeps
        // createBitmap from receiving a zero size.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scaleX));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scaleY));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // The translation is applied after scaling, so dx and dy are in output pixels.
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (radius < 1) {
            return result;
        }

        // Two one-dimensional passes give the same average as a square window of side 2·radius+1,
        // at far less cost per pixel.
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        boxBlur(pixels, buffer, width, height, radius, true);
        // The second pass writes back into pixels, so pixels holds the final result for setPixels.
        boxBlur(buffer, pixels, width, height, radius, false);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns, from src into dst.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clamped at the edges, so fewer pixels are averaged there. With
                // radius 8, i = 0 averages 9 pixels, while a middle pixel averages 17.
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                for (int k = from; k <= to; k++) {
                    int p = horizontal ? src[line * width + k] : src[k * width + line];
                    // >>> keeps the alpha value positive. Each channel, alpha included, is summed
                    // separately.
                    a += (p >>> 24) & 0xff;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                // Integer division rounds each average down. count is at least 1, even for a line
                // of length 1, so there is no division by zero.
                int value = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                if (horizontal) {
                    dst[line * width + i] = value;
                } else {
                    dst[i * width + line] = value;
                }
            }
        }
    }
}
