/*
 * Drives the about screen end to end against a StandInServer that the test steers and reads
 * through its public fields. The offered version decides what the upgrade check finds, and the
 * requests and feedback lists record what the app sent. setUp starts the server and stores a PIN
 * and an email before any screen opens, so a launch reaches the main screen and the feedback form
 * can prefill the address; tearDown stops the server. The private helpers go from the drawer to
 * the about fragment and on to the feedback form, settling the looper after each click.
 */
package com.lanvanix.alock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.newfeature.NewFeatureManager;
import com.lanvanix.alock.ui.activities.FeedBackActivity;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.activities.StartActivity;
import com.lanvanix.alock.ui.activities.StartActivityOld;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The drawer's about screen, its upgrade check, and feedback from its "contact us". */
@RunWith(RobolectricTestRunner.class)
// The feedback form posts over HTTPS; the JDK's TLS, which the stand-in server speaks, fails to
// start while Robolectric's Conscrypt provider is installed.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackAboutTest {
    /**
     * Stored in setUp, then expected twice: prefilled in the form's contact field and in the JSON
     * the server receives.
     */
    private static final String EMAIL = "owner@example.com";

    /**
     * A new server for each test; its fields both set what it answers and record what it received.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any screen launches, so the upgrade check the app makes once the main
        // screen opens reaches it.
        server = StandInServer.start();
        // With a PIN stored, a start goes through StartActivityOld to MainActivity, as the first
        // test asserts.
        ModelHandle.setLockerPassword(1, "1234", null);
        ModelHandle.saveLockerEmail(EMAIL, null);
        // Runs queued work so the PIN and email saves have finished before a test launches
        // anything.
        AppHost.settle();
    }

    @After
    public void tearDown() {
        StandInServer.stopRunning();
    }

    @Test
    public void theAboutScreenChecksForUpdatesAndSendsFeedback() throws Exception {
        // Version code 2 is newer than the installed one, shown as "1.0" below, so the launch-time
        // check finds an upgrade and raises the about red dot and the screen's "new" badge.
        server.offeredVersionCode = 2;
        server.offeredVersionName = "1.1";
        // A start with a PIN stored: the start screen, then the main screen.
        AppHost.launch(StartActivity.class, new Intent());
        assertTrue(AppHost.follow() instanceof StartActivityOld);
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        // 1500 ms gives the launch-time upgrade request time to reach the server and its answer
        // time to be stored before the red dot is checked.
        AppHost.settle(1500);
        assertTrue("the about red dot", NewFeatureManager.hasNewFeature(2));

        View about = openDrawerAbout(main);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_check_upgrade_new).getVisibility());
        // Opening the about screen clears the red-dot flag, while the badge inside the screen
        // stays visible until a check finds nothing newer.
        assertFalse("seen on the about screen", NewFeatureManager.hasNewFeature(2));
        // The request count before the tap; the tap must not raise it because the launch-time
        // answer is still fresh.
        int asked = server.requests.size();
        about.findViewById(R.id.about_check_upgrade_frame).performClick();
        AppHost.settle(1500);
        assertEquals("answered from the 8 h cache", asked, server.requests.size());
        // The cached offer opens a VIEW intent whose data names the app's package.
        Intent offer = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertTrue(offer.getDataString().contains("com.lanvanix.alock"));

        // Nine hours on, the server has nothing newer to offer.
        server.offeredVersionCode = 0;
        // Backdating the stored check time by 9 hours puts it past the 8 hour window, so this tap
        // must ask the server again, which raises the count by exactly one.
        SpUtils.obtain("locker_sp_upgrade").save("upgrade_TIME", System.currentTimeMillis() - 9 * 3600 * 1000L);
        about.findViewById(R.id.about_check_upgrade_frame).performClick();
        AppHost.settle(1500);
        assertEquals(asked + 1, server.requests.size());
        // With code 0 offered, nothing is newer, so the toast reports no upgrade and the badge
        // goes from VISIBLE to GONE.
        assertEquals(text(R.string.about_no_upgrade), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, about.findViewById(R.id.about_check_upgrade_new).getVisibility());

        Activity form = contactUs(about);
        assertEquals(EMAIL, ((TextView) form.findViewById(R.id.contact_info_content)).getText().toString());
        // Question type 2 is chosen; its number is expected just before the newline in the sent
        // text.
        form.findViewById(R.id.feedback_question_type2).performClick();
        ((TextView) form.findViewById(R.id.questions_and_comments_content)).setText("Locks too late");
        // actionbar_menu is the form's send action.
        form.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(1500);

        assertEquals(1, server.feedback.size());
        JSONObject sent = new JSONObject(server.feedback.get(0).body);
        assertEquals(EMAIL, sent.getString("email"));
        // The exceptionLocation field ends with the chosen type "2", a newline, the detail label
        // and the typed text.
        assertTrue(sent.getString("exceptionLocation").endsWith("2\n问题详情: Locks too late"));
        assertEquals(text(R.string.feedback_toast_content_success), ShadowToast.getTextOfLatestToast());
        // Only a successful send closes the form; the second test shows a failed one leaves it
        // open.
        assertTrue(form.isFinishing());
    }

    @Test
    public void emojiIsRefusedAndAFailedSendSaysSo() {
        // Launched directly, skipping the start screen; setUp's PIN, email and server still apply.
        Activity main = AppHost.launch(MainActivity.class, new Intent()).get();
        Activity form = contactUs(openDrawerAbout(main));
        ((TextView) form.findViewById(R.id.questions_and_comments_content)).setText("Locks too late");
        ((TextView) form.findViewById(R.id.contact_info_content)).setText("me\uD83D\uDE00");
        form.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(1500);
        assertEquals(text(R.string.feedback_toast_content_does_not_support_emoji), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.feedback.size());

        // With the server stopped, the next send with a valid contact fails, and the form stays
        // open.
        StandInServer.stopRunning();
        ((TextView) form.findViewById(R.id.contact_info_content)).setText(EMAIL);
        form.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(1500);
        assertEquals(text(R.string.feedback_toast_content_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /** The drawer's "about" entry; returns the about screen. */
    private static View openDrawerAbout(Activity main) {
        main.findViewById(R.id.navi_drawer_about).performClick();
        AppHost.settle();
        // Reads the view of whichever fragment the drawer click put in R.id.container; the cast
        // assumes MainActivity is a FragmentActivity.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The about screen's "contact us"; returns the feedback form it opens. */
    private static Activity contactUs(View about) {
        about.findViewById(R.id.about_contact_us_frame).performClick();
        // follow returns the activity the click started.
        Activity form = AppHost.follow();
        assertTrue(form instanceof FeedBackActivity);
        return form;
    }

    private static String text(int id) {
        return AppHost.app().getString(id);
    }
}
