/*
 * Defines a table pairing a scene id with a component name, its creation SQL and its content URI.
 */
package com.lanvanix.alock.database.table;

import android.net.Uri;

public interface SceneItemTable {

    /**
     * The table is named sense_item, while the URI path is locker_scene_item.
     */
    public static final String TABLE_NAME = "sense_item";

    public static final String SCENE_ID = "scene_id";

    // 包名
    public static final String COMPONENTNAME = "componentname";


    /**
     * scene_id is numeric and componentname is text, and neither is a key, so repeated pairs are
     * accepted.
     */
    public static final String SQL = "create table " + TABLE_NAME + " ("
            + SCENE_ID + " numeric,"
            + COMPONENTNAME + " text"
            + ")";


    public static final Uri CONTENT_URI = Uri.parse("content://com.lanvanix.alock.database.MultiProcessContentProvider/locker_scene_item");
}
