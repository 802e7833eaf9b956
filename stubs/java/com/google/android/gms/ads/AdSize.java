// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): an ad size in dp.
package com.google.android.gms.ads;

/**
 * Has no getWidth, getHeight or standard sizes such as BANNER, which the SDK's AdSize provides.
 */
public final class AdSize {
    final int mWidth;
    final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
