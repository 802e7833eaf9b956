package com.lanvanix.alock.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.widget.ThemeAdapter;
import com.lanvanix.alock.store.ui.iview.GridIView;
import com.lanvanix.alock.locker.widget.LockerMainView;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.ui.activities.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import standin.server.StandInServer.StoreItem;

/** Issue 15: the theme store, local themes and wallpapers, and what the lock screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    private static final String CHAT = "com.example.chat";
    private static final String HOME = "com.example.home";

    @After
    public void stopServer() {
        StandInServer.stopRunning();
    }

    @Test
    public void storeWallpaperDownloadedAndAppliedIsTheLockScreenWallpaperUntilTheDefaultThemeIsApplied() throws Exception {
        // A device's download ids are row ids, from 1; Robolectric's count from 0, which the app takes for "none".
        org.robolectric.util.ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowDownloadManager.class, "queueCounter", 0L);
        StandInServer server = StandInServer.start();
        server.store.add(new StoreItem("Night", StoreItem.THEME, new byte[] {1}, png(0xFF222244)));
        server.store.add(new StoreItem("Sea", StoreItem.WALLPAPER, png(0xFF2266CC), png(0xFF2266CC)));
        server.store.add(new StoreItem("Sand", StoreItem.WALLPAPER, png(0xFFCCAA66), png(0xFFCCAA66)));

        Activity main = openStore();
        View page = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container).getView();
        View store = page.findViewById(R.id.fragment_store_layout);
        assertEquals(list("Themes", "Wallpapers"), texts(store.findViewById(R.id.tab)));
        clickText(store.findViewById(R.id.tab), "Wallpapers");
        frames(main, 1000);
        ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
        System.out.println("PAGER " + pager.getCurrentItem() + " " + org.robolectric.util.ReflectionHelpers.getField(pager.getAdapter(), "this$0"));
        Object tab = org.robolectric.util.ReflectionHelpers.getField(pager.getAdapter(), "this$0");
        System.out.println("CURR " + org.robolectric.util.ReflectionHelpers.getField(tab, "mCurrPageIndex"));
        AppHost.settle(1500);
        GridView grid = grid(store, GridIView.MyAdapter.class);
        assertEquals(2, grid.getAdapter().getCount());
        dump(grid, "");
        for (StandInServer.Received r : server.requests) System.out.println("REQ " + r.path + " " + r.query);

        shadowOf(grid).performItemClick(0);
        Activity detail = AppHost.follow();
        AppHost.settle(1500);
        ViewGroup buttons = (ViewGroup) detail.findViewById(R.id.bottom_buttons_container);
        buttons.getChildAt(0).performClick(); // download
        AppHost.settle(500);
        systemDownloads();
        AppHost.settle(1500);
        buttons.getChildAt(0).performClick(); // apply
        AppHost.settle(500);
        switchTo(CHAT);
        View lock = lockView();
        String file = wallpaper(lock);
        assertTrue(file, file.startsWith(LockerEnv.Path.WALLPAPER_PATH));
        assertArrayEquals(server.store.get(1).file, Files.readAllBytes(new File(file).toPath()));
        AppHost.typePin(lock, "1234");
        AppHost.advance(1500);
        tick();

        detail.onBackPressed();
        AppHost.settle(500);
        page.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(1500);
        clickText(store.findViewById(R.id.tab), "Themes");
        AppHost.settle(500);
        dump(store, "");
        GridView themes = grid(store, ThemeAdapter.class);
        shadowOf(themes).performItemClick(0);
        Activity theme = AppHost.follow();
        AppHost.settle(500);
        ((ViewGroup) theme.findViewById(R.id.bottom_buttons_container)).getChildAt(0).performClick(); // apply
        AppHost.settle(2500);
        AppHost.service();
        switchTo(HOME);
        switchTo(CHAT);
        assertEquals("res " + R.drawable.locker_default_bg, wallpaper(lockView()));
    }

    /** Where the lock screen's wallpaper was decoded from: a file path or "res <id>". */
    private static String wallpaper(View lock) {
        Bitmap bitmap = ((BitmapDrawable) lock.findViewById(R.id.locker_main).getBackground()).getBitmap();
        String path = shadowOf(bitmap).getCreatedFromPath();
        return path != null ? path : "res " + shadowOf(bitmap).getCreatedFromResId();
    }

    private static GridView grid(View view, Class<?> adapter) {
        if (view instanceof GridView && adapter.isInstance(((GridView) view).getAdapter())) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) view).getChildAt(i), adapter);
                if (g != null) return g;
            }
        }
        return null;
    }

    /** Lets the window draw its frames for a while, as a device does: a pager's scroll runs as it draws. */
    private static void frames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            AppHost.advance(16);
            root.draw(canvas);
        }
        AppHost.settle(1000);
    }

    private static void switchTo(String pkg) {
        AppHost.foreground(pkg, pkg + ".Main");
        tick();
    }

    private static final java.util.Set<Long> sHandled = new java.util.HashSet<>();

    /** Plays the system's download service: fetches each new request from the network into its file and reports it done. */
    private static void systemDownloads() throws java.io.IOException {
        android.app.DownloadManager dm = (android.app.DownloadManager) AppHost.app().getSystemService(Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager shadow = shadowOf(dm);
        for (long id = 1; shadow.getRequest(id) != null; id++) {
            if (!sHandled.add(id)) continue;
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
            byte[] body;
            try (java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
                body = readAll(in);
            }
            java.nio.file.Files.write(new java.io.File(request.getDestination().getPath()).toPath(), body);
            request.setTotalSize(body.length);
            request.setBytesSoFar(body.length);
            request.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            AppHost.app().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view) && view.getVisibility() == View.VISIBLE && view.isShown()) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = find(((ViewGroup) view).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static List<String> list(String... items) {
        List<String> l = new ArrayList<>();
        for (String s : items) l.add(s);
        return l;
    }

    private static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** The texts shown under a view, in order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** Starts the app with a locked app and its own PIN, gets past its self-lock and opens the store from the drawer. */
    private static Activity openStore() {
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
        AppHost.typePin(lockView(), "1234");
        AppHost.advance(1500);
        tick();
        main.findViewById(R.id.navi_drawer_theme).performClick();
        AppHost.settle(1500);
        return main;
    }

    /** A small image of one colour. */
    private static byte[] png(int color) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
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
}
