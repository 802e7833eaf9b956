/*
 * Adds a width parameter to image urls and strips it again: getUrl appends it after ? or &, and
 * getOriginalUrl undoes that only when the parameter ends the url.
 */
package com.lanvanix.alock.store.data;

import android.text.TextUtils;

/**
 * Store images are served in sizes: a query parameter asks the image server for a copy scaled to
 * a width in pixels. The original url is the same url without that parameter, so a failed sized
 * load can fall back to it.
 */
public class ImageUrlHelper {

    /** Query parameter naming the wanted width in pixels, e.g. "...banner.jpg?imgwidth=1080". */
    private static final String WIDTH_PARAM = "imgwidth=";

    /**
     * Returns the url of the copy scaled to width pixels. An empty url, a width of 0 or less and a
     * url that already names a width come back unchanged.
     */
    public static String getUrl(int width, String url) {
        if (TextUtils.isEmpty(url) || width <= 0 || getOriginalUrl(url) != null) {
            return url;
        }
        // Width 540 turns a/b.jpg into a/b.jpg?imgwidth=540, and turns a/b.jpg?x=1 into
        // a/b.jpg?x=1&imgwidth=540.
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + WIDTH_PARAM + width;
    }

    /**
     * Returns the original url of a url made by getUrl, or null when url names no width (then
     * there is nothing else to try).
     */
    public static String getOriginalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int index = url.lastIndexOf(WIDTH_PARAM);
        // Not found, or found at position 0, means there is no separator before the parameter.
        if (index <= 0) {
            return null;
        }
        char separator = url.charAt(index - 1);
        // Rejects a longer parameter name that merely ends in the same text.
        if (separator != '?' && separator != '&') {
            return null;
        }
        String width = url.substring(index + WIDTH_PARAM.length());
        // Everything after the parameter must be digits, so the width has to be the last thing in
        // the url.
        if (width.length() == 0 || !TextUtils.isDigitsOnly(width)) {
            return null;
        }
        // Drops the separator as well: a/b.jpg?x=1&imgwidth=540 gives back a/b.jpg?x=1.
        return url.substring(0, index - 1);
    }
}
