/*
 * Names the statistics table and its four columns. It builds the CREATE statement once, in a
 * static block, from those same constants, so the schema and the queries share one set of names.
 */
package com.lanvanix.alock.firebase.viistep.database;

/**
 * 某个表的常量
 */
public class StatisticsTable {

    public static final String TABLE_NAME = "vs_statistics_table";

    /**
     * Declared INTEGER PRIMARY KEY, so SQLite fills it when an insert gives no value.
     */
    public static final String COLUMN_UNIT_ID = "_id";

    public static final String COLUMN_PROTOCOL_ID = "protocol_id";

    public static final String COLUMN_DATA_INFO = "data_info";

    public static final String COLUMN_DATE_TIME = "date_time";

    public static final String CREATE_TABLE_SQL;

    static {
        // The result is "CREATE TABLE IF NOT EXISTS vs_statistics_table (_id INTEGER PRIMARY KEY,
        // protocol_id INTEGER, data_info TEXT, date_time TEXT)". IF NOT EXISTS makes a repeated
        // run harmless.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append(" (")
                .append(COLUMN_UNIT_ID)
                .append(" INTEGER PRIMARY KEY, ")
                .append(COLUMN_PROTOCOL_ID)
                .append(" INTEGER, ")
                .append(COLUMN_DATA_INFO)
                .append(" TEXT, ")
                .append(COLUMN_DATE_TIME)
                .append(" TEXT)");
        CREATE_TABLE_SQL = sql.toString();

    }

}
