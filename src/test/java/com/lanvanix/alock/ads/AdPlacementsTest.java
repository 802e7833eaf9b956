/*
 * Drives the lock screen through AppHost to check two ad placements: the shuffle button in the
 * lock header and a promo dialog that appears after the SMS app is unlocked. lockOnGeneralAccount
 * locks a package and opens MainActivity. It then runs the service once, switches to the general
 * account and reopens the package through AdsTest.reopen, which returns the laid-out lock view.
 * find walks one view tree depth first for the first visible instance of a class, and
 * findInWindows applies it to every view the shadow window manager holds. Every action is followed
 * by AppHost.settle, so posted work runs before the assertions.
 */
package com.lanvanix.alock.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccount;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.ads.shuffle.FlakeView;
import com.lanvanix.alock.ads.views.ShuffleBalloonLayout;
import com.lanvanix.alock.common.constant.ISharedPreferences;
import com.lanvanix.alock.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;

import standin.server.StandInServer;

/** The lock screen's lucky button (position 2) and the promo after unlocking the SMS app. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {

    @Test
    public void theLuckyButtonShowsBalloonsAndFallingIconsThenTheAd() {
        View lock = lockOnGeneralAccount("com.example.chat");
        View shuffle = lock.findViewById(R.id.locker_header_shuffle);
        assertEquals(View.VISIBLE, shuffle.getVisibility());

        // Offline it only says so.
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network makes the click see no connection; the original NetworkInfo
        // is kept in network and put back after the offline check, so the second click runs
        // online.
        shadowOf(cm).setActiveNetworkInfo(null);
        shuffle.performClick();
        AppHost.settle(300);
        // Offline, no visible ShuffleBalloonLayout may appear under the lock, and the latest toast
        // must match the app's own network-error string.
        assertNull(find(lock, ShuffleBalloonLayout.class));
        assertEquals(AppHost.app().getString(R.string.webview_error_tip_connect_to_network), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        shuffle.performClick();
        AppHost.settle(300);
        // Online, the same click adds a visible balloon layout under the lock and a visible
        // FlakeView somewhere among the window views.
        ShuffleBalloonLayout balloons = find(lock, ShuffleBalloonLayout.class);
        assertNotNull(balloons);
        assertNotNull(findInWindows(FlakeView.class));

        // Settling 2500 ms longer lets the falling icons finish: no visible FlakeView remains, and
        // the balloon layout now carries the ad's title.
        AppHost.settle(2500);
        assertNull(findInWindows(FlakeView.class));
        TextView title = (TextView) balloons.findViewById(R.id.title_text);
        assertEquals("Sample ad", title.getText().toString());

        // A VIP account's lock has no lucky button.
        LockerAccountManager.getInstance().setCurrentAccount(LockerAccount.ACCOUNT_VIP, true);
        // Reopening from the home package rebuilds the lock under the VIP account, and the shuffle
        // button must then be GONE, not just hidden.
        lock = AdsTest.reopen("com.example.home", "com.example.chat");
        assertEquals(View.GONE, lock.findViewById(R.id.locker_header_shuffle).getVisibility());
    }

    @Test
    public void unlockingTheSmsAppShowsTheKeyboardPromoOnce() throws Exception {
        StandInServer server = StandInServer.start();
        Bitmap banner = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        banner.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The server answers the promo's banner path with these encoded bitmap bytes, so the
        // banner view has an image to load.
        server.files.put("/dynamic/APPLock/20160311/gokeyboard.jpg", png.toByteArray());
        // Makes com.example.sms the default SMS package, which is the package locked and unlocked
        // below.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        // The app was installed two days ago.
        AppHost.app().getSharedPreferences(ISharedPreferences.SP_USER_START, Context.MODE_PRIVATE).edit()
                .putLong(ISharedPreferences.APP_FRIST_RUN_AND_UPGRADE_TIME, System.currentTimeMillis() - 2 * 86400000L).commit();

        // Typing 1234 unlocks the SMS package, and the 1500 ms settle gives the promo time to be
        // built and shown.
        View lock = lockOnGeneralAccount("com.example.sms");
        AppHost.typePin(lock, "1234");
        AppHost.settle(1500);

        Dialog promo = ShadowDialog.getLatestDialog();
        assertNotNull(promo);
        assertTrue(promo.isShowing());
        assertNotNull(promo.findViewById(R.id.iv_banner));
        // The show count under sp_unlockapp_ad must read 1. The default of -1 tells a missing key
        // apart from a count of zero.
        assertEquals(1, AppHost.app().getSharedPreferences("sp_unlockapp_ad", Context.MODE_PRIVATE)
                .getInt("unlock_sms_ad_show_count", -1));

        // Not again within a day.
        promo.dismiss();
        // A second unlock soon after leaves the latest dialog as the same object, so no new promo
        // dialog was created.
        AppHost.typePin(AdsTest.reopen("com.example.home", "com.example.sms"), "1234");
        AppHost.settle(1500);
        assertSame(promo, ShadowDialog.getLatestDialog());
        // Stops the server started at the top of this test.
        StandInServer.stopRunning();
    }

    /** Locks pkg with the PIN 1234 on a general account and brings it to the front; the lock view, laid out. */
    private static View lockOnGeneralAccount(String pkg) {
        AppHost.install("com.facebook.katana", "Facebook");
        AppHost.lockApp(pkg, "App");
        AppHost.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class));
        AppHost.settle(500);
        // The service runs once after MainActivity has settled. The account is switched to general
        // only afterwards, and reopen then leaves and returns to pkg so that the lock is built
        // under that account.
        AppHost.service();
        LockerAccountManager.getInstance().setCurrentAccount(LockerAccount.ACCOUNT_GENERAL, true);
        return AdsTest.reopen("com.example.home", pkg);
    }

    /**
     * Scans the shadow window manager's views in the order it returns them and gives the first
     * visible match, or null if none.
     */
    private static <T extends View> T findInWindows(Class<T> cls) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(AppHost.app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            T found = find(v, cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // Only the view's own visibility is checked, not its parents'. A visible match under a
        // GONE parent is therefore still returned, while a hidden match is skipped and its search
        // continues.
        if (cls.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
