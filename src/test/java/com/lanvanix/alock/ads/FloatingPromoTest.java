/*
 * Checks when a floating promo window is added after ACTION_SCREEN_ON. Setup registers a home
 * activity, grants usage access, runs the service, brings home to the front and posts a sticky
 * battery level of 30. Each case then sets the local hour through the default time zone and picks
 * wifi or mobile as the active network. promosAfterScreenOn sends the broadcast, settles 500 ms
 * and counts FloatingWindowAdView instances among the window views. The count covers every window
 * still present, so a later call also counts earlier promos.
 */
package com.lanvanix.alock.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.View;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.ads.floatingWindowAd.FloatingWindowAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The floating promo that the screen coming on may show over the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FloatingPromoTest {

    @Test
    public void itShowsOverHomeInItsHoursOnLowBatteryAndWifiNotAgainThatDay() {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Main");
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_HOME);
        // With a MAIN/HOME intent filter the package resolves as a home activity, so having it in
        // front counts as being on the home screen.
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(home, launcher);
        AppHost.grantUsageAccess();
        AppHost.service();
        AppHost.foreground("com.example.home", "com.example.home.Main");
        AppHost.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30));
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);

        // The hour is the device's local one: a time zone puts it where each case needs it.
        TimeZone zone = TimeZone.getDefault();
        // The offset is built from the current UTC hour. If UTC reads 14, (9 - 14) * 3600000 =
        // -18,000,000 ms, a zone five hours behind whose local hour is 9.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        try {
            // Nine in the morning is before its hours.
            TimeZone.setDefault(new SimpleTimeZone((9 - utcHour) * 3600000, "nine"));
            // At 9 with wifi, no promo is added.
            shadowOf(cm).setActiveNetworkInfo(wifi);
            assertEquals(0, promosAfterScreenOn());
            // Three in the afternoon, but on mobile data.
            TimeZone.setDefault(new SimpleTimeZone((15 - utcHour) * 3600000, "fifteen"));
            // At 15 on mobile data, still no promo is added, so the hour alone isn't enough.
            shadowOf(cm).setActiveNetworkInfo(mobile);
            assertEquals(0, promosAfterScreenOn());
            shadowOf(cm).setActiveNetworkInfo(wifi);
            // At 15 on wifi, exactly one promo window is present.
            assertEquals(1, promosAfterScreenOn());
            // Not again within a day: the next screen-on adds none.
            assertEquals(1, promosAfterScreenOn());
        } finally {
            // Putting back the saved zone in finally keeps the changed default from reaching other
            // tests in the same JVM, even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    private static int promosAfterScreenOn() {
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHost.settle(500);
        int promos = 0;
        // Only top-level window views are checked; a FloatingWindowAdView nested inside another
        // window's tree is not counted.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(AppHost.app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof FloatingWindowAdView) {
                promos++;
            }
        }
        return promos;
    }
}
