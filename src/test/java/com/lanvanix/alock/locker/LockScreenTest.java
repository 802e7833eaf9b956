package com.lanvanix.alock.locker;

import static com.lanvanix.alock.AppHost.lockView;
import static com.lanvanix.alock.AppHost.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.theme.bean.LockerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;


/**
 * LockerService watches the app in front and covers a locked app with the lock window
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

    @Test
    public void themeWithItsGraphicPartFirstKeepsItsMenuAndNumbers() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<locker wallpaper=\"bg\">"
                + "<graphic><background image=\"graphic_bg\" /></graphic>"
                + "<menu><body image=\"menu_body\" /></menu>"
                + "<number><cell number=\"0\"><background image=\"cell_bg\" /></cell></number>"
                + "</locker>"));
        LockerBean theme = new LockerBean();
        theme.parseXml(parser);
        assertEquals("menu_body", theme.menuBean.bodyBgIcon);
        assertEquals("cell_bg", theme.numberBean.mNumberCells.get(0).backgroundIcon);
        assertEquals("graphic_bg", theme.graphicBean.bgIcon);
    }

    @Test
    public void aLockedSwitchIsTitledWithItsOwnName() {
        IconManager icons = new IconManager(AppHost.app());
        assertEquals(AppHost.app().getString(R.string.switch_mobile_network_data_title),
                icons.getTitle(new ComponentName("fake.item.paakage", "action.switch.mobile.network.data")));
        assertEquals(AppHost.app().getString(R.string.switch_data_synchronization_title),
                icons.getTitle(new ComponentName("fake.item.paakage", "action.switch.data.synchronization")));
    }

    /**
     * Stores the PIN 1234 and locks CHAT in the current scene through the app's own storage, as
     * its screens do, then runs the LockerService those writes started.
     */
    static void startWithLockedApp() {
        AppHost.lockApp(CHAT, "Chat");
        AppHost.service();
        AppHost.settle(500);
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

}
