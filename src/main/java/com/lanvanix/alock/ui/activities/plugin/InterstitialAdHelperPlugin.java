/*
 * Shows an interstitial ad inside the non-main-process host. onCreate prefers a loaded AdMob
 * interstitial from InterstitialAdManager. When there is none, it lays out a full-screen imitation
 * of an interstitial filled from a Facebook native ad, plus a second native ad on a small icon
 * button. Each display records a show statistic and calls InterstitialAdManager.saveAdsShow.
 * Closing through back, the cancel image, the ad trigger or destruction runs cleanup, which asks
 * the manager to clear its ads.
 */
package com.lanvanix.alock.ui.activities.plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellenor.adslibrary.AdsSDK;
import com.bellenor.adslibrary.AdsType;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.ads.AdEntry;
import com.lanvanix.alock.ads.AdverManagerProxy;
import com.lanvanix.alock.ads.InterstitialAdManager;
import com.lanvanix.alock.ads.shuffle.BalloonParams;
import com.lanvanix.alock.ads.shuffle.ShuffleAdsLoader;
import com.lanvanix.alock.ads.views.IAdView;
import com.lanvanix.alock.ads.views.ShuffleStartView;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.DrawUtils;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.firebase.FirebaseStatisticManager;
import com.lanvanix.alock.ui.activities.LockerHelperActivity;

public class InterstitialAdHelperPlugin extends AbstractLockerHelperPlugin implements View.OnClickListener {

	private ImageView mCancel;
	private ShuffleStartView mStarView;
	private ImageView mTitleImageView;
	private ImageView mBannerImageView;
	private ImageView mIconImageView;
	private TextView mButtonTextView;
	private TextView mDetailTextView;
	private TextView mTitleTextView;
	private ImageView mBackground;

	private TextView mIcon1, mIcon2, mIcon3;

	private IAdView.TriggerWrapper mTriggerWrapper;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// displayInterstitalAd
		InterstitialAd interstitialAd = InterstitialAdManager.getInstance().getAdmobInterstitalAds();
		// A non-null AdMob object that is not yet loaded does not fall through to the Facebook
		// path; the screen just closes.
		if (interstitialAd != null) {
			if (interstitialAd.isLoaded()) {
				FirebaseStatisticManager.getsInstance(LockerApp.getInstance()).statisticsADShow(1, "admob_interstitial");
				interstitialAd.show();
				InterstitialAdManager.saveAdsShow();
			} else {
				finish();
			}
		} else {// facebook
			// Any exception while building the fallback layout closes the screen instead of
			// leaving it half filled.
			try {
				showSingleFbAd();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
	}

	/**
	 * The layout must be set and every view bound before showFakeFullScreenAd, because that method
	 * writes into these fields.
	 */
	private void showSingleFbAd() {
		setContentView(R.layout.plugin_fake_fullscreen_ad);
		mTriggerWrapper = (IAdView.TriggerWrapper) findViewById(R.id.triggerview);
		mTriggerWrapper.setOnClickListener(this);
		mBackground = (ImageView) findViewById(R.id.img_background);
		mCancel = (ImageView) findViewById(R.id.img_cancel);
		mCancel.setOnClickListener(this);
		mTitleImageView = (ImageView) findViewById(R.id.img_title);
		mBannerImageView = (ImageView) findViewById(R.id.img_banner);
		mIconImageView = (ImageView) findViewById(R.id.img_icon);
		mStarView = (ShuffleStartView) findViewById(R.id.img_star);
		mTitleTextView = (TextView) findViewById(R.id.text_title);
		mDetailTextView = (TextView) findViewById(R.id.text_detail);
		mButtonTextView = (TextView) findViewById(R.id.text_button);
		mIcon1 = (TextView) findViewById(R.id.tv_icon_1);
		mIcon2 = (TextView) findViewById(R.id.tv_icon_2);
		mIcon3 = (TextView) findViewById(R.id.tv_icon_3);
		showFakeFullScreenAd();

		showIconAd();
	}

	private void showFakeFullScreenAd() {
		AdsSDK manager = AdsSDK.getInstance(mActivity, R.xml.remote_config_defaults, AdEntry.sAdPositionArray);
		NativeAd ads = (NativeAd) manager.getTheAds(1, AdsType.ADTYPE_FB);
		if (ads == null) {
			finish();
		} else {
			//标题图取自本地资源
			Bitmap titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fake_fullscreen_ad_title_img);
			String title = ads.getAdTitle();//标题
			// A missing star rating is shown as a full 5.
			float rating = ads.getAdStarRating() == null ? 5f : (float) ads.getAdStarRating().getValue();//评分
			String detail = ads.getAdBody();//内容
			String button = ads.getAdCallToAction();//按钮文字

			if (titleBitmap == null) {
				mTitleImageView.setVisibility(View.GONE);
			} else {
				// The title image is scaled to the screen width minus 10dp on each side, keeping
				// its aspect ratio. For example, with a 1080px screen and dip2px(10) giving 30,
				// the width is 1020; a 510x100 bitmap then gives scale 2.0 and height 200.
				int padding = DrawUtils.dip2px(10);
				int width = DrawUtils.getScreenWidth(mActivity) - padding * 2;
				float scale = (float) width / titleBitmap.getWidth();
				int height = (int) (titleBitmap.getHeight() * scale);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				mTitleImageView.setLayoutParams(params);
				mTitleImageView.setImageBitmap(titleBitmap);
			}

			// The icon is set from the returned bitmap when that is non-null, and again from the
			// listener whenever it delivers a non-null bitmap, so either route fills it.
			Bitmap iconBitmap = ShuffleAdsLoader.loadResource(ads.getAdIcon().getUrl(), new ImageLoaderManager.OnImageLoaderListener() {
				@Override
				public void onLoadFinish(Bitmap bitmap, String imgUrl) {
					if (bitmap != null) {
						//加载网络图片成功,设置为该icon
						mIconImageView.setImageBitmap(bitmap);
					}
				}
			});
			if (iconBitmap != null) {
				mIconImageView.setImageBitmap(iconBitmap);
			}

			// When the listener gets no cover image, the launcher icon is used instead so the
			// banner and background are still filled; any failure there is printed and swallowed.
			Bitmap bannerBitmap = ShuffleAdsLoader.loadResource(ads.getAdCoverImage().getUrl(), new ImageLoaderManager.OnImageLoaderListener() {
				@Override
				public void onLoadFinish(Bitmap bitmap, String imgUrl) {
					try {
						//加载失败时用应用图标代替
						Bitmap bitmap2 = bitmap == null ? BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher) : bitmap;
						setDialogBg(bitmap2);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
			if (bannerBitmap != null) {
				setDialogBg(bannerBitmap);
			}

			mStarView.setScore(rating);
			mTitleTextView.setText(title);
			mDetailTextView.setText(detail);
			mButtonTextView.setText(button);

			// The trigger view is what the native ad registers for interaction; onClick records
			// the click statistic for the wrapper around it.
			ads.registerViewForInteraction(mTriggerWrapper.getTriggerView());
			FirebaseStatisticManager.getsInstance(LockerApp.getInstance()).statisticsADShow(1, "fb");
			//这里首先进行FB的广告展示数据统计
			String adID = String.valueOf(LockerEnv.Ads.MODULE_ID_INTERSTITIAL);
			AdverManagerProxy.sdkAdShowStatistic(LockerApp.getInstance(), adID);
			InterstitialAdManager.saveAdsShow();

		}
	}

	/**
	 * Sizes the banner to the screen width less 8dp per side and places it below the title image,
	 * then sizes the blurred, darkened background to the full screen height. The background keeps
	 * the bitmap's aspect ratio, so it can be wider than the screen: a 1200x628 cover on a
	 * 1920px-high screen gives a scale of about 3.057 and a width of 3668. Failures are printed
	 * and ignored.
	 */
	private void setDialogBg(Bitmap bitmap) {
		try {

			int padding = DrawUtils.dip2px(8);
			int width = DrawUtils.getScreenWidth(mActivity) - padding * 2;
			float scale = (float) width / bitmap.getWidth();
			int height = (int) (bitmap.getHeight() * scale);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.BELOW, mTitleImageView.getId());
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mBannerImageView.setLayoutParams(params);
			mBannerImageView.setImageBitmap(BalloonParams.getADBitmap(bitmap));

			height = DrawUtils.getScreenHeight(mActivity);
			scale = (float) height / bitmap.getHeight();
			width = (int) (bitmap.getWidth() * scale);
			mBackground.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			mBackground.setImageBitmap(BalloonParams.blur(BalloonParams.getMaskBitmap(bitmap, 0x99000000),
					1.0f, 1.0f, 0f, 0f, 4));

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * This is called from back, destroy and both click paths, so closing by a click runs it twice:
	 * once in onClick and again in onDestroy.
	 */
	private void cleanup() {
		InterstitialAdManager.getInstance().clearUp();
	}

	@Override
	public boolean onBackPressed() {
		this.cleanup();
		return super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.cleanup();
	}

	/**
	 * 开始展示插屏广告
	 */
	public static void showInterstitialAd() {
		// Uses the non-main-process host, LockerHelperActivity.
		Intent jumpIntent = getJumpIntent(false, LockerHelperPlugin.INTERSTITAL_ADS);
		LockerHelperActivity.show(jumpIntent);
	}

	/**
	 * Fills the first icon button with a native ad's call-to-action text and registers that button
	 * for interaction. The show is recorded under the interstitial request module id, not the
	 * interstitial id used for the main ad.
	 */
	public void showIconAd() {
		AdsSDK manager = AdsSDK.getInstance(mActivity, 3, AdEntry.sAdPositionArray);
		NativeAd ads = (NativeAd) manager.getTheAds(1, AdsType.ADTYPE_FB);
		if (ads != null) {
			ads.getAdTitle();
			ads.getAdStarRating();
			ads.getAdBody();
			ads.getAdCallToAction();

			mIcon1.setText(ads.getAdCallToAction());
			ads.registerViewForInteraction(mIcon1);

			//这里首先进行FB的广告展示数据统计
			String adID = String.valueOf(LockerEnv.Ads.MODULE_ID_INTERSTITIAL_REQUEST);
			AdverManagerProxy.sdkAdShowStatistic(LockerApp.getInstance(), adID);
		}
	}

	@Override
	public void onClick(View pClickView) {
		// Only the ad trigger records a click statistic; the cancel image just cleans up and
		// closes.
		if (pClickView == mTriggerWrapper) {
			String adId = String.valueOf(LockerEnv.Ads.MODULE_ID_INTERSTITIAL);
			AdverManagerProxy.sdkAdClickStatistic(LockerApp.getInstance(), adId);
			cleanup();
			finish();
		} else if (pClickView == mCancel) {
			cleanup();
			finish();
		}
	}


}
