/*
 * Describes the sense table of scenes: an id, a title, permission and lock flags, a current-mode
 * flag, an action, a display position and an icon resource id, plus its creation SQL and content
 * URI.
 */
package com.lanvanix.alock.database.table;

import android.net.Uri;

public interface SceneTable {

    /**
     * The table name sense differs from the URI path locker_scene.
     */
    public static final String TABLE_NAME = "sense";

    /**
     * Declared numeric without PRIMARY KEY, so the schema does not stop two rows sharing an id.
     */
    public static final String ID = "id";

    public static final String TITLE = "title";

    public static final String HAS_DELETE = "has_delete";

    public static final String HAS_EDITER = "has_editer";

    public static final String ISALLLOCKED = "isAllLocked";

    public static final String ISALLUNLOCKED = "isAllUnlocked";

    public static final String CURRENT_MODEL = "current";

    public static final String ACTION = "action";

    public static final String POSITION = "position";

    public static final String SMALL_ICON_ID = "small_icon_id";

    /**
     * SQLite has no boolean type, so every yes/no flag is a numeric column.
     */
    public static final String SQL = "create table " + TABLE_NAME + " ("
            + ID + " numeric, "//ID
            + TITLE + " text, "//标题
            + HAS_DELETE + " numeric, "//是否可以删除
            + HAS_EDITER + " numeric, "//是否可以编辑
            + ISALLLOCKED + " numeric, "//是否全部上锁
            + ISALLUNLOCKED + " numeric, "//是否全部解锁
            + CURRENT_MODEL + " numeric, "//是否是当前模式
            + ACTION + " text, "//动作
            + POSITION + " numeric, "//位置
            + SMALL_ICON_ID + " numeric"//图片资源Id
            + ")";


    public static final Uri CONTENT_URI = Uri.parse("content://com.lanvanix.alock.database.MultiProcessContentProvider/locker_scene");
}
