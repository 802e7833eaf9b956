// Stand-in for Facebook Audience Network (com.facebook.ads.AdListener): ad load and click
// callbacks.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
