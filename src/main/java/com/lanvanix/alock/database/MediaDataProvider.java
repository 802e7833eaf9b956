/*
 * Records hidden images and videos in the media database and queries them back. Image and Video
 * beans are mapped to rows keyed by dest_path and grouped by album_id. A singleton holds one
 * MediaDataHelper, and queries are built from format templates and read through
 * pullDataFromCursor. Any row whose decoded file no longer exists on disk is dropped from query
 * results. Album queries pair one cover record per album with all of that album's surviving paths.
 * Writes go through pushDataToContentValues or raw SQL, return the helper's success flag, and
 * quote string paths with escapeSql.
 */
package com.lanvanix.alock.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.common.utils.StorageAddressUtil;
import com.lanvanix.alock.common.utils.encrypt.MD5;
import com.lanvanix.alock.model.bean.Image;
import com.lanvanix.alock.model.bean.Video;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDataProvider {
    /**
     * Holds the database file. The trailing slash lets getDatabaseName append the hashed file name
     * directly.
     */
    public static final String MEDIA_SOURCE_ATH = StorageAddressUtil.getStorage() + "/.android_source/.do_not_remove/";

    private MediaDataHelper mediaDataHelper;

    private static MediaDataProvider sInstance;

    /**
     * Yields one row per album, with albums ordered by the timestamp of the returned row, newest
     * first.
     */
    private static final String QUERY_GROUP_INFO_SQL = "select * from %s group by %s order by %s DESC";
    /**
     * The value is inlined as given, so callers pass a number, a quoted literal or "?" for a bound
     * argument.
     */
    private static final String QUERY_INFO_USE_WHERE_SQL = "select * from %s where %s = %s";
    private static final String QUERY_INFO_USE_WHERE_AND_ORDER_SQL = "select * from %s where %s = %s order by %s DESC";
    private static final String DELETE_INFO_USE_WHERE_SQL = "delete from %s where %s = %s";

    /**
     * Makes sure the media folder exists and creates two empty files, named by string resources,
     * in that folder's parent. Failures are printed and ignored. It returns the folder path plus
     * the MD5 of the given name, so "media_store" becomes MEDIA_SOURCE_ATH followed by that hash.
     */
    static String getDatabaseName(String databaseName) {
        try {
            File file = new File(MEDIA_SOURCE_ATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            File importFile = new File(file.getParent(), LockerApp.getInstance().getResources().getString(R.string.media_store_import_file));
            if (!importFile.exists()) {
                try {
                    importFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            importFile = new File(file.getParent(), LockerApp.getInstance().getResources().getString(R.string.media_store_import_file1));
            if (!importFile.exists()) {
                try {
                    importFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MEDIA_SOURCE_ATH + MD5.encode(databaseName);
    }


    /**
     * Created on the first call, and its helper is bound to the application instance.
     */
    public static MediaDataProvider getInstance() {
        if (sInstance == null) sInstance = new MediaDataProvider();
        return sInstance;
    }


    private MediaDataProvider() {
        mediaDataHelper = new MediaDataHelper(LockerApp.getInstance());
    }

    /** Doubles single quotes so the value can sit inside a quoted SQL literal. */
    private static String escapeSql(String value) {
        // A null value becomes the text null, and O'Brien becomes O''Brien.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds a map from one cover Image per album to the decode paths of that album's surviving
     * images, newest first. The map is empty if there are no rows, and the method returns null if
     * anything throws. The cursor is closed in every case.
     */
    public Map<Image, List<String>> queryAllImages() {
        Map<Image, List<String>> maps = null;
        Cursor cursor = null;
        try {
            maps = new HashMap<>();
            cursor = mediaDataHelper.rawQuery(String.format(QUERY_GROUP_INFO_SQL, ImageTable.TABLE_NAME, ImageTable.ALBUM_ID, ImageTable.TIMESTAMP), null);
            while (cursor.moveToNext()) {
                Image image = new Image();
                pullDataFromCursor(cursor, image);
                // A null result means the album lookup failed, and that album is skipped.
                List<Image> images = queryImagesByAlumId(image.bucketId);
                if (images != null) {
                    // When the grouped row's file is gone, the newest surviving image takes its
                    // place as the cover. If none survive, the cover becomes null, but the next
                    // check leaves the album out.
                    if (!FileUtil.isFileExist(image.decodePath)) image = images != null && !images.isEmpty() ? images.get(0) : null;
                    if (images != null && !images.isEmpty()) {
                        List<String> decodePathList = new ArrayList<>();
                        for (Image tmp : images) {
                            decodePathList.add(tmp.decodePath);
                        }
                        // An album with 3 surviving files gets a bucketChildCount of 3 and a list
                        // of 3 paths.
                        image.bucketChildCount = decodePathList.size();
                        maps.put(image, decodePathList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return maps;
    }

    /**
     * Does the same as queryAllImages, but over the video table.
     */
    public Map<Video, List<String>> queryAllVideos() {
        Map<Video, List<String>> maps = null;
        Cursor cursor = null;
        try {
            maps = new HashMap<>();
            cursor = mediaDataHelper.rawQuery(String.format(QUERY_GROUP_INFO_SQL, "video", "album_id", "timestamp"), null);
            while (cursor.moveToNext()) {
                Video video = new Video();
                pullDataFromCursor(cursor, video);
                List<Video> videos = queryVideoByAlumId(video.bucketId);
                if (videos != null) {
                    if (!FileUtil.isFileExist(video.decodePath)) video = videos != null && !videos.isEmpty() ? videos.get(0) : null;
                    if (videos != null && !videos.isEmpty()) {
                        List<String> decodePathList = new ArrayList<>();
                        for (Video tmp : videos) {
                            decodePathList.add(tmp.decodePath);
                        }
                        video.bucketChildCount = decodePathList.size();
                        maps.put(video, decodePathList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return maps;
    }

    /**
     * albumId is formatted straight into the SQL as a number, and rows come back newest first.
     * Rows whose decodePath file is missing are skipped. The result is an empty list when nothing
     * matches and null on error.
     */
    public List<Image> queryImagesByAlumId(long albumId) {
        List<Image> images = null;
        Cursor cursor = null;
        try {
            images = new ArrayList<>();
            cursor = mediaDataHelper.rawQuery(String.format(QUERY_INFO_USE_WHERE_AND_ORDER_SQL, ImageTable.TABLE_NAME, ImageTable.ALBUM_ID, albumId, ImageTable.TIMESTAMP), null);
            while (cursor.moveToNext()) {
                Image image = new Image();
                pullDataFromCursor(cursor, image);
                if (FileUtil.isFileExist(image.decodePath)) images.add(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return images;
    }

    public List<Video> queryVideoByAlumId(long albumId) {
        List<Video> videos = null;
        Cursor cursor = null;
        try {
            videos = new ArrayList<>();
            cursor = mediaDataHelper.rawQuery(String.format(QUERY_INFO_USE_WHERE_AND_ORDER_SQL, "video", "album_id", albumId, "timestamp"), null);
            while (cursor.moveToNext()) {
                Video video = new Video();
                pullDataFromCursor(cursor, video);
                if (FileUtil.isFileExist(video.decodePath)) videos.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return videos;
    }

    /**
     * Matches the argument against dest_path, bound as a query parameter. It returns null when
     * there is no row, when the file is missing, or on error, and errors are also uploaded under
     * "decode_error_query".
     */
    public Image queryImageByPath(String fromPath) {
        Image image = null;
        Cursor cursor = null;
        try {
            cursor = mediaDataHelper.rawQuery(String.format(QUERY_INFO_USE_WHERE_SQL, ImageTable.TABLE_NAME, ImageTable.DEST_PATH, "?"), new String[] {fromPath});
            while (cursor.moveToNext()) {
                image = new Image();
                pullDataFromCursor(cursor, image);
                if (!FileUtil.isFileExist(image.decodePath)) image = null;
                // Only the first matching row is used.
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportConfig.uploadException(LockerApp.getInstance(), "decode_error_query", e);
            image = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return image;
    }

    /**
     * Same lookup on the video table, but errors are only printed.
     */
    public Video queryVideoByPath(String fromPath) {
        Video video = null;
        Cursor cursor = null;

        try {
            cursor = mediaDataHelper.rawQuery(String.format(QUERY_INFO_USE_WHERE_SQL, "video", "dest_path", "?"), new String[] {fromPath});
            while (cursor.moveToNext()) {
                video = new Video();
                pullDataFromCursor(cursor, video);
                if (!FileUtil.isFileExist(video.decodePath)) video = null;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            video = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return video;
    }

    /**
     * The table has no key, so inserting the same dest_path twice leaves two rows.
     */
    public boolean insertVideo(Video video) {
        ContentValues contentValues = new ContentValues();
        pushDataToContentValues(contentValues, video);
        return mediaDataHelper.execSQL(new DatabaseUtils.InsertParams(contentValues, "video"));
    }

    public boolean insertImage(Image image) {
        ContentValues contentValues = new ContentValues();
        pushDataToContentValues(contentValues, image);
        return mediaDataHelper.execSQL(new DatabaseUtils.InsertParams(contentValues, ImageTable.TABLE_NAME));
    }

    /**
     * Rewrites every column of each row whose dest_path equals the video's decodePath.
     */
    public boolean updateVideo(Video video) {
        ContentValues contentValues = new ContentValues();
        pushDataToContentValues(contentValues, video);
        return mediaDataHelper.execSQL(new DatabaseUtils.UpdateParams(contentValues, "dest_path='" + escapeSql(video.decodePath) + "'", "video"));
    }

    public boolean updateImage(Image image) {
        ContentValues contentValues = new ContentValues();
        pushDataToContentValues(contentValues, image);
        return mediaDataHelper.execSQL(new DatabaseUtils.UpdateParams(contentValues, ImageTable.DEST_PATH + "='" + escapeSql(image.decodePath) + "'", ImageTable.TABLE_NAME));
    }

    /**
     * Changes only the rotation of the rows matching dest_path, with rotation inlined as a number.
     */
    public boolean updateVideo(String fromPath, int rotation) {
        String sql = "update video set rotation=" + rotation + " where dest_path='" + escapeSql(fromPath) + "'";
        return mediaDataHelper.execSQL(new String[]{sql});
    }

    public boolean updateImage(String fromPath, int rotation) {
        String sql = "update " + ImageTable.TABLE_NAME + " set " + ImageTable.ROTATION + "=" + rotation + " where " + ImageTable.DEST_PATH + "='" + escapeSql(fromPath) + "'";
        return mediaDataHelper.execSQL(new String[]{sql});
    }

    public boolean deleteVideo(Video video) {
        return deleteVideo(video.decodePath);
    }

    public boolean deleteImage(Image image) {
        return deleteImage(image.decodePath);
    }

    /**
     * Removes only the database rows and leaves files on disk as they are.
     */
    public boolean deleteVideo(String fromPath) {
        String sql = String.format(DELETE_INFO_USE_WHERE_SQL, "video", "dest_path", "'" + escapeSql(fromPath) + "'");
        return mediaDataHelper.execSQL(new String[]{sql});
    }

    public boolean deleteImage(String fromPath) {
        String sql = String.format(DELETE_INFO_USE_WHERE_SQL, ImageTable.TABLE_NAME, ImageTable.DEST_PATH, "'" + escapeSql(fromPath) + "'");
        return mediaDataHelper.execSQL(new String[]{sql});
    }

    /**
     * Maps columns by name, so the column order of select * does not matter. dest_path becomes
     * decodePath, from_path becomes path and album_id becomes bucketId.
     */
    private void pullDataFromCursor(Cursor cursor, Image image) {
        image.bucketId = cursor.getLong(cursor.getColumnIndex(ImageTable.ALBUM_ID));
        image.bucketTitle = cursor.getString(cursor.getColumnIndex(ImageTable.ALBUM));
        image.title = cursor.getString(cursor.getColumnIndex(ImageTable.FILE_NAME));
        image.addDate = cursor.getLong(cursor.getColumnIndex(ImageTable.TIMESTAMP));
        image.path = cursor.getString(cursor.getColumnIndex(ImageTable.FROM_PATH));
        image.decodePath = cursor.getString(cursor.getColumnIndex(ImageTable.DEST_PATH));
        image.type = cursor.getString(cursor.getColumnIndex(ImageTable.FILE_TYPE));
        image.decodeThumbnailPath = cursor.getString(cursor.getColumnIndex(ImageTable.THUMB_PATH));
        image.rotation = cursor.getInt(cursor.getColumnIndex(ImageTable.ROTATION));
    }

    /**
     * This is the inverse of pullDataFromCursor, and both must list the same columns for rows to
     * round-trip.
     */
    private void pushDataToContentValues(ContentValues contentValues, Image image) {
        contentValues.put(ImageTable.ALBUM_ID, image.bucketId);
        contentValues.put(ImageTable.ALBUM, image.bucketTitle);
        contentValues.put(ImageTable.FILE_NAME, image.title);
        contentValues.put(ImageTable.TIMESTAMP, image.addDate);
        contentValues.put(ImageTable.FROM_PATH, image.path);
        contentValues.put(ImageTable.DEST_PATH, image.decodePath);
        contentValues.put(ImageTable.FILE_TYPE, image.type);
        contentValues.put(ImageTable.THUMB_PATH, image.decodeThumbnailPath);
        contentValues.put(ImageTable.ROTATION, image.rotation);
    }
}
