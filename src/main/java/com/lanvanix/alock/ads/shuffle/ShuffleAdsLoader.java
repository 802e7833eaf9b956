/*
 * Loads one shuffle-module native ad on a background thread and passes it to an
 * AdsDataLoadListener. A Facebook NativeAd is held back until its icon and cover image have each
 * been settled through the image loader. An AdMob NativeExpressAdView is passed on at once, and a
 * null or any other result becomes onLoadError. mIndex counts the two images, and an image counts
 * whether it is absent or has finished loading.
 */
package com.lanvanix.alock.ads.shuffle;

import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.ads.nativeads.NativeAdsRequest;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;

public class ShuffleAdsLoader extends NativeAdsRequest.AdsDataListener.AdsDataAdapter implements ImageLoaderManager.OnImageLoaderListener{
    private ShuffleAdsLoader.AdsDataLoadListener mAdsDataLoadListener;
    private NativeAd mNativeAd;
    private NativeExpressAdView mAdmobAd;
    /**
     * Number of the two ad images settled so far; the NativeAd is reported when this reaches
     * exactly 2.
     */
    private int mIndex = 0;

    public ShuffleAdsLoader(AdsDataLoadListener listener) {
        super(null);
        this.mAdsDataLoadListener = listener;
    }

    public void loadAds() {
        // Reset before each request so that a previous ad's count or object does not carry into
        // this one.
        mIndex = 0;
        mNativeAd = null;
        // Requests a single ad and runs the request on its own thread, with this object receiving
        // the callback.
        NativeAdsRequest request = new NativeAdsRequest(LockerEnv.Ads.MODULE_NATIVE_SHUFFLE, 1);
        request.setOnAdsDataListener(this);
        new Thread(request).start();
    }

    @Override
    public void onLoadFinish(int moduleId, Object object) {
        if (object != null) {
            if (object instanceof NativeAd) {
                mNativeAd = (NativeAd) object;
                // A missing image counts as already done. For example, with an icon but no cover,
                // mIndex is 1 after this method, and the icon's bitmap callback brings it to 2.
                if (mNativeAd.getAdIcon() != null) {
                    loadResource(mNativeAd.getAdIcon().getUrl(), this);
                } else {
                    mIndex++;
                }
                if (mNativeAd.getAdCoverImage() != null) {
                    loadResource(mNativeAd.getAdCoverImage().getUrl(), this);
                } else {
                    mIndex++;
                }
                return;
            } else if (object instanceof NativeExpressAdView) {
                mAdmobAd = (NativeExpressAdView) object;
                // Reports the express ad directly; with no listener it falls through to
                // onLoadError, which then does nothing either.
                if (mAdmobAd != null && mAdsDataLoadListener != null) {
                    mAdsDataLoadListener.onSdkAdsLoadFinish(mAdmobAd);
                    return;
                }
            }
        }

        onLoadError(moduleId);
    }

    @Override
    public void onLoadFinish(Bitmap bitmap, String url) {
        mIndex++;
        // The bitmap is not kept; this callback only advances the count toward 2.
        if (mIndex == 2) {
            if (mNativeAd != null) {
                if (mAdsDataLoadListener != null) {
                    mAdsDataLoadListener.onFbAdsLoadFinish(mNativeAd);
                }
            } else if (mAdmobAd != null && mAdsDataLoadListener != null) {
                mAdsDataLoadListener.onSdkAdsLoadFinish(mAdmobAd);
            }
        }
    }

    @Override
    public void onLoadError(int moduleId) {
        if (mAdsDataLoadListener != null) {
            mAdsDataLoadListener.onLoadError(moduleId);
        }
    }
    public static Bitmap loadResource(String url, ImageLoaderManager.OnImageLoaderListener listener) {
        // The cache path is ICON_PATH plus the URL's hashCode, so url must be non-null;
        // ShuffleAdsProxy calls this with a null listener.
        return ImageLoaderManager.getInstance().loadImageBitmap(LockerApp.getInstance(), url, LockerEnv.Path.ICON_PATH + url.hashCode(), false, false, listener, null);
    }


    public interface AdsDataLoadListener {
        void onLoadError(int moduleId);
        void onFbAdsLoadFinish(NativeAd ad);
        void onSdkAdsLoadFinish(NativeExpressAdView admob);
    }

    /**
     * Releases the held NativeAd; an AdMob view is not touched here.
     */
    public void destroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }
}
