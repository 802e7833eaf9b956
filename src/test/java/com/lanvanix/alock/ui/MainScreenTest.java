/*
 * Tests the Apps tab of MainActivity by clicking real rows of its ListView and checking both
 * places lock state lives: the locked components DataProvider stores, and the running lock
 * service's LockerDataManager, read by reflection. freshDatabase clears the database singletons so
 * each test starts with nothing locked. openMainScreen installs two apps, stores a PIN, walks the
 * start screen into the main screen and starts the service. The row helpers find an adapter
 * position by its model, scroll there and cast the visible child, and each test covers one path:
 * single rows, group headers, missing usage access, search and package changes, drawer screens,
 * and the first-run recommended layer.
 */
package com.lanvanix.alock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.database.DataProvider;
import com.lanvanix.alock.database.MultiProcessDbProxy;
import com.lanvanix.alock.locker.model.LockerDataManager;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.scene.SceneMainFragment;
import com.lanvanix.alock.store.ui.fragments.StoreFragment;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.activities.StartActivityOld;
import com.lanvanix.alock.ui.fragments.AccountFragment;
import com.lanvanix.alock.ui.fragments.FacebookFragment;
import com.lanvanix.alock.ui.fragments.FakeFragment;
import com.lanvanix.alock.ui.fragments.AboutFragment;
import com.lanvanix.alock.ui.fragments.MainFragment;
import com.lanvanix.alock.ui.fragments.SettingsFragment;
import com.lanvanix.alock.ui.mainlist.MainListNormalItem;
import com.lanvanix.alock.ui.mainlist.MainListSectionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The main screen's Apps tab: choosing the apps the lock service locks. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Matched against LockerItem.componentName; AppHost.install gets only package and label, and
     * the tests expect the class to be the package plus ".Main".
     */
    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.Main");
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    /** Each test is a fresh install: the database layer keeps the last app's database in statics. */
    @Before
    public void freshDatabase() {
        // Both singletons are cleared, so neither still refers to the previous test's database.
        ReflectionHelpers.setStaticField(DataProvider.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MultiProcessDbProxy.class, "sInstance", null);
    }

    /** The app as the user starts it once the PIN is set: the start screen hands on to the main screen. */
    private static ActivityController<MainActivity> openMainScreen() {
        // Installed before launch so the list loaded at start already holds both apps.
        AppHost.install(CHAT.getPackageName(), "Chat");
        AppHost.install(NOTES.getPackageName(), "Notes");
        ModelHandle.setLockerPassword(1, "1234", null);
        // Lets the asynchronous PIN save finish, so the start screen finds a PIN and hands on to
        // the main screen.
        AppHost.settle(300);
        AppHost.launch(StartActivityOld.class, new Intent(AppHost.app(), StartActivityOld.class));
        // The main screen is launched with the exact intent the start screen started, so it gets
        // whatever that intent carries.
        ActivityController<MainActivity> main = AppHost.launch(MainActivity.class,
                shadowOf(AppHost.app()).getNextStartedActivity());
        // 1500 ms loads and shows the app list; the service is then started and given 500 ms to
        // load its own data.
        AppHost.settle(1500);
        AppHost.service();
        AppHost.settle(500);
        // The controller is returned, not the activity, so a test can drive pause, stop and
        // restart.
        return main;
    }

    /** The row at the adapter position of an item or group, scrolled into view. */
    private static <T> T row(ListView list, Object model, Class<T> cls) {
        // Linear scan by equals; the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (model.equals(list.getAdapter().getItem(i))) {
                // Scrolling to the position attaches the row; ListView only keeps visible rows as
                // children.
                list.setSelection(i);
                AppHost.settle(100);
                // Children are indexed from the first visible row: adapter position 12 with
                // position 10 first visible gives child 2.
                return cls.cast(list.getChildAt(i - list.getFirstVisiblePosition()));
            }
        }
        // Fails the test with the missing model named, rather than returning null.
        throw new AssertionError("no row for " + model);
    }

    /**
     * Skips group headers and other entries by type and returns the first LockerItem for the
     * component.
     */
    private static LockerItem item(ListView list, ComponentName app) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof LockerItem && app.equals(((LockerItem) o).componentName)) {
                return (LockerItem) o;
            }
        }
        throw new AssertionError("no item " + app);
    }

    /**
     * Finds the section header whose item list contains the item, which relies on LockerItem
     * equality.
     */
    private static LockerGroup groupOf(ListView list, LockerItem item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof LockerGroup && ((LockerGroup) o).getLockerItems().contains(item)) {
                return (LockerGroup) o;
            }
        }
        throw new AssertionError("no group for " + item.componentName);
    }

    private static void tapRow(ListView list, ComponentName app) {
        // The click goes to item_ripple inside the row, and 800 ms lets the lock change be
        // written.
        row(list, item(list, app), MainListNormalItem.class).findViewById(R.id.item_ripple).performClick();
        AppHost.settle(800);
    }

    private static boolean storedLocked(ComponentName app) {
        List<ComponentName> locked = DataProvider.getInstance().queryLockerInfo();
        // A null answer from queryLockerInfo counts as nothing locked.
        return locked != null && locked.contains(app);
    }

    /** Whether the running lock service, after loading its data again, locks the package. */
    private static boolean serviceLocks(String pkg) {
        AppHost.service();
        AppHost.settle(500);
        // The first service() call makes the service reload and the 500 ms settle lets it finish;
        // this call returns the running service, whose private mLockerDataManager is read.
        LockerDataManager data = ReflectionHelpers.getField(AppHost.service(), "mLockerDataManager");
        return data.isHasAppInLocker(pkg);
    }

    @Test
    public void tappingAnAppsRowLocksItAndASecondTapUnlocksIt() {
        AppHost.grantUsageAccess();
        MainActivity main = openMainScreen().get();
        ListView list = (ListView) main.findViewById(R.id.main_list);
        // Baseline: the service locks nothing before the first tap.
        assertFalse(serviceLocks(CHAT.getPackageName()));

        tapRow(list, CHAT);
        assertTrue(storedLocked(CHAT));
        assertTrue(serviceLocks(CHAT.getPackageName()));
        // Locking one row leaves the other app unlocked.
        assertFalse(serviceLocks(NOTES.getPackageName()));

        // The same row tapped again toggles it back, in storage and in the service.
        tapRow(list, CHAT);
        assertFalse(storedLocked(CHAT));
        assertFalse(serviceLocks(CHAT.getPackageName()));
    }

    @Test
    public void aGroupHeaderLocksAndUnlocksTheWholeGroup() {
        AppHost.grantUsageAccess();
        MainActivity main = openMainScreen().get();
        ListView list = (ListView) main.findViewById(R.id.main_list);
        LockerGroup apps = groupOf(list, item(list, CHAT));
        // Chat and Notes share one group, so its header acts on both.
        assertTrue(apps.getLockerItems().contains(item(list, NOTES)));

        // edit_lock on the section header toggles every item in the group; the second press clears
        // both.
        row(list, apps, MainListSectionItem.class).findViewById(R.id.edit_lock).performClick();
        AppHost.settle(800);
        assertTrue(storedLocked(CHAT) && storedLocked(NOTES));
        assertTrue(serviceLocks(CHAT.getPackageName()) && serviceLocks(NOTES.getPackageName()));

        row(list, apps, MainListSectionItem.class).findViewById(R.id.edit_lock).performClick();
        AppHost.settle(800);
        assertFalse(storedLocked(CHAT) || storedLocked(NOTES));
        assertFalse(serviceLocks(NOTES.getPackageName()));
    }

    @Test
    public void withoutUsageAccessATapAsksForItAndLocksNothing() {
        // A fresh device: usage access is at its default, unset, and the permission not granted.
        AppOpsManager appOps = (AppOpsManager) AppHost.app().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT with the permission not granted means usage access is missing.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                AppHost.app().getPackageName(), AppOpsManager.MODE_DEFAULT);
        // A fresh process: ModelHandle keeps the last usage-access answer for the life of the process.
        ReflectionHelpers.setStaticField(ModelHandle.class, "sNeedShowSetting", true);
        MainActivity main = openMainScreen().get();
        ListView list = (ListView) main.findViewById(R.id.main_list);
                // Clears earlier dialogs, so the next getLatestDialog can only be one the tap
                // opened.
                ShadowDialog.reset();

        tapRow(list, CHAT);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the usage-access dialog shows", dialog);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // startsWith, since the dialog text may go on after the notice.
        assertTrue(message.getText().toString().startsWith(main.getString(R.string.notice_enable_usage_stats)));
        // While access is missing the tap changes nothing: not the checkbox, not storage, not the
        // service.
        assertFalse(item(list, CHAT).isChecked);
        assertFalse(storedLocked(CHAT));
        assertFalse(serviceLocks(CHAT.getPackageName()));

        // Its button leads to the system settings where usage access is granted.
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        String action = shadowOf(AppHost.app()).getNextStartedActivity().getAction();
        // Either the usage-access settings screen or the general settings screen passes.
        assertTrue(action, Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(action) || Settings.ACTION_SETTINGS.equals(action));
    }

    /**
     * An app counts as listed only if the adapter holds its LockerItem and getView, given no view
     * to reuse, builds a MainListNormalItem for it.
     */
    private static boolean listed(ListView list, ComponentName app) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof LockerItem && app.equals(((LockerItem) o).componentName)) {
                return list.getAdapter().getView(i, null, list) instanceof MainListNormalItem;
            }
        }
        return false;
    }

    @Test
    public void theListFollowsSearchUninstallsAndInstalls() {
        AppHost.grantUsageAccess();
        ActivityController<MainActivity> main = openMainScreen();
        ListView list = (ListView) main.get().findViewById(R.id.main_list);

        // The menu action opens the search field; "cha" matches Chat but not Notes.
        main.get().findViewById(R.id.actionbar_menu).performClick();
        ((EditText) main.get().findViewById(R.id.actionbar_search_edit)).setText("cha");
        AppHost.settle(300);
        assertTrue(listed(list, CHAT));
        assertFalse(listed(list, NOTES));
        ((EditText) main.get().findViewById(R.id.actionbar_search_edit)).setText("");
        AppHost.settle(300);

        // Removed while the list shows: the system's broadcast refreshes it.
        shadowOf(AppHost.app().getPackageManager()).deletePackage(NOTES.getPackageName());
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.fromParts("package", NOTES.getPackageName(), null)));
        AppHost.settle(800);
        assertFalse(listed(list, NOTES));

        // Installed while the user was away: the list has it on return.
        main.pause().stop();
        AppHost.install("com.example.maps", "Maps");
        main.restart().resume();
        AppHost.settle(800);
        // The class name has the package plus ".Main" shape that CHAT and NOTES use.
        assertTrue(listed(list, new ComponentName("com.example.maps", "com.example.maps.Main")));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        AppHost.grantUsageAccess();
        MainActivity main = openMainScreen().get();
        // ids and screens are parallel: the i-th drawer id must show the i-th fragment class, and
        // the app-settings entry returns to MainFragment.
        int[] ids = {R.id.navi_drawer_lock_scene, R.id.navi_drawer_theme, R.id.navi_drawer_fake,
                R.id.navi_drawer_settings, R.id.navi_drawer_about, R.id.navi_drawer_face_book,
                R.id.navi_drawer_app_settings};
        Class<?>[] screens = {SceneMainFragment.class, StoreFragment.class, FakeFragment.class,
                SettingsFragment.class, AboutFragment.class, FacebookFragment.class, MainFragment.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            AppHost.settle(500);
            assertEquals(screens[i], main.getCurrFragment().getClass());
        }
        // The account header sits outside the drawer items and opens AccountFragment.
        main.findViewById(R.id.drawer_account_header).performClick();
        AppHost.settle(500);
        assertEquals(AccountFragment.class, main.getCurrFragment().getClass());
    }

    @Test
    public void onFirstRunTheRecommendedAppsLayerLocksAllItOffers() {
        AppHost.grantUsageAccess();
        // Installed before the main screen opens, so the first-run layer can offer it; the layer
        // offers it alone, not Chat or Notes.
        ComponentName chrome = new ComponentName("com.android.chrome", "com.android.chrome.Main");
        AppHost.install(chrome.getPackageName(), "Chrome");
        MainActivity main = openMainScreen().get();
        View layer = main.findViewById(R.id.activity_recommendapplock);
        assertEquals(View.VISIBLE, layer.getVisibility());
        ListView offered = (ListView) layer.findViewById(R.id.applist);
        assertEquals(1, offered.getAdapter().getCount());
        assertEquals(chrome, ((LockerItem) offered.getAdapter().getItem(0)).componentName);

        // lockallapp locks every offered app and hides the layer.
        layer.findViewById(R.id.lockallapp).performClick();
        AppHost.settle(1500);
        assertEquals(View.GONE, layer.getVisibility());
        assertTrue(storedLocked(chrome));
        assertTrue(serviceLocks(chrome.getPackageName()));
    }
}
