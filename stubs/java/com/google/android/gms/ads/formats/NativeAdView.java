// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAdView): a FrameLayout
// that binds a native ad; a tap on its call-to-action view reports onAdOpened to the ad's loader
// listener.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View mCallToActionView;
    private NativeAd mNativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
        bindClick();
    }

    public void setNativeAd(NativeAd ad) {
        mNativeAd = ad;
        bindClick();
    }

    private void bindClick() {
        if (mCallToActionView == null || mNativeAd == null) {
            return;
        }
        final NativeAd ad = mNativeAd;
        mCallToActionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad.mAdListener != null) {
                    ad.mAdListener.onAdOpened();
                }
            }
        });
    }
}
