/*
 * createFlake is the only factory. It draws a random size, start place, fall speed and spin, and
 * stores a copy of the icon already scaled to that size. The fields are package-private so the
 * view can advance and draw them directly.
 */
package com.lanvanix.alock.ads.shuffle;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Random;

/**
 * One falling icon of FlakeView: its place, its fall speed (pixels per tenth of a second, as
 * FlakeView advances it) and its spin.
 */
public class Flake {

    /**
     * One shared generator for every flake.
     */
    private static final Random RANDOM = new Random();

    /**
     * Icon width range in dp; the height follows the bitmap's aspect ratio.
     */
    private static final float MIN_SIZE_DP = 30f;
    private static final float MAX_SIZE_DP = 60f;
    /**
     * Fall speed range in dp per tenth of a second (50 to 150 dp/s).
     */
    private static final float MIN_SPEED_DP = 5f;
    private static final float MAX_SPEED_DP = 15f;

    float x, y;
    float rotation;
    float speed;
    float rotationSpeed;
    int width, height;
    Bitmap bitmap;

    /**
     * Makes a flake of a random size at a random x within xRange, starting just above the top
     * edge. code is the icon's code picked by FlakeView (11 to 33); it only chose the bitmap
     * there, so it does not change the flake.
     */
    static Flake createFlake(float xRange, Bitmap originalBitmap, Context context, int code) {
        float density = context.getResources().getDisplayMetrics().density;
        Flake flake = new Flake();
        // For example, at density 2 with a random draw of 0.5, the width is (30 + 15) * 2 = 90 px.
        flake.width = (int) ((MIN_SIZE_DP + RANDOM.nextFloat() * (MAX_SIZE_DP - MIN_SIZE_DP)) * density);
        float ratio = (float) originalBitmap.getHeight() / originalBitmap.getWidth();
        // A 100x50 source has ratio 0.5, so the 90 px wide flake is 45 px high. The max keeps a
        // very flat icon at least 1 px high.
        flake.height = Math.max(1, (int) (flake.width * ratio));
        // The flake stays fully inside xRange. When xRange is narrower than the flake, x is 0.
        flake.x = RANDOM.nextFloat() * Math.max(0f, xRange - flake.width);
        // Staggered above the top so the icons do not enter all at once.
        flake.y = 0 - (flake.height + RANDOM.nextFloat() * flake.height * 4);
        // At density 2 with a draw of 0.5, the speed is (5 + 5) * 2 = 20 px per step.
        flake.speed = (MIN_SPEED_DP + RANDOM.nextFloat() * (MAX_SPEED_DP - MIN_SPEED_DP)) * density;
        // The starting tilt is between -90 and 90 degrees.
        flake.rotation = RANDOM.nextFloat() * 180 - 90;
        // The spin per step is between -4.5 and 4.5 degrees, so flakes turn both ways.
        flake.rotationSpeed = RANDOM.nextFloat() * 9 - 4.5f;
        // Scaled once here with filtering, so the stored bitmap already has the flake's size.
        flake.bitmap = Bitmap.createScaledBitmap(originalBitmap, flake.width, flake.height, true);
        return flake;
    }
}
