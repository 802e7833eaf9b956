package com.lanvanix.alock.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import standin.server.StandInServer.StoreItem;

/** Issue 15: the theme store, local themes and wallpapers, and what the lock screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeStoreTest {
    private static final String CHAT = "com.example.chat";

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
        View store = main.findViewById(R.id.fragment_store_layout);
        assertEquals(list("Themes", "Wallpapers"), texts(store.findViewById(R.id.tab)));
        clickText(store.findViewById(R.id.tab), "Wallpapers");
        AppHost.settle(1500);
        ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
        System.out.println("PAGER " + pager.getCurrentItem());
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
        String w = com.lanvanix.alock.wallpaper.WallpaperManager.getDefaultWallpaper();
        System.out.println("WALL " + w + " " + (w == null ? -1 : new java.io.File(w).length()));
        System.out.println("BMP " + com.lanvanix.alock.ui.fragments.WallpaperFragment.getBitmap(AppHost.app(), w));
        switchTo(CHAT);
        View lock = lockView();
        assertEquals(0xFF2266CC, wallpaperColor(lock));
        AppHost.typePin(lock, "1234");
        AppHost.advance(1500);
        tick();

        detail.onBackPressed();
        AppHost.settle(500);
        main.findViewById(R.id.actionbar_menu).performClick();
        AppHost.settle(1500);
        clickText(store.findViewById(R.id.tab), "Themes");
        AppHost.settle(500);
        GridView themes = grid(store, ThemeAdapter.class);
        dump(themes, "");
        shadowOf(themes).performItemClick(0);
        Activity theme = AppHost.follow();
        AppHost.settle(500);
        ((ViewGroup) theme.findViewById(R.id.bottom_buttons_container)).getChildAt(0).performClick(); // apply
        AppHost.settle(2500);
        AppHost.service();
        switchTo(CHAT);
        assertEquals(color(BitmapFactory.decodeResource(AppHost.app().getResources(), R.drawable.locker_default_bg)), wallpaperColor(lockView()));
    }

    private static int wallpaperColor(View lock) {
        return color(((BitmapDrawable) lock.findViewById(R.id.locker_main).getBackground()).getBitmap());
    }

    private static int color(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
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

    private static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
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
