/*
 * Covers two prompts reached from the main screen. openMainScreen runs before each test, walking a
 * launch with a stored PIN through the start screen to MainActivity and keeping it in main. The
 * Facebook test backdates the first-run time, then checks the drawer entry's new-feature flag and
 * where the entry leads with and without the Facebook app installed. The rating test calls
 * rateAfterLocking several times; each call writes the unlock count and install time, then taps
 * the chat row, so the lock state flips on every call and the dialog it returns, or null, drives
 * the assertions.
 */
package com.lanvanix.alock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.ISharedPreferences;
import com.lanvanix.alock.common.widget.scoring.ScoringManager;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.newfeature.NewFeatureManager;
import com.lanvanix.alock.ui.activities.FeedBackActivity;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.activities.StartActivity;
import com.lanvanix.alock.ui.activities.StartActivityOld;
import com.lanvanix.alock.ui.fragments.FacebookFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Facebook page from the drawer, and the rating prompt after locking an app. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    /**
     * Whether this package is installed decides between the app and the in-app page.
     */
    private static final String FB = "com.facebook.katana";

    private Activity main;

    /** A start with a PIN stored: the start screen, then the main screen. */
    @Before
    public void openMainScreen() {
        // Granted so a row tap toggles the lock instead of asking for usage access.
        AppHost.grantUsageAccess();
        // The row every rateAfterLocking call taps.
        AppHost.install("com.example.chat", "Chat");
        ModelHandle.setLockerPassword(1, "1234", null);
        AppHost.settle();
        AppHost.launch(StartActivity.class, new Intent());
        assertTrue(AppHost.follow() instanceof StartActivityOld);
        main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        AppHost.settle(1500);
    }

    @Test
    public void theFacebookItemOpensTheAppOrElseThePageInTheApp() {
        // Four days after the first run the drawer item counts as new, until the page is opened.
        AppHost.app().getSharedPreferences(ISharedPreferences.SP_USER_START, 0).edit()
                .putLong("app_first_run_time", System.currentTimeMillis() - 5 * 24 * 3600 * 1000L).commit();
        assertTrue(NewFeatureManager.hasNewFeature(4));
        main.findViewById(R.id.navi_drawer_face_book).performClick();
        AppHost.settle();
        View page = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The WebView is the first child of webviewContainer.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webviewContainer)).getChildAt(0);
        assertEquals(FacebookFragment.FACE_BOOK_PAGE, shadowOf(web).getLastLoadedUrl());
        // Opening the page clears the flag.
        assertFalse(NewFeatureManager.hasNewFeature(4));

        AppHost.install(FB, "Facebook");
        main.findViewById(R.id.navi_drawer_face_book).performClick();
        AppHost.settle();
        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(FB, started.getPackage());
        assertEquals("fb://facewebmodal/f?href=" + FacebookFragment.FACE_BOOK_PAGE, started.getDataString());
    }

    @Test
    public void theRatingPromptWaitsForItsUnlocksAndDaysShowsOnceAndNoLeadsToFeedback() {
        ListView list = (ListView) main.findViewById(R.id.main_list);
        // 49 unlocks over 3 days gives no dialog, and neither do 50 unlocks after 1 day; 50
        // unlocks after 3 days does.
        assertNull("49 unlocks are too few", rateAfterLocking(list, 49, 3));
        assertNull("one day after install is too soon", rateAfterLocking(list, 50, 1));

        Dialog enjoy = rateAfterLocking(list, 50, 3);
        assertEquals(main.getString(R.string.scoring_dialog_enjoy_content), text(enjoy, R.id.tv_content));
        // No on the enjoy dialog opens a second, dislike dialog, which needs the 700 ms settle to
        // appear.
        enjoy.findViewById(R.id.bt_negative).performClick();
        AppHost.settle(700);
        Dialog dislike = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.scoring_dialog_dislike_content), text(dislike, R.id.tv_content));
        dislike.findViewById(R.id.bt_positive).performClick();
        // Yes on the dislike dialog opens the feedback form.
        assertTrue(AppHost.follow() instanceof FeedBackActivity);

        // Once the prompt has been shown, the same 50 unlocks and 3 days give no dialog.
        assertNull("shown once", rateAfterLocking(list, 50, 3));
    }

    /** Locks or unlocks the chat app with the given unlock count and install age; the dialog that shows, if any. */
    private Dialog rateAfterLocking(ListView list, int unlocks, int daysInstalled) {
        // Written straight into ScoringManager's own preferences, under the key it counts unlocks
        // with.
        ScoringManager.getInstance().getScoringSP().edit().putInt("unlock_app_count", unlocks).commit();
        // Sets firstInstallTime through the shadow's mutable PackageInfo, so the app's package
        // info reports the chosen install age.
        shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo(AppHost.app().getPackageName())
                .firstInstallTime = System.currentTimeMillis() - daysInstalled * 24 * 3600 * 1000L;
        // Cleared so a null result means this tap opened no dialog.
        ShadowDialog.reset();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof LockerItem && "com.example.chat".equals(((LockerItem) o).componentName.getPackageName())) {
                list.setSelection(i);
                AppHost.settle(100);
                // Adapter position minus first visible position gives the child; the click goes to
                // item_ripple.
                list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.item_ripple).performClick();
                AppHost.settle(800);
                // The dialog the tap opened, or null if none appeared.
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no chat row");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
