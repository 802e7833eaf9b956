/*
 * Holds a density conversion that needs no Context, using system resources.
 */
package com.lanvanix.chargelockerlibrary.utils;

import android.content.res.Resources;

public class DrawUtil {

    /**
     * dp to px with the system display density.
     */
    public static int dip2px(float dipValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds: 3dp at density 1.5 gives 5.
        return (int) (dipValue * scale + 0.5f);
    }
}
