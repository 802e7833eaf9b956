package com.lanvanix.alock.locker;

import static com.lanvanix.alock.AppHost.lockView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.ui.activities.StartActivityOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Issue 9: the app's own lock offers "forgot password"; Back leaves for the launcher, the right PIN lets the main screen in. */
@RunWith(RobolectricTestRunner.class)
public class LockSelfTest {

    @Test
    public void ownLockLeavesOnBackAndEntersOnTheRightPin() {
        ModelHandle.setLockerPassword(1, "1234", null);
        AppHost.settle();
        openApp();
        View lock = lockView();
        assertNotNull(lock);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.locker_header_forget_pwd).getVisibility());

        shadowOf(AppHost.app()).clearNextStartedActivities();
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.service();
        AppHost.advance(1000);
        assertNull(lockView());
        assertTrue(shadowOf(AppHost.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(broadcasts().contains("com.lanvanix.alocker.exit.main"));

        openApp();
        LockScreenTest.type(lockView(), "1234");
        AppHost.advance(1500);
        AppHost.service();
        assertNull(lockView());
        assertTrue(broadcasts().contains("com.lanvanix.alocker.enter.main"));
    }

    private static void openApp() {
        AppHost.launch(StartActivityOld.class, new Intent());
        AppHost.service();
        AppHost.settle();
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
