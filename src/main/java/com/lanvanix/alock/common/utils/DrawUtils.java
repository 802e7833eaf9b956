/*
 * Converts dp to pixels and reads screen size from display metrics.
 */
package com.lanvanix.alock.common.utils;

import android.content.Context;
import android.content.res.Resources;

public class DrawUtils {

    /**
     * dp to px with the system display density.
     */
    public static int dip2px(float dipValue) {
        // System resources give the density without needing a Context.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to nearest: 3dp at density 2.625 is 7.875 + 0.5 =
        // 8.375, giving 8.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
