/*
 * Switches the lock to pattern mode, stores the pattern 12369 as password type 2 and checks that
 * the lock shows the pattern panel. draw sends one gesture to the grid: a down on the first dot, a
 * move over each listed dot and an up. Its coordinates come from each cell's hit rect, so it needs
 * a lock view that is already laid out. resId, from LockScreenTest, compares a drawable with the
 * theme's error icon by resource id.
 */
package com.lanvanix.alock.locker;

import static com.lanvanix.alock.locker.LockScreenTest.CHAT;
import static com.lanvanix.alock.AppHost.lockView;
import static com.lanvanix.alock.locker.LockScreenTest.resId;
import static com.lanvanix.alock.locker.LockScreenTest.startWithLockedApp;
import static com.lanvanix.alock.AppHost.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the pattern lock set, the lock shows the pattern panel and opens only on the stored pattern. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {
    /**
     * Maps a dot digit to its cell id. Index 0 is filler so that '1' to '9' index directly: '4' -
     * '0' = 4 gives graphic4.
     */
    private static final int[] CELLS = {0, R.id.graphic1, R.id.graphic2, R.id.graphic3, R.id.graphic4,
            R.id.graphic5, R.id.graphic6, R.id.graphic7, R.id.graphic8, R.id.graphic9};

    @Test
    public void patternLockOpensOnlyOnTheStoredPattern() {
        startWithLockedApp();
        LockerSetting.saveLockerSettings("settings_is_number_locker", false);
        ModelHandle.setLockerPassword(2, "12369", null);
        // Settling and running the service let the new mode and pattern take effect before CHAT
        // comes to the front.
        AppHost.settle();
        AppHost.service();
        AppHost.foreground(CHAT, CHAT + ".Main");
        tick();
        View lock = lockView();
        assertNotNull(lock);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.locker_pwd_graphic_panel).getVisibility());

        draw(lock, "147");
        ImageView first = (ImageView) lock.findViewById(R.id.graphic1).findViewById(R.id.locker_pwd_graphic_cell);
        // After the wrong pattern 147, the first cell shows the theme's error icon, and one second
        // later the same lock view is still current.
        assertEquals(resId(ThemeManager.getInstance().getThemeIconLoader().getGraphicErrorIcon()), resId(first.getDrawable()));
        AppHost.advance(1000);
        assertSame(lock, lockView());

        draw(lock, "12369");
        AppHost.advance(1500);
        // The stored pattern 12369 removes the lock within 1500 ms.
        assertNull(lockView());
    }

    /** Drags a finger over the given dots of the pattern grid. */
    private static void draw(View lock, String dots) {
        View grid = lock.findViewById(R.id.locker_pwd_graphic);
        // All events share one timestamp. The move list starts with the first dot again, so the
        // down and the first move land on the same point.
        long t = SystemClock.uptimeMillis();
        Rect first = hit(lock, dots.charAt(0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.centerX(), first.centerY(), 0));
        for (char dot : dots.toCharArray()) {
            Rect r = hit(lock, dot);
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY(), 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static Rect hit(View lock, char dot) {
        Rect r = new Rect();
        // getHitRect gives the cell's bounds relative to its parent; draw passes their centres to
        // the grid as they are.
        lock.findViewById(CELLS[dot - '0']).getHitRect(r);
        return r;
    }
}
