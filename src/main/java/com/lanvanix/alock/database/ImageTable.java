/*
 * Holds the image table's name, its column names and its create statement. MediaDataHelper uses
 * these to build the table, and MediaDataProvider uses them to read and write rows with the same
 * names.
 */
package com.lanvanix.alock.database;

interface ImageTable {
    String TABLE_NAME = "image";
    String ALBUM = "album";
    String ALBUM_ID = "album_id";
    String FROM_PATH = "from_path";
    String DEST_PATH = "dest_path";
    String THUMB_PATH = "thumb_path";
    String FILE_NAME = "file_name";
    String FILE_TYPE = "file_type";
    String TIMESTAMP = "timestamp";
    String ROTATION = "rotation";

    /**
     * Rows inserted without a rotation value read back as 0 because of the column default.
     */
    String SQL = "create table " + TABLE_NAME
            + " (" + ALBUM + " text, " + ALBUM_ID + " LONG, "
            + FROM_PATH + " text, " + DEST_PATH + " text, " + THUMB_PATH + " text, "
            + FILE_NAME + " text, " + FILE_TYPE + " text, " + TIMESTAMP + " LONG, "
            + ROTATION + " numeric DEFAULT 0 "
            +")";
}
