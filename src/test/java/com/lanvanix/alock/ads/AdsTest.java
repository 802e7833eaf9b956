/*
 * Tests the ad inside the lock view and the caching done by the AdsSDK singleton. The lock test
 * installs apps, opens MainActivity, runs the service and switches accounts, then reads the ad
 * title through adTitleOnLock, which calls reopen. AdPlacementsTest uses reopen as well. The cache
 * tests call the SDK directly. load requests an FB-type ad for position 2 and returns whatever the
 * callback received within a 100 ms settle, so identity checks show whether the cache handed back
 * the same object.
 */
package com.lanvanix.alock.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.bellenor.adslibrary.AdsCallback;
import com.bellenor.adslibrary.AdsRequest;
import com.bellenor.adslibrary.AdsSDK;
import com.bellenor.adslibrary.AdsType;
import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccount;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The lock-screen ad (position 4) and the ads SDK's cache. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String CHAT = "com.example.chat";
    private static final String NOTES = "com.example.notes";

    @Test
    public void theLockScreenShowsTheAdToGeneralAccountsOnly() {
        AppHost.install("com.facebook.katana", "Facebook");
        AppHost.install(NOTES, "Notes");
        AppHost.lockApp(CHAT, "Chat");
        AppHost.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class));
        AppHost.settle(500);
        AppHost.service();

        LockerAccountManager.getInstance().setCurrentAccount(LockerAccount.ACCOUNT_GENERAL, true);
        // The first lock asks for an ad; the first lock after an ad has loaded always shows it.
        assertNull(adTitleOnLock());
        // The second lock finds the ad requested by the first, now loaded, and shows its title.
        assertEquals("Sample ad", adTitleOnLock());
        // That lock asked again, so the next one would be a first show too.
        LockerAccountManager.getInstance().setCurrentAccount(LockerAccount.ACCOUNT_VIP, true);
        // Under the VIP account the lock's ad container is not visible or has no title view, so
        // adTitleOnLock gives null.
        assertNull(adTitleOnLock());
    }

    @Test
    public void aCachedAdIsHandedOutThreeTimesOrForAnHourThenReplaced() throws Exception {
        AppHost.install("com.facebook.katana", "Facebook");
        // getInstance is given the remote-config defaults and the app's position array; the same
        // sdk object serves every load in this test.
        AdsSDK sdk = AdsSDK.getInstance(AppHost.app(), R.xml.remote_config_defaults, AdEntry.sAdPositionArray);
        // The first load fills the cache, and the next three return that same object. The fifth
        // returns a new one, which is then handed out again.
        Object first = load(sdk);
        assertSame(first, load(sdk));
        assertSame(first, load(sdk));
        assertSame(first, load(sdk));
        Object next = load(sdk);
        assertNotNull(next);
        assertNotSame(first, next);
        assertSame(next, load(sdk));

        // An ad cached over an hour ago has expired: a new one is loaded. The SDK stamps its
        // cache with the wall clock, so the test moves the stamp back.
        Field stamps = AdsSDK.class.getDeclaredField("mFBCachesTimeHasMap");
        stamps.setAccessible(true);
        SparseArray<Long> cachedAt = (SparseArray<Long>) stamps.get(sdk);
        // Subtracting 3600001 ms, one more than an hour, moves position 2's stamp just past the
        // limit. For example, a stamp of 10,000,000 becomes 6,399,999.
        cachedAt.put(2, cachedAt.get(2) - 3600001L);
        Object fresh = load(sdk);
        assertNotNull(fresh);
        assertNotSame(next, fresh);
    }

    @Test
    public void expressAdsLoadingTogetherAreCachedUnderTheirOwnPositions() {
        AdsSDK sdk = AdsSDK.getInstance(AppHost.app(), R.xml.remote_config_defaults, AdEntry.sAdPositionArray);
        AdsCallback ignore = new AdsCallback() {
            @Override
            public void onAdFail(String info) {
            }

            @Override
            public void onAdDataFinish(Object object) {
            }

            @Override
            public void onAdClicked(Object object) {
            }
        };
        // Both express requests, for positions 1 and 3, are issued before any settling, so they
        // are loading at the same time. The results must then differ per position rather than
        // share one slot.
        sdk.loadads(new AdsRequest(AdsType.ADTYPE_ADMOBE_Express, 1), ignore);
        sdk.loadads(new AdsRequest(AdsType.ADTYPE_ADMOBE_Express, 3), ignore);
        AppHost.settle(100);
        Object first = sdk.getTheAds(1, AdsType.ADTYPE_ADMOBE_Express);
        assertNotNull(first);
        assertNotSame(first, sdk.getTheAds(3, AdsType.ADTYPE_ADMOBE_Express));
    }

    private static Object load(AdsSDK sdk) {
        // A one-element array lets the anonymous callback hand the result back, since the local
        // itself must be effectively final. It stays null if the ad fails or doesn't arrive within
        // the settle.
        final Object[] ad = new Object[1];
        sdk.loadads(new AdsRequest(AdsType.ADTYPE_FB, 2), new AdsCallback() {
            @Override
            public void onAdFail(String info) {
            }

            @Override
            public void onAdDataFinish(Object object) {
                ad[0] = object;
            }

            @Override
            public void onAdClicked(Object object) {
            }
        });
        AppHost.settle(100);
        return ad[0];
    }

    /** Leaves for an unlocked app, then opens the locked one; the title in the lock's ad, or null. */
    private static String adTitleOnLock() {
        View lock = reopen(NOTES, CHAT);
        View adView = lock.findViewById(R.id.layout_ads_view);
        TextView title = (TextView) adView.findViewById(R.id.ad_title);
        // Returns null when the ad container is not VISIBLE or has no title view inside it.
        return adView.getVisibility() == View.VISIBLE && title != null ? title.getText().toString() : null;
    }

    /** Leaves pkg for the app away, then brings pkg to the front; the lock view, laid out. */
    static View reopen(String away, String pkg) {
        // The service runs after each foreground change so it sees both apps in turn. The 1500 ms
        // advance separates leaving pkg from returning to it.
        AppHost.foreground(away, away + ".Main");
        AppHost.settle(500);
        AppHost.service();
        AppHost.advance(1500);
        AppHost.foreground(pkg, pkg + ".Main");
        AppHost.settle(500);
        AppHost.service();
        AppHost.settle(300);
        View lock = AppHost.lockView();
        // Every caller expects pkg to be locked, so a missing lock view fails here rather than
        // later.
        assertNotNull(lock);
        // The window lays the lock out, as the system would.
        lock.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at 1080 by 1920 gives every view real bounds, which click
        // handling and hit rects on the returned view depend on.
        lock.layout(0, 0, 1080, 1920);
        return lock;
    }
}
