/*
 * Names the secure key/value table, its two text columns, its creation SQL and the content URI
 * that reaches it.
 */
package com.lanvanix.alock.database.table;

import android.net.Uri;

public interface LockerSecureTable {

    public static final String TABLE_NAME = "secure";

    // KEY
    public static final String KEY = "key";

    // VALUE
    public static final String VALUE = "value";

    /**
     * Neither column is a key or unique, so the same key can be stored more than once.
     */
    public static final String SQL = "create table " + TABLE_NAME + " ("
            + KEY + " text, " // KEY
            + VALUE + " text" // VALUE
            + ")";


    /**
     * The URI path is locker_secure, not the table name secure.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.lanvanix.alock.database.MultiProcessContentProvider/locker_secure");
}
