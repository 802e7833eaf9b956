/*
 * Loads, caches and hands out Admob native express, Facebook native and Admob interstitial ads for
 * each integer ad position, and reports results through one shared AdsCallback. getInstance builds
 * the singleton. loadads then serves a usable cached ad or starts a load whose listener caches the
 * ad and, unless the request is cache-only, delivers it with onAdDataFinish. Native ads live in
 * parallel SparseArrays of ad, cache time and show count, and getCachedAds asks checkAdsexpire to
 * evict entries that are over an hour old or shown too often. Interstitials have their own map and
 * leave it when handed out; one handed out by getAdmobInterstitialAd starts a new load when it is
 * closed.
 */
package com.bellenor.adslibrary;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.firebase.FirebaseStatisticManager;

import java.util.Date;

public class AdsSDK {

    /**
     * Created by the first getInstance call and returned unchanged afterwards.
     */
    private static AdsSDK sInstance;
    /**
     * Number of times a cached Facebook ad is handed out before a fresh one is requested. The
     * third show starts a cache-only reload, and if nothing has replaced the entry, the next
     * lookup finds 3 + 1 > 3 and evicts it.
     */
    private static int adCanShowTimes = 3;
    /**
     * The same limit for cached Admob express views. The seventh show starts a reload, and an
     * eighth lookup evicts the entry because 7 + 1 > 7.
     */
    private static int admobCanShowTimes = 7;
    private Context mContext;
    private NativeAppInstallAd admobInstallAd = null;
    private NativeContentAd admobContentAd = null;
    /**
     * Overwritten by every loadAdmob call; the listeners capture a local copy instead of reading
     * this field.
     */
    private NativeExpressAdView mNativeExpressAdView = null;
    /**
     * Set by getAdmobInterstitialAd to the ad it looked up; the replacement listener it installs
     * reads this field when it fires.
     */
    private InterstitialAd mInterstitialAd = null;
    private AdListener mInterstitialAdListener = null;

    /**
     * Every cache and counter below is keyed by ad position id, and an express view and a Facebook
     * ad for the same position are tracked separately.
     */
    private SparseArray<NativeExpressAdView> mAdmobCachesHasMap = new SparseArray<>();
    /**
     * Holds an interstitial from the moment its load starts until getAdmobInterstitialAd hands it
     * out or its load fails.
     */
    private SparseArray<InterstitialAd> mAdmobInterstitialCachesHasMap = new SparseArray<>();  // 缓存的AdmobAds列表
    private SparseArray<NativeAd> mFBCachesHasMap = new SparseArray<>();  //缓存的FbAds列表
    /**
     * Set back to 0 when an ad is cached or removed, rather than deleted.
     */
    private SparseArray<Integer> mFBShowTimesHasMap = new SparseArray<>();  // 广告的显示次数
    private SparseArray<Integer> mAdmobInterstitialShowTimesHasMap = new SparseArray<>();  // 广告的显示次数
    private SparseArray<Integer> mAdmobShowTimesHasMap = new SparseArray<>();  // 广告的显示次数
    /**
     * Epoch milliseconds at which the ad was cached; checkAdsexpire compares this with the current
     * time against a one-hour window.
     */
    private SparseArray<Long> mAdmobCachesTimeHasMap = new SparseArray<>();  //缓存Admob的时间表
    private SparseArray<Long> mFBCachesTimeHasMap = new SparseArray<>();  //缓存FB的时间表

    /**
     * Only the most recent callback passed to loadads is kept. Every listener reads this field
     * when it fires, so the result of an older request goes to the newest caller.
     */
    private AdsCallback mAdsCallback;

    public AdsSDK(Context context) {
        mContext = context;
    }

    /**
     * Only the first call creates the instance and runs AdsConfigUpdate.updateFirebaseAdConfig
     * with the given defaults and positions; later calls return the same object and ignore their
     * arguments.
     */
    public static AdsSDK getInstance(Context context, int remoteConfigDefaults, Integer[] positions) {
        if (null == sInstance) {
            sInstance = new AdsSDK(context);
            AdsConfigUpdate adsConfigUpdate = new AdsConfigUpdate(context,remoteConfigDefaults, positions);
            adsConfigUpdate.updateFirebaseAdConfig();
        }
        return sInstance;
    }

    /**
     * Dispatches on the request type. For express and Facebook ads, a usable cached ad is
     * delivered at once and its show count is bumped, while a missing or expired one triggers a
     * load; a cache-only request with an ad already cached does nothing. Without network, the
     * given callback gets onAdFail and the stored callback stays as it was.
     */
    public void loadads(AdsRequest adsRequest, AdsCallback adsCallback) {
        if (!AdsUtils.isNetworkOK(mContext)) {
            adsCallback.onAdFail("no network");
            return;
        }
        mAdsCallback = adsCallback;
        if (adsRequest.getAdtype() == AdsType.ADTYPE_ADMOBE_Express) {
            if (getCachedAds(adsRequest.getAdpos(), AdsType.ADTYPE_ADMOBE_Express) == null) {
                loadAdmob(adsRequest.getAdpos(),adsRequest.getAdsize(),adsRequest.isForCached());
            } else {
                if (!adsRequest.isForCached()) {
                    mAdsCallback.onAdDataFinish(getCachedAds(adsRequest.getAdpos(), AdsType.ADTYPE_ADMOBE_Express));
                    Integer time = mAdmobShowTimesHasMap.get(adsRequest.getAdpos());
                    if (time == null) {
                        time = 0;
                    }
                    mAdmobShowTimesHasMap.put(adsRequest.getAdpos(), time + 1);
                    // When this delivery brings the count to admobCanShowTimes, a cache-only
                    // reload starts while the current view is still served. For example, count 6
                    // becomes 7 here, and the next lookup evicts the view unless the reload has
                    // already replaced it through cachedAds.
                    if (time + 1 == admobCanShowTimes) {
                        loadAdmob(adsRequest.getAdpos(),adsRequest.getAdsize(),true);
                    }
                }
            }
        } else if (adsRequest.getAdtype() == AdsType.ADTYPE_FB) {
            if (getCachedAds(adsRequest.getAdpos(), AdsType.ADTYPE_FB) == null) {
                loadFBAds(adsRequest.getAdpos(),adsRequest.getAdsize(),adsRequest.isForCached());
            } else {
                if (!adsRequest.isForCached()) {
                    mAdsCallback.onAdDataFinish(getCachedAds(adsRequest.getAdpos(), AdsType.ADTYPE_FB));
                    Integer time = mFBShowTimesHasMap.get(adsRequest.getAdpos());
                    if (time == null) {
                        time = 0;
                    }
                    mFBShowTimesHasMap.put(adsRequest.getAdpos(), time + 1);
                    // The same refresh rule for Facebook ads, reached on the third show.
                    if (time + 1 == adCanShowTimes) {
                        loadFBAds(adsRequest.getAdpos(),adsRequest.getAdsize(),true);
                    }
                }
            }
        } else if (adsRequest.getAdtype() == AdsType.ADTYPE_ADMOBE_Interstitial) {
            // taking the ad removes it from the cache, so fetch it only once
            InterstitialAd interstitialAd = getAdmobInterstitialAd(adsRequest.getAdpos());
            if (interstitialAd == null) {
                // When a load is started here, the ad reaches the callback later through its
                // listener's onAdLoaded.
                cachedInterstitialAd(adsRequest.getAdpos());
            } else {
                mAdsCallback.onAdDataFinish(interstitialAd);
            }
        }
    }

    /**
     * Requests a Facebook native ad for the position or falls back to Admob express. A position
     * disabled in AdsConfig returns at once and no callback fires.
     */
    private void loadFBAds(final int mAdPositionId,final int adssize,final boolean isCached ){
        if (!AdsConfig.isAdOpenByPosition(mAdPositionId)) return;
        // The Facebook path runs only when AdsUtils.isFbExist is true and no usable express view
        // is cached for the position; this getCachedAds call also evicts an expired express entry.
        if (AdsUtils.isFbExist(mContext) && getCachedAds(mAdPositionId, AdsType.ADTYPE_ADMOBE_Express) == null) {
            final NativeAd fbAd = new NativeAd(mContext, AdsConfig.getFBNativeAdId(mAdPositionId));
            fbAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    // fall back to a cached or freshly loaded Admob ad
                    if (getCachedAds(mAdPositionId, AdsType.ADTYPE_ADMOBE_Express) == null) {
                        // isCached is passed through, so a cache-only Facebook request stays
                        // cache-only when it falls back to Admob.
                        loadAdmob(mAdPositionId,adssize,isCached);
                    } else {
                        mAdsCallback.onAdDataFinish(getCachedAds(mAdPositionId, AdsType.ADTYPE_ADMOBE_Express));
                        Integer time = mAdmobShowTimesHasMap.get(mAdPositionId);
                        if (time == null) {
                            time = 0;
                        }
                        mAdmobShowTimesHasMap.put(mAdPositionId, time + 1);
                        if (time + 1 == admobCanShowTimes) {
                            loadAdmob(mAdPositionId,adssize,true);
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The identity check makes sure only this request's ad is cached and
                    // delivered.
                    if (ad == fbAd) {
                        cachedAds(mAdPositionId, AdsType.ADTYPE_FB, fbAd);
                        // A cache-only request stops after caching the ad.
                        if (!isCached) {
                            mAdsCallback.onAdDataFinish(fbAd);
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // A clicked ad is dropped from the cache, so the next request gets a fresh
                    // one.
                    removeCachedAds(mAdPositionId, AdsType.ADTYPE_FB);
                    mAdsCallback.onAdClicked(fbAd);
                }
            });
            fbAd.loadAd();
            FirebaseStatisticManager.getsInstance(mContext).statisticsADRequest(mAdPositionId, "fb");
        } else {
            // With the Facebook path unavailable, an express view is either loaded or served from
            // the cache.
            if (getCachedAds(mAdPositionId, AdsType.ADTYPE_ADMOBE_Express) == null) {
                loadAdmob(mAdPositionId,adssize,isCached);
            } else {
                mAdsCallback.onAdDataFinish(getCachedAds(mAdPositionId, AdsType.ADTYPE_ADMOBE_Express));
                // Sets the count to the limit instead of incrementing it, so the next
                // checkAdsexpire sees 7 + 1 > 7 and evicts this view; it is served this one last
                // time.
                mAdmobShowTimesHasMap.put(mAdPositionId, admobCanShowTimes);
            }
        }
    }

    /**
     * Creates a new express view, sizes it from adssize and starts its load. The view is returned
     * at once, before loading ends, and is cached by its onAdLoaded listener. Returns null when
     * the position is disabled.
     */
    private View loadAdmob(final int mAdPositionId, int adssize, final boolean isCached) {
        if (!AdsConfig.isAdOpenByPosition(mAdPositionId)) return null;
        mNativeExpressAdView = new NativeExpressAdView(mContext);
        mNativeExpressAdView.setAdUnitId(AdsConfig.getAdmobExpressAdId(mAdPositionId));
        // S gives 360x100 and M gives 360x132. Any other value, including L and the -1 passed from
        // getTheAds, gives 360x320.
        if (adssize == AdsSize.ADSIZE_ADMOBE_Express_S) {
            mNativeExpressAdView.setAdSize(new AdSize(360, 100));
        } else if (adssize == AdsSize.ADSIZE_ADMOBE_Express_M) {
            mNativeExpressAdView.setAdSize(new AdSize(360, 132));
        } else {
            mNativeExpressAdView.setAdSize(new AdSize(360, 320));
        }
        // The runnable and listeners capture this local, because later calls overwrite the field.
        final NativeExpressAdView adView = mNativeExpressAdView;
        // Listener setup and loadAd run on the main thread. From any other thread they are posted
        // there through the application object, which needs mContext to be a LockerApp.
        if (Looper.myLooper() != Looper.getMainLooper()) {
			LockerApp mApp = (LockerApp) mContext;
            mApp.postRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listeners use the view created by this call.
                    adView.setAdListener(new AdListener() {
                        // A failed load neither caches anything nor calls back.
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            cachedAds(mAdPositionId, AdsType.ADTYPE_ADMOBE_Express, adView);
                            if (!isCached) {
                                mAdsCallback.onAdDataFinish(adView);
                            }
                        }

                        // Opening the ad counts as a click, and the view is then removed from the
                        // cache so it is not served again.
                        @Override
                        public void onAdOpened() {
                            mAdsCallback.onAdClicked(adView);
                            removeCachedAds(mAdPositionId, AdsType.ADTYPE_ADMOBE_Express);
                        }
                    });
                    AdRequest.Builder adbuilder = new AdRequest.Builder();
                    adView.loadAd(adbuilder.build());
                    FirebaseStatisticManager.getsInstance(mContext).statisticsADRequest(mAdPositionId, "admob_express");
                }
            });
        } else {
            // The same listener as in the posted branch, set directly because the call is already
            // on the main thread.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    cachedAds(mAdPositionId, AdsType.ADTYPE_ADMOBE_Express, adView);
                    if (!isCached) {
                        mAdsCallback.onAdDataFinish(adView);
                    }
                }

                @Override
                public void onAdOpened() {
                    mAdsCallback.onAdClicked(adView);
                    removeCachedAds(mAdPositionId, AdsType.ADTYPE_ADMOBE_Express);
                }
            });

            AdRequest.Builder adbuilder = new AdRequest.Builder();
            adView.loadAd(adbuilder.build());
            FirebaseStatisticManager.getsInstance(mContext).statisticsADRequest(mAdPositionId, "admob_express");
        }
        return mNativeExpressAdView;
    }

    /**
     * Loads an Admob native ad that may arrive as either an app-install ad or a content ad, using
     * the express ad unit id for the position. Whichever arrives is stored in its field and
     * delivered; nothing is cached or counted.
     */
    private void loadAdMobBoth(final int mAdPositionId) {
        if (!AdsConfig.isAdOpenByPosition(mAdPositionId)) return;
        AdLoader adLoader = new AdLoader.Builder(mContext, AdsConfig.getAdmobExpressAdId(mAdPositionId))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        admobInstallAd = appInstallAd;
                        mAdsCallback.onAdDataFinish(admobInstallAd);
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        admobContentAd = contentAd;
                        mAdsCallback.onAdDataFinish(admobContentAd);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdOpened() {
                        // The install ad is reported whenever one has been stored, even if a
                        // content ad arrived later.
                        if (admobInstallAd != null) {
                            mAdsCallback.onAdClicked(admobInstallAd);
                        } else if (admobContentAd != null) {
                            mAdsCallback.onAdClicked(admobContentAd);
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
        FirebaseStatisticManager.getsInstance(mContext).statisticsADRequest(mAdPositionId, "admob_advance");
    }


    /**
     * Starts loading an interstitial for the position unless the map already holds one, whether
     * loaded or still loading, since the ad is stored as soon as its load starts. From a
     * background thread the whole setup is posted to the UI thread.
     */
    public void cachedInterstitialAd(final int mAdPositionId) {
        InterstitialAd interstitialAd = mAdmobInterstitialCachesHasMap.get(mAdPositionId);
        if (interstitialAd == null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                LockerApp mApp = (LockerApp) mContext;
                mApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAd mInterstitialAd = new InterstitialAd(mContext);
                        mInterstitialAd.setAdUnitId(AdsConfig.getAdmobExpressAdId(mAdPositionId));
                        AdRequest adbuilder = new AdRequest.Builder().build();
                       mInterstitialAd.loadAd(adbuilder);
                        FirebaseStatisticManager.getsInstance(mContext).statisticsADRequest(mAdPositionId, "admob_interstitial");
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                cachedInterstitialAd(mAdPositionId);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Emptying the slot lets the next request start a new load.
                                mAdmobInterstitialCachesHasMap.delete(mAdPositionId);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // Reads the ad back from the map, where it is put at the end of
                                // this runnable.
                                mAdsCallback.onAdDataFinish(mAdmobInterstitialCachesHasMap.get(mAdPositionId));
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                mAdsCallback.onAdClicked(mAdmobInterstitialCachesHasMap.get(mAdPositionId));
                            }
                        });
                        mAdmobInterstitialCachesHasMap.put(mAdPositionId,mInterstitialAd);
                    }
                });
            } else {
                // The listener reports load events to the current callback.
                final InterstitialAd interstitialAd1 = new InterstitialAd(mContext);
                interstitialAd1.setAdUnitId(AdsConfig.getAdmobExpressAdId(mAdPositionId));
                interstitialAd1.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        cachedInterstitialAd(mAdPositionId);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        mAdmobInterstitialCachesHasMap.delete(mAdPositionId);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Reports this exact ad object instead of reading the map.
                        mAdsCallback.onAdDataFinish(interstitialAd1);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        mAdsCallback.onAdClicked(interstitialAd1);
                    }
                });
                AdRequest adbuilder = new AdRequest.Builder().build();
                FirebaseStatisticManager.getsInstance(mContext).statisticsADRequest(mAdPositionId, "admob_interstitial");
                interstitialAd1.loadAd(adbuilder);
                mAdmobInterstitialCachesHasMap.put(mAdPositionId,interstitialAd1);
            }
        }
    }

    /**
     * Returns a loaded interstitial and removes it from the map, so each ad is handed out once. A
     * missing or still-loading ad gives null, and cachedInterstitialAd is called, which starts a
     * load only if the slot is empty.
     */
    public InterstitialAd getAdmobInterstitialAd(final int mAdPositionId) {
        mInterstitialAd = mAdmobInterstitialCachesHasMap.get(mAdPositionId);
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mAdmobInterstitialCachesHasMap.delete(mAdPositionId);
            // Replaces the listener set by cachedInterstitialAd. Because the slot is now empty,
            // onAdClosed here does start a new load for the position.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    cachedInterstitialAd(mAdPositionId);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdsCallback.onAdDataFinish(mInterstitialAd);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    mAdsCallback.onAdClicked(mInterstitialAd);
                }
            });
            return mInterstitialAd;
        } else {
            cachedInterstitialAd(mAdPositionId);
        }
        return null;
    }


    /**
     * Makes the ad the position's cache entry, with the current time and a show count of zero,
     * after removing any older entry. object must be a NativeExpressAdView for express or a
     * NativeAd for Facebook, or the cast throws; other types are ignored.
     */
    private void cachedAds(int adpos, int adtype, Object object) {
        removeCachedAds(adpos, adtype);
        if (adtype == AdsType.ADTYPE_ADMOBE_Express) {
            mAdmobCachesHasMap.put(adpos, (NativeExpressAdView) object);
            mAdmobCachesTimeHasMap.put(adpos, new Date().getTime());
            mAdmobShowTimesHasMap.put(adpos, 0);
        } else if (adtype == AdsType.ADTYPE_FB) {
            mFBCachesHasMap.put(adpos, (NativeAd) object);
            mFBCachesTimeHasMap.put(adpos, new Date().getTime());
            mFBShowTimesHasMap.put(adpos, 0);
        }
    }

    /**
     * Deletes the ad and its time for the position but leaves a zero show count in place; other
     * types are ignored.
     */
    private void removeCachedAds(int adpos, int adtype) {
        if (adtype == AdsType.ADTYPE_ADMOBE_Express) {
            mAdmobCachesHasMap.delete(adpos);
            mAdmobCachesTimeHasMap.delete(adpos);
            mAdmobShowTimesHasMap.put(adpos,  0);
        } else if (adtype == AdsType.ADTYPE_FB) {
            mFBCachesHasMap.delete(adpos);
            mFBCachesTimeHasMap.delete(adpos);
            mFBShowTimesHasMap.put(adpos,  0);
        }
    }

    /**
     * Counts a show and returns the usable cached ad, or null. For Facebook, the third show also
     * starts a cache-only reload with size -1.
     */
    public Object getTheAds(int adpos, int adtype) {
        if (adtype == AdsType.ADTYPE_ADMOBE_Express) {
            if (getCachedAds(adpos, AdsType.ADTYPE_ADMOBE_Express) != null) {
                Integer time = mAdmobShowTimesHasMap.get(adpos);
                if (time == null) {
                    time = 0;
                }
                mAdmobShowTimesHasMap.put(adpos, time + 1);
                return getCachedAds(adpos, AdsType.ADTYPE_ADMOBE_Express);
            }
        } else if (adtype == AdsType.ADTYPE_FB) {
            if (getCachedAds(adpos, AdsType.ADTYPE_FB) != null) {
                Integer time = mFBShowTimesHasMap.get(adpos);
                if (time == null) {
                    time = 0;
                }
                mFBShowTimesHasMap.put(adpos, time + 1);
                if (time + 1 == adCanShowTimes) {
                    loadFBAds(adpos,-1, true);
                }
                return getCachedAds(adpos, AdsType.ADTYPE_FB);
            }
        }
        return null;
    }

    /**
     * Returns the cached ad only while checkAdsexpire reports it as valid; otherwise the entry is
     * removed and null is returned. Types other than express and Facebook always give null.
     */
    private Object getCachedAds(int adpos, int adtype) {
        if (!checkAdsexpire(adpos, adtype)) {
            if (adtype == AdsType.ADTYPE_ADMOBE_Express) {
                return mAdmobCachesHasMap.get(adpos);
            } else if (adtype == AdsType.ADTYPE_FB) {
                return mFBCachesHasMap.get(adpos);
            }
        } else {
            removeCachedAds(adpos, adtype);
        }
        return null;
    }

    /**
     * Returns true when the entry should be dropped: it has been shown the allowed number of
     * times, it has no cache time, or it is more than an hour old. Hitting the count limit also
     * resets the counter to 0. For example, an express ad cached 59 minutes ago with 2 shows is
     * valid, while at 61 minutes it is expired.
     */
    private boolean checkAdsexpire(int adpos, int adtype) {
        if (adtype == AdsType.ADTYPE_ADMOBE_Express) {
            Integer time = mAdmobShowTimesHasMap.get(adpos);
            if (time == null) {
                time = 0;
            }
            if (time + 1 > admobCanShowTimes) {
                mAdmobShowTimesHasMap.put(adpos, 0);
                return true;  // shown the maximum number of times
            } else {
                Long mTime = mAdmobCachesTimeHasMap.get(adpos);
                // 3600000 ms is one hour, and the comparison uses <=, so an entry exactly an hour
                // old is still valid.
                if (mTime != null && (new Date().getTime() - mTime) <= 3600000) {   // ms
                    return false;
                }
            }

        } else if (adtype == AdsType.ADTYPE_FB) {
            Integer time = mFBShowTimesHasMap.get(adpos);
            if (time == null) {
                time = 0;
            }
            if (time + 1 > adCanShowTimes) {
                mFBShowTimesHasMap.put(adpos, 0);
                return true;
            } else {
                Long mTime = mFBCachesTimeHasMap.get(adpos);
                if (mTime != null && (new Date().getTime() - mTime) <= 3600000) {   // ms
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;  // not cached or cached more than one hour ago
    }

}
