// Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd): loadAd makes the
// plain local ad ready on the main looper and tells the listener; show opens and closes it there.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        PlainAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * An ad is shown once; it then counts as not loaded.
     */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        PlainAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdOpened();
                    // Closed right after it opens here, while the SDK reports onAdClosed only when
                    // the user dismisses the full-screen ad.
                    mAdListener.onAdClosed();
                }
            }
        });
    }
}
