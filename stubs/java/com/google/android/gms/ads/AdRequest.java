// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): an empty request; the
// stand-in SDK sends nothing over the network.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
