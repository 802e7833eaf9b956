// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAd): loadAd hands the listener a
// plain ad made on this machine (title, body, call to action; image URLs empty, no rating) on the
// main looper. A view registered for interaction reports its taps as onAdClicked. No network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Image mNoImage = new Image("");
    private AdListener mAdListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    /**
     * The context and placement ID are ignored, while the SDK requests an ad for that placement
     * from its servers.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void loadAd() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        mAdListener = null;
    }

    public String getAdTitle() {
        return mLoaded ? "Sample ad" : null;
    }

    public String getAdBody() {
        return mLoaded ? "An ad made on this device." : null;
    }

    public String getAdCallToAction() {
        return mLoaded ? "Open" : null;
    }

    public Image getAdIcon() {
        return mNoImage;
    }

    public Image getAdCoverImage() {
        return mNoImage;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    /**
     * Has no getWidth or getHeight, which the SDK's Image provides.
     */
    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Has no getScale, which the SDK's Rating uses to give the scale the value is out of.
     */
    public static class Rating {
        private final double mValue;

        Rating(double value) {
            mValue = value;
        }

        public double getValue() {
            return mValue;
        }
    }
}
