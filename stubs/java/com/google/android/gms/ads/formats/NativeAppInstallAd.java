// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAppInstallAd): a plain
// app-install ad made on this machine (headline, body, call to action, a one-colour icon; no
// images).
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {
    private final NativeAd.Image mIcon = new PlainImage(new ColorDrawable(Color.GRAY));

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                              AdListener adListener) {
        super(headline, body, callToAction, adListener);
    }

    public NativeAd.Image getIcon() {
        return mIcon;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
    }
}
