/*
 * Plain data holder filled by StoreDataLoader.parseContent and copied field by field through the
 * parcel of ContentResourceBean, so a new field has to be added in both places to survive a parcel
 * trip.
 */
package com.lanvanix.alock.store.data.bean;

/**
 * The resource behind a store item: what it is, where to get it and how to preview it.
 */
public class ContentInfoBean {

    /** Server id of the resource, used in the statistics. */
    public int mapId;

    public String name;

    public String pkgName;

    public String downUrl;

    /** "1" download in the app, "2" open the system browser, "3" open the market. */
    public String downType;

    /**
     * Stays 0 when the reply omits it, since the parser uses optInt.
     */
    public int downloadCount;

    /** Preview image urls joined by "##". */
    public String images;

    /** Thumbnail url shown in the grid. */
    public String preview;

    /**
     * 1 apk theme, 3 "see more" launcher recommendation, 4 apk wallpaper set, 5 wallpaper; any
     * other value is a theme archive downloaded into the app.
     */
    public int resourceType;
}
