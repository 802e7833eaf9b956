/*
 * Hides videos in a newer scheme: each file moves into its own folder under MEDIA_SOURCE_ATH, its
 * metadata goes into MediaDataProvider, and a PNG thumbnail sits beside it under an MD5 suffix.
 * encode gets its target from createEncodeFile and rolls back if the database insert fails. decode
 * looks up the record by path and uses decodeMedia to move the file back and rescan it.
 * Device-media operations throw, and restore failures are reported through CrashReportConfig.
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
import com.lanvanix.alock.model.bean.Video;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Description : 视频封装处理层 2
 */

public class VideoHandle2 implements BaseMediaHandle<Video> {

    @Override
    public boolean deleteLocal(Video video) {
        throw new RuntimeException("not support delete local video");
    }

    @Override
    public List<Video> loadLocal(long mBucketId) {
        throw new RuntimeException("not support load local video");
    }

    @Override
    public List<Video> loadLocalGroup() {
        throw new RuntimeException("not support load local video");
    }

    @Override
    public boolean isGroupItemEmpty(String path) {
        try {
            // Only a numeric bucketId is accepted; a non-numeric path or a failing query becomes a
            // RuntimeException carrying the path.
            int bucketId = Integer.parseInt(path);
            List<Video> result = MediaDataProvider.getInstance().queryVideoByAlumId(bucketId);
            return result == null || result.isEmpty();
        } catch (Exception e) {
            throw new RuntimeException("VideoHandle2 isGroupItemEmpty : " + path);
        }
    }

    // 同时删除数据库记录和文件
    @Override
    public boolean deleteDecode(String path) {
        // All three deletions are tried regardless of one another; success means the record or the
        // file was removed, and the thumbnail outcome is ignored.
        boolean b = MediaDataProvider.getInstance().deleteVideo(path);
        boolean b1 = FileUtil.deleteFile(path);
        FileUtil.deleteFile(path + "_" + MD5.encode("Thumbnail"));
        return b || b1;
    }

    @Override
    public boolean decode(String path) {
        Video video = MediaDataProvider.getInstance().queryVideoByPath(path);

        // 数据库中找不到记录时，还原到 DCIM 目录并上报
        if (video == null) {
            // Without a record the original place is unknown, so the target becomes the DCIM
            // folder with the encoded file's own name, an MD5 string from createEncodeFile.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("video == null").append("<br/>");
            video = new Video();
            video.decodePath = path;
            video.path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), new File(path).getName()).getPath();

            stringBuffer.append("video == null").append("<br/>");
            CrashReportConfig.uploadException(LockerApp.getInstance(), "decode_error", stringBuffer.toString());
        }

        // decodeMedia may change video.path to avoid a clash, and the record is removed only after
        // the move succeeded.
        boolean result = decodeMedia(video);
        if (result) {
            // 操作成功，删除数据库中的纪录
            MediaDataProvider.getInstance().deleteVideo(video);
        }
        return result;
    }

    @Override
    public boolean encode(Video video) {
        // The thumbnail is taken before the move, while video.path still points at the source.
        Bitmap thumbnail = video.getThumbnail();
        File source = new File(video.path);
        File dst = createEncodeFile(video);
        boolean result = source.renameTo(dst);
        if (result) {
            // 移动成功才改动数据库
            video.decodeThumbnailPath = dst.getPath() + "_" + MD5.encode("Thumbnail");
            FileUtil.saveBitmapToSDFile(thumbnail, video.decodeThumbnailPath, Bitmap.CompressFormat.PNG);

            // 备份原有时间
            long time = video.addDate;
            // 更新为当前时间
            video.decodePath = dst.getPath();
            video.addDate = System.currentTimeMillis();
            result = MediaDataProvider.getInstance().insertVideo(video);

            // On a failed insert the file is moved back and rescanned, its folder is deleted only
            // if that move worked, and the changed fields are reset so the caller's Video is as
            // before.
            if (!result) {
                if (dst.renameTo(source)) {
                    MediaScannerConnection.scanFile(LockerApp.getInstance(), new String[]{video.path}, null, null);
                    // 回退文件时删除文件夹
                    FileUtil.deleteDirectory(dst.getParent());
                }

                video.addDate = time;
                // 清除数据库操作过的 path 字段
                video.decodePath = null;
                video.decodeThumbnailPath = null;
            } else {
                // Once recorded, the original MediaStore row is removed so the gallery stops
                // listing the moved file.
                LockerApp.getInstance().getContentResolver().delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + "=?",
                        new String[]{video.path});
            }
        }

        return result;
    }

    @Override
    public Map<Video, List<String>> loadEncode() {
        // 先从媒体库中删除加密目录下的记录
        deleteEncodeFile();
        return MediaDataProvider.getInstance().queryAllVideos();
    }

    /**
     * 解密文件（将文件移回源目录）
     */
    public static boolean decodeMedia(Image image) {
        // 解密文件
        File src = new File(image.decodePath);
        // 还原到原文件夹
        File dst = new File(image.path);

        StringBuffer stringBuffer = new StringBuffer();
        // If the original folder cannot be recreated, the public DCIM directory takes its place;
        // each step is noted in stringBuffer for the failure report.
        if (!dst.getParentFile().exists()) {
            boolean mkdirs = dst.getParentFile().mkdirs();
            if (!mkdirs) {
                stringBuffer.append("创建文件夹失败" + dst.getParent()).append("<br/>");

                // 无法创建原文件夹时，使用 DCIM 文件夹
                dst = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (dst == null) {
                    stringBuffer.append("dst == null").append("<br/>");
                    CrashReportConfig.uploadException(LockerApp.getInstance(), "decode_error", stringBuffer.toString());
                    return false;
                }

                // 如果不存在则建立
                if (!dst.exists()) {
                    boolean mkdirs1 = dst.mkdirs();
                    stringBuffer.append("替补文件夹是否创建成功" + mkdirs1 + " 路径：" + dst.getParent()).append("<br/>");
                }
            }
        }

        // 目标已存在时加前缀换名
        while (dst.exists()) {
            // Each clash prefixes another MD5 of a timestamp to the current name, e.g. clip.mp4
            // becomes <md5>_clip.mp4, repeating until the name is free.
            dst = new File(dst.getParent(), MD5.encode("alk" + System.currentTimeMillis()) + "_" + dst.getName());
        }
        stringBuffer.append("最终目标文件 src : " + src.getPath() + ", dst: " + dst.getPath()).append("<br/>");
        boolean b = src.renameTo(dst);
        if (b) {
            // 操作成功，更新访问路径
            image.path = dst.getPath();

            // 移动成功后删除文件夹
            FileUtil.deleteDirectory(src.getParentFile().getPath());

            // 扫描还原后的文件，更新媒体库
            MediaScannerConnection.scanFile(LockerApp.getInstance(), new String[]{image.path}, null, null);
        } else {
            CrashReportConfig.uploadException(LockerApp.getInstance(), "decode_error", stringBuffer.toString());
        }
        return b;
    }

    /**
     * 创建待加密的文件
     */
    public static File createEncodeFile(Image image) {
        // Each file gets a folder named from the MD5 of its original path plus its hashCode; a
        // taken name gets a millisecond suffix until free, which is why rollback and restore can
        // delete the whole folder.
        File file = new File(MediaDataProvider.MEDIA_SOURCE_ATH, "alk_" + MD5.encode(image.path) + image.hashCode());
        while (file.exists()) {
            file = new File(MediaDataProvider.MEDIA_SOURCE_ATH, "alk_" + MD5.encode(image.path) + image.hashCode() + "_" + System.currentTimeMillis());
        }
        file.mkdirs();
        String encodeName = MD5.encode(image.toString());
        // 使用 md5 作为文件名
        File dst = new File(file, encodeName);
        return dst;
    }

    // 从媒体库中删除加密目录下的记录
    public static void deleteEncodeFile() {
        try {
            // Matches rows whose DATA starts with MEDIA_SOURCE_ATH through a LIKE prefix; any
            // Throwable is only printed so loading continues.
            LockerApp.getInstance().getContentResolver().delete(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + " like '" + MediaDataProvider.MEDIA_SOURCE_ATH + "%'",
                    null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
