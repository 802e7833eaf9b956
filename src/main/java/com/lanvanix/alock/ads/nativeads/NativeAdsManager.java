/*
 * Serves the lock-screen native ad by wrapping a CNativeAds, which it creates with itself as the
 * listener, and by keeping the most recently loaded ad object. isShowAds needs both CNativeAds'
 * decision and an ad object of one of four known SDK types. getShowView builds an AdContainer5
 * that holds a retained icon view and an ad view from AdViewFactory, and rebuilds it when the
 * stored ad changes. showAds then copies the title and icon into the header and the retained view,
 * moves the container to page 1 and reports the show. Paging fades the header, and clicks and page
 * changes send statistics events.
 */
package com.lanvanix.alock.ads.nativeads;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.ads.AdverManagerProxy;
import com.lanvanix.alock.ads.INativeAds;
import com.lanvanix.alock.ads.views.AdContainer5;
import com.lanvanix.alock.ads.views.AdLayout;
import com.lanvanix.alock.ads.views.AdViewFactory;
import com.lanvanix.alock.ads.views.IAdView;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.firebase.FirebaseStatisticManager;
import com.lanvanix.alock.statistics.StatisticsHelper;

public class NativeAdsManager extends NativeAdsRequest.AdsDataListener.AdsDataAdapter implements INativeAds{
    /**
     * debug logs at error level whatever this value is.
     */
    public static final boolean DEBUG = true;
    private static final String TAG = "august";

    private static final int MAX_SHOW_ADS_COUNT = 2;

    /**
     * Set by onLoadFinish when a different ad object arrives, and cleared by getShowView when it
     * rebuilds the container.
     */
    private boolean mAdBeanChanged;//广告数据是否有变化
    /**
     * Latest ad delivered by a load; isValidAdData accepts it only as a Facebook NativeAd, an
     * AdMob content or app-install ad, or a NativeExpressAdView.
     */
    private Object adObj; //广告数据

    private AdContainer5 mAdContainer;
    private CNativeAds mCNativeAds;
    /**
     * Created once by addRetainView and then reused across container rebuilds.
     */
    private IAdView mRetainView;

    private IAppHeaderView mIAppHeaderView;

    public NativeAdsManager() {
        // A null wrapped listener makes the inherited callbacks no-ops, so this object ends the
        // chain, while CNativeAds, given this as its listener, passes its load results on to here.
        super(null);
        mCNativeAds = new CNativeAds(this);
    }

    @Override
    public void onLoadFinish(int moduleId, Object adModuleInfoBean) {
        // For example, a null adObj with a non-null bean counts as changed, the same object again
        // counts as unchanged, and a null bean while adObj is set counts as changed and sets adObj
        // to null.
        if((adObj == null && adModuleInfoBean != null) || (adObj != null && !adObj.equals(adModuleInfoBean))) {
            adObj = null;
            adObj = adModuleInfoBean;
            mAdBeanChanged = true;
        } else {
            mAdBeanChanged = false;
        }
    }

    @Override
    public void onLoadError(int moduleId) {
        debug("on load error");
    }

    @Override
    public void initAds() {
        mCNativeAds.initAds();
        debug("init Ads");
    }

    @Override
    public boolean isShowAds(Object extra) {
        //1.自有数据通道是否命中
        //2.广告数据有效性
        return mCNativeAds.isShowAds(extra) && isValidAdData(extra);
    }

    @Override
    public void showAds(String title, Drawable icon) {
        debug("show Ads");
        // Lets CNativeAds count the show so that later decisions leave its first-show path.
        mCNativeAds.showAds(title, icon);
        // 设置头
        if(mIAppHeaderView != null) {
            ImageView header_icon = mIAppHeaderView.getHeaderIcon();
            if(header_icon != null) {
                header_icon.setImageDrawable(icon);
            }
            TextView header_title = mIAppHeaderView.getHeaderTitle();
            if(header_title != null) {
                header_title.setText(title);
            }
        }
        // 设置顶部
        if(mRetainView != null) {
            ImageView retain_icon = mRetainView.getIconView();
            if(retain_icon != null) {
                // On API 14 and lower, a BitmapDrawable is replaced by a new BitmapDrawable over
                // the same bitmap, built with the icon view's resources, instead of reusing the
                // instance given to the header.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH && BitmapDrawable.class.isInstance(icon)) {
                    icon = new BitmapDrawable(retain_icon.getResources(), ((BitmapDrawable)icon).getBitmap());
                }
                retain_icon.setImageDrawable(icon);
            }
        }
        // mAdContainer is assigned only in getShowView, so showAds has to follow getShowView or
        // this call throws a NullPointerException.
        mAdContainer.setCurrentPage(1, true);
        //上报广告展示
        AdverManagerProxy.sdkAdShowStatistic(LockerApp.getInstance(), String.valueOf(getAdModuleId()));
    }

    @Override
    public void setIAppHeaderView(IAppHeaderView iAppHeaderView) {
        mIAppHeaderView = iAppHeaderView;
    }

    static int getAdModuleId() {
        // Package-private so that CNativeAds schedules its loads for the same module id used in
        // statistics here.
        return LockerEnv.Ads.MODULE_LOCKER_NATIVE;
    }

    @Override
    public View getShowView(Context context) {
        // The container is rebuilt on the first call or after a new ad arrives; otherwise the
        // existing container is kept and only its height cap is registered again.
        if(mAdBeanChanged || mAdContainer == null) {
            mAdBeanChanged = false;
            // Because the field is cleared here, the check below always takes the else branch, so
            // each rebuild creates a new AdContainer5 and registers the page listener on it.
            mAdContainer = null;
            if (mAdContainer != null) {
                mAdContainer.reset();
            } else {
                // 重新生成
                mAdContainer = new AdContainer5(context);
                mAdContainer.addOnFrontPageScrollListener(mOnPageChangeListener);
            }

            addRetainView(context, mAdContainer);
            addAdSlideViews(context, mAdContainer);
            adjustAdContainer();

            // Every ad other than a NativeExpressAdView is reported with type "fb".
            String type = "fb";
            if (adObj instanceof NativeExpressAdView) {
                type = "admob_express";
            }
            // Position 4 is the same value that NativeAdsRequest uses for MODULE_LOCKER_NATIVE
            // when it reports clicks.
            FirebaseStatisticManager.getsInstance(LockerApp.getInstance()).statisticsADShow(4, type);

        } else {
            adjustAdContainer();
            randomAds(mAdContainer);
        }
        return mAdContainer;
    }

    private void randomAds(AdContainer5 container) {
    }

    /**
     * Each call adds its own global layout listener, which removes itself after its first layout
     * pass.
     */
    private void adjustAdContainer() {
        /*
         * 布局完成后限制广告容器的最大高度
         * */
        mAdContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int adContainerHeight = mAdContainer.getHeight();
                int maxContainerHeight = mAdContainer.getContext().getResources().getDimensionPixelSize(R.dimen.ad_banner_layout_max_height);

                // For example, a 400 px container with a 300 px maximum is set to 300 px, while a
                // 250 px container is left as it is.
                if(adContainerHeight > maxContainerHeight) {
                    ViewGroup.LayoutParams params = mAdContainer.getLayoutParams();
                    params.height = maxContainerHeight;
                    mAdContainer.setLayoutParams(params);
                }

                // 只监听一次
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mAdContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mAdContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void addAdSlideViews(Context context, AdContainer5 container) {
        // With no ad object, the container holds only the retained view.
        if(adObj != null){
            View adView = AdViewFactory.createLockBannerAdView(context, adObj);
            if(adView != null) {
                container.addSlideView(adView);
                // Only views that implement IAdView get the listeners: a click reports click
                // statistics and the close button only logs.
                if(adView instanceof IAdView) {
                    IAdView iAdView = (IAdView)adView;
                    IAdView.TriggerWrapper triggerWrapper = iAdView.getTriggerWrapper();
                    if(triggerWrapper != null) {
                        triggerWrapper.addOnClickListener(mOnAdClickListener);
                    }
                    View close = iAdView.getCloseButton();
                    if(close != null) {
                        close.setOnClickListener(mOnAdCloseClickListener);
                    }
                }
            }
        }
    }

    /**
     * 返回广告展示的位置，从0开始，最多maxShowAdsCount个
     */
    private int[] getShowAdsIndexes(int totalCount, int maxShowAdsCount) {
        // Returns 0 up to min(totalCount, maxShowAdsCount) - 1: (5, 2) gives [0, 1], (1, 2) gives
        // [0] and a totalCount of 0 gives an empty array.
        int [] result = new int[totalCount <= maxShowAdsCount ? totalCount : maxShowAdsCount];
        for(int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        return result;
    }
    private void addRetainView(Context context, AdContainer5 container) {
        if(mRetainView == null) {
            mRetainView = AdLayout.newInstance(context, AdLayout.AdType.FAKE_AD_ICON);
        }
        container.setRetainView((View)mRetainView);
    }

    // 检测数据是否有效
    private boolean isValidAdData(Object extra) {
        if(adObj == null) return false;
        if(adObj == null) return false;
        boolean isValidAdsData = false;

        // Only these four types pass, so any other non-null object makes isShowAds false.
        if(adObj instanceof NativeAd) {// Fb First ad view type
            isValidAdsData = true;
        } else if(adObj instanceof NativeContentAd) {// Google ad view type
            isValidAdsData = true;
        } else if(adObj instanceof NativeAppInstallAd) {// Google ad view type
            isValidAdsData = true;
        } else if(adObj instanceof NativeExpressAdView) {// Google admob express view
            isValidAdsData = true;
        }

        return isValidAdsData;
    }
    private View.OnClickListener mOnAdCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeAd();
        }
    };

    private View.OnClickListener mOnAdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            debug("广告被点击");
            AdverManagerProxy.sdkAdClickStatistic(LockerApp.getInstance(), String.valueOf(getAdModuleId()));
        }
    };
    
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // While scrolling away from page 0, the header alpha follows the offset, from 0 at
            // page 0 towards 1; when settled on any other page it is set to 1.
            if(position == 0) {
                setHeaderAlpha(positionOffset);
            } else if(positionOffsetPixels == 0) {
                setHeaderAlpha(1f);
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Selecting page 2 sends both the hot-word event and the slide event, since every page
            // other than 0 sends the slide event.
            if(position == 2) {
                StatisticsHelper.getInstance().uploadCommerceStatistics("dp_disp_hotword_page");
            }

            if(position != 0) {
                StatisticsHelper.getInstance().uploadCommerceStatistics("dp_slide");
            }

        }
    };
    
    private void setHeaderAlpha(float alpha) {
        if(mIAppHeaderView != null) {
            ImageView header_icon = mIAppHeaderView.getHeaderIcon();
            if(header_icon != null) {
                header_icon.setAlpha(alpha);
            }
            TextView header_title = mIAppHeaderView.getHeaderTitle();
            if(header_title != null) {
                header_title.setAlpha(alpha);
            }
        }
    }

    public static void debug(String message) {
        // Always logs at error level under the fixed tag.
        Log.e(TAG, message);
    }

    /****广告功能交互***/
    private void closeAd() {
        debug("close ad");
    }

}
