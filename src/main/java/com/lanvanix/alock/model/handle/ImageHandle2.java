/*
 * Hides images by moving the original file to an encoded location and recording it, with a saved
 * thumbnail, in MediaDataProvider. It restores them by looking that record up again. Unlike
 * ImageHandle, it keeps the list of hidden images in that database rather than scanning folders.
 * It does not list device images: its three local methods throw.
 */
package com.lanvanix.alock.model.handle;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.common.utils.encrypt.MD5;
import com.lanvanix.alock.database.MediaDataProvider;
import com.lanvanix.alock.model.bean.Image;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ImageHandle2 implements BaseMediaHandle<Image> {

    @Override
    public boolean deleteLocal(Image image) {
        throw new RuntimeException("not support delete local image");
    }

    @Override
    public List<Image> loadLocal(long bucketId) {
        throw new RuntimeException("not support load local image");
    }

    @Override
    public List<Image> loadLocalGroup() {
        throw new RuntimeException("not support load local image");
    }

    @Override
    public boolean isGroupItemEmpty(String key) {
        try {
            // The key must be an album id; a non-numeric key or a failed query is rethrown as a
            // RuntimeException carrying the key.
            int albumId = Integer.parseInt(key);
            List<Image> result = MediaDataProvider.getInstance().queryImagesByAlumId(albumId);
            return (result == null || result.isEmpty());
        } catch (Exception e) {
            throw new RuntimeException("ImageHandle2 isGroupItemEmpty : " + key);
        }
    }

    @Override
    public boolean deleteDecode(String path) {
        boolean deleteFromDB =  MediaDataProvider.getInstance().deleteImage(path);
        boolean delFile = FileUtil.deleteFile(path);
        // Also removes the thumbnail that encode stores beside the file under the "_" plus
        // MD5-of-"Thumbnail" suffix.
        FileUtil.deleteFile(path + "_" + MD5.encode("Thumbnail"));

        // Returns true if either the record or the file was removed, so a half-deleted image still
        // counts as deleted.
        return deleteFromDB || delFile;
    }

    @Override
    public boolean decode(String path) {
        Image image = MediaDataProvider.getInstance().queryImageByPath(path);
        boolean success = false;
        if (image == null) {
            StringBuffer stringBuffer = new StringBuffer();

            stringBuffer.append("image == null").append("<br/>");

            // With no record, a minimal Image is built so decoding can still run. It restores to
            // the public DCIM folder under the encoded file's name, and the miss is reported.
            image = new Image();//防止image字段空指针crash,还原到非加密文件
            image.decodePath = path;
            image.path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), new File(path).getName()).getPath();
            stringBuffer.append("image == null").append("<br/>");

            CrashReportConfig.uploadException(LockerApp.getInstance(), "decode_error", stringBuffer.toString());
        }

        success = VideoHandle2.decodeMedia(image);

        if (success) {
            // The record is removed only after a successful restore, so an image whose restore
            // failed stays listed.
            MediaDataProvider.getInstance().deleteImage(image);
        }
        return success;
    }

    @Override
    public boolean encode(Image image) {
        // The thumbnail is read before the file is moved.
        Bitmap bitmap = image.getThumbnail();
        File oldFile = new File(image.path);
        File encodeFile = VideoHandle2.createEncodeFile(image);
        // renameTo moves the file rather than copying it; when it fails, nothing has changed and
        // false is returned.
        boolean succeed = oldFile.renameTo(encodeFile);
        
        if (succeed) {
            String encodeThumbnailPath = encodeFile.getPath() + "_" + MD5.encode("Thumbnail");
            image.decodeThumbnailPath = encodeThumbnailPath;
            FileUtil.saveBitmapToSDFile(bitmap,
                    image.decodeThumbnailPath,
                    Bitmap.CompressFormat.PNG);
            
            long orgAddDate = image.addDate;
            image.decodePath = encodeFile.getPath();
            image.addDate = System.currentTimeMillis();
            // addDate becomes the time of hiding for the record; the original value is kept for
            // rollback.
            succeed = MediaDataProvider.getInstance().insertImage(image);
            if (!succeed) {
                // Rollback moves the file back to its original path and rescans it, then removes
                // the encoded folder. It also restores the Image fields so the object matches its
                // state before encode.
                if (encodeFile.renameTo(oldFile)) {
                    MediaScannerConnection.scanFile(LockerApp.getInstance(),
                            new String[]{image.path}, null, null);

                    FileUtil.deleteDirectory(encodeFile.getParent());
                }
                image.addDate = orgAddDate;
                image.decodePath = null;
                image.decodeThumbnailPath = null;
            } else {
                //删除文件时，需通过ContentResolver 删除媒体数据库中的信息
                LockerApp.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{image.path});
            }
        }
        return succeed;
    }
    
    @Override
    public Map<Image, List<String>> loadEncode() {
        // Before listing, MediaStore rows whose data path starts with MEDIA_SOURCE_ATH are removed
        // so hidden files do not appear in the gallery.
        deleteEncodeFile();
        return MediaDataProvider.getInstance().queryAllImages();
    }

    public static void deleteEncodeFile() {

        try {
            LockerApp.getInstance().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + " like '" + MediaDataProvider.MEDIA_SOURCE_ATH + "%'", null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
