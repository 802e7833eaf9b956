package com.lanvanix.alock.store;

import static com.lanvanix.alock.AppHost.lockView;
import static com.lanvanix.alock.AppHost.tick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.newfeature.NewFeatureManager;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.widget.ThemeAdapter;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.store.StoreDownloadManager;
import com.lanvanix.alock.store.ui.activities.ThemeDetailActivity;
import com.lanvanix.alock.store.ui.iview.GridIView;
import com.lanvanix.alock.store.ui.iview.LinearIView;
import com.lanvanix.alock.ui.activities.StartActivity;
import com.lanvanix.alock.ui.activities.ZeroThemeDownLoadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.server.StandInServer;
import standin.server.StandInServer.StoreItem;

/** The theme store (from the stand-in server), and what the lock screen shows after an apply. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    static final String CHAT = "com.example.chat";
    static final String HOME = "com.example.home";
    private static final Set<Long> sDelivered = new HashSet<>();

    @After
    public void stopServer() {
        StandInServer.stopRunning();
    }

    @Test
    public void aThemeNewInTheStoreMarksTheNewThemesFeature() throws Exception {
        StandInServer server = StandInServer.start();
        server.store.add(new StoreItem("Sea", StoreItem.WALLPAPER, new byte[] {1}, new byte[] {1}));
        NewFeatureManager.updateFeatureData(AppHost.app());
        AppHost.settle(1500);
        assertFalse("a new wallpaper is no new theme", NewFeatureManager.hasNewFeature(1));

        server.store.add(new StoreItem("Night", StoreItem.THEME, new byte[] {1}, new byte[] {1}));
        NewFeatureManager.updateFeatureData(AppHost.app());
        AppHost.settle(1500);
        assertTrue(NewFeatureManager.hasNewFeature(1));
    }

    @Test
    public void wallpaperFromTheStoreIsTheLockScreenWallpaperUntilTheDefaultThemeIsApplied() throws Exception {
        StandInServer server = StandInServer.start();
        server.store.add(new StoreItem("Night", StoreItem.THEME, new byte[] {1}, png(0xFF222244)));
        server.store.add(new StoreItem("Sea", StoreItem.WALLPAPER, png(0xFF2266CC), png(0xFF2266CC)));
        server.store.add(new StoreItem("Sand", StoreItem.WALLPAPER, png(0xFFCCAA66), png(0xFFCCAA66)));
        Activity main = openStore();
        View page = storePage(main);
        assertEquals(Arrays.asList("Themes", "Wallpapers"), texts(page.findViewById(R.id.tab)));

        clickText(page.findViewById(R.id.tab), "Wallpapers");
        frames(main, 1000);
        GridView wallpapers = grid(page, GridIView.MyAdapter.class);
        assertEquals(2, wallpapers.getAdapter().getCount());
        shadowOf(wallpapers).performItemClick(0);
        Activity detail = AppHost.follow();
        AppHost.settle(1000);
        assertEquals("Sea", ((TextView) detail.findViewById(R.id.actionbar_title)).getText().toString());
        View downloadOrApply = ((ViewGroup) detail.findViewById(R.id.bottom_buttons_container)).getChildAt(0);
        downloadOrApply.performClick();
        systemDownloads();
        downloadOrApply.performClick();
        AppHost.settle(500);

        switchTo(CHAT);
        String file = wallpaper(lockView());
        assertTrue(file, file.startsWith(LockerEnv.Path.WALLPAPER_PATH));
        assertArrayEquals(server.store.get(1).file, Files.readAllBytes(new File(file).toPath()));
        unlock();

        // The local themes: the built-in one is first; applying it goes back to its own wallpaper.
        detail.onBackPressed();
        page.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(1500);
        clickText(page.findViewById(R.id.tab), "Themes");
        GridView themes = grid(page, ThemeAdapter.class);
        assertEquals(AppHost.app().getPackageName(), ((ThemeAdapter) themes.getAdapter()).getItem(0).pkgName);
        shadowOf(themes).performItemClick(0);
        Activity theme = AppHost.follow();
        AppHost.settle(500);
        ((ViewGroup) theme.findViewById(R.id.bottom_buttons_container)).getChildAt(0).performClick();
        AppHost.settle(2500);
        AppHost.service();
        switchTo(HOME);
        switchTo(CHAT);
        assertEquals("res " + R.drawable.locker_default_bg, wallpaper(lockView()));
    }

    @Test
    public void themeFromTheStoreIsAppliedFromItsDetailPageAndDrawnByTheLockScreen() throws Exception {
        StandInServer server = StandInServer.start();
        server.store.add(new StoreItem("Night", StoreItem.THEME, "com.example.theme.night",
                themeArchive(), png(0xFF222244)));
        StoreItem launcherTheme = new StoreItem("Zero", StoreItem.THEME, "com.example.launcher.theme",
                new byte[] {1}, png(0xFF224422));
        launcherTheme.resourceType = 3;
        server.store.add(launcherTheme);
        Activity main = openStore();
        ListView themes = grid(storePage(main), LinearIView.MyAdapter.class);
        // The third kind of row offers a launcher's theme: without that launcher, its download
        // screen opens, and its Download goes to the launcher's store page.
        shadowOf(themes).performItemClick(1);
        Activity zero = AppHost.follow();
        assertTrue(zero instanceof ZeroThemeDownLoadActivity);
        zero.findViewById(R.id.zero_theme_download).performClick();
        String market = shadowOf(AppHost.app()).getNextStartedActivity().getDataString();
        assertTrue(market, market.contains("id=com.zeroteam.zerolauncher"));
        assertTrue(zero.isFinishing());

        shadowOf(themes).performItemClick(0);
        Activity detail = AppHost.follow();
        AppHost.settle(1000);
        View downloadOrApply = ((ViewGroup) detail.findViewById(R.id.bottom_buttons_container)).getChildAt(0);
        downloadOrApply.performClick();
        systemDownloads();
        downloadOrApply.performClick();
        AppHost.settle(2500);
        AppHost.service();
        switchTo(CHAT);
        // The theme's night_wallpaper.png is all #402060; the default wallpaper is not.
        Bitmap wallpaper = ((BitmapDrawable) lockView().findViewById(R.id.locker_main).getBackground()).getBitmap();
        assertEquals("the Night theme's own wallpaper", 0xFF402060, wallpaper.getPixel(0, 0));
    }

    @Test
    public void storeThatCannotBeReachedShowsTheErrorUntilTheUserComesBackOnline() throws Exception {
        StandInServer.start();
        StandInServer.stopRunning(); // no network
        Activity main = openStore();
        View page = storePage(main);
        assertEquals(Arrays.asList(main.getString(R.string.store_title_online),
                "Failed to load. Please check your network and try again."), texts(page));

        StandInServer.start().store.add(new StoreItem("Sea", StoreItem.WALLPAPER, png(0xFF2266CC), png(0xFF2266CC)));
        page.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(500);
        page.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(1500);
        assertEquals(Arrays.asList("Wallpapers"), texts(page.findViewById(R.id.tab)));
        assertEquals(1, grid(page, GridIView.MyAdapter.class).getAdapter().getCount());
    }

    @Test
    public void aClosedDetailPageIsToldOfNoLaterDownload() throws Exception {
        // Files are kept by URL, which is by store index: these two indices are no other test's.
        StandInServer server = StandInServer.start();
        server.store.add(new StoreItem("Sea", StoreItem.WALLPAPER, png(0xFF2266CC), png(0xFF2266CC)));
        server.store.add(new StoreItem("Night", StoreItem.THEME, "com.example.theme.night",
                themeArchive(), png(0xFF222244)));
        Activity main = openStore();
        View page = storePage(main);
        downloadPastAClosedPage(grid(page, LinearIView.MyAdapter.class));
        clickText(page.findViewById(R.id.tab), "Wallpapers");
        frames(main, 1000);
        downloadPastAClosedPage(grid(page, GridIView.MyAdapter.class));
    }

    /**
     * Opens the first item's detail page and closes it, then downloads the item from a new one.
     * The closed page, held as one not yet collected, keeps its progress label as it was.
     */
    private static void downloadPastAClosedPage(AbsListView items) throws IOException {
        shadowOf(items).performItemClick(0);
        ActivityController<ThemeDetailActivity> closed = AppHost.launch(ThemeDetailActivity.class,
                shadowOf(AppHost.app()).getNextStartedActivity());
        AppHost.settle(1000);
        Fragment closedPage = closed.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ViewGroup closedButtons = (ViewGroup) closed.get().findViewById(R.id.bottom_buttons_container);
        TextView closedLabel = (TextView) closedButtons.getChildAt(closedButtons.getChildCount() - 1);
        String label = closedLabel.getText().toString();
        closed.pause().stop().destroy();

        shadowOf(items).performItemClick(0);
        Activity detail = AppHost.follow();
        AppHost.settle(1000);
        ((ViewGroup) detail.findViewById(R.id.bottom_buttons_container)).getChildAt(0).performClick();
        systemDownloads();
        assertEquals(label, closedLabel.getText().toString());
        assertFalse(closedPage.isAdded());
    }

    /**
     * Starts the app as the launcher does, with one app locked, gets past the app's own lock and
     * opens the store from the drawer. Download ids start at 1 as on a device (Robolectric's at 0),
     * the download manager listens on this test's app and no app of an earlier test is on top.
     */
    static Activity openStore() {
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
        sDelivered.clear();
        ReflectionHelpers.setStaticField(StoreDownloadManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AppUtils.class, "sLastTopComponent", null);
        AppHost.install(CHAT, "Chat");
        AppHost.install(HOME, "Home");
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
        unlock();
        main.findViewById(R.id.navi_drawer_theme).performClick();
        AppHost.settle(1500);
        return main;
    }

    static View storePage(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * Plays the system's download service: fetches each new request over the network into its
     * file and announces it done.
     */
    static void systemDownloads() throws IOException {
        AppHost.settle(300);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) AppHost.app().getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 1; downloads.getRequest(id) != null; id++) {
            if (sDelivered.add(id)) {
                ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                }
                Files.write(new File(request.getDestination().getPath()).toPath(), body.toByteArray());
                request.setTotalSize(body.size());
                request.setBytesSoFar(body.size());
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                AppHost.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
        AppHost.settle(1500);
    }

    /** Where the lock screen's wallpaper was decoded from: a file path, or "res <id>" for a drawable. */
    static String wallpaper(View lock) {
        Bitmap bitmap = ((BitmapDrawable) lock.findViewById(R.id.locker_main).getBackground()).getBitmap();
        String path = shadowOf(bitmap).getCreatedFromPath();
        return path != null ? path : "res " + shadowOf(bitmap).getCreatedFromResId();
    }

    /** The Night theme of src/test/resources/theme, packed by aapt into an .alocker archive. */
    static byte[] themeArchive() throws Exception {
        File archive = File.createTempFile("night", ".alocker");
        archive.deleteOnExit();
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", archive.getPath())
                .directory(new File("src/test/resources/theme")).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return Files.readAllBytes(archive.toPath());
    }

    /** A small image of one colour. */
    static byte[] png(int color) throws IOException {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 16; i++) image.setRGB(i % 4, i / 4, color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The grid or list under view whose adapter is of the given class. */
    @SuppressWarnings("unchecked")
    static <T extends AbsListView> T grid(View view, Class<?> adapter) {
        if (view instanceof AbsListView && adapter.isInstance(((AbsListView) view).getAdapter())) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T grid = grid(((ViewGroup) view).getChildAt(i), adapter);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** The texts shown under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
        AppHost.settle(300);
    }

    /** Lets the window draw its frames for a while, as a device does: a pager's scroll runs as it draws. */
    static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            AppHost.advance(16);
            root.draw(canvas);
        }
        AppHost.settle(500);
    }

    static void switchTo(String pkg) {
        AppHost.foreground(pkg, pkg + ".Main");
        tick();
    }

    static void unlock() {
        AppHost.typePin(lockView(), "1234");
        AppHost.advance(1500);
        tick();
    }
}
