/*
 * Hides and restores images kept as encrypted files under per-album folders of the image
 * directory, and lists device images from MediaStore for picking. Encoding writes an encrypted
 * copy, then deletes the original file and its MediaStore row. Decoding writes the plain file
 * back, deletes the encrypted copy and rescans the restored file. loadEncode groups encrypted
 * files by folder and removes empty folders, and isFileParentEmpty removes a folder once its last
 * encrypted file is gone.
 */
package com.lanvanix.alock.model.handle;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.model.bean.Video;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ImageHandle implements BaseMediaHandle<Image> {

    @Override
    public boolean deleteLocal(Image image) {
        boolean result = false;
        if (image != null) {
            result = FileUtil.deleteFile(image.path);
            if (result) {
                // The file is already gone, so its MediaStore row is removed too; otherwise the
                // gallery would still list it.
                LockerApp.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{image.path});
            }
        }
        return result;
    }

    @Override
    public boolean deleteDecode(String path) {
        boolean result = FileUtil.deleteFile(path);
        return result;
    }

    @Override
    public boolean decode(String path) {
        boolean result = true;
        Image image = Image.decodeImage(path);
        if (image != null) {
            File file = new File(image.path);
            if (file != null && file.exists()) {
                // If a file already exists at the original path, the restored copy gets a time
                // prefix, e.g. a.jpg becomes <current millis>_a.jpg in the same folder, so the
                // existing file is not overwritten.
                File newOrig = new File(file.getParent(),
                        System.currentTimeMillis() + "_" + file.getName());
                image.path = newOrig.getPath();
            }

            result = Video.decodeResource(path, image.path);

            // The encrypted copy is deleted only after a successful restore, and the scan makes
            // the restored file visible to the gallery again.
            if (result) {
                FileUtil.deleteFile(path);
                MediaScannerConnection.scanFile(LockerApp.getInstance(), new String[]{image.path}, null, null);
            }

        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean encode(Image image) {
        // The target is IMAGE_DIR/<bucketTitle>/<title><millis>.alocker, so each album gets its
        // own folder and the timestamp keeps names distinct for images sharing a title.
        String encodePath = LockerEnv.Path.IMAGE_DIR + image.bucketTitle + "/"
                + image.title + System.currentTimeMillis() + FILE_END;
        boolean result = image.encode(encodePath);
        if (result) {
            // The original is deleted only after encryption succeeded, and the method's result
            // then reflects whether that delete worked.
            result = FileUtil.deleteFile(image.path);
            if (result) {// 删除文件时，需通过ContentResolver 删除媒体数据库中的信息
                LockerApp.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{image.path});
            }
        }
        return result;
    }

    @Override
    public Map<Image, List<String>> loadEncode() {
        File file = new File(LockerEnv.Path.IMAGE_DIR);
        File[] dirs = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return dir.isDirectory();
            }
        });
        // Maps each folder's representative Image to the paths of its encrypted files; folders and
        // files are visited in sortFiles order.
        Map<Image, List<String>> images = new HashMap<Image, List<String>>();
        if (dirs != null && dirs.length > 0) {
            sortFiles(dirs);
            for (File f : dirs) {
                File[] fs = f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(FILE_END);
                    }
                });
                if (fs != null && fs.length > 0) {
                    sortFiles(fs);
                    List<String> list = new ArrayList<String>();
                    for (File f02 : fs) {
                        list.add(f02.getPath());
                    }
                    Image image = Image.decodeFolderImage(f.getPath());
                    // bucketChildCount carries the number of encrypted files found in the folder.
                    image.bucketChildCount = list.size();
                    images.put(image, list);
                } else {
                    // A folder holding no encrypted files is deleted so it no longer shows as an
                    // album; a failed delete is only logged.
                    try {
                        FileUtil.deleteCategory(f.getPath());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }
        return images;
    }

    @Override
    public List<Image> loadLocal(long bucketId) {
        List<Image> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = MediaStore.Images.Media.query(LockerApp
                            .getInstance().getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.BUCKET_ID + "=" + bucketId, null,
                    MediaStore.Images.Media.TITLE);
            while (cursor.moveToNext()) {
                Image image = new Image();
                image.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor);

                File file = new File(image.path);
                if (file != null && file.exists() && file.length() > 0) {// 这样外部删除文件后，就不会显示空文件
                    images.add(image);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    @Override
    public List<Image> loadLocalGroup() {
        List<Image> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The selection closes the parenthesis the provider wraps around it and appends "group
            // by (bucket_id", whose open parenthesis the provider then closes. As a result, one
            // row comes back per bucket, ordered by bucket name.
            cursor = MediaStore.Images.Media.query(LockerApp.getInstance().getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "0=0) group by ("
                            + MediaStore.Images.ImageColumns.BUCKET_ID,
                    null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

            while (cursor.moveToNext()) {
                Image image = new Image();
                image.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor);

                // 这样就不会显示不存在的图片文件夹了
                List<Image> list = loadLocal(image.bucketId);
                if (!list.isEmpty()) {
                    // Each bucket is represented by its first existing image by title, with the
                    // count of existing files. Buckets whose files are all gone are left out, at
                    // the cost of one extra query per bucket.
                    Image img = list.get(0);
                    img.bucketChildCount = list.size();
                    images.add(img);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    @Override
    public boolean isGroupItemEmpty(String key) {
        return isFileParentEmpty(key);
    }

    /**
     * Takes the path of a file inside an album folder and checks the files beside it. When no
     * .alocker file remains, the folder is deleted and true is returned.
     */
    public static boolean isFileParentEmpty(String path) {
        File file = new File(path);
        String[] fileNames = file.getParentFile().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(FILE_END);
            }
        });
        boolean result = false;
        // 若没有加密文件了，那么就返回true
        if (fileNames == null || fileNames.length == 0) {
            // 直接删除文件夹,避免再次遍历时，文件夹还无法删除
            String dir = file.getParent();
            FileUtil.deleteCategory(dir);
            result = true;
        }
        return result;
    }

    public static void sortFiles(File[] files) {
        // 按文件名的哈希值排序
        try {
            // Orders files by the hash of their names, which gives a repeatable order that is
            // unrelated to name or date.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Subtracting as long avoids int overflow. For hashes 2000000000 and
                    // -2000000000, the long difference of 4000000000 is positive, whereas an int
                    // subtraction would wrap to a negative value and invert the order.
                    long value = (long) lhs.getName().hashCode() - rhs.getName().hashCode();
                    return value > 0 ? 1 : (value == 0 ? 0 : -1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
