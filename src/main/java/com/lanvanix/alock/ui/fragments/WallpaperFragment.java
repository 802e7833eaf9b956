/*
 * Static helper that decodes a wallpaper file with BitmapUtils, using the display's pixel width
 * and height as the target size.
 */
package com.lanvanix.alock.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.lanvanix.alock.common.utils.BitmapUtils;

/**
 * Holds the decoding of a saved lock-screen wallpaper.
 */
public class WallpaperFragment extends BaseFragment {

    /**
     * Decodes the wallpaper file at path, sampled down to about the screen size.
     */
    public static Bitmap getBitmap(Context context, String path) {
        // Raw pixel metrics of the given context in its current configuration.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return BitmapUtils.decodeSampledBitmapFromFile(path, dm.widthPixels, dm.heightPixels);
    }
}
