// Stand-in helper for Google Mobile Ads: the texts of the one plain ad the stand-in SDK makes on
// this machine, and the main-looper handler its callbacks are posted to.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class PlainAd {
    static final String HEADLINE = "Sample ad";
    static final String BODY = "An ad made on this device.";
    static final String CALL_TO_ACTION = "Open";

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlainAd() {
    }
}
