/*
 * Represents one image from the device's media store or from stored JSON, and loads its thumbnail
 * and full bitmaps through ImageLoaderManager. An Image is filled in one of three ways: from a
 * MediaStore cursor row, from a JSONObject, or from a Parcel. getEncode and writeToParcel write it
 * back out. The static decode and load methods pass ImageLoaderManager a key and a source path,
 * plus an OnLoadImageListener that does the decoding. The nested handlers pick their decoding path
 * from ImageHandleCompat.isNewHandle, and for new-format files they look up the stored record to
 * get its rotation and thumbnail path.
 */
package com.lanvanix.alock.model.bean;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.BitmapUtils;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;
import com.lanvanix.alock.database.MediaDataProvider;
import com.lanvanix.alock.imageloader.BaseImageDecoder;
import com.lanvanix.alock.imageloader.ImageDecodingInfo;
import com.lanvanix.alock.model.handle.ImageHandleCompat;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Image extends DeprecatedImage implements Parcelable {

    /**
     * The read order must match writeToParcel field for field, because Parcel values are
     * positional. Field initializers run before this body, so the default thumbnail sizes are
     * always overwritten by the parceled values.
     */
    protected Image(Parcel in) {
        bucketId = in.readLong();
        bucketChildCount = in.readInt();
        bucketTitle = in.readString();
        width = in.readInt();
        height = in.readInt();
        addDate = in.readLong();
        title = in.readString();
        path = in.readString();
        decodePath = in.readString();
        decodeThumbnailPath = in.readString();
        type = in.readString();
        rotation = in.readInt();
        thumbnailWidth = in.readInt();
        thumbnailHeight = in.readInt();
    }

    public Image() {

    }

    @Deprecated
    public Bitmap getThumbnail() {
        // Uses the instance's thumbnail size, which is DEFAULT_THUMBNAIL_SIZE on both sides unless
        // a caller or the parcel changed it.
        return getThumbnail(thumbnailWidth, thumbnailHeight);
    }

    @Deprecated
    public Bitmap getThumbnail(int width, int height) {
        return BitmapUtils.getImageThumbnailWithCache(path, width, height);
    }

    /**
     * Has no return value, so the bitmap can only reach the caller through the listener.
     */
    public void getThumbnail(boolean isOnlyLoadMemory, ImageLoaderManager.OnImageLoaderListener onImageLoaderListener) {
        getThumbnail(thumbnailWidth, thumbnailHeight, isOnlyLoadMemory, onImageLoaderListener);
    }

    public void getThumbnail(int width, int height, boolean isOnlyLoadMemory, ImageLoaderManager.OnImageLoaderListener onImageLoaderListener) {
        BitmapUtils.getImageThumbnailWithCache(path, width, height, isOnlyLoadMemory, onImageLoaderListener);
    }


    /**
     * Android locates this public static CREATOR by name when it rebuilds an Image from a Parcel.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract read back by the Parcel constructor, so any field added
        // in one place must be added at the same position in the other.
        dest.writeLong(bucketId);
        dest.writeInt(bucketChildCount);
        dest.writeString(bucketTitle);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(addDate);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(decodePath);
        dest.writeString(decodeThumbnailPath);
        dest.writeString(type);
        dest.writeInt(rotation);
        dest.writeInt(thumbnailWidth);
        dest.writeInt(thumbnailHeight);
    }

    /**
     * Evaluated once when the class first loads, so the LockerApp instance must already exist
     * before Image is first touched.
     */
    public static final int DEFAULT_THUMBNAIL_SIZE = LockerApp.getInstance().getResources().getDimensionPixelSize(R.dimen.media_bucket_cover_size);

    public int rotation = 0;

    public int thumbnailWidth = DEFAULT_THUMBNAIL_SIZE;
    /**
     * Legal because thumbnailWidth is declared and initialized first, so both sides start square
     * at the default size.
     */
    public int thumbnailHeight = thumbnailWidth;

    public long bucketId;
    public int bucketChildCount;
    public String bucketTitle;

    public int width;
    public int height;

    public long addDate;
    public String type;

    public String title;
    public String path;

    public String decodePath;
    public String decodeThumbnailPath;


    /**
     * Fills fields only when the uri equals the external images content URI; for any other uri the
     * object is left unchanged. The cursor must be positioned on a row that contains all nine
     * columns read below.
     */
    public void parse(Uri uri, Cursor cursor) {
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {// 外部存储设备
            bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            bucketTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
            height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            addDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            type = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
            title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // Holds the MediaStore orientation in degrees, which the decode handlers later apply
            // with Matrix.postRotate.
            rotation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
        }
    }

    /**
     * Reads back the eight keys written by getEncode. Any missing key falls back to optInt/optLong
     * zero or optString's empty string. rotation, the thumbnail sizes, the decode paths and
     * bucketChildCount are not part of this format and keep their current values.
     */
    public void parse(JSONObject jsonObject) {
        bucketId = jsonObject.optInt("bucketId");
        bucketTitle = jsonObject.optString("bucketTitle");
        width = jsonObject.optInt("width");
        height = jsonObject.optInt("height");
        addDate = jsonObject.optLong("addDate");
        type = jsonObject.optString("type");
        title = jsonObject.optString("title");
        path = jsonObject.optString("path");
    }

    /**
     * Serializes the same eight fields that parse(JSONObject) reads, as JSON text encoded with the
     * platform default charset. It returns null only if a put throws JSONException.
     */
    public byte[] getEncode() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bucketId", bucketId);
            jsonObject.put("bucketTitle", bucketTitle);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("addDate", addDate);
            jsonObject.put("type", type);
            jsonObject.put("title", title);
            jsonObject.put("path", path);
            return jsonObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static Bitmap decodeImageThumbnail(String srcPath) {
        // Each static loader passes a different first argument for the same source: for "/a.jpg"
        // this is "/a.jpg_Thumbnail", while decodeImageBitmap passes "/a.jpgdecode", so the
        // variants never share a key.
        return ImageLoaderManager.getInstance().loadImageBitmap(srcPath + "_Thumbnail", srcPath, new EncodeMediaImageThumbnailHandle());
    }

    public static Bitmap decodeImageBitmap(String srcPath) {
        return ImageLoaderManager.getInstance().loadImageBitmap(srcPath + "decode", srcPath, new EncodeMediaImageHandle());
    }

    public static Bitmap decodeImageBitmap(String srcPath, boolean isOnlyLoadMemory, ImageLoaderManager.OnImageLoaderListener listener) {
        return ImageLoaderManager.getInstance().loadImageBitmap(srcPath + "decode", srcPath, isOnlyLoadMemory, listener, new EncodeMediaImageHandle());
    }

    /**
     * The key here is the bare path. The handler samples the file down toward the screen size, for
     * example 1080x1920 pixels on a display of that resolution.
     */
    public static Bitmap loadLocalBitmap(String srcPath, boolean isOnlyLoadMemory, ImageLoaderManager.OnImageLoaderListener listener) {
        return ImageLoaderManager.getInstance().loadImageBitmap(srcPath, srcPath, isOnlyLoadMemory, listener, new ImageLoaderManager.OnLoadImageListener() {
            @Override
            public Bitmap handle(String path) {
                int width = LockerApp.getInstance().getResources().getDisplayMetrics().widthPixels;
                int height = LockerApp.getInstance().getResources().getDisplayMetrics().heightPixels;
                return BitmapUtils.decodeSampledBitmapFromFile(path, width, height);
            }
        });
    }

    public static Bitmap decodeImageBitmapHighResolution(String srcPath, boolean isOnlyLoadMemory, ImageLoaderManager.OnImageLoaderListener listener) {
        return ImageLoaderManager.getInstance().loadImageBitmap(srcPath + "decode_HighResolution", srcPath, isOnlyLoadMemory, listener, new EncodeMediaImageHandleHighResolution());
    }

    public static Bitmap loadLocalBitmapHighResolution(String srcPath, boolean isOnlyLoadMemory, ImageLoaderManager.OnImageLoaderListener listener) {
        return ImageLoaderManager.getInstance().loadImageBitmap(srcPath + "_HighResolution", srcPath, isOnlyLoadMemory, listener, new ImageLoaderManager.OnLoadImageListener() {
            @Override
            public Bitmap handle(String path) {
                BaseImageDecoder mImageDecoder = new BaseImageDecoder(false);
                String uri = "file://" + path;
                ImageDecodingInfo decodingInfo = new ImageDecodingInfo(uri);
                Bitmap bitmap = null;
                try {
                    bitmap = mImageDecoder.decode(decodingInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        });
    }

    /**
     * Full-size loader for media files. It is Parcelable but has no fields, so writeToParcel
     * writes nothing and the Parcel constructor reads nothing.
     */
    public static class EncodeMediaImageHandle implements ImageLoaderManager.OnLoadImageListener, Parcelable {

        @Override
        public Bitmap handle(String path) {
            Bitmap bitmap;
            // The screen's pixel dimensions are the sampling target for both branches.
            int width = LockerApp.getInstance().getResources().getDisplayMetrics().widthPixels;
            int height = LockerApp.getInstance().getResources().getDisplayMetrics().heightPixels;
            if (ImageHandleCompat.isNewHandle(path)) {// 新加密算法
                // The file is read as a stream and sampled, and the bitmap is rotated only when a
                // stored Image record exists for the path.
                bitmap = BitmapUtils.decodeSampledBitmapFromFile(FileUtil.readFileAsStream(new File(path)), width, height);
                if (bitmap != null) {
                    Image image = MediaDataProvider.getInstance().queryImageByPath(path);
                    if (image != null) {
                        if (image.rotation != 0) {
                            Matrix m = new Matrix();
                            m.postRotate(image.rotation);
                            // Rotation makes a new bitmap with filtering on. For example, rotation
                            // 90 turns a 400x300 bitmap into 300x400; a rotation of 0 skips this
                            // copy.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                        }
                    }
                }
            } else {// 老版加密算法
                // DECODE_TYPE_RESOURCE and decode come from DeprecatedImage. Both a null result
                // and an empty array give a null bitmap rather than an attempt to decode.
                byte[] data = Image.decode(path, Image.DECODE_TYPE_RESOURCE);
                if (data != null && data.length > 0) {
                    bitmap = BitmapUtils.decodeSampledBitmapFromFile(data, width, height);
                } else {
                    bitmap = null;
                }
            }
            return bitmap;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public EncodeMediaImageHandle() {
        }

        protected EncodeMediaImageHandle(Parcel in) {
        }

        public static final Parcelable.Creator<EncodeMediaImageHandle> CREATOR = new Parcelable.Creator<EncodeMediaImageHandle>() {
            @Override
            public EncodeMediaImageHandle createFromParcel(Parcel source) {
                return new EncodeMediaImageHandle(source);
            }

            @Override
            public EncodeMediaImageHandle[] newArray(int size) {
                return new EncodeMediaImageHandle[size];
            }
        };
    }

    /**
     * Both branches decode the file the same way through BaseImageDecoder. The new-format branch
     * also applies the stored rotation when a record for the path is found.
     */
    public static class EncodeMediaImageHandleHighResolution implements ImageLoaderManager.OnLoadImageListener {

        @Override
        public Bitmap handle(String path) {
            Bitmap bitmap;
            if (ImageHandleCompat.isNewHandle(path)) {
                BaseImageDecoder mImageDecoder = new BaseImageDecoder(false);
                String uri = "file://" + path;
                ImageDecodingInfo decodingInfo = new ImageDecodingInfo(uri);
                // Reset before the try so that a thrown IOException leaves bitmap null rather than
                // unassigned.
                bitmap = null;
                try {
                    bitmap = mImageDecoder.decode(decodingInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    Image image = MediaDataProvider.getInstance().queryImageByPath(path);
                    if (image != null) {
                        if (image.rotation != 0) {
                            Matrix m = new Matrix();
                            m.postRotate(image.rotation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                        }
                    }
                }
            } else {
                BaseImageDecoder mImageDecoder = new BaseImageDecoder(false);
                String uri = "file://" + path;
                ImageDecodingInfo decodingInfo = new ImageDecodingInfo(uri);
                bitmap = null;
                try {
                    bitmap = mImageDecoder.decode(decodingInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }
    }

    /**
     * Resolves a thumbnail in order: the stored image record's thumbnail file, then a generated
     * image thumbnail, then the video record's thumbnail file, then a generated video thumbnail.
     * Old-format files are handled by decode with DECODE_TYPE_THUMBNAIL.
     */
    public static class EncodeMediaImageThumbnailHandle implements ImageLoaderManager.OnLoadImageListener {

        @Override
        public Bitmap handle(String path) {
            Bitmap bitmap;
            if (ImageHandleCompat.isNewHandle(path)) {// 新加密算法
                Image image = MediaDataProvider.getInstance().queryImageByPath(path);
                if (image != null) {
                    // The pre-made thumbnail file is used only if it exists. Otherwise the
                    // thumbnail is generated from the source path at the default square size.
                    if (FileUtil.isFileExist(image.decodeThumbnailPath)) {
                        bitmap = BitmapFactory.decodeFile(image.decodeThumbnailPath);
                        if (bitmap != null && image.rotation != 0) {
                            Matrix m = new Matrix();
                            m.postRotate(image.rotation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                        }
                    } else {
                        bitmap = BitmapUtils.getImageThumbnail(path, DEFAULT_THUMBNAIL_SIZE, DEFAULT_THUMBNAIL_SIZE);
                    }
                } else {
                    // No image record for this path, so the path is treated as a video. A stored
                    // video thumbnail is decoded as is, without any rotation step.
                    Video video = MediaDataProvider.getInstance().queryVideoByPath(path);
                    if (video != null && FileUtil.isFileExist(video.decodeThumbnailPath)) {
                        bitmap = BitmapFactory.decodeFile(video.decodeThumbnailPath);
                    } else {
                        bitmap = BitmapUtils.getVideoThumbnail(path, DEFAULT_THUMBNAIL_SIZE, DEFAULT_THUMBNAIL_SIZE);
                    }
                }
            } else {// 老版算法
                // Unlike the full-size handler, only null is checked here. The bytes go straight
                // to BitmapFactory, which returns null if they cannot be decoded.
                byte[] data = Image.decode(path, Image.DECODE_TYPE_THUMBNAIL);
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } else {
                    bitmap = null;
                }
            }
            return bitmap;
        }
    }

    @Deprecated
    public boolean encode(String dest) {
        // Delegates to the static encode inherited from DeprecatedImage, passing this instance as
        // the source.
        return encode(this, dest);
    }

    @Override
    public String toString() {
        // Also the basis of hashCode, so it depends on path and title only.
        return path + "_" + title;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals;
        // The superclass result is checked first; if it reports equality, the field comparison is
        // skipped.
        if (super.equals(o)) {
            isEquals = true;
        } else if (o == null || !Image.class.isInstance(o)) {
            isEquals = false;
        } else {
            Image another = (Image) o;
            // Equality uses six fields and ignores width, height, rotation, bucketChildCount and
            // the decode paths. TextUtils.equals treats two null strings as equal.
            if (TextUtils.equals(bucketTitle, another.bucketTitle)
                    && bucketId == another.bucketId
                    && TextUtils.equals(path, another.path)
                    && TextUtils.equals(title, another.title)
                    && TextUtils.equals(type, another.type)
                    && addDate == another.addDate) {
                isEquals = true;
            } else {
                isEquals = false;
            }
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals: two equal Images share path and title, so their toString
        // values and hashes match.
        return toString().hashCode();
    }
}
