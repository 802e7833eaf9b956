package com.lanvanix.alock.common;

import android.content.Context;

/**
 * The zoomable, rotatable image view under the names the intruder-photo viewer uses.
 */
public class ZoomImageView extends RotatableImageView {

    public ZoomImageView(Context context) {
        super(context);
    }

    public float getDegrees() {
        return getImageDegrees();
    }

    public void setDegrees(float degrees) {
        setImageDegrees(degrees);
        invalidate();
    }

    /**
     * Clears zoom, rotation and scale and redraws.
     */
    public void resetImage() {
        reset();
        invalidate();
    }
}
