/*
 * Declares the video table name and its create-table SQL, adding these constants to those
 * inherited from ImageTable.
 */
package com.lanvanix.alock.database;

interface VideoTable extends ImageTable {

	String TABLE_NAME = "video";

	String SQL = "create table "
			+ TABLE_NAME
			+ " ("
			+ "album text, "
			+ "album_id LONG, "
			+ "from_path text, "
			+ "dest_path text, "
			+ "thumb_path text, "
			+ "file_name text, "
			+ "file_type text, "
			+ "timestamp LONG, "
			+ "rotation numeric DEFAULT 0 " + ")";

}
