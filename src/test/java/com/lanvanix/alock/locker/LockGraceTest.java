/*
 * Walks one locked app through app switches, an unlock and screen cycles with a 60 s grace period
 * set. switchTo brings a package to the front and ticks the host so the service notices the
 * change. screenOffAndOn sets the shadow PowerManager's screen state before sending the matching
 * broadcast, ticking after each, so receivers that query PowerManager see the state the broadcast
 * announces. startWithLockedApp, CHAT and type come from LockScreenTest.
 */
package com.lanvanix.alock.locker;

import static com.lanvanix.alock.locker.LockScreenTest.CHAT;
import static com.lanvanix.alock.AppHost.lockView;
import static com.lanvanix.alock.locker.LockScreenTest.startWithLockedApp;
import static com.lanvanix.alock.AppHost.tick;
import static com.lanvanix.alock.locker.LockScreenTest.type;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.common.constant.LockerSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Leaving a locked app takes its lock down; once unlocked it stays open for the grace
 * period (settings_ignore_password_time), unless the screen went off with "lock all" set.
 */
@RunWith(RobolectricTestRunner.class)
public class LockGraceTest {
    private static final String NOTES = "com.example.notes";

    @Test
    public void graceKeepsAppOpenUntilScreenOffWithLockAll() {
        // Saved first, so the 60000 ms grace period is already set when startWithLockedApp runs.
        LockerSetting.saveLockerSettings("settings_ignore_password_time", 60000);
        startWithLockedApp();
        AppHost.install(NOTES, "Notes");
        switchTo(CHAT);
        assertNotNull(lockView());
        switchTo(NOTES);
        assertNull("leaving the locked app takes its lock down", lockView());
        switchTo(CHAT);
        type(lockView(), "1234");
        // Advancing 1500 ms lets the unlock finish before the lock view is checked.
        AppHost.advance(1500);
        assertNull(lockView());

        switchTo(NOTES);
        switchTo(CHAT);
        // Only a few ticks have passed since the unlock, well inside 60 s, so returning to CHAT
        // shows no lock.
        assertNull("still inside the grace period", lockView());

        screenOffAndOn();
        assertNull("the grace period outlasts the screen going off", lockView());

        LockerSetting.saveLockerSettings("settings_lockall_when_screenoff", true);
        screenOffAndOn();
        // With lock-all set, the same screen cycle brings the lock back although the grace period
        // has not run out.
        assertNotNull("locked again as the screen comes on", lockView());
    }

    private static void switchTo(String pkg) {
        AppHost.foreground(pkg, pkg + ".Main");
        tick();
    }

    private static void screenOffAndOn() {
        PowerManager pm = (PowerManager) AppHost.app().getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).turnScreenOn(false);
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        tick();
        shadowOf(pm).turnScreenOn(true);
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        tick();
    }
}
