/*
 * Checks that Settings choices take effect in the lock service, through AppHost's service helpers.
 * openSettings locks CHAT, starts from the launcher, unlocks and opens Settings from the drawer;
 * switchTo makes a package the foreground one and runs one service tick; lockView returns the lock
 * screen on show or null. startFromDefaults resets the LockerSetting values the tests change. draw
 * turns a digit string into touch moves over the pattern dots, while installed, dial and handles
 * reproduce the broadcasts and resolvable activities the app reacts to. Time rules are driven
 * through AppHost.advance and settle.
 */
package com.lanvanix.alock.ui;

import static com.lanvanix.alock.AppHost.lockView;
import static com.lanvanix.alock.AppHost.tick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.antiuninstall.AdvancedProtectionManager;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.widget.SettingsCheckItem;
import com.lanvanix.alock.hideicon.HideIconSettingActivity;
import com.lanvanix.alock.ipcmessage.MessageService;
import com.lanvanix.alock.locker.fake.ForceCloseFakeLockerView;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.ui.activities.SetPasswordActivity;
import com.lanvanix.alock.ui.activities.StartActivity;
import com.lanvanix.alock.ui.activities.StartHelperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rows of Settings are stored and the lock service acts on them. */
@RunWith(RobolectricTestRunner.class)
// The grace period is measured with System.currentTimeMillis: instrumenting its one class lets the looper clock drive it.
@Config(instrumentedPackages = "com.lanvanix.alock.locker.model.LockerOpenHelper")
public class SettingsTest {
    /**
     * CHAT is locked by openSettings; NOTES and MAPS are only opened or installed.
     */
    private static final String CHAT = "com.example.chat";
    private static final String NOTES = "com.example.notes";
    private static final String MAPS = "com.example.maps";
    /**
     * The leading 0 is filler so a digit indexes straight to its dot: '7' - '0' is 7, giving
     * R.id.graphic7.
     */
    private static final int[] DOTS = {0, R.id.graphic1, R.id.graphic2, R.id.graphic3, R.id.graphic4,
            R.id.graphic5, R.id.graphic6, R.id.graphic7, R.id.graphic8, R.id.graphic9};

    @Before
    public void startFromDefaults() {
        // The settings are static fields that outlive a test: each test starts from the defaults.
        LockerSetting.saveLockerSettings("settings_is_number_locker", true);
        LockerSetting.saveLockerSettings("settings_ignore_password_time", 0);
        LockerSetting.saveLockerSettings("settings_fake_type", 0);
    }

    @Test
    public void patternLockAndGracePeriodChosenInSettingsRuleTheNextLock() {
        AppHost.install(NOTES, "Notes");
        Activity main = openSettings();
        // radio_graphic starts SetPasswordActivity for a result; the request is kept so the result
        // can be handed back below.
        main.findViewById(R.id.radio_graphic).performClick();
        AppHost.settle(500);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity set = AppHost.follow();
        // Drawn twice, once to set and once to confirm; matching patterns finish the screen.
        draw(set.getWindow().getDecorView(), "14789");
        draw(set.getWindow().getDecorView(), "14789");
        assertTrue(set.isFinishing());
        // Passes the set screen's result into main, which switches the setting to pattern lock.
        shadowOf(main).receiveResult(request, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        AppHost.settle(500);
        assertFalse(LockerSetting.sIsSettingsNumberLocker);

        main.findViewById(R.id.setting_ignore_password).performClick();
        AppHost.settle(300);
        ListView times = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(times).performItemClick(1); // 30 seconds
        AppHost.settle(300);

        switchTo(CHAT);
        View lock = lockView();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.locker_pwd_graphic_panel).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.locker_pwd_number_panel).getVisibility());
        // Unlocks with the new pattern; 1500 ms lets the lock screen close.
        draw(lock, "14789");
        AppHost.advance(1500);
        assertNull(lockView());

        // NOTES is not locked; it only takes CHAT out of the foreground.
        switchTo(NOTES);
        switchTo(CHAT);
        // Back within 30 seconds of unlocking, CHAT opens with no lock.
        assertNull("open again within 30 s", lockView());
        switchTo(NOTES);
        // The instrumented clock moves 30 s, the grace period runs out, and CHAT locks again.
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
        // A valid address is accepted and the screen closes.
        assertTrue(email.isFinishing());
        // A one-slot array, so the callback can hand back the value it receives.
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
        // Waits before reading, in case the stored email is delivered asynchronously.
        AppHost.settle(500);
        assertEquals("me@example.com", stored[0]);

        // password_type 0 opens the set screen in pattern mode.
        Intent pattern = new Intent(main, SetPasswordActivity.class).putExtra("password_type", 0);
        Activity set = AppHost.launch(SetPasswordActivity.class, pattern).get();
        View root = set.getWindow().getDecorView();
        TextView message = (TextView) root.findViewById(R.id.message);
        // Three dots are refused as too short.
        draw(root, "123");
        assertEquals(set.getString(R.string.set_graphic_password_message_too_short), message.getText().toString());
        // Waits out the screen's reaction to the short pattern before the next one.
        AppHost.settle(1000);
        draw(root, "1236");
        // Differs from 1236 in the last dot, so the confirmation fails and the screen stays open.
        draw(root, "1239");
        assertEquals(set.getString(R.string.set_graphic_password_message_wrong), message.getText().toString());
        assertFalse(set.isFinishing());
    }

    @Test
    public void decoyCoverShowsOnTheNextLockAndAdvancedProtectionGoesThroughDeviceAdmin() {
        Activity main = openSettings();
        ComponentName admin = new ComponentName(AppHost.app(), AdvancedProtectionManager.class);
        // An activity answering ACTION_ADD_DEVICE_ADMIN is registered so the request can resolve.
        handles(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminAdd"),
                DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        SettingsCheckItem protection = (SettingsCheckItem) main.findViewById(R.id.setting_advanced_protection);
        protection.performClick();
        // With the admin inactive, the first click asks to add it, naming the app's
        // AdvancedProtectionManager component.
        Intent ask = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        DevicePolicyManager dpm = (DevicePolicyManager) AppHost.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin); // the user accepts
        // With the admin active, a second click removes it and unchecks the row.
        protection.performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(protection.isChecked());

        main.findViewById(R.id.navi_drawer_fake).performClick();
        AppHost.settle(500);
        // Grid item 1 picks a decoy and opens its selection screen.
        shadowOf((AbsListView) main.findViewById(R.id.fake_gridview)).performItemClick(1);
        // The decoy screen's fingerprint scanner animates without end: from here frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Activity select = AppHost.follow();
        AppHost.settle(100);
        View cover = ((ViewGroup) select.findViewById(R.id.fakeview)).getChildAt(0);
        // A swipe from 10 px inside the bottom-right corner, 160 px to the left, with every event
        // at time t.
        int x = cover.getWidth() - 10;
        int y = cover.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 160, y, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 160, y, 0));
        AppHost.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(300);
        assertTrue(select.isFinishing());

        switchTo(CHAT);
        View lock = lockView();
        // The next lock's second child is the force-close decoy cover.
        assertTrue(((ViewGroup) lock).getChildAt(1) instanceof ForceCloseFakeLockerView);
    }

    @Test
    public void iconHidesOnlyAfterTheDialEntryWasTriedAndDiallingThePinOpensTheApp() {
        // The PIN that the dial test enters; 300 ms lets the save finish.
        ModelHandle.setLockerPassword(1, "1234", null);
        AppHost.settle(300);
        // A dialer is registered so the screen's ACTION_DIAL start resolves.
        handles(new ComponentName("com.example.dialer", "com.example.dialer.Dial"), Intent.ACTION_DIAL);
        // The message service answers the screen's binding, as Android would hand over its binder.
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(new ComponentName(AppHost.app(), MessageService.class),
                Robolectric.buildService(MessageService.class).create().get().onBind(null));
        PackageManager pm = AppHost.app().getPackageManager();
        ComponentName icon = new ComponentName(AppHost.app(), StartActivity.class);
        Activity hide = AppHost.launch(HideIconSettingActivity.class, new Intent(AppHost.app(), HideIconSettingActivity.class)).get();
        View toggle = hide.findViewById(R.id.setting_item);
        // Before the dial entry has been tried, the toggle leaves the launcher icon in its default
        // state.
        toggle.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(icon));

        hide.findViewById(R.id.test_dial_entry).performClick();
        AppHost.settle(300);
        assertEquals(Intent.ACTION_DIAL, shadowOf(AppHost.app()).getNextStartedActivity().getAction());
        // A wrong number starts nothing; the stored PIN starts StartHelperActivity, which follow
        // consumes.
        dial("5555");
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
        dial("1234");
        assertEquals(StartHelperActivity.class.getName(), shadowOf(AppHost.app()).peekNextStartedActivity().getComponent().getClassName());
        AppHost.follow();

        toggle.performClick();
        // After the dial test the toggle disables the launcher component; a second click sets it
        // to ENABLED, not back to DEFAULT.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(icon));
        toggle.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(icon));
    }

    @Test
    public void anAcceptedNewAppPromptLocksTheAppAndTheSettingOffShowsNone() {
        Activity main = openSettings();
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first click turns the new-app prompt off.
        main.findViewById(R.id.setting_install_prompt).performClick(); // off
        installed(NOTES, "Notes");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        main.findViewById(R.id.setting_install_prompt).performClick(); // on
        installed(MAPS, "Maps");
        // With the prompt on, a new install posts a notification naming the app's label.
        Notification prompt = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Tap to lock Maps with ALock.", shadowOf(prompt).getContentText().toString());
        // Opens the notification's saved intent as a start; the two follows reach the main screen,
        // and the tick brings up the lock for the PIN.
        AppHost.launch(StartActivity.class, shadowOf(prompt.contentIntent).getSavedIntent());
        AppHost.follow();
        AppHost.follow();
        tick();
        AppHost.typePin(lockView(), "1234");
        AppHost.settle(5000); // the service ignores the monitor for 5 s after the app's own lock
        switchTo(MAPS);
        assertNotNull(lockView());
    }

    /** Installs an app as the system does: the package, then its PACKAGE_ADDED broadcast. */
    private static void installed(String pkg, String label) {
        AppHost.install(pkg, label);
        // The package: data URI is the form the system uses to name the new app.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        AppHost.settle(300);
    }

    private static void dial(String number) {
        // The number goes in as the initial result data of an ordered NEW_OUTGOING_CALL broadcast,
        // as the system sends it.
        AppHost.app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null,
                Activity.RESULT_OK, number, null);
        AppHost.settle(300);
    }

    /** Installs an activity of another app that answers the action. */
    private static void handles(ComponentName activity, String action) {
        // The activity and its filter both have to be registered before a start with that action
        // resolves to it.
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(activity, new IntentFilter(action));
    }

    /** Starts the app from the launcher with a PIN set and CHAT locked, unlocks it and opens Settings from the drawer. */
    private static Activity openSettings() {
        AppHost.lockApp(CHAT, "Chat");
        // The launcher intent makes this a start from the home screen.
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        AppHost.launch(StartActivity.class, launcher);
        AppHost.follow();
        Activity main = AppHost.follow();
        // The tick shows the lock; after the PIN, 1500 ms lets it close, and a second tick runs
        // the service again.
        tick();
        AppHost.typePin(lockView(), "1234");
        AppHost.advance(1500);
        tick();
        main.findViewById(R.id.navi_drawer_settings).performClick();
        AppHost.settle(500);
        return main;
    }

    private static void switchTo(String pkg) {
        // The activity name follows the package plus ".Main" shape.
        AppHost.foreground(pkg, pkg + ".Main");
        tick();
    }

    /** Drags a finger over the given dots of the pattern grid under root. */
    private static void draw(View root, String dots) {
        View grid = root.findViewById(R.id.locker_pwd_graphic);
        long t = SystemClock.uptimeMillis();
        // Pressed at the grid's origin; then one move per dot to the centre of its hit rectangle,
        // then release.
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
