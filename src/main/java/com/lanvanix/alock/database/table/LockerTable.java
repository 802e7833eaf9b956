/*
 * Defines a one-column locker table of component names, its creation SQL and its content URI.
 */
package com.lanvanix.alock.database.table;

import android.net.Uri;

public interface LockerTable {

    public static final String TABLE_NAME = "locker";

    // 包名
    public static final String COMPONENTNAME = "componentname";

    /**
     * There is no key or uniqueness constraint, so one component name can be inserted twice.
     */
    public static final String SQL = "create table " + TABLE_NAME + " ("
            + COMPONENTNAME + " text"
            + ")";


    public static final Uri CONTENT_URI = Uri.parse("content://com.lanvanix.alock.database.MultiProcessContentProvider/locker");
}
