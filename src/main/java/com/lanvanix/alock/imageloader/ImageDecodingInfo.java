/*
 * Holds the single input of BaseImageDecoder, the image uri, fixed at construction.
 */
package com.lanvanix.alock.imageloader;

/**
 * What BaseImageDecoder is to decode: the image's uri ("file://..." or a plain path).
 */
public class ImageDecodingInfo {

    private final String mImageUri;

    public ImageDecodingInfo(String imageUri) {
        mImageUri = imageUri;
    }

    public String getImageUri() {
        return mImageUri;
    }
}
