// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeContentAd): a plain
// content ad made on this machine (headline, body, call to action; no images, no logo).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                           AdListener adListener) {
        super(headline, body, callToAction, adListener);
    }

    public NativeAd.Image getLogo() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
