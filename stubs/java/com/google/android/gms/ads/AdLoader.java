// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoader): loadAd hands one plain
// local native ad to the registered listener on the main looper (a content ad when one is asked
// for, otherwise an app-install ad). No network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener mContentListener;
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        mAppInstallListener = builder.mAppInstallListener;
        mContentListener = builder.mContentListener;
        mAdListener = builder.mAdListener;
    }

    public void loadAd(AdRequest request) {
        PlainAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // When both formats are registered, only the content ad is ever given here, while
                // the SDK serves whichever format its server picks.
                if (mContentListener != null) {
                    mContentListener.onContentAdLoaded(
                            new NativeContentAd(PlainAd.HEADLINE, PlainAd.BODY, PlainAd.CALL_TO_ACTION, mAdListener));
                } else if (mAppInstallListener != null) {
                    mAppInstallListener.onAppInstallAdLoaded(
                            new NativeAppInstallAd(PlainAd.HEADLINE, PlainAd.BODY, PlainAd.CALL_TO_ACTION, mAdListener));
                }
            }
        });
    }

    public static class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
        private NativeContentAd.OnContentAdLoadedListener mContentListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            mAppInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        /**
         * The options are dropped here, while the SDK applies them to image loading and AdChoices
         * placement.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
