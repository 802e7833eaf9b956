/*
 * Migrates the app database one version at a time. For each version it uses reflection to find the
 * method tagged with DatabaseVersion whose old value matches, and invokes it. Step 1→2 creates the
 * sp_mut key/value table. Step 2→3 adds a current column to sense and inserts a default scene at
 * position 0, shifting the other scenes down. It then marks as current either the scene id held in
 * LockerSetting or the new default scene. Each step first checks whether its table or column
 * already exists and skips its work if so.
 */
package com.lanvanix.alock.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.ConvertUtils;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.model.bean.LockerScene;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DatabaseUpgrade extends BaseDatabaseHelper.AbstractDatabaseUpgrade {

    @Override
    public boolean upgradeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        // getDeclaredMethods sees only methods declared on this class, so upgrade steps must be
        // written here and not inherited.
        Method[] methods = getClass().getDeclaredMethods();
        for (int i = oldVersion; i < newVersion; i++) {
            Method dest = null;
            for (Method method : methods) {
                if (method.isAnnotationPresent(DatabaseVersion.class)) {
                    DatabaseVersion annotation = method.getAnnotation(DatabaseVersion.class);
                    if (i == annotation.old()) {
                        dest = method;
                        break;
                    }
                }
            }
            if (dest != null) {
                try {
                    dest.invoke(this, db);
                    LogUtils.d("upgrade oldVersion: " + i + ", newVersion : " + newVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("DatabaseUpgrade", "找不到升级数据库版本的方法, oldVersion: " + i + ", newVersion : " + newVersion);
            }
        }
        return false;
    }

    @DatabaseVersion(old = 1)
    public void upgrade1To2(SQLiteDatabase db) {
        if (!isExistTable(db, "sp_mut")) {
            db.execSQL("create table sp_mut (key text, value text)");
        }
    }

    @DatabaseVersion(old = 2)
    public void upgrade2To3(SQLiteDatabase db) {
        if (!isExistColumnInTable(db, "sense", "current")) {
            addColumnToTable(db, "sense", "current",
                    "numeric", ConvertUtils.boolean2int(false) + "");

            LockerScene scene = new LockerScene();
            scene.action = "action.inner.sense.default.model";
            scene.title = LockerApp.getInstance().getResources().getString(R.string.default_sense);
            scene.position = 0;
            scene.canDelete = false;
            scene.canEdit = false;

            List<Object> sqls = new ArrayList<>();
            // A value of -1 means no current scene is recorded, so the new default scene becomes
            // current. Otherwise that existing scene id is marked current and the locker table is
            // emptied.
            if (LockerSetting.sCurrSceneId != -1) {
                sqls.add("update sense set current = "
                        + ConvertUtils.boolean2int(true)
                        + " where id=" + LockerSetting.sCurrSceneId);
                sqls.add("delete from locker");
            } else {
                scene.isCurrentModel = true;
            }

            // Shifts every existing scene down one place so the default scene can take position 0.
            // It is queued before the insert so the new row is not shifted too.
            sqls.add("update sense set position = position + 1 ");

            ContentValues values = new ContentValues();
            scene.writeObject(values, "sense");
            DatabaseUtils.InsertParams insertParams = new DatabaseUtils.InsertParams(values, "sense");
            sqls.add(insertParams);

            // Runs the queued raw SQL strings and the insert params in list order.
            DatabaseUtils.execSQL(db, sqls.toArray());
        }
    }
}
