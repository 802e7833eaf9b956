package com.lanvanix.alock.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.common.widget.cornerstaightmenu.QuickSceneItem;
import com.lanvanix.alock.database.DataProvider;
import com.lanvanix.alock.database.MultiProcessDbProxy;
import com.lanvanix.alock.locker.model.LockerDataManager;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.ui.activities.AddSceneActivity;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.activities.StartActivityOld;
import com.lanvanix.alock.ui.mainlist.MainListNormalItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lock scenes: named lock lists, one of which the lock service enforces. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /** One of the apps res/xml/default_sense puts in the default scene. */
    private static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.Settings");
    private static final String CHAT = "com.example.chat";
    private static final String NOTES = "com.example.notes";
    private static final String MAPS = "com.example.maps";

    /** Each test is a fresh install: the database layer keeps the last app's database in statics. */
    @Before
    public void freshDatabase() {
        ReflectionHelpers.setStaticField(DataProvider.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MultiProcessDbProxy.class, "sInstance", null);
    }

    /** The main screen as the app opens it once the PIN is set. */
    private static ActivityController<MainActivity> openMainScreen() {
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(SETTINGS);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(SETTINGS, launcher);
        AppHost.install(CHAT, "Chat");
        AppHost.install(NOTES, "Notes");
        AppHost.install(MAPS, "Maps");
        AppHost.grantUsageAccess();
        ModelHandle.setLockerPassword(1, "1234", null);
        AppHost.settle(300);
        AppHost.launch(StartActivityOld.class, new Intent(AppHost.app(), StartActivityOld.class));
        ActivityController<MainActivity> main = AppHost.launch(MainActivity.class,
                shadowOf(AppHost.app()).getNextStartedActivity());
        AppHost.settle(1500);
        return main;
    }

    /** The installed apps the running lock service locks, once it has loaded its data again. */
    private static List<String> lockedByService() {
        AppHost.service();
        AppHost.settle(500);
        LockerDataManager data = ReflectionHelpers.getField(AppHost.service(), "mLockerDataManager");
        List<String> locked = new ArrayList<>();
        for (String pkg : Arrays.asList(SETTINGS.getPackageName(), CHAT, NOTES, MAPS)) {
            if (data.isHasAppInLocker(pkg)) {
                locked.add(pkg);
            }
        }
        return locked;
    }

    private static View sceneScreen(MainActivity main) {
        main.findViewById(R.id.navi_drawer_lock_scene).performClick();
        AppHost.settle(800);
        return main.getCurrFragment().getView();
    }

    /** Taps the icon of the scene shown at a pager position (scenes are in creation order). */
    private static void tapScene(View sceneScreen, int position) {
        ViewPager pager = (ViewPager) sceneScreen.findViewById(R.id.scene_main_viewpager);
        pager.setCurrentItem(position, false);
        AppHost.settle(300);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View icon = pager.getChildAt(i).findViewById(R.id.scene_detail_item_icon);
            if (Integer.valueOf(position).equals(icon.getTag())) {
                icon.performClick();
                AppHost.settle(800);
                return;
            }
        }
        throw new AssertionError("no scene page " + position);
    }

    private static void tick(ListView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof LockerItem && pkg.equals(((LockerItem) o).componentName.getPackageName())) {
                list.setSelection(i);
                AppHost.settle(100);
                ((MainListNormalItem) list.getChildAt(i - list.getFirstVisiblePosition()))
                        .findViewById(R.id.item_ripple).performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + pkg);
    }

    /** The scene screen's "+", then the type picker's last type (the user's own), to the add-scene screen. */
    private static AddSceneActivity openAddScene(ActivityController<MainActivity> main, View scenes) {
        scenes.findViewById(R.id.actionbar_add).performClick();
        AppHost.settle(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView types = (ListView) picker.findViewById(R.id.scene_type_select_list);
        types.performItemClick(types.getChildAt(types.getCount() - 1), types.getCount() - 1, 0);
        picker.findViewById(R.id.scene_type_select_done).performClick();
        AppHost.settle(800);
        main.pause().stop();
        AddSceneActivity add = (AddSceneActivity) AppHost.follow();
        AppHost.settle(1000);
        return add;
    }

    /** OK, then the name in the save dialog and its OK; whether the scene was saved and the screen closed. */
    private static boolean save(AddSceneActivity add, String name) {
        if (add.findViewById(R.id.edit) == null) {
            add.findViewById(R.id.confirm_ok).performClick();
            AppHost.settle(300);
        }
        ((EditText) add.findViewById(R.id.edit)).setText(name);
        add.findViewById(R.id.btn_ok).performClick();
        AppHost.settle(800);
        return add.isFinishing();
    }

    @Test
    public void aNewSceneWithTwoAppsIsWhatTheServiceLocksOnceAppliedAndSwitchingBackRestoresTheDefault() {
        ActivityController<MainActivity> main = openMainScreen();
        assertEquals(Arrays.asList(SETTINGS.getPackageName()), lockedByService());

        View scenes = sceneScreen(main.get());
        AddSceneActivity add = openAddScene(main, scenes);
        ListView list = (ListView) add.findViewById(R.id.main_list);
        tick(list, CHAT);
        tick(list, NOTES);
        assertTrue(save(add, "Work hours"));
        main.restart().resume();
        AppHost.settle(1000);

        tapScene(scenes, 1);
        assertEquals(Arrays.asList(CHAT, NOTES), lockedByService());

        tapScene(scenes, 0);
        assertEquals(Arrays.asList(SETTINGS.getPackageName()), lockedByService());
    }

    @Test
    public void theAppsCornerMenuShowsTheDefaultSceneWithItsOwnIcon() {
        ActivityController<MainActivity> main = openMainScreen();
        QuickSceneItem item = quickScene(main.get().getWindow().getDecorView());
        ImageView icon = (ImageView) item.findViewById(R.id.icon);
        assertEquals(R.drawable.more_scene_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static QuickSceneItem quickScene(View view) {
        if (view instanceof QuickSceneItem) {
            return (QuickSceneItem) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            QuickSceneItem item = quickScene(((ViewGroup) view).getChildAt(i));
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private static List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        for (LockerScene scene : DataProvider.getInstance().queryLockerScene()) {
            titles.add(scene.title);
        }
        return titles;
    }

    /** Types a name in the edit screen's name dialog and confirms it. */
    private static void rename(Activity edit, String name) {
        edit.findViewById(R.id.scene_edit_name_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
        AppHost.settle(500);
    }

    @Test
    public void aSceneNeedsANewNonEmptyNameAndTheCurrentSceneCannotBeDeleted() {
        ActivityController<MainActivity> main = openMainScreen();
        View scenes = sceneScreen(main.get());
        String taken = main.get().getString(R.string.default_sense);
        String empty = main.get().getString(R.string.fail_to_add_scene_cause_empty_name);
        String duplicate = main.get().getString(R.string.duplicate_name);

        AddSceneActivity add = openAddScene(main, scenes);
        tick((ListView) add.findViewById(R.id.main_list), CHAT);
        assertFalse(save(add, ""));
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        assertFalse(save(add, taken));
        assertEquals(duplicate, ShadowToast.getTextOfLatestToast());
        assertTrue(save(add, "Work hours"));
        main.restart().resume();
        AppHost.settle(1000);

        // The new scene, applied, is current: its edit screen refuses a bad name and refuses to delete it.
        tapScene(scenes, 1);
        scenes.findViewById(R.id.actionbar_edit).performClick();
        Activity edit = AppHost.follow();
        AppHost.settle(800);
        rename(edit, "");
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        rename(edit, taken);
        assertEquals(duplicate, ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.actionbar_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppHost.settle(500);
        assertEquals(main.get().getString(R.string.delete_current_use_scene), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(Arrays.asList("Work hours", taken), storedTitles());

        rename(edit, "Office");
        assertTrue(edit.isFinishing());
        assertEquals(Arrays.asList("Office", taken), storedTitles());
    }

    /** The system reports the device joined a Wi-Fi network. */
    private static void joinWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Activity.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) AppHost.app().getSystemService(Activity.WIFI_SERVICE)).setConnectionInfo(info);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle(800);
    }

    @Test
    public void joiningASceneNetworkMakesThatSceneCurrentAndAnotherNetworkChangesNothing() {
        ActivityController<MainActivity> main = openMainScreen();
        AddSceneActivity add = openAddScene(main, sceneScreen(main.get()));
        tick((ListView) add.findViewById(R.id.main_list), CHAT);
        assertTrue(save(add, "Office"));
        long office = DataProvider.getInstance().queryLockerScene().get(0).id;
        SpUtils.getSharedPreferences("scene_wifi").edit()
                .putString("scene_wifi_key", "{\"" + office + "\":\"OfficeNet,Lab\"}").commit();
        AppHost.service();

        joinWifi("OfficeNet");
        assertEquals(office, DataProvider.getInstance().queryCurrentUseSceneInfo().id);
        AppHost.foreground(CHAT, CHAT + ".Main");
        AppHost.tick();
        assertNotNull(AppHost.lockView());

        joinWifi("Cafe");
        assertEquals(office, DataProvider.getInstance().queryCurrentUseSceneInfo().id);
    }

    @Test
    public void deletingASceneTheNetworkMadeCurrentWhileItsEditScreenWasOpenKeepsTheDefaultList() {
        ActivityController<MainActivity> main = openMainScreen();
        View scenes = sceneScreen(main.get());
        AddSceneActivity add = openAddScene(main, scenes);
        tick((ListView) add.findViewById(R.id.main_list), CHAT);
        assertTrue(save(add, "Office"));
        main.restart().resume();
        AppHost.settle(1000);
        long office = DataProvider.getInstance().queryLockerScene().get(0).id;
        SpUtils.getSharedPreferences("scene_wifi").edit()
                .putString("scene_wifi_key", "{\"" + office + "\":\"OfficeNet\"}").commit();
        AppHost.service();

        // The new scene's edit screen is open when the phone joins the scene's network.
        ((ViewPager) scenes.findViewById(R.id.scene_main_viewpager)).setCurrentItem(1, false);
        AppHost.settle(300);
        scenes.findViewById(R.id.actionbar_edit).performClick();
        Activity edit = AppHost.follow();
        AppHost.settle(800);
        joinWifi("OfficeNet");
        edit.findViewById(R.id.actionbar_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppHost.settle(500);
        assertEquals(Arrays.asList(main.get().getString(R.string.default_sense)), storedTitles());

        tapScene(scenes, 0);
        assertEquals(Arrays.asList(SETTINGS.getPackageName()), lockedByService());
    }
}
