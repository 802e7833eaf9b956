package com.lanvanix.alock.locker;

import static com.lanvanix.alock.AppHost.lockView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.imps.PasswordModel;
import com.lanvanix.alock.ui.activities.InitializationPasswordActivity;
import com.lanvanix.alock.ui.activities.PasswordFindbackActivity;
import com.lanvanix.alock.ui.activities.StartActivityOld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** A forgotten PIN is replaced through a check code mailed to the stored address. */
@RunWith(RobolectricTestRunner.class)
// The check-code mail is asked for over HTTPS, which the JDK's TLS speaks (see FeedbackAboutTest).
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForgotPasswordTest {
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
    public void mailedCodeResetsThePinFromTheLockScreen() {
        // Opening the app shows its own lock; its header menu offers "forgot password".
        AppHost.launch(StartActivityOld.class, new Intent());
        AppHost.service();
        AppHost.settle();
        lockView().findViewById(R.id.locker_header_forget_pwd).performClick();
        Activity findback = AppHost.follow();
        assertTrue(findback instanceof PasswordFindbackActivity);
        AppHost.service();
        AppHost.settle(1000);
        assertNull("the lock is dismissed", lockView());
        assertEquals(EMAIL, ((TextView) findback.findViewById(R.id.forget_email)).getText().toString());

        findback.findViewById(R.id.forget_send_email).performClick();
        AppHost.settle(1500);
        assertEquals(1, server.mails.size());
        assertEquals(EMAIL, server.mails.get(0).to);
        assertEquals(text(R.string.forget_send_email_success), ShadowToast.getTextOfLatestToast());
        // The request names the product's key and secret, so it goes over TLS.
        for (StandInServer.Received request : server.requests) {
            assertTrue(!request.path.endsWith("/sendVerifyCodeEmail") || request.secure);
        }

        ((TextView) findback.findViewById(R.id.forget_edit)).setText(server.mails.get(0).code);
        findback.findViewById(R.id.forget_reset_pwd).performClick();
        AppHost.settle();
        Activity reset = AppHost.follow();
        assertTrue(reset instanceof InitializationPasswordActivity);
        AppHost.typePin(reset.getWindow().getDecorView(), "5678");
        AppHost.settle(500);
        AppHost.typePin(reset.getWindow().getDecorView(), "5678");
        AppHost.settle(800);
        assertTrue(reset.isFinishing());
        assertEquals("5678", PasswordModel.getNumberPassword());

        // Back returns to the lock, which now takes the new PIN and no longer the old one.
        findback.onBackPressed();
        AppHost.service();
        AppHost.settle(1500);
        View lock = lockView();
        assertNotNull("the lock is back", lock);
        AppHost.typePin(lock, "1234");
        AppHost.settle(1500);
        assertNotNull("the old PIN does not unlock", lockView());
        AppHost.typePin(lock, "5678");
        AppHost.settle(1500);
        assertNull("the new PIN unlocks", lockView());
    }

    @Test
    public void wrongAndExpiredCodesAreRefused() {
        PasswordFindbackActivity.startFindPwd();
        Activity findback = AppHost.follow();
        findback.findViewById(R.id.forget_send_email).performClick();
        AppHost.settle(1500);
        String code = server.mails.get(0).code;

        reset(findback, code.equals("000000") ? "111111" : "000000");
        assertNull("a wrong code opens no reset", AppHost.follow());
        assertEquals(text(R.string.forget_check_code_error), ShadowToast.getTextOfLatestToast());

        // The kept code dates from 25 h ago (the code reads the wall clock, which tests can't move).
        SpUtils.obtain("locker_sp_secure").save("check_code_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        reset(findback, code);
        assertNull("a code older than 24 h opens no reset", AppHost.follow());
        assertEquals(text(R.string.forget_check_code_error), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", PasswordModel.getNumberPassword());
    }

    @Test
    public void withNoServerNothingIsKeptAsSent() {
        StandInServer.stopRunning();
        PasswordFindbackActivity.startFindPwd();
        Activity findback = AppHost.follow();
        findback.findViewById(R.id.forget_send_email).performClick();
        AppHost.settle(1500);
        assertEquals(text(R.string.forget_send_email_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", SpUtils.obtain("locker_sp_secure").getString("check_code"));
    }

    private static void reset(Activity findback, String code) {
        ((TextView) findback.findViewById(R.id.forget_edit)).setText(code);
        findback.findViewById(R.id.forget_reset_pwd).performClick();
        AppHost.settle();
    }

    private static String text(int id) {
        return AppHost.app().getString(id);
    }
}
