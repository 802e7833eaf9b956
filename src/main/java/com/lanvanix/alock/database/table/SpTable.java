/*
 * Defines the sp_mut key/value table of two text columns, its creation SQL and the content URI
 * used to reach it.
 */
package com.lanvanix.alock.database.table;

import android.net.Uri;

public interface SpTable {

    public static final String TABLE_NAME = "sp_mut";

    // KEY
    public static final String KEY = "key";

    // VALUE
    public static final String VALUE = "value";

    /**
     * No column is a key or unique, so one key can appear in several rows.
     */
    public static final String SQL = "create table " + TABLE_NAME + " ("
            + KEY + " text, " // KEY
            + VALUE + " text" // VALUE
            + ")";


    public static final Uri CONTENT_URI = Uri.parse("content://com.lanvanix.alock.database.MultiProcessContentProvider/sp_mut");
}
