// Stand-in for Google Mobile Ads (com.google.android.gms.ads.NativeExpressAdView): a FrameLayout
// that, once loadAd has run, shows the plain local ad (headline, body, call to action) as text;
// a tap on it reports onAdOpened.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressAdView extends FrameLayout {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        PlainAd.MAIN.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText(PlainAd.HEADLINE + "\n" + PlainAd.BODY + "\n" + PlainAd.CALL_TO_ACTION);
                // A missing size only leaves the height unset here, while the SDK throws
                // IllegalStateException when loadAd runs without an ad size and ad unit ID.
                if (mAdSize != null) {
                    text.setMinHeight((int) (mAdSize.mHeight * getResources().getDisplayMetrics().density));
                }
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdListener != null) {
                            mAdListener.onAdOpened();
                        }
                    }
                });
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }
}
