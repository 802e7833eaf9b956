/*
 * Chooses the root folder for app data on each call. External storage is used only after checking
 * that it is mounted and writable; otherwise the internal files folder is used.
 */
package com.lanvanix.alock.common.utils;

import android.os.Environment;

import com.lanvanix.alock.LockerApp;

import java.io.File;

/**
 * The writable storage root the vault, themes and databases live under: the external storage
 * when it is mounted and writable, otherwise the app's own files folder. No trailing '/'.
 */
public class StorageAddressUtil {

    public static String getStorage() {
        File external = Environment.getExternalStorageDirectory();
        if (external != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && external.canWrite()) {
            return external.getPath();
        }
        // The choice is made on every call, so paths built while storage was mounted and paths
        // built after it was removed may point at different roots.
        return LockerApp.getInstance().getFilesDir().getPath();
    }
}
