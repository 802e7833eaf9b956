// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAdOptions): default
// native ad options; the stand-in loader ignores them.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
