/*
 * Drives a Robolectric test as a device would. Time moves through settle and advance, which run
 * the main looper and give background threads real time. launch and follow turn started-activity
 * intents into running activities, and service feeds queued service intents to one LockerService
 * per Application. The other helpers set up the device side, act like a user, and find the lock
 * window; most end in a settle so that posted and background work is done before the test checks
 * anything.
 */
package com.lanvanix.alock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanvanix.alock.locker.widget.LockerMainView;
import com.lanvanix.alock.locker.widget.LockerNumberPasswordCell;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.ui.services.LockerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the parts of Android that Robolectric leaves to the test: it runs what the app posts,
 * opens the activities the app starts, hands LockerService the intents started for it, and feeds
 * the system services (usage events, installed apps, usage access) the way the device would.
 */
public final class AppHost {
    /**
     * This field survives across test methods in the same JVM. sServiceApp records which
     * Application it was built for, because Robolectric gives each test a fresh Application and
     * the old service must not be reused then.
     */
    private static ServiceController<LockerService> sService;
    private static Application sServiceApp;
    /**
     * Grows with every command delivered, so each onStartCommand gets a new start id.
     */
    private static int sStartId;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets time pass for the app: the main looper's clock moves on by millis, in steps, while
     * worker threads get the same real time to post their results.
     */
    public static void settle(long millis) {
        // Real time bounds the loop, not the looper's clock. Each pass moves the main clock 10 ms
        // and sleeps 10 ms, so settle(300) makes about 30 passes and advances the clock by up to
        // 300 ms. The do-while gives settle(0) one pass.
        long end = System.nanoTime() + millis * 1000000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it; the loop still runs to its
                // end.
                Thread.currentThread().interrupt();
            }
        } while (System.nanoTime() < end);
        // Runs whatever worker threads posted during the last sleep, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void settle() {
        settle(300);
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        // There is no real waiting here, so results of background threads may not have arrived
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts an activity as Android does: one that finishes in onCreate is not started further. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        // An activity that calls finish in onCreate stays only created, and the caller can still
        // inspect it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    /** Opens the activity the app started last, as Android would; null when it started none. */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        // Takes the intent off Robolectric's queue of started activities, so each call consumes
        // one and repeated calls walk through them until null.
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            // The class comes from the intent's explicit component; a class missing from the test
            // classpath fails the test as an AssertionError.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The running LockerService, created on first use, after it was handed every intent started for it. */
    public static LockerService service() {
        // A new service is built when none exists yet or the test's Application changed; otherwise
        // the existing one gets the new intents.
        if (sService == null || sServiceApp != app()) {
            sService = Robolectric.buildService(LockerService.class).create();
            sServiceApp = app();
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName cn = intent.getComponent();
            // Explicit intents match on the service class name, implicit ones on
            // ACTION_START_APP_MONITOR; any other started service is consumed and dropped.
            boolean forLocker = cn != null ? LockerService.class.getName().equals(cn.getClassName())
                    : LockerService.ACTION_START_APP_MONITOR.equals(intent.getAction());
            if (forLocker) {
                sService.withIntent(intent).startCommand(0, ++sStartId);
            }
        }
        return sService.get();
    }

    /** Taps a view with a finger: touch down and up at its centre, then lets the tap's work run. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are local to the view, so a 100x40 view is touched at (50, 20).
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down, so it reads as a short tap rather than a
        // long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(500);
    }

    /** Taps the digits of a PIN on the visible number pad under root, by the values of its cells. */
    public static void typePin(View root, String pin) {
        for (char digit : pin.toCharArray()) {
            // Character arithmetic maps '7' to 7.
            LockerNumberPasswordCell cell = findCell(root, digit - '0');
            if (cell == null) {
                throw new AssertionError("no number cell " + digit);
            }
            // The click goes to the cell's locker_pwd_number_fg child, not the cell itself. The 50
            // ms settle lets each digit be handled before the next.
            cell.findViewById(R.id.locker_pwd_number_fg).performClick();
            settle(50);
        }
    }

    private static LockerNumberPasswordCell findCell(View view, int value) {
        // INVISIBLE and GONE views are skipped with their whole subtree, so digits on a hidden pad
        // are never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth first, and the first visible cell with the value wins.
        if (view instanceof LockerNumberPasswordCell && ((LockerNumberPasswordCell) view).getValue() == value) {
            return (LockerNumberPasswordCell) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LockerNumberPasswordCell cell = findCell(((ViewGroup) view).getChildAt(i), value);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** Puts an app in front, as the system's usage events would report it. */
    public static void foreground(String packageName, String className) {
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND)
                .setTimeStamp(System.currentTimeMillis())
                .setPackage(packageName)
                .setClass(className)
                .build());
    }

    /** Installs an app with a launcher activity named packageName + ".Main". */
    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter lets the package manager resolve this package's launch
        // activity.
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Installs pkg, stores the PIN 1234 and locks pkg in the current scene through the app's own
     * storage, as its screens do; the writes start LockerService (see service()).
     */
    public static void lockApp(String packageName, String label) {
        install(packageName, label);
        grantUsageAccess();
        // With the PIN set to 1234, any other four digits, such as 9999, are a wrong entry on the
        // lock.
        ModelHandle.setLockerPassword(1, "1234", null);
        ModelHandle.getLockerSceneData(null);
        LockerItem item = new LockerItem();
        item.setComponentName(packageName, packageName + ".Main");
        ModelHandle.lockItemToCurrent(null, item);
        // Gives the storage writes, and the service starts they trigger, time to be queued before
        // the caller calls service().
        settle(500);
    }

    /**
     * Lets the 400 ms monitor alarm of LockerService fire and the service handle its ticks. The
     * alarm runs on a thread of its own, so this waits for it twice.
     */
    public static void tick() {
        // Each round lets the alarm's thread run and post, then hands the service any intents
        // started meanwhile.
        for (int i = 0; i < 2; i++) {
            settle(500);
            service();
        }
        settle();
    }

    /** The lock screen on screen (the app's overlay window), or null; never more than one. */
    public static View lockView() {
        List<View> views = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // Only visible LockerMainView roots count; other windows and hidden lock views are
            // ignored.
            if (view instanceof LockerMainView && view.getVisibility() == View.VISIBLE) {
                views.add(view);
            }
        }
        if (views.size() > 1) {
            throw new AssertionError("more than one lock window");
        }
        return views.isEmpty() ? null : views.get(0);
    }

    /** Grants the app usage access, as the user would in the system settings. */
    public static void grantUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Sets the mode for the app's own uid and package, which is what the app checks for
        // itself.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }
}
