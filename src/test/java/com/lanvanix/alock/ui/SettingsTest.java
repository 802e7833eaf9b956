package com.lanvanix.alock.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.locker.widget.LockerMainView;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.ui.activities.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Issue 12: the rows of Settings are stored and the lock service acts on them. */
@RunWith(RobolectricTestRunner.class)
// The grace period is measured with System.currentTimeMillis: instrumenting its one class lets the looper clock drive it.
@Config(instrumentedPackages = "com.lanvanix.alock.locker.model.LockerOpenHelper")
public class SettingsTest {
    private static final String CHAT = "com.example.chat";
    private static final String NOTES = "com.example.notes";
    private static final int[] DOTS = {0, R.id.graphic1, R.id.graphic2, R.id.graphic3, R.id.graphic4,
            R.id.graphic5, R.id.graphic6, R.id.graphic7, R.id.graphic8, R.id.graphic9};

    @Test
    public void patternLockAndGracePeriodChosenInSettingsRuleTheNextLock() {
        AppHost.install(NOTES, "Notes");
        Activity main = openSettings();
        main.findViewById(R.id.radio_graphic).performClick();
        AppHost.settle(500);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity set = AppHost.follow();
        draw(set.getWindow().getDecorView(), "14789");
        draw(set.getWindow().getDecorView(), "14789");
        assertTrue(set.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        AppHost.settle(500);
        assertFalse(LockerSetting.sIsSettingsNumberLocker);

        main.findViewById(R.id.setting_ignore_password).performClick();
        AppHost.settle(300);
        ListView times = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(times).performItemClick(1); // 30 seconds
        AppHost.settle(300);

        switchTo(CHAT);
        View lock = lockView();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.locker_pwd_graphic_panel).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.locker_pwd_number_panel).getVisibility());
        draw(lock, "14789");
        AppHost.advance(1500);
        assertNull(lockView());

        switchTo(NOTES);
        switchTo(CHAT);
        assertNull("open again within 30 s", lockView());
        switchTo(NOTES);
        AppHost.advance(30000);
        switchTo(CHAT);
        assertNotNull("locked again after 30 s", lockView());
    }

    @Test
    public void badEmailAndShortOrUnmatchedPatternAreRefused() {
        Activity main = openSettings();
        main.findViewById(R.id.setting_change_email).performClick();
        Activity email = AppHost.follow();
        ((EditText) email.findViewById(R.id.locker_number_show)).setText("not-an-address");
        email.findViewById(R.id.submit_email).performClick();
        assertEquals(email.getString(R.string.init_email_prompt1), ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        ((EditText) email.findViewById(R.id.locker_number_show)).setText("me@example.com");
        email.findViewById(R.id.submit_email).performClick();
        assertTrue(email.isFinishing());
        final String[] stored = new String[1];
        ModelHandle.getLockerEmail(new BaseModel.OnModelHandleListener() {
            @Override
            public void handleFinish(Object... objects) {
                stored[0] = (String) objects[0];
            }

            @Override
            public void handleError(String msg) {
            }
        });
        AppHost.settle(500);
        assertEquals("me@example.com", stored[0]);

        main.findViewById(R.id.radio_graphic).performClick();
        AppHost.settle(500);
        Activity set = AppHost.follow();
        View root = set.getWindow().getDecorView();
        TextView message = (TextView) root.findViewById(R.id.message);
        draw(root, "123");
        assertEquals(set.getString(R.string.set_graphic_password_message_too_short), message.getText().toString());
        AppHost.settle(1000);
        draw(root, "1236");
        draw(root, "1239");
        assertEquals(set.getString(R.string.set_graphic_password_message_wrong), message.getText().toString());
        assertFalse(set.isFinishing());
        assertTrue(LockerSetting.sIsSettingsNumberLocker);
    }

    @Test
    public void zscratch() {
        Activity main = openSettings();
        com.lanvanix.alock.account.LockerAccountManager am = com.lanvanix.alock.account.LockerAccountManager.getInstance();
        System.out.println("ACCOUNT " + am.getCurrentAccount() + " breakin " + main.findViewById(R.id.setting_break_in).getVisibility());

        AppHost.settle(300);
        // charge
        boolean before = com.lanvanix.alock.ads.charge.ChargeLockerSdkProxy.getChargeLockerSwitch();
        main.findViewById(R.id.setting_is_show_charge_lock).performClick();
        AppHost.settle(300);
        System.out.println("CHARGE " + before + " -> " + com.lanvanix.alock.ads.charge.ChargeLockerSdkProxy.getChargeLockerSwitch());
        // vibrate, install prompt, lock all
        main.findViewById(R.id.setting_vibrate).performClick();
        main.findViewById(R.id.setting_install_prompt).performClick();
        main.findViewById(R.id.setting_lockall_when_screenoff).performClick();
        AppHost.settle(300);
        System.out.println("VIB " + LockerSetting.sIsSettingsVibration + " inst " + LockerSetting.sIsSettingsInstallPrompt + " lockall " + LockerSetting.sisSettingsLockAllWhenScreenOff);
        // change password (numeric)
        main.findViewById(R.id.setting_change_password).performClick();
        AppHost.settle(300);
        System.out.println("CHPWD " + shadowOf(AppHost.app()).peekNextStartedActivity());
        Activity reset = AppHost.follow();
        System.out.println("CHPWD launched " + reset);
        reset.finish();
        // break in
        main.findViewById(R.id.setting_break_in).performClick();
        AppHost.settle(300);
        System.out.println("BREAK " + shadowOf(AppHost.app()).peekNextStartedActivity());
        Activity br = AppHost.follow();
        System.out.println("BREAK launched " + br);
        br.finish();
        // fake
        main.findViewById(R.id.navi_drawer_fake).performClick();
        AppHost.settle(500);
        ListView grid = (ListView) null;
        android.widget.AbsListView g = (android.widget.AbsListView) main.findViewById(R.id.fake_gridview);
        System.out.println("FAKE grid " + g + " count " + (g == null ? -1 : g.getCount()));
        shadowOf(g).performItemClick(1);
        Activity fs = AppHost.follow();
        System.out.println("FAKE sel " + fs);
    }

    /** Starts the app from the launcher with a PIN set and CHAT locked, unlocks it and opens Settings from the drawer. */
    private static Activity openSettings() {
        AppHost.install(CHAT, "Chat");
        AppHost.grantUsageAccess();
        ModelHandle.setLockerPassword(1, "1234", null);
        ModelHandle.getLockerSceneData(null);
        LockerItem item = new LockerItem();
        item.setComponentName(CHAT, CHAT + ".Main");
        ModelHandle.lockItemToCurrent(null, item);
        AppHost.settle(500);
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        AppHost.launch(StartActivity.class, launcher);
        AppHost.follow();
        Activity main = AppHost.follow();
        tick();
        AppHost.typePin(lockView(), "1234");
        AppHost.advance(1500);
        tick();
        main.findViewById(R.id.navi_drawer_settings).performClick();
        AppHost.settle(500);
        return main;
    }

    private static void switchTo(String pkg) {
        AppHost.foreground(pkg, pkg + ".Main");
        tick();
    }

    private static void tick() {
        AppHost.settle(500);
        AppHost.service();
        AppHost.settle();
    }

    private static View lockView() {
        WindowManager wm = (WindowManager) AppHost.app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof LockerMainView && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        return null;
    }

    /** Drags a finger over the given dots of the pattern grid under root. */
    private static void draw(View root, String dots) {
        View grid = root.findViewById(R.id.locker_pwd_graphic);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (char dot : dots.toCharArray()) {
            Rect r = new Rect();
            root.findViewById(DOTS[dot - '0']).getHitRect(r);
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY(), 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHost.settle(100);
    }
}
