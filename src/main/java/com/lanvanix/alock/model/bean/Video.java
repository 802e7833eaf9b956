/*
 * Extends Image with video-specific thumbnail loading, MediaStore parsing, encoded-file writing
 * and decoding. Thumbnails come through ImageLoaderManager, cached by path plus size and produced
 * by BitmapUtils.getVideoThumbnail. encode writes length-prefixed blocks to a temporary file and
 * renames it into place. The decoders choose by ImageHandleCompat.isNewHandle between a
 * MediaDataProvider query and, for older paths, JSON read from the file or from the first
 * ".alocker" file in a folder. The parcel format is Image's alone.
 */
package com.lanvanix.alock.model.bean;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.BitmapUtils;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.database.MediaDataProvider;
import com.lanvanix.alock.model.handle.ImageHandleCompat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Video extends Image {

    public Video() {

    }

    @Override
    public Bitmap getThumbnail(final int width, final int height) {
        // Key joins path and size, so one video at two sizes is cached twice, e.g.
        // "/a.mp4_200_100" and "/a.mp4_100_50".
        String key = path + "_" + width + "_" + height;
        return ImageLoaderManager.getInstance().loadImageBitmap(key, path,
                new ImageLoaderManager.OnLoadImageListener() {
                    @Override
                    public Bitmap handle(String path) {
                        return BitmapUtils.getVideoThumbnail(path, width, height);
                    }

                });
    }

    @Override
    public void getThumbnail(final int width, final int height, boolean isOnlyLoadMemory, ImageLoaderManager.OnImageLoaderListener onImageLoaderListener) {
        String key = path + "_" + width + "_" + height;
        // Whatever loadImageBitmap returns, null included, is reported to the listener straight
        // away under the same path-and-size key.
        Bitmap bitmap = ImageLoaderManager.getInstance().loadImageBitmap(key, path, isOnlyLoadMemory, onImageLoaderListener, new ImageLoaderManager.OnLoadImageListener() {
            @Override
            public Bitmap handle(String path) {
                return BitmapUtils.getVideoThumbnail(path, width, height);
            }
        });
        if (onImageLoaderListener != null) {
            onImageLoaderListener.onLoadFinish(bitmap, key);
        }
    }

    @Override
    public void parse(Uri contentUri, Cursor cursor) {
        // Fields are filled only for cursors from the external video table; any other URI leaves
        // the object unchanged.
        if (contentUri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            this.bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
            this.bucketTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
            this.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));
            this.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
            this.addDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
            this.type = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
            this.title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
            this.path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
        }
    }

    @Override
    public boolean encode(String video_path) {
        // File layout: a 4-byte length and the getEncode bytes, then, if a thumbnail exists, a
        // 4-byte length and its PNG bytes; true only when the final rename succeeds, and an empty
        // path returns false without touching disk.
        boolean result = false;
        if (!TextUtils.isEmpty(video_path)) {
            FileUtil.createDir(video_path);
            // create tmp
            String video_path_tmp = video_path + ".tmp";

            DataOutputStream dos = null;
            ByteArrayOutputStream baos = null;

            try {
                // 创建tmp文件，并写入
                dos = new DataOutputStream(new FileOutputStream(video_path_tmp));
                byte[] base64 = getEncode();
                // The big-endian length prefix tells a reader where the block ends: 300 bytes are
                // written as an int holding 300, followed by those 300 bytes.
                dos.writeInt(base64.length);
                dos.write(base64, 0, base64.length);

                // With no thumbnail the file holds just the first block.
                Bitmap bitmap = getThumbnail();
                if (bitmap != null) {
                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    baos.flush();
                    base64 = baos.toByteArray();
                    if (base64 != null && base64.length > 0) {
                        dos.writeInt(base64.length);
                        dos.write(base64);
                        dos.flush();
                    } else {

                        // Returns false before the rename, so nothing appears at video_path; the
                        // finally block still closes both streams.
                        return result;
                    }
                }
                // rename
                File file = new File(video_path_tmp);
                // Writing under the .tmp name first means video_path appears only after all blocks
                // are written; the result is whatever renameTo reports.
                result = file.renameTo(new File(video_path));

            } catch (Throwable e) {
                // Any failure deletes the temporary file and leaves result false.
                FileUtil.deleteFile(video_path_tmp);
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }


    /**
     * 新版从数据库查询，旧版从文件中解析json
     */
    public static Video decodeVideo(String video_path) {
        Video video = null;

        // Null comes back when the lookup finds nothing or the info block is missing, empty or not
        // valid JSON.
        if (ImageHandleCompat.isNewHandle(video_path)) {
            //新版处理
            video = MediaDataProvider.getInstance().queryVideoByPath(video_path);
        } else {
            //旧版处理
            byte[] base64 = decode(video_path, DECODE_TYPE_INFO);

            if (base64 != null && base64.length > 0) {
                try {
                    // The bytes are turned into text with the platform default charset.
                    JSONObject jsonObject = new JSONObject(new String(base64));
                    if (jsonObject != null) {
                        video = new Video();
                        video.parse(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    video = null;
                }
            }
        }

        return video;
    }

    public static Video decodeFolderVideo(String video_path) {
        Video video = null;

        if (ImageHandleCompat.isNewHandle(video_path)) {
            //新版文件夹处理
            video = MediaDataProvider.getInstance().queryVideoByPath(video_path);
        } else {
            //旧版处理
            File file = new File(video_path);
            // listFiles returns null when the path is not a readable directory, and its order is
            // unspecified, so "first" means first as listed.
            File[] videos = file.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".alocker");
                }
            });

            if (videos != null && videos.length > 0) {
                String videoPath = videos[0].getPath();
                video = decodeVideo(videoPath);

                // The folder name becomes the title, and both path and decodePath point at the
                // chosen .alocker file.
                if (video != null) {
                    video.title = file.getName();
                    video.path = videoPath;
                    video.decodePath = videoPath;
                }
            }
        }

        return video;
    }

    /**
     * For old-style paths every occurrence of VIDEO_DIR is replaced with VIDEO_EX_DIR; new-style
     * paths come back unchanged.
     */
    public static String decodeVideoFile(String file) {
        if (!ImageHandleCompat.isNewHandle(file)) {
            file = file.replace(LockerEnv.Path.VIDEO_DIR, LockerEnv.Path.VIDEO_EX_DIR);
        }
        return file;
    }

    /**
     * Typed as Image but builds Video, so a parceled video is recreated as a Video.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

        @Override
        public Image createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Video[size];
        }

    };

    /**
     * Adds no fields of its own, matching the Video(Parcel) constructor, which reads only what
     * Image wrote.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public Video(Parcel in) {
        super(in);
    }
}
