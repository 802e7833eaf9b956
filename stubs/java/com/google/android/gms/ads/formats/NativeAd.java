// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAd): base of the native
// ad formats; remembers the loader's AdListener so a tap on a bound ad view reports onAdOpened.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {
    final AdListener mAdListener;

    NativeAd(AdListener adListener) {
        mAdListener = adListener;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /**
     * A local image: one solid colour, nothing fetched.
     */
    static final class PlainImage extends Image {
        private final Drawable mDrawable;

        PlainImage(Drawable drawable) {
            mDrawable = drawable;
        }

        @Override
        public Drawable getDrawable() {
            return mDrawable;
        }
    }
}
