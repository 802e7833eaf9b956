/*
 * Lets a bean fill itself from a Cursor row or write itself into ContentValues, with a prefix
 * passed alongside.
 */
package com.lanvanix.alock.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface IDatabaseObject {
    void readObject(Cursor cursor, String prefix);

    void writeObject(ContentValues values, String prefix);
}
