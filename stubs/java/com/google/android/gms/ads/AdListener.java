// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): ad lifecycle callbacks,
// all empty by default.
package com.google.android.gms.ads;

/**
 * Lacks onAdLeftApplication, which the SDK's AdListener also has.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
