/*
 * Keeps the path of the default lock wallpaper in its own preferences file and turns it into a
 * Drawable. When no usable path or bitmap exists, it uses the theme's locker wallpaper instead.
 * The public static flag records which of the two the last getDefaultWallpaperBg call returned.
 * Deleting a wallpaper file runs on a new thread and reports back on the UI thread.
 */
package com.lanvanix.alock.wallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.ui.fragments.WallpaperFragment;

public class WallpaperManager {
    public static boolean sIsUseDefaultWallpaper; //A flag, if use default wallpaper, set to true.

    /**
     * Save default wallpaper
     *
     * @param imagePath New wallpaper
     */
    public static void saveDefaultWallpaperBg(String imagePath) {
        SharedPreferences sp = SpUtils.getSharedPreferences("locker_sp_wallpaper_default");
        // Paths under the app's own android.resource URI are stored as empty, the same as
        // clearing, so they always lead to the theme wallpaper rather than being decoded.
        if (!TextUtils.isEmpty(imagePath) && !imagePath.startsWith("android.resource://com.lanvanix.alock/")) {
            sp.edit().putString("default_locker_secure_wallpaper", imagePath).apply();
        } else {
            sp.edit().putString("default_locker_secure_wallpaper", "").apply();
        }
    }

    /**
     * Get default wallpaper
     *
     * @return background picture
     */
    public static Drawable getDefaultWallpaperBg() {
        Drawable result = null;
        String wallpaperPath = getDefaultWallpaper();
        if (!TextUtils.isEmpty(wallpaperPath)) {
            // The path is passed as both of the loader's first two arguments, and the callback
            // decodes it with WallpaperFragment.getBitmap using the application instance.
            final Bitmap b = ImageLoaderManager.getInstance().loadImageBitmap(wallpaperPath,
                    wallpaperPath, new ImageLoaderManager.OnLoadImageListener() {
                        @Override
                        public Bitmap handle(String path) {
                            return WallpaperFragment.getBitmap(LockerApp.getInstance(), path);
                        }
                    });
            if (null != b) {
                result = new BitmapDrawable(b);
                sIsUseDefaultWallpaper = false;
            }
        }
        // Reached when no path is saved, the saved path is empty, or decoding gave null; the flag
        // is set only on these two outcomes, so it always matches the Drawable returned.
        if (null == result) {
            result = ThemeManager.getInstance().getThemeIconLoader().getLockerWallpaper(); // 默认壁纸
            sIsUseDefaultWallpaper = true;
        }
        return result;
    }

    /**
     * Get default wallpaper path
     *
     * @return wallpaper path
     */
    public static String getDefaultWallpaper() {
        SharedPreferences spf = SpUtils.getSharedPreferences("locker_sp_wallpaper_default");
        // Returns null if nothing was ever saved and an empty string after a clear;
        // getDefaultWallpaperBg treats both as no wallpaper.
        return spf.getString("default_locker_secure_wallpaper", null);
    }

    /**
     * Clear default wallpaper
     */
    public static void clearDefaultWallpaperBg() {
        saveDefaultWallpaperBg("");
    }

    /**
     * Delete wallpaper
     *
     * @param absolutePath         path
     * @param onDeleteFinishListen change Listener
     */
    public static void deleteWallpaper(final String absolutePath, final OnWallpaperDeleteFinishListener onDeleteFinishListen) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file work stays off the caller's thread, the result is held in a final local
                // so the UI-thread task can read it, and a null listener just skips the report.
                final boolean isDeleted = FileUtil.deleteFile(absolutePath);
                if (onDeleteFinishListen != null) {
                    LockerApp.postRunInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDeleteFinishListen.onFinish(isDeleted);
                        }
                    });
                }
            }
        }).start();
    }

    public interface OnWallpaperDeleteFinishListener {
        public void onFinish(boolean result);
    }

}
