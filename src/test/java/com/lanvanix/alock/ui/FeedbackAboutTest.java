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
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.activities.StartActivity;
import com.lanvanix.alock.ui.activities.StartActivityOld;
import com.lanvanix.alock.ui.fragments.AboutFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Issue 17: feedback from the drawer, and the upgrade check of the about screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutTest {
    private static final String EMAIL = "owner@example.com";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ModelHandle.setLockerPassword(1, "1234", null);
        ModelHandle.saveLockerEmail(EMAIL, null);
        AppHost.settle();
    }

    @After
    public void tearDown() {
        StandInServer.stopRunning();
    }

    @Test
    public void feedbackFromTheDrawerReachesTheServer() throws Exception {
        // A start with a PIN stored: the start screen, then the main screen.
        AppHost.launch(StartActivity.class, new Intent());
        assertTrue(AppHost.follow() instanceof StartActivityOld);
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);

        View form = openDrawerAbout(main);
        assertEquals(EMAIL, ((TextView) form.findViewById(R.id.contact_info_content)).getText().toString());
        form.findViewById(R.id.feedback_question_type2).performClick();
        ((TextView) form.findViewById(R.id.questions_and_comments_content)).setText("Locks too late");
        form.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(1500);

        assertEquals(1, server.feedback.size());
        JSONObject sent = new JSONObject(server.feedback.get(0).body);
        assertEquals(EMAIL, sent.getString("email"));
        assertTrue(sent.getString("exceptionLocation").endsWith("2\n问题详情: Locks too late"));
        assertEquals(text(R.string.feedback_toast_content_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emojiIsRefusedAndAFailedSendSaysSo() {
        Activity main = AppHost.launch(MainActivity.class, new Intent()).get();
        View form = openDrawerAbout(main);
        ((TextView) form.findViewById(R.id.questions_and_comments_content)).setText("Locks too late");
        ((TextView) form.findViewById(R.id.contact_info_content)).setText("me\uD83D\uDE00");
        form.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(1500);
        assertEquals(text(R.string.feedback_toast_content_does_not_support_emoji), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.feedback.size());

        StandInServer.stopRunning();
        ((TextView) form.findViewById(R.id.contact_info_content)).setText(EMAIL);
        form.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(1500);
        assertEquals(text(R.string.feedback_toast_content_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeCheckOffersANewerVersionAndSaysWhenUpToDate() {
        server.offeredVersionCode = 2;
        server.offeredVersionName = "1.1";
        MainActivity main = AppHost.launch(MainActivity.class, new Intent()).get();
        AppHost.settle(1500);
        assertTrue("the about red dot", NewFeatureManager.hasNewFeature(2));

        main.gotoFragment(new AboutFragment());
        AppHost.settle();
        View about = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_check_upgrade_new).getVisibility());
        assertFalse("seen on the about screen", NewFeatureManager.hasNewFeature(2));
        int asked = server.requests.size();
        about.findViewById(R.id.about_check_upgrade_frame).performClick();
        AppHost.settle(1500);
        assertEquals("answered from the 8 h cache", asked, server.requests.size());
        Intent offer = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertTrue(offer.getDataString().contains("com.lanvanix.alock"));

        // Nine hours on, the server has nothing newer to offer.
        server.offeredVersionCode = 0;
        SpUtils.obtain("locker_sp_upgrade").save("upgrade_TIME", System.currentTimeMillis() - 9 * 3600 * 1000L);
        about.findViewById(R.id.about_check_upgrade_frame).performClick();
        AppHost.settle(1500);
        assertEquals(asked + 1, server.requests.size());
        assertEquals(text(R.string.about_no_upgrade), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, about.findViewById(R.id.about_check_upgrade_new).getVisibility());
    }

    /** The drawer's "about" entry, which shows the feedback form; returns the form. */
    private static View openDrawerAbout(Activity main) {
        main.findViewById(R.id.navi_drawer_about).performClick();
        AppHost.settle();
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static String text(int id) {
        return AppHost.app().getString(id);
    }
}
