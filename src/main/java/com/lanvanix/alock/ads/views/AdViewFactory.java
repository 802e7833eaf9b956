/*
 * Turns a loaded native ad object from the Facebook or AdMob SDK into a view ready to show.
 * createLockBannerAdView dispatches on the runtime class. AdMob express views are returned
 * unchanged, while the other ad types get a new AdLayout of a matching AdType, which a populate
 * method fills with text and images and binds to the SDK. Clicks are routed through the layout's
 * TriggerWrapper. setImageURI loads remote images asynchronously through ImageLoaderManager and
 * uses a view tag to drop stale results.
 */
package com.lanvanix.alock.ads.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lanvanix.alock.R;
import com.lanvanix.alock.ads.nativeads.NativeAdsManager;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.store.data.ImageUrlHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class AdViewFactory {
    /**
     * Returns null for a null object, for an unrecognised type, or when an AdMob populate method
     * fails to bind the ad.
     */
    public static View createLockBannerAdView(Context context, Object object){
        if(object != null){
            if(NativeAd.class.isInstance(object)){
                NativeAdsManager.debug("facebook原生广告 : ");
                return populateFacebookAd((NativeAd)object, AdLayout.newInstance(context, AdLayout.AdType.FACEBOOK_AD));
            }else if(NativeExpressAdView.class.isInstance(object)){
                NativeAdsManager.debug("admob 内容广告 : ");
                return (NativeExpressAdView)object;
            }else if(NativeContentAd.class.isInstance(object)){
                NativeAdsManager.debug("admob 内容广告 : ");
                return populateAdmobContentAd((NativeContentAd)object, AdLayout.newInstance(context, AdLayout.AdType.ADMOB_CONTENT_AD));
            }else if(NativeAppInstallAd.class.isInstance(object)){
                Drawable image = null;
                List<com.google.android.gms.ads.formats.NativeAd.Image> images = ((NativeAppInstallAd)object).getImages();
                if(images.size() > 0){
                    image = images.get(0).getDrawable();
                }
                // Uses the portrait layout only when the first image is taller than it is wide. An
                // image 800 high and 600 wide picks PORT, while one 628 high and 1200 wide, or no
                // image at all, picks LAND.
                if(image != null && image.getIntrinsicHeight() > image.getIntrinsicWidth()){
                    return populateAdmobAppInstallAd((NativeAppInstallAd) object, AdLayout.newInstance(context, AdLayout.AdType.ADMOB_APP_INSTALL_AD_PORT));
                }else{
                    return populateAdmobAppInstallAd((NativeAppInstallAd) object, AdLayout.newInstance(context, AdLayout.AdType.ADMOB_APP_INSTALL_AD_LAND));
                }
            }
        }
        return null;
    }

    private static AdLayout populateFacebookAd(@NonNull NativeAd data, @NonNull AdLayout adView) {
        ImageView imageView;
        TextView textView;

        // Fetch and set the Text and Image data for the ad.
        imageView = adView.getBannerView();
        // Each view is null-checked because a layout need not contain every slot.
        if(imageView != null){
            setImageURI(imageView, data.getAdCoverImage().getUrl(), false);
        }
        imageView = adView.getIconView();
        if(imageView != null){
            setImageURI(imageView, data.getAdIcon().getUrl(), false);
        }
        textView = adView.getTitleView();
        if(textView != null){
            textView.setText(data.getAdTitle());
        }
        textView = adView.getDescView();
        if(textView != null){
            textView.setText(data.getAdBody());
        }
        textView = adView.getButton();
        if(textView != null){
            textView.setText(data.getAdCallToAction());
        }

        AdLayout.TriggerWrapper wrapperView = adView.getTriggerWrapper();
        if(wrapperView != null){
            List<View> clickableViews = Arrays.asList(
                    adView.getIconView(),
                    adView.getTitleView(),
                    adView.getButton(),
                    adView.getBannerView()
            );
            // The ad is registered on the zero-size hidden view inside TriggerWrapper. The wrapper
            // clicks that view on every tap, so a tap anywhere in the wrapper counts as an ad
            // click.
            data.registerViewForInteraction(wrapperView.getTriggerView());
        }
        if (adView.mAdchoice != null) {
            // Uses the context stored by the one-argument AdLayout constructor; inserting at index
            // 0 puts the AdChoices view first in its container.
            AdChoicesView adChoicesView = new AdChoicesView(adView.mContext, data, true);
            adView.mAdchoice.addView(adChoicesView, 0);
        }
        return adView;
    }

    private static AdLayout populateAdmobContentAd(@NonNull NativeContentAd ad, @NonNull AdLayout adLayout){
        // Locate the NativeContentAdView
        NativeContentAdView adView = (NativeContentAdView) adLayout.findViewById(R.id.native_ad_view);
        // Without the AdMob wrapper view nothing can be bound, so the layout is returned unfilled.
        if(adView == null){
            return adLayout;
        }
        TextView textView = adLayout.getTitleView();
        if (textView != null) {
            textView.setText(ad.getHeadline());
        }

        // Display the first ad image.
        ImageView imageView = adLayout.getBannerView();
        if (imageView != null) {
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
            if (images != null && images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        textView = adLayout.getDescView();
        if (textView != null) {
            textView.setText(ad.getBody());
        }

        textView = adLayout.getButton();
        if (textView != null) {
            textView.setText(ad.getCallToAction());
        }

        imageView = adLayout.getIconView();
        if (imageView != null) {
            com.google.android.gms.ads.formats.NativeAd.Image logoImage = ad.getLogo();
            if (logoImage != null) {
                imageView.setImageDrawable(logoImage.getDrawable());
            }
        }

        // 把 Info Button 发送到 ContentAdView 中进行点击触发
        // 这里可以利用一个 View 的 click 事件触发另一个 View 的 click
        View infoButton = adLayout.getInfoButton();
        if (infoButton != null) {
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Relies on the native ad view's first child being a ViewGroup with at least
                    // two children; the second of these is clicked on the user's behalf.
                    int childCount = adView.getChildCount();
                    NativeAdsManager.debug("info icon on click " + childCount);
                    ViewGroup indexOneViewChild = (ViewGroup) adView.getChildAt(0);
                    View v = indexOneViewChild.getChildAt(1);
                    v.performClick();
                }
            });
        }

        // 把触发器view设为ContentAdView的CallToActionView
        View triggerView = adLayout.getTriggerWrapper();
        if (triggerView != null) {
            // AdMob then treats taps anywhere on the TriggerWrapper as call-to-action clicks.
            adView.setCallToActionView(triggerView);
        }
        try {
            // Any exception while binding turns into a null result rather than a partially bound
            // layout.
            adView.setNativeAd(ad);
        } catch (Exception e) {
            return null;
        }
        return adLayout;
    }

    /**
     * Follows the same steps as the content ad, but the first image is fetched up front and the
     * icon is used in place of the logo. Unlike the content path, this one requires the layout to
     * contain the AdMob install view.
     */
    public static AdLayout populateAdmobAppInstallAd(@NonNull NativeAppInstallAd ad, @NonNull AdLayout adLayout){
        // 获取Ad的第一张图片
        Drawable image = null;
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
        if(images.size() > 0){
            image = images.get(0).getDrawable();
        }

        // 获取 Layout 的 AppInstallView
        NativeAppInstallAdView adView = (NativeAppInstallAdView)adLayout.findViewById(R.id.native_ad_view);

        TextView textView = adLayout.getTitleView();
        if (textView != null) {
            textView.setText(ad.getHeadline());
        }

        ImageView imageView = adLayout.getBannerView();
        if (imageView != null) {
            if (image != null) {
                imageView.setImageDrawable(image);
            }
        }

        textView = adLayout.getDescView();
        if (textView != null) {
            textView.setText(ad.getBody());
        }

        textView = adLayout.getButton();
        if (textView != null) {
            textView.setText(ad.getCallToAction());
        }

        imageView = adLayout.getIconView();
        if (imageView != null) {
            Drawable iconImage = ad.getIcon().getDrawable();
            imageView.setImageDrawable(iconImage);
        }

        // 设置Ad的 AppInstallView 的 CalToActionView
        View triggerView = adLayout.getTriggerWrapper();
        if (triggerView != null) {
            adView.setCallToActionView(triggerView);
        }

        try {
            adView.setNativeAd(ad);
        } catch (Exception e) {
            return null;
        }

        return adLayout;
    }

    /**
     * Shows the image for iconUrl either at once, when the loader returns a bitmap synchronously,
     * or later through the callback; an empty URL leaves the view unchanged.
     */
    public static void setImageURI(@NonNull final ImageView imageView, @NonNull String iconUrl, final boolean isOnlyLoadMemory){
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        // The view's tag under this key records the most recently requested URL, so a callback for
        // an older request on a reused view is not applied.
        imageView.setTag(R.string.app_name, iconUrl);
        // The cache file is named by the URL's hash code under the icon directory.
        String iconPath = LockerEnv.Path.ICON_PATH + iconUrl.hashCode();
        // The callback holds the view weakly, so a pending load does not keep a discarded view
        // alive; if the view has been collected, the result is dropped.
        final WeakReference<ImageView> weakReference = new WeakReference<>(imageView);
        Bitmap bitmap = ImageLoaderManager.getInstance().loadImageBitmap(imageView.getContext(), iconUrl, iconPath, true, isOnlyLoadMemory, new ImageLoaderManager.OnImageLoaderListener() {
            @Override
            public void onLoadFinish(Bitmap bitmap, String url) {
                ImageView targetView = weakReference.get();
                if (targetView != null) {
                    if (url.equals(targetView.getTag(R.string.app_name))) {
                        targetView.setImageBitmap(bitmap);
                    } else {
                        // When the reported URL differs from the tag, it is mapped back through
                        // ImageUrlHelper. If that yields a URL, loading restarts with it, which
                        // also retags the view.
                        String originalUrl = ImageUrlHelper.getOriginalUrl(url);
                        if (!TextUtils.isEmpty(originalUrl)) {
                            AdViewFactory.setImageURI(targetView, originalUrl, isOnlyLoadMemory);
                        }
                    }
                }
            }
        }, null);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
