// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAd): base of the native
// ad formats: the ad's text, and the loader's AdListener so a tap on a bound ad view reports
// onAdOpened.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    final AdListener mAdListener;
    private final CharSequence mHeadline;
    private final CharSequence mBody;
    private final CharSequence mCallToAction;

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, AdListener adListener) {
        mHeadline = headline;
        mBody = body;
        mCallToAction = callToAction;
        mAdListener = adListener;
    }

    public CharSequence getHeadline() {
        return mHeadline;
    }

    public CharSequence getBody() {
        return mBody;
    }

    public CharSequence getCallToAction() {
        return mCallToAction;
    }

    public List<NativeAd.Image> getImages() {
        return new ArrayList<>();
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
