// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAppInstallAd): a plain
// app-install ad made on this machine (headline, body, call to action, a one-colour icon; no
// images).
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    private final CharSequence mHeadline;
    private final CharSequence mBody;
    private final CharSequence mCallToAction;
    private final NativeAd.Image mIcon = new PlainImage(new ColorDrawable(Color.GRAY));

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                              AdListener adListener) {
        super(adListener);
        mHeadline = headline;
        mBody = body;
        mCallToAction = callToAction;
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

    public NativeAd.Image getIcon() {
        return mIcon;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
    }
}
