/*
 * Reads, writes and deletes files by path. Writers create the target folder first and close their
 * streams in finally; readers go through a shared loop that buffers the whole content in memory.
 * I/O errors are printed and turned into false, null or an empty string instead of being thrown.
 */
package com.lanvanix.alock.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the vault, themes, downloads and caches.
 */
public class FileUtil {

    public static boolean isFileExist(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * Creates the folder a file is about to be written to: the parent of the given file path, or
     * the path itself when it ends with a separator.
     */
    public static void createDir(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        // "/a/b/c.jpg" creates "/a/b"; "/a/b/" creates "/a/b" itself.
        File dir = path.endsWith(File.separator) ? new File(path) : new File(path).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes one file; true only when it existed and is gone.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        // isFile makes a directory or missing path return false without deleting anything.
        return file.isFile() && file.delete();
    }

    /**
     * Deletes a folder with everything in it.
     */
    public static boolean deleteDirectory(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return deleteRecursive(new File(path));
    }

    /**
     * Deletes a folder (category) with everything in it.
     */
    public static boolean deleteCategory(String path) {
        return deleteDirectory(path);
    }

    private static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children go first, as a directory must be empty before it can be deleted; listFiles
            // gives null for an unreadable directory.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        // The result is only for this file, so the top call is false when any child remains.
        return file.delete();
    }

    /**
     * Writes the bytes to the path, creating its folder first.
     */
    public static boolean saveByteToSDFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        createDir(path);
        OutputStream out = null;
        try {
            // Replaces any existing file at the path.
            out = new FileOutputStream(path);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Compresses the bitmap to the path in the given format, creating its folder first.
     */
    public static boolean saveBitmapToSDFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        createDir(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 100 applies to lossy formats; the result is compress's own success flag.
            boolean result = bitmap.compress(format, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Reads the whole file; null when it cannot be read.
     */
    public static byte[] readFileAsStream(File file) {
        // Missing paths and directories both give null.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The trimmed text of a short raw resource (e.g. the channel); "" when it cannot be read.
     */
    public static String getShortStrDataFromRaw(Context context, int rawId) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            // Decoded as UTF-8 and trimmed, so a trailing newline in the resource is dropped.
            return new String(readAll(in), "UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            close(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Reads in 8 KB chunks until end of stream.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are printed and dropped so they never replace the caller's result.
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
