/*
 * Three stateless image steps are used to build the ad cards: rounded corners, a colour mask and a
 * delegated blur. Each works on the bitmap it is given and allocates the result with the input's
 * width and height.
 */
package com.lanvanix.alock.ads.shuffle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lanvanix.alock.common.utils.image.ImageBlurUtil;

/**
 * Bitmap helpers for the ad cards of the shuffle and interstitial screens. Each returns a new
 * bitmap and leaves its input as it is.
 */
public class BalloonParams {

    /**
     * Corner radius of the ad banner, as a share of its width.
     */
    private static final float AD_CORNER_RATIO = 0.03f;

    /**
     * The ad banner image with rounded corners.
     */
    public static Bitmap getADBitmap(Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel, so the pixels outside the rounded rectangle stay
        // transparent.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source pixels inside whatever shape is drawn. CLAMP only matters
        // at the edges, since the rectangle matches the bitmap exactly.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For example, a 400 px wide banner gets 12 px corners.
        float radius = bitmap.getWidth() * AD_CORNER_RATIO;
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return result;
    }

    /**
     * The bitmap with a colour laid over it, e.g. 0x99000000 darkens it by 60%.
     */
    public static Bitmap getMaskBitmap(Bitmap bitmap, int argb) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The source is copied first, and drawColor then blends the colour over it with the
        // default source-over mode.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawColor(argb);
        return result;
    }

    /**
     * Scales the bitmap by (scaleX, scaleY), moves it by (dx, dy) pixels and blurs the result with
     * a box blur of the given radius (ImageBlurUtil).
     */
    public static Bitmap blur(Bitmap bitmap, float scaleX, float scaleY, float dx, float dy, int radius) {
        // Delegates to ImageBlurUtil with the arguments unchanged.
        return ImageBlurUtil.blur(bitmap, scaleX, scaleY, dx, dy, radius);
    }
}
