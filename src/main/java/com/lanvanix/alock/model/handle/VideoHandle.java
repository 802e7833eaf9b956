/*
 * Keeps hidden videos in a two-directory layout: a marker file ending in .alocker under
 * VIDEO_DIR/<folder>/, and the moved video at the same relative path under VIDEO_EX_DIR. encode
 * has the marker written, moves the video across and drops its MediaStore row. decode reads the
 * marker back into a Video and moves the mirrored file to its original place. loadEncode lists the
 * folders whose markers still have a mirrored file, while device videos are read from MediaStore
 * and grouped by bucket.
 */
package com.lanvanix.alock.model.handle;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.model.bean.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频 handle
 */
@Deprecated
public class VideoHandle implements BaseMediaHandle<Video> {

    @Override
    public boolean deleteLocal(Video video) {
        // The MediaStore row is removed only after the file delete succeeds, so a failed delete
        // leaves the gallery entry in place.
        boolean result = FileUtil.deleteFile(video.path);
        if (result) {
            LockerApp.getInstance().getContentResolver()
                    .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{video.path});
        }
        return result;
    }

    @Override
    public boolean deleteDecode(String path) {
        boolean b = FileUtil.deleteFile(path);
        // The mirrored video under VIDEO_EX_DIR is removed only when the marker was deleted, and
        // the returned result reflects the marker alone.
        if (b) {
            FileUtil.deleteFile(path.replace(LockerEnv.Path.VIDEO_DIR, LockerEnv.Path.VIDEO_EX_DIR));
        }
        return b;
    }

    @Override
    public boolean decode(String path) {
        Video video = Video.decodeVideo(path);
        boolean result = false;
        if (video != null) {
            // The stored video sits at the marker path with VIDEO_DIR swapped for VIDEO_EX_DIR.
            String dstPath = path.replace(LockerEnv.Path.VIDEO_DIR, LockerEnv.Path.VIDEO_EX_DIR);
            // 在这里需要对是否有重复名字的文件进行处理
            File file = new File(video.path);
            // If the original location is already taken, a millisecond timestamp is prefixed to
            // the name, e.g. clip.mp4 becomes 1234_clip.mp4, so an existing file is not
            // overwritten.
            if (file != null && file.exists()) {
                File file1 = new File(file.getParent(), System.currentTimeMillis() + "_" + file.getName());
                video.path = file1.getPath();
            }
            File to = new File(video.path);
            if (!to.getParentFile().exists()) to.getParentFile().mkdirs();
            File from = new File(dstPath);

            result = from.renameTo(to);
            if (result) {
                // Only a successful move is scanned, so the restored file shows up in the system
                // media library again.
                MediaScannerConnection.scanFile(LockerApp.getInstance(), new String[]{video.path}, null, null);
            }
        }
        return result;
    }

    @Override
    public boolean encode(Video video) {
        // The marker name adds a timestamp to the title, e.g. title clip in bucket Camera gives
        // VIDEO_DIR + Camera/clip_<millis>.alocker, so repeated encodes of the same title do not
        // collide.
        String dstPath = LockerEnv.Path.VIDEO_DIR + video.bucketTitle + "/" + video.title + "_" + System.currentTimeMillis()
                + ".alocker";
        boolean b = video.encode(dstPath);
        if (b) {
            File dst = new File(dstPath.replace(LockerEnv.Path.VIDEO_DIR, LockerEnv.Path.VIDEO_EX_DIR));
            if (!dst.getParentFile().exists()) dst.getParentFile().mkdirs();

            // The video itself moves to the mirrored path; video.path still names the source
            // afterwards, which the cleanup below relies on.
            b = new File(video.path).renameTo(dst);
            if (b) {
                // 删除源文件
                b = !new File(video.path).exists() || FileUtil.deleteFile(video.path);
                if (b) {
                    // 删除数据库数据
                    LockerApp.getInstance().getContentResolver().delete(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?",
                            new String[]{video.path});
                }
            } else {
                // 移动失败时删除已生成的加密文件
                FileUtil.deleteFile(dstPath);
            }
        }
        return b;
    }

    @Override
    public Map<Video, List<String>> loadEncode() {
        File file = new File(LockerEnv.Path.VIDEO_DIR);
        final File[] list = file.listFiles(pathname -> pathname.isDirectory());

        Map<Video, List<String>> map = new HashMap<>();
        if (list != null && list.length > 0) {
            ImageHandle.sortFiles(list);
            for (File dir : list) {
                final File[] childs = dir.listFiles(pathname -> pathname.getName().endsWith(".alocker"));
                if (childs != null && childs.length > 0) {
                    ImageHandle.sortFiles(childs);
                    List<String> result = new ArrayList<>();
                    for (File f : childs) {
                        // 有对应的源文件才显示
                        if (FileUtil.isFileExist(f.getPath().replace(LockerEnv.Path.VIDEO_DIR, LockerEnv.Path.VIDEO_EX_DIR))) {
                            result.add(f.getPath());
                        }
                    }

                    // A folder whose markers all lack a mirrored file is skipped but left on disk,
                    // unlike a folder with no markers at all, which is handed to
                    // FileUtil.deleteCategory below.
                    if (!result.isEmpty()) {
                        Video video = Video.decodeFolderVideo(dir.getPath());
                        // The folder key comes from decoding the directory path, and its count is
                        // the number of markers kept, not the number on disk.
                        video.bucketChildCount = result.size();
                        map.put(video, result);
                    }
                } else {
                    FileUtil.deleteCategory(dir.getPath());
                }
            }
        }

        // An empty map, never null, is returned when VIDEO_DIR has no subfolders or cannot be
        // listed.
        return map;
    }

    @Override
    public List<Video> loadLocal(long mBucketId) {
        Cursor query = null;
        List<Video> result = new ArrayList<>();
        try {
            // Rows are ordered by title and kept only if their file still exists; any failure is
            // printed and the rows read so far are returned.
            query = LockerApp.getInstance().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Video.Media.BUCKET_ID + "=" + mBucketId,
                    null,
                    MediaStore.Video.Media.TITLE);

            while (query != null && query.moveToNext()) {
                Video video = new Video();
                video.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, query);
                if (FileUtil.isFileExist(video.path)) {
                    result.add(video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) query.close();
        }
        return result;
    }

    @Override
    public List<Video> loadLocalGroup() {
        Cursor query = null;
        List<Video> result = new ArrayList<>();
        try {
            // The selection closes the provider's parentheses early to append a GROUP BY on
            // BUCKET_ID, giving one row per bucket.
            query = MediaStore.Images.Media.query(
                    LockerApp.getInstance().getContentResolver(),
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    "0=0) group by (" + MediaStore.Video.Media.BUCKET_ID,
                    null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME
            );

            // Each bucket is re-queried through loadLocal; its first existing video in title order
            // stands for the bucket with the count of existing files, and buckets with none are
            // left out. A null cursor ends in the catch with an empty list.
            while (query.moveToNext()) {
                Video video = new Video();
                video.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, query);
                final List<Video> videos = loadLocal(video.bucketId);
                if (!videos.isEmpty()) {
                    Video bucketVideo = videos.get(0);
                    bucketVideo.bucketChildCount = videos.size();
                    result.add(bucketVideo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (query != null) query.close();
        }
        return result;
    }

    @Override
    public boolean isGroupItemEmpty(String path) {
        return ImageHandle.isFileParentEmpty(path);
    }
}
