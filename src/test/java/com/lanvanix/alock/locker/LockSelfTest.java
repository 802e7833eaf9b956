/*
 * Opens the app's own start screen with a PIN set and checks the lock shown over it. Back sends
 * the user to the home screen with an exit broadcast, the right PIN lets the main screen through
 * with an enter broadcast, and the lock's menu opens the theme store. The store test fills
 * StandInServer's store with one theme and two wallpapers, so the store's two lists should hold 1
 * and 2 rows in that order. The @After hook stops the server after every test, including tests
 * that never started it.
 */
package com.lanvanix.alock.locker;

import static com.lanvanix.alock.AppHost.lockView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.ui.activities.LockerMainHelperActivity;
import com.lanvanix.alock.ui.activities.StartActivityOld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;
import standin.server.StandInServer.StoreItem;

/** The app's own lock offers "forgot password"; Back leaves for the launcher, the right PIN lets the main screen in. */
@RunWith(RobolectricTestRunner.class)
public class LockSelfTest {

    @After
    public void stopServer() {
        StandInServer.stopRunning();
    }

    @Test
    public void ownLockLeavesOnBackAndEntersOnTheRightPin() {
        ModelHandle.setLockerPassword(1, "1234", null);
        // settle() runs before the app opens, so the stored PIN is in place when the start screen
        // decides whether to show the lock.
        AppHost.settle();
        openApp();
        View lock = lockView();
        assertNotNull(lock);
        // The app's own lock shows the forgot-password entry in its header.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.locker_header_forget_pwd).getVisibility());

        // Clearing the recorded starts first makes getNextStartedActivity below return the intent
        // caused by Back, not one left from opening the app.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // Only a key-up event for Back is dispatched, and that alone must dismiss the lock.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.service();
        AppHost.advance(1000);
        assertNull(lockView());
        assertTrue(shadowOf(AppHost.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // broadcasts() lists every broadcast sent so far, so the exit action is checked by
        // membership rather than by position.
        assertTrue(broadcasts().contains("com.lanvanix.alocker.exit.main"));

        openApp();
        // The app was opened again, so a fresh lockView() is used rather than the dismissed lock.
        LockScreenTest.type(lockView(), "1234");
        // The 1.5 s wait matches the one LockScreenTest uses before a correctly unlocked lock is
        // gone.
        AppHost.advance(1500);
        AppHost.service();
        assertNull(lockView());
        assertTrue(broadcasts().contains("com.lanvanix.alocker.enter.main"));
    }

    /** The lock's menu → Themes opens the store over the lock, with the store's items. */
    @Test
    public void ownLockMenuOpensTheThemeStore() throws Exception {
        StandInServer server = StandInServer.start();
        // Only the item types count here: one THEME and two WALLPAPER items produce the expected
        // row counts [1, 2].
        server.store.add(new StoreItem("Night", StoreItem.THEME, new byte[] {1}, new byte[] {1}));
        server.store.add(new StoreItem("Sea", StoreItem.WALLPAPER, new byte[] {1}, new byte[] {1}));
        server.store.add(new StoreItem("Sand", StoreItem.WALLPAPER, new byte[] {1}, new byte[] {1}));
        ModelHandle.setLockerPassword(1, "1234", null);
        AppHost.settle();
        openApp();
        // The title icon opens the lock's menu. The Themes entry is then looked up on a fresh
        // lockView().
        lockView().findViewById(R.id.locker_header_title_icon).performClick();
        lockView().findViewById(R.id.locker_header_enter_theme_store).performClick();
        AppHost.service();
        // The activity follow() returns must be the helper activity that hosts the store fragment
        // in R.id.container.
        Activity store = AppHost.follow();
        AppHost.settle(1500);
        assertTrue(store instanceof LockerMainHelperActivity);
        View page = ((FragmentActivity) store).getSupportFragmentManager().findFragmentById(R.id.container).getView();
        List<Integer> rows = new ArrayList<>();
        listRows(page, rows);
        assertEquals(Arrays.asList(1, 2), rows);
    }

    /** The item counts of the lists under view: the store's themes page, then its wallpapers page. */
    private static void listRows(View view, List<Integer> rows) {
        if (view instanceof AbsListView) {
            // The search is pre-order and depth-first: a list's count is added before its children
            // are walked, so rows follows the layout order of the lists.
            rows.add(((AbsListView) view).getAdapter().getCount());
        }
        // The instanceof test sits in the loop condition, so a plain View ends the loop before the
        // cast is reached.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            listRows(((ViewGroup) view).getChildAt(i), rows);
        }
    }

    private static void openApp() {
        AppHost.launch(StartActivityOld.class, new Intent());
        AppHost.service();
        AppHost.settle();
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // getBroadcastIntents holds every intent the application has sent, and only their actions
        // are kept.
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
