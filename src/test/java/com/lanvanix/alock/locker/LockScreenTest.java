package com.lanvanix.alock.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.locker.widget.LockerMainView;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Issue 9: LockerService watches the app in front and covers a locked app with the lock window
 * until the right PIN is typed. The helpers are shared by the other Lock*Test classes.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    static final String CHAT = "com.example.chat";

    @Test
    public void lockedAppInFrontIsCoveredUntilTheRightPin() {
        startWithLockedApp();

        AppHost.foreground(CHAT, CHAT + ".Main");
        tick();
        View lock = lockView();
        assertNotNull(lock);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) lock.getLayoutParams()).type);

        type(lock, "9999");
        ImageView dot = (ImageView) lock.findViewById(R.id.number_pwd_1);
        assertEquals(resId(ThemeManager.getInstance().getThemeIconLoader().getNumberIndicatorErrorIcon()), resId(dot.getDrawable()));
        AppHost.advance(1000);
        assertSame(lock, lockView());

        type(lock, "1234");
        AppHost.advance(1500);
        AppHost.service();
        assertNull(lockView());
        tick();
        assertNull(lockView());
    }

    /**
     * Stores the PIN 1234 and locks CHAT in the current scene through the app's own storage, as
     * its screens do, then runs the LockerService those writes started.
     */
    static void startWithLockedApp() {
        AppHost.install(CHAT, "Chat");
        AppHost.grantUsageAccess();
        ModelHandle.setLockerPassword(1, "1234", null);
        ModelHandle.getLockerSceneData(null);
        LockerItem item = new LockerItem();
        item.setComponentName(CHAT, CHAT + ".Main");
        ModelHandle.lockItemToCurrent(null, item);
        AppHost.settle(500);
        AppHost.service();
        AppHost.settle(500);
    }

    /** Lets the 400 ms monitor alarm fire and the service handle its ticks. */
    static void tick() {
        AppHost.settle(500);
        AppHost.service();
        AppHost.settle();
    }

    /** Presses number keys without running the looper, so the state after the last key can be seen. */
    static void type(View lock, String digits) {
        int[] ids = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
                R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};
        for (char c : digits.toCharArray()) {
            lock.findViewById(ids[c - '0']).findViewById(R.id.locker_pwd_number_fg).performClick();
        }
    }

    static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The lock window on screen (an overlay window of the app), or null. */
    static View lockView() {
        List<View> views = lockViews();
        assertTrue(views.size() <= 1);
        return views.isEmpty() ? null : views.get(0);
    }

    private static List<View> lockViews() {
        WindowManager wm = (WindowManager) AppHost.app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof LockerMainView && v.getVisibility() == View.VISIBLE) {
                views.add(v);
            }
        }
        return views;
    }
}
