package com.lanvanix.alock.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvanix.alock.common.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a local image at its full size (no sampling).
 */
public class BaseImageDecoder {

    private static final String TAG = "BaseImageDecoder";
    private static final String SCHEME_FILE = "file://";

    private final boolean mLoggingEnabled;

    /**
     * @param loggingEnabled whether each decode is logged
     */
    public BaseImageDecoder(boolean loggingEnabled) {
        mLoggingEnabled = loggingEnabled;
    }

    /**
     * @return the bitmap, or null when the data is not a decodable image
     * @throws IOException when the file cannot be opened or read
     */
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        String uri = decodingInfo.getImageUri();
        if (uri == null) {
            throw new IOException("No image uri");
        }
        String path = uri.startsWith(SCHEME_FILE) ? uri.substring(SCHEME_FILE.length()) : uri;
        // A missing file throws FileNotFoundException here, which is an IOException, before
        // anything is decoded.
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            // Closed in finally so the file is released even when decoding throws.
            in.close();
        }
        if (mLoggingEnabled) {
            LogUtils.d(TAG, bitmap == null ? "Image can't be decoded [" + uri + "]"
                    : "Decoded " + bitmap.getWidth() + "x" + bitmap.getHeight() + " [" + uri + "]");
        }
        return bitmap;
    }
}
