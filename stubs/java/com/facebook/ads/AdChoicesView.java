// Stand-in for Facebook Audience Network (com.facebook.ads.AdChoicesView): the ad-choices badge,
// here a plain empty FrameLayout.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    /**
     * Both arguments are ignored here, while the SDK's view uses them to show the ad's AdChoices
     * icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
