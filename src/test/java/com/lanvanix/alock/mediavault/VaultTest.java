package com.lanvanix.alock.mediavault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvanix.alock.AppHost;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.StorageAddressUtil;
import com.lanvanix.alock.common.utils.encrypt.MD5;
import com.lanvanix.alock.database.MediaDataProvider;
import com.lanvanix.alock.mediavault.activities.MediaViewActivity;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.LocalWallPaperModel;
import com.lanvanix.alock.model.bean.WallPaperBean;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.adapters.BaseMediaGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * The photo and video vault from the main screen's Photos and Videos tabs: hiding from the gallery,
 * browsing, restoring and deleting; and a wallpaper cropped from a gallery photo. The gallery is
 * MediaStore's provider played by {@link Gallery} over files the test writes. The vault's database
 * lives as long as the process, so each test empties what it hid.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    /** The gallery: MediaStore's images and video rows in a memory database. */
    public static class Gallery extends ContentProvider {
        static SQLiteDatabase sDb;

        @Override
        public boolean onCreate() {
            sDb = SQLiteDatabase.create(null);
            for (String t : new String[]{"images", "video"}) {
                sDb.execSQL("create table " + t + " (_id integer primary key, _data text, bucket_id long,"
                        + " bucket_display_name text, width int, height int, date_added long, mime_type text,"
                        + " title text, orientation int default 0)");
            }
            return true;
        }

        static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return sDb.rawQuery("select * from " + table(uri) + " where (" + (selection == null ? "1" : selection)
                    + ")" + (sort == null ? "" : " order by " + sort), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return sDb.delete(table(uri), selection, args);
        }

        // The app neither inserts nor updates gallery rows (the media scanner does).
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Writes a file into the gallery folder and lists it in the gallery, as the media scanner would. */
    private static File addToGallery(String table, String folder, String name, String mime) throws IOException {
        File dir = new File(StorageAddressUtil.getStorage(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(("data of " + name).getBytes());
        out.close();
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("bucket_id", dir.getPath().toLowerCase().hashCode());
        v.put("bucket_display_name", dir.getName());
        v.put("mime_type", mime);
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        v.put("date_added", file.lastModified() / 1000);
        Gallery.sDb.insert(table, null, v);
        return file;
    }

    private static void click(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    /** Rows of the vault's media database: from_path -> dest_path. */
    private static Map<String, String> vaultRows(String table) {
        Map<String, String> rows = new HashMap<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MediaDataProvider.MEDIA_SOURCE_ATH + MD5.encode("media_store"),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select from_path, dest_path from " + table, null);
        while (c.moveToNext()) {
            rows.put(c.getString(0), c.getString(1));
        }
        c.close();
        db.close();
        return rows;
    }

    private static List<String> galleryPaths(String table) {
        List<String> paths = new ArrayList<>();
        Cursor c = Gallery.sDb.rawQuery("select _data from " + table, null);
        while (c.moveToNext()) {
            paths.add(c.getString(0));
        }
        c.close();
        return paths;
    }

    /** The vault's progress dialog runs its animation out; its OK button closes the screen. */
    private static void finishCoding(Activity screen) {
        AppHost.settle(800);
        AppHost.advance(10000);
        screen.findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());
    }

    private ActivityController<MainActivity> mMain;

    /** The main screen (started, or back in front) on tab 1 (Photos) or 2 (Videos); its folder grid. */
    private GridView openTab(int tab) {
        if (mMain == null) {
            mMain = AppHost.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class));
        } else {
            mMain.restart().start().resume();
        }
        AppHost.settle(500);
        ViewPager pager = mMain.get().findViewById(R.id.pager);
        pager.setCurrentItem(tab, false);
        AppHost.settle(500);
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return (GridView) page.findViewById(R.id.photos_grid);
    }

    /** Opens the screen the main screen started, which covers (stops) the main screen. */
    private Activity cover() {
        mMain.pause().stop();
        Activity screen = AppHost.follow();
        AppHost.settle(800);
        return screen;
    }

    /** "+" on the tab: the gallery's one folder, all its items checked, locked into the vault. */
    private void hideAll(int tab, int count) {
        openTab(tab);
        mMain.get().findViewById(R.id.btn_add).performClick();
        Activity picker = cover();
        GridView folders = picker.findViewById(R.id.media_folder_grid);
        assertEquals(1, folders.getCount());
        click(folders, 0);
        AppHost.settle(800);
        assertEquals(count, ((GridView) picker.findViewById(R.id.media_grid)).getCount());
        picker.findViewById(R.id.edit_select_all).performClick();
        picker.findViewById(R.id.edit_lock).performClick();
        finishCoding(picker);
    }

    /** Opens the tab's vault folder shown under this title (name and count). */
    private Activity openVaultFolder(int tab, String title) {
        GridView folders = openTab(tab);
        for (int i = 0; i < folders.getChildCount(); i++) {
            if (title.equals(((TextView) folders.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                click(folders, i);
                return cover();
            }
        }
        throw new AssertionError("no vault folder " + title);
    }

    @Test
    public void hidesTwoPhotosThenRestoresOneAndDeletesTheOther() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        File a = addToGallery("images", "DCIM/Camera", "a.jpg", "image/jpeg");
        File b = addToGallery("images", "DCIM/Camera", "b.jpg", "image/jpeg");

        hideAll(1, 2);
        assertFalse(a.exists() || b.exists());
        assertTrue(galleryPaths("images").isEmpty());
        Map<String, String> rows = vaultRows("image");
        assertEquals(2, rows.size());
        assertTrue(new File(rows.get(a.getPath())).exists() && new File(rows.get(b.getPath())).exists());
        assertTrue(new File(rows.get(a.getPath()) + "_" + MD5.encode("Thumbnail")).exists());

        // One is checked in the vault folder and restored to its path; the gallery is told.
        Activity folder = openVaultFolder(1, "Camera(2)");
        GridView grid = folder.findViewById(R.id.media_grid);
        grid.getChildAt(0).findViewById(R.id.checkbox).performClick();
        String restored = ((String[]) ((BaseMediaGridAdapter) grid.getAdapter()).getCheckedSources())[0];
        File back = restored.equals(rows.get(a.getPath())) ? a : b;
        File other = back == a ? b : a;
        folder.findViewById(R.id.edit_lock).performClick();
        finishCoding(folder);
        assertTrue(back.exists() && !new File(restored).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(back.getPath()));
        assertEquals(1, vaultRows("image").size());

        // The other one is deleted from the vault (file, thumbnail, row) after the confirm dialog.
        folder = openVaultFolder(1, "Camera(1)");
        folder.findViewById(R.id.edit_select_all).performClick();
        folder.findViewById(R.id.edit_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(800);
        assertTrue(folder.isFinishing());
        String gone = rows.get(other.getPath());
        assertFalse(other.exists() || new File(gone).exists() || new File(gone + "_" + MD5.encode("Thumbnail")).exists());
        assertTrue(vaultRows("image").isEmpty());
        assertEquals(0, openTab(1).getCount());
    }

    @Test
    public void hidesAVideoAndDeletesItFromItsPlayer() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        File v = addToGallery("video", "Movies", "v.mp4", "video/mp4");

        hideAll(2, 1);
        assertFalse(v.exists());
        assertTrue(galleryPaths("video").isEmpty());
        String hidden = vaultRows("video").get(v.getPath());
        assertTrue(new File(hidden).exists());

        // The video plays in the vault's player; its delete hands the file back to the folder screen.
        Activity folder = openVaultFolder(2, "Movies(1)");
        click((GridView) folder.findViewById(R.id.media_grid), 0);
        Intent play = shadowOf(folder).peekNextStartedActivity();
        Activity player = AppHost.follow();
        AppHost.settle(800);
        player.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(player.isFinishing());
        shadowOf(folder).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        AppHost.settle(800);
        assertTrue(folder.isFinishing());
        assertFalse(new File(hidden).exists());
        assertTrue(vaultRows("video").isEmpty());
    }

    @Test
    public void theVideoPlayersDeleteTappedBeforeItsListArrivesDeletesNothing() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        File v = addToGallery("video", "Movies", "v.mp4", "video/mp4");
        hideAll(2, 1);
        String hidden = vaultRows("video").get(v.getPath());

        // The app's one model thread is still on an earlier job while the player opens.
        Activity folder = openVaultFolder(2, "Movies(1)");
        CountDownLatch earlierJob = new CountDownLatch(1);
        ReflectionHelpers.<ExecutorService>getStaticField(BaseModel.class, "sExecutorService").execute(() -> {
            try {
                earlierJob.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        click((GridView) folder.findViewById(R.id.media_grid), 0);
        Intent play = shadowOf(folder).peekNextStartedActivity();
        Activity player = AppHost.follow();
        player.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        earlierJob.countDown();
        AppHost.settle(800);
        assertFalse(player.isFinishing());
        assertTrue(new File(hidden).exists());

        // Once the list is there, the same taps delete it.
        player.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        shadowOf(folder).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        AppHost.settle(800);
        assertFalse(new File(hidden).exists());
        assertTrue(vaultRows("video").isEmpty());
    }

    @Test
    public void restoringBesideAFileOfTheSameNameTakesAFreeName() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        File v = addToGallery("video", "Movies", "v.mp4", "video/mp4");
        hideAll(2, 1);
        FileOutputStream newcomer = new FileOutputStream(v);
        newcomer.write("newcomer".getBytes());
        newcomer.close();

        Activity folder = openVaultFolder(2, "Movies(1)");
        folder.findViewById(R.id.edit_select_all).performClick();
        folder.findViewById(R.id.edit_lock).performClick();
        finishCoding(folder);
        assertEquals("newcomer", new String(Files.readAllBytes(v.toPath())));
        File[] files = v.getParentFile().listFiles((dir, name) -> !name.equals("v.mp4"));
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("_v.mp4"));
        assertEquals("data of v.mp4", new String(Files.readAllBytes(files[0].toPath())));
        assertTrue(vaultRows("video").isEmpty());
    }

    @Test
    public void theProgressDialogDrawsItsRippleToTheEnd() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        File p = addToGallery("images", "DCIM/Camera", "p.jpg", "image/jpeg");
        hideAll(1, 1);

        // Restored again while the dialog is drawn frame by frame on a canvas of its own, as the
        // display's renderer records each view.
        Activity folder = openVaultFolder(1, "Camera(1)");
        folder.findViewById(R.id.edit_select_all).performClick();
        folder.findViewById(R.id.edit_lock).performClick();
        AppHost.settle(100);
        View dialog = (View) folder.findViewById(R.id.media_item).getParent();
        Bitmap frame = Bitmap.createBitmap(dialog.getWidth(), dialog.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            dialog.draw(new Canvas(frame));
            AppHost.advance(10);
        }
        finishCoding(folder);
        assertTrue(p.exists());
        assertTrue(vaultRows("image").isEmpty());
    }

    /** The local wallpapers' "add" cell: the gallery picker in wallpaper mode. */
    private static Intent wallpaperPicker() {
        return new Intent(AppHost.app(), MediaViewActivity.class).putExtra("type_tag", 1).putExtra("from_wallpaper", true);
    }

    /** In the picker: its one folder, the first photo, then the crop screen's OK; the crop screen. */
    private static Activity cropFirstPhoto(Activity picker) {
        AppHost.settle(800);
        click((GridView) picker.findViewById(R.id.media_folder_grid), 0);
        AppHost.settle(1500);
        click((GridView) picker.findViewById(R.id.media_grid), 0);
        Activity crop = AppHost.follow();
        AppHost.settle(800);
        crop.findViewById(R.id.ok).performClick();
        AppHost.settle(800);
        return crop;
    }

    @Test
    public void aPhotoPickedForAWallpaperIsCroppedAndListed() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        File w = addToGallery("images", "Pictures", "w.jpg", "image/jpeg");

        Activity picker = AppHost.launch(MediaViewActivity.class, wallpaperPicker()).get();
        Activity crop = cropFirstPhoto(picker);

        assertTrue(crop.isFinishing() && picker.isFinishing());
        assertTrue(w.exists());
        File[] saved = new File(LockerEnv.Path.WALLPAPER_PATH).listFiles((dir, name) -> name.startsWith("w"));
        assertEquals(1, saved.length);
        boolean listed = false;
        for (WallPaperBean bean : LocalWallPaperModel.getInstance().getLocalWallPaper()) {
            listed |= bean.getWallPaperPath().endsWith(saved[0].getName());
        }
        assertTrue(listed);
    }

    @Test
    public void aPickerTurnedSidewaysKeepsItsKindAndWallpaperMode() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        addToGallery("video", "Movies", "v.mp4", "video/mp4");
        addToGallery("images", "Pictures", "t.jpg", "image/jpeg");

        Intent videos = new Intent(AppHost.app(), MediaViewActivity.class).putExtra("type_tag", 2);
        Activity picker = AppHost.launch(MediaViewActivity.class, videos).recreate().get();
        AppHost.settle(800);
        click((GridView) picker.findViewById(R.id.media_folder_grid), 0);
        AppHost.settle(1500);
        assertEquals(1, ((GridView) picker.findViewById(R.id.media_grid)).getCount());

        picker = AppHost.launch(MediaViewActivity.class, wallpaperPicker()).recreate().get();
        Activity crop = cropFirstPhoto(picker);
        assertTrue(crop.isFinishing() && picker.isFinishing());
    }
}
