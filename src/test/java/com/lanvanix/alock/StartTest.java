/*
 * Walks a first start from the launcher through the intro, welcome and PIN setup to a stored PIN
 * and e-mail. It then starts the app again and checks that the app goes straight to the main
 * screen and asks LockerService to lock its own package. AppHost turns each started activity into
 * a running one, and the test checks the kind of each before tapping on.
 */
package com.lanvanix.alock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanvanix.alock.model.imps.PasswordModel;
import com.lanvanix.alock.newuserintro.NewUserIntroActivity;
import com.lanvanix.alock.ui.activities.InitializationPasswordActivity;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.activities.StartActivity;
import com.lanvanix.alock.ui.activities.StartActivityOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start, as a launcher starts it: first run to the stored PIN, then later starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launcherIntent() {
        return AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
    }

    /** From the launcher to the PIN step: the intro (skipped), the welcome screen, "set password". */
    private static InitializationPasswordActivity openPinSetup() {
        Activity start = AppHost.launch(StartActivity.class, launcherIntent()).get();
        Activity intro = AppHost.follow();
        assertTrue(intro instanceof NewUserIntroActivity);
        AppHost.tap(intro.findViewById(R.id.btn_skip));
        Activity welcome = AppHost.follow();
        assertTrue(welcome instanceof StartActivityOld);
        AppHost.tap(welcome.findViewById(R.id.start_set_password));
        Activity setup = AppHost.follow();
        assertTrue(setup instanceof InitializationPasswordActivity);
        assertNotNull(start);
        return (InitializationPasswordActivity) setup;
    }

    private static void enterEmail(Activity setup, String email) {
        ((EditText) setup.findViewById(R.id.locker_number_show)).setText(email);
        // The e-mail goes into the same field that shows the PIN, locker_number_show, and is
        // submitted through submit_email_ripple.
        AppHost.tap(setup.findViewById(R.id.submit_email_ripple));
    }

    /**
     * One method: the app's singletons outlive a test method, so a second method would start with
     * the PIN this one stores.
     */
    @Test
    public void firstRunStoresThePinAndLaterStartsLockTheAppItself() {
        // Granted before the first start, as on a device whose user already allowed usage access.
        AppHost.grantUsageAccess();
        InitializationPasswordActivity setup = openPinSetup();
        View root = setup.getWindow().getDecorView();
        // The first entry 1234 is answered with 9999 at the confirmation step; the settles give
        // the screen time to switch steps.
        AppHost.typePin(root, "1234");
        AppHost.settle(400);
        AppHost.typePin(root, "9999");
        AppHost.settle(800);
        // The mismatch goes to re-entry, then to confirmation again.
        AppHost.typePin(root, "5678");
        AppHost.settle(400);
        // Entered twice, 5678 matches and moves the setup on to the e-mail step.
        AppHost.typePin(root, "5678");
        AppHost.settle(800);
        enterEmail(setup, "not an address");
        // With an invalid e-mail, nothing is stored and the setup screen stays open.
        assertFalse("an invalid e-mail is refused", PasswordModel.hasNumberPassword());
        assertFalse(setup.isFinishing());

        enterEmail(setup, "owner@mail.example");
        // The stored PIN is the confirmed 5678, not the first 1234.
        assertEquals("5678", PasswordModel.getNumberPassword());
        assertTrue(AppHost.follow() instanceof MainActivity);

        // A later start: the app asks the lock service to lock itself and opens the main screen.
        while (shadowOf(AppHost.app()).getNextStartedService() != null) {
            // the services started so far are not this start's
        }
        // The queue was drained above, so the search below sees only services started by this
        // second launch.
        AppHost.launch(StartActivity.class, launcherIntent());
        Activity old = AppHost.follow();
        assertTrue(old instanceof StartActivityOld);
        // On a later start, StartActivityOld finishes itself and MainActivity follows.
        assertTrue(old.isFinishing());
        assertTrue(AppHost.follow() instanceof MainActivity);
        Intent lock;
        // Skips other started services until the self-lock action; running out of intents fails
        // the assertion.
        do {
            lock = shadowOf(AppHost.app()).getNextStartedService();
            assertNotNull("the self-lock is requested", lock);
        } while (!"service.action_screen_open_locker_app".equals(lock.getAction()));
        // The package to lock is the app's own.
        assertEquals("com.lanvanix.alock", lock.getStringExtra("service.DATA_STRING"));
    }
}
