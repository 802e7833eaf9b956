/*
 * Declares the broken_in table's name, its four column names, the CREATE TABLE statement and the
 * content URI, so SQL and provider calls use the same identifiers.
 */
package com.lanvanix.alock.database.table;

import android.net.Uri;

public interface BrokenInTable {

    public static final String TABLE_NAME = "broken_in";

    // 包名
    public static final String PACKAGE_NAME = "package_name";

    // 创建时间
    public static final String CREATE_TIMER = "create_timer";

    // 未读
    public static final String UN_READ = "un_read";

    // 偷拍图片路径
    public static final String IMAGE_PATH = "image_path";

    /**
     * SQLite gives the declared type LONG numeric affinity, so create_timer keeps whole-number
     * times as integers; the table has no key, so duplicate rows are allowed.
     */
    public static final String SQL = "create table " + TABLE_NAME + " ("
            + PACKAGE_NAME + " text, " //包名
            + CREATE_TIMER + " LONG, " // 创建时间
            + UN_READ + " numeric, " // 未读数量
            + IMAGE_PATH + " text " //偷拍图片路径
            + ")";


    /**
     * The path segment here equals TABLE_NAME.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.lanvanix.alock.database.MultiProcessContentProvider/" + TABLE_NAME);
}
