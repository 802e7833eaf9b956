/*
 * Tests deleting wallpapers from the store UI, using ThemeStoreTest's helpers and its two apps. A
 * wallpaper file is written to the app's wallpaper folder before the store opens, and is applied
 * from the local list. A store wallpaper is then downloaded and deleted, and after that the
 * applied one is deleted. After each step the lock screen is brought up by switching to the locked
 * app, and the test checks which grid row carries the current mark and where the lock screen's
 * wallpaper was decoded from. indexOf takes positions from the local wallpaper model, and marked
 * takes them from the grid's laid-out rows.
 */
package com.lanvanix.alock.store;

import static com.lanvanix.alock.store.ThemeStoreTest.CHAT;
import static com.lanvanix.alock.store.ThemeStoreTest.HOME;
import static com.lanvanix.alock.store.ThemeStoreTest.clickText;
import static com.lanvanix.alock.store.ThemeStoreTest.grid;
import static com.lanvanix.alock.AppHost.lockView;
import static com.lanvanix.alock.store.ThemeStoreTest.png;
import static com.lanvanix.alock.store.ThemeStoreTest.switchTo;
import static com.lanvanix.alock.store.ThemeStoreTest.unlock;
import static com.lanvanix.alock.store.ThemeStoreTest.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.widget.WallpaperAdapter;
import com.lanvanix.alock.model.LocalWallPaperModel;
import com.lanvanix.alock.model.bean.WallPaperBean;
import com.lanvanix.alock.store.ui.iview.GridIView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;
import standin.server.StandInServer.StoreItem;

/** Deleting wallpapers; only deleting the applied one puts the default back. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDeleteTest {

    @After
    public void stopServer() {
        StandInServer.stopRunning();
    }

    @Test
    public void deletingTheAppliedWallpaperFallsBackToTheDefaultAndDeletingAnotherDoesNot() throws Exception {
        StandInServer.start().store.add(new StoreItem("Sand", StoreItem.WALLPAPER, png(0xFFCCAA66), png(0xFFCCAA66)));
        File saved = new File(LockerEnv.Path.WALLPAPER_PATH + "beach" + System.currentTimeMillis());
        // The wallpaper folder may not exist yet in a fresh test, so it is created before the
        // write.
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), png(0xFF66CCAA));
        // The file is written before the store opens so that the local list includes it when it
        // loads.
        Activity main = ThemeStoreTest.openStore();
        View page = ThemeStoreTest.storePage(main);
        View local = page.findViewById(R.id.actionbar_menu);

        // The saved wallpaper, applied from the local list, is marked there and shown when locking.
        local.performClick();
        AppHost.settle(1500);
        clickText(page.findViewById(R.id.tab), "Wallpapers");
        GridView wallpapers = grid(page, WallpaperAdapter.class);
        // The model position from indexOf is used as the grid position, so the two are expected to
        // be in the same order.
        shadowOf(wallpapers).performItemClick(indexOf(saved.getPath()));
        Activity detail = AppHost.follow();
        AppHost.settle(500);
        // On a local wallpaper's detail page, the first button applies it.
        button(detail, 0).performClick();
        AppHost.settle(500);
        // Closing the detail page brings the grid back so the current mark can be read from its
        // rows.
        detail.finish();
        assertEquals(indexOf(saved.getPath()), marked(wallpapers));
        switchTo(CHAT);
        assertEquals(saved.getPath(), wallpaper(lockView()));
        unlock();

        // A store wallpaper downloaded and deleted again leaves the applied one.
        local.performClick();
        AppHost.settle(1500);
        // The menu click returns to the online store, where Sand, the only item, is at position 0.
        shadowOf((GridView) grid(page, GridIView.MyAdapter.class)).performItemClick(0);
        Activity sand = AppHost.follow();
        AppHost.settle(500);
        // The first button downloads the wallpaper, and after completion the second button deletes
        // it.
        button(sand, 0).performClick();
        ThemeStoreTest.systemDownloads();
        button(sand, 1).performClick();
        AppHost.settle(500);
        // After the delete, the download button shows again and the delete button is gone.
        assertEquals(View.VISIBLE, button(sand, 0).getVisibility());
        assertEquals(View.GONE, button(sand, 1).getVisibility());
        // Switching away and back brings up a fresh lock screen, which still shows the applied
        // file.
        switchTo(HOME);
        switchTo(CHAT);
        assertEquals(saved.getPath(), wallpaper(lockView()));
        unlock();

        // Deleting the applied one: the file goes, the default is marked and the lock screen shows it.
        local.performClick();
        AppHost.settle(1500);
        clickText(page.findViewById(R.id.tab), "Wallpapers");
        wallpapers = grid(page, WallpaperAdapter.class);
        shadowOf(wallpapers).performItemClick(indexOf(saved.getPath()));
        detail = AppHost.follow();
        AppHost.settle(500);
        // On a local wallpaper's detail page, the second button deletes it, and the page then
        // finishes.
        button(detail, 1).performClick();
        AppHost.settle(500);
        assertTrue(detail.isFinishing());
        assertFalse(saved.exists());
        assertEquals(2, wallpapers.getAdapter().getCount()); // the default and the add tile
        // The default wallpaper at position 0 now carries the current mark.
        assertEquals(0, marked(wallpapers));
        switchTo(HOME);
        switchTo(CHAT);
        assertEquals("res " + R.drawable.locker_default_bg, wallpaper(lockView()));
    }

    private static View button(Activity detail, int index) {
        // Index 0 and 1 are the first and second buttons in the detail page's bottom bar.
        return ((ViewGroup) detail.findViewById(R.id.bottom_buttons_container)).getChildAt(index);
    }

    /** The position of a wallpaper in the local list. */
    private static int indexOf(String path) {
        List<WallPaperBean> list = LocalWallPaperModel.getInstance().getLocalWallPaper();
        for (int i = 0; i < list.size(); i++) {
            if (path.equals(list.get(i).getWallPaperPath())) {
                return i;
            }
        }
        // -1 means the path is not in the local list.
        return -1;
    }

    /** The position of the row that shows the "current" mark. */
    private static int marked(GridView grid) {
        // Only rows that are laid out as children are checked; adding getFirstVisiblePosition
        // turns a child index into an adapter position, so child 1 with first visible 3 gives 4.
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each row is expected to hold an ImageView with this id; rows without one would make
            // this line throw.
            ImageView action = (ImageView) grid.getChildAt(i).findViewById(R.id.wallpaper_item_action);
            if (action.getDrawable() != null
                    && shadowOf(action.getDrawable()).getCreatedFromResId() == R.drawable.wallpaper_select_local) {
                return grid.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }
}
