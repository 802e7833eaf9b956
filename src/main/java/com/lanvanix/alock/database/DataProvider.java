/*
 * Reads and writes scenes (the sense table), the components locked in each scene, and key/value
 * rows in the secure table. Single SQL strings go through the MultiProcessContentProvider helpers
 * on the default SQL URI. Multi-row changes are built as ContentProviderOperation lists and sent
 * in one applyBatch call to the provider authority. The default scene keeps its components in the
 * locker table, and any other scene keeps them in sense_item under its scene_id, so each scene
 * read or write first checks LockerScene.isDefault. The current scene is the sense row whose
 * current column holds boolean2int(true).
 */
package com.lanvanix.alock.database;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.ConvertUtils;
import com.lanvanix.alock.database.table.LockerSecureTable;
import com.lanvanix.alock.database.table.LockerTable;
import com.lanvanix.alock.database.table.SceneItemTable;
import com.lanvanix.alock.database.table.SceneTable;
import com.lanvanix.alock.model.bean.LockerItem;
import com.lanvanix.alock.model.bean.LockerScene;

import java.util.ArrayList;
import java.util.List;

public class DataProvider {

    private static DataProvider sInstance;

    private Context mContext;

    public DataProvider(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Lazily creates one shared instance bound to LockerApp.getInstance().
     */
    public static DataProvider getInstance() {
        if (sInstance == null) {
            sInstance = new DataProvider(LockerApp.getInstance());
        }
        return sInstance;
    }

    public Cursor query(String sql) {
        return query(sql, null);
    }

    public Cursor query(String sql, String[] selectionArgs) {
        return MultiProcessContentProvider.query(mContext, MultiProcessContentProvider.DEFAULT_DATABASE_CONTENT_URI_SQL_QUERY, sql, selectionArgs);
    }

    public void update(String... sql) {
        MultiProcessContentProvider.update(mContext, MultiProcessContentProvider.DEFAULT_DATABASE_CONTENT_URI_SQL_QUERY, sql);
    }

    public void delete(String... sql) {
        MultiProcessContentProvider.delete(mContext, MultiProcessContentProvider.DEFAULT_DATABASE_CONTENT_URI_SQL_QUERY, sql);
    }

    /**
     * 查询默认列表
     */
    public List<ComponentName> queryDefaultLockerInfo() {
        List<ComponentName> componentNames = null;
        Cursor cursor = null;
        try {
            componentNames = new ArrayList<>();
            cursor = mContext.getContentResolver().query(LockerTable.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                String flatName = cursor.getString(cursor.getColumnIndex("componentname"));
                ComponentName componentName;
                try {
                    // If the platform method is missing, the local unflattenFromString below does
                    // the same split. Names that cannot be parsed give null and are skipped.
                    componentName = ComponentName.unflattenFromString(flatName);
                } catch (NoSuchMethodError e) {
                    componentName = unflattenFromString(flatName);
                }
                if (componentName != null) {
                    componentNames.add(componentName);
                }
            }
            if (componentNames.isEmpty()) {
                componentNames = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            componentNames = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return componentNames;
    }


    /**
     *  获取当前锁定情景里面的锁定app
     */
    public List<ComponentName> queryLockerInfo() {
        LockerScene currentScene = queryCurrentUseSceneInfo();
        if (currentScene != null) {
            if (currentScene.isDefault()) {
                return queryDefaultLockerInfo();
            } else {
                return querySceneItemInfo(currentScene.id);
            }
        }
        return null;
    }

    /**
     * 返回当前使用情景
     */
    public LockerScene queryCurrentUseSceneInfo() {
        LockerScene scene = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SceneTable.CONTENT_URI, null, "current=" + ConvertUtils.boolean2int(true), null, null);
            if (cursor != null && cursor.moveToNext()) {
                scene = new LockerScene();
                scene.readObject(cursor, "sense");
            }
        } catch (Exception e) {
            e.printStackTrace();
            scene = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scene;
    }

    /**
     * 查询情景列表项
     */
    public List<LockerScene> queryLockerScene() {
        List<LockerScene> scenes = new ArrayList<>();
        Cursor cursor = null;
        cursor = mContext.getContentResolver().query(SceneTable.CONTENT_URI, null, null, null, "position DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    LockerScene lockerScene = new LockerScene();
                    lockerScene.readObject(cursor, "sense");
                    if (lockerScene.isDefault()) {
                        lockerScene.list = queryDefaultLockerInfo();
                    } else {
                        lockerScene.list = querySceneItemInfo(lockerScene.id);
                    }
                    scenes.add(lockerScene);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return scenes.isEmpty() ? null : scenes;
    }

    /**
     * Returns max(position) + 1, which suits the position for a new scene. For example, positions
     * 0, 1 and 2 give 3. When no cursor is returned, the -1 start gives 0.
     */
    public int getLockerSceneSize() {
        Cursor cursor = query("select max(position) as position from sense");
        int size = -1;
        if (cursor != null && cursor.moveToNext()) {
            size = cursor.getInt(cursor.getColumnIndex("position"));
            cursor.close();
        }
        return size + 1;
    }

    /**
     * Reads sense_item rows for one scene id and parses each componentname. Unparseable names are
     * dropped, and an empty result gives null.
     */
    public List<ComponentName> querySceneItemInfo(long id) {
        List<ComponentName> componentNames = new ArrayList<>();
        Cursor cursor = query("select * from sense_item where scene_id=" + id);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String flatName = cursor.getString(cursor.getColumnIndex("componentname"));
                    ComponentName componentName = ComponentName.unflattenFromString(flatName);
                    if (componentName != null) {
                        componentNames.add(componentName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        if (componentNames.isEmpty()) {
            componentNames = null;
        }
        return componentNames;
    }

    /**
     * Deletes the scene row and its components in one batch. Every operation is built before
     * applyBatch runs, so the default-scene lookup still sees the row.
     */
    public void deleteScene(long id) {
        try {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            // 删除sense表中对应id的数据
            ContentProviderOperation operation = ContentProviderOperation.newDelete(SceneTable.CONTENT_URI).withSelection("id = " + id, null).build();
            operationList.add(operation);

            // isDefaultScene reads the scene row. Only the default scene keeps its apps in the
            // locker table; every other scene keeps them in sense_item.
            if (isDefaultScene(id)) {
                ContentProviderOperation defaultDeleteOperation = ContentProviderOperation.newDelete(LockerTable.CONTENT_URI).build();
                operationList.add(defaultDeleteOperation);
            } else {
                // 删除sense_item表中对应scene_id的数据
                ContentProviderOperation sceneItemDeleteOperation = ContentProviderOperation.newDelete(SceneItemTable.CONTENT_URI).withSelection("scene_id = " + id, null).build();
                operationList.add(sceneItemDeleteOperation);
            }
            mContext.getContentResolver().applyBatch("com.lanvanix.alock.database.MultiProcessContentProvider", operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the row exists and the scene it describes is the default one. A missing row
     * or any error gives false.
     */
    private boolean isDefaultScene(long id) {
        Cursor cursor = null;
        try {
            cursor = query("select * from sense where id = " + id);
            if (cursor == null || !cursor.moveToNext()) {
                return false;
            }
            LockerScene scene = new LockerScene();
            scene.readObject(cursor, "sense");
            return scene.isDefault();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void renameScene(long id, String title) {
        // The title is quoted with sqlEscapeString, so O'Neil becomes 'O''Neil'. A null title is
        // stored as the text null.
        update("update sense set title = " + DatabaseUtils.sqlEscapeString(String.valueOf(title)) + " where id = " + id);
    }

    public void updateSceneSmallIconId(long id, int iconId) {
        // The id is written as a quoted string. Because the column is declared numeric, SQLite's
        // type affinity stores a value such as '5' as the number 5.
        update("update sense set small_icon_id = '" + iconId + "' where id = " + id);
    }

    /**
     * The two updates run in order. The first clears current on every sense row, and the second
     * sets it on mSceneId, so that scene is left as the only current one. If mSceneId matches no
     * row, no scene is current afterwards.
     */
    public void applayScene(long mSceneId) {
        try {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(SceneTable.CONTENT_URI)
                    .withValue("current", ConvertUtils.boolean2int(false))
                    .build();
            operationList.add(operation);

            operation = ContentProviderOperation.newUpdate(SceneTable.CONTENT_URI)
                    .withValue("current", ConvertUtils.boolean2int(true))
                    .withSelection("id=?", new String[]{"" + (mSceneId)})
                    .build();
            operationList.add(operation);
            mContext.getContentResolver().applyBatch("com.lanvanix.alock.database.MultiProcessContentProvider", operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the scene's component set: it deletes all stored rows for the scene, then inserts
     * one row per checked item. A null list from getCheckedLockerItems leaves the scene empty.
     */
    public void updateSceneContent(LockerScene lockerScene) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        if (lockerScene.isDefault()) {
            ContentProviderOperation defaultDeleteOperation = ContentProviderOperation.newDelete(LockerTable.CONTENT_URI).build();
            operationList.add(defaultDeleteOperation);

            List<LockerItem> checkedLockerItems = lockerScene.getCheckedLockerItems();
            if (checkedLockerItems != null) {
                for (LockerItem item : checkedLockerItems) {
                    ContentValues values = new ContentValues();
                    item.writeObject(values, "locker");
                    ContentProviderOperation insertOperation = ContentProviderOperation.newInsert(LockerTable.CONTENT_URI)
                            .withValues(values)
                            .build();
                    operationList.add(insertOperation);
                }
            }
        } else {
            ContentProviderOperation deleteOperation = ContentProviderOperation.newDelete(SceneItemTable.CONTENT_URI)
                    .withSelection("scene_id = " + lockerScene.id, null)
                    .build();
            operationList.add(deleteOperation);
            List<LockerItem> checkedLockerItems = lockerScene.getCheckedLockerItems();
            if (checkedLockerItems != null) {
                for (LockerItem item : checkedLockerItems) {
                    ContentValues values = new ContentValues();
                    item.writeObject(values, "sense_item");
                    // writeObject fills the component columns, and scene_id links the row to its
                    // scene. sense_item rows are read back by that id.
                    values.put("scene_id", lockerScene.id);
                    ContentProviderOperation insertOperation = ContentProviderOperation.newInsert(SceneItemTable.CONTENT_URI).withValues(values)
                            .build();
                    operationList.add(insertOperation);
                }
            }
        }
        try {
            mContext.getContentResolver().applyBatch("com.lanvanix.alock.database.MultiProcessContentProvider", operationList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the query gives at least one row. A null cursor or an error gives false.
     */
    public boolean checkExist(String sql) {
        return checkExist(sql, null);
    }

    private boolean checkExist(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        cursor = query(sql, selectionArgs);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Does nothing if a sense row with this id already exists. Otherwise it inserts the scene row
     * and its checked components in a single batch.
     */
    public void insertScene(LockerScene lockerScene) {
        String sql = "select * from sense where id=" + lockerScene.id;
        boolean exist = checkExist(sql);
        if (!exist) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            ContentValues values = new ContentValues();
            lockerScene.writeObject(values, "sense");
            ContentProviderOperation insertOperation = ContentProviderOperation.newInsert(SceneTable.CONTENT_URI)
                    .withValues(values)
                    .build();
            operationList.add(insertOperation);

            List<LockerItem> checkedLockerItems = lockerScene.getCheckedLockerItems();
            if (checkedLockerItems != null) {
                for (LockerItem item : checkedLockerItems) {
                    values = new ContentValues();
                    // The default scene keeps its apps in the locker table, where they are read.
                    if (lockerScene.isDefault()) {
                        item.writeObject(values, "locker");
                        operationList.add(ContentProviderOperation.newInsert(LockerTable.CONTENT_URI)
                                .withValues(values).build());
                        continue;
                    }
                    item.writeObject(values, "sense_item");
                    values.put("scene_id", lockerScene.id);
                    insertOperation = ContentProviderOperation.newInsert(SceneItemTable.CONTENT_URI)
                            .withValues(values)
                            .build();
                    operationList.add(insertOperation);
                }
            }

            try {
                mContext.getContentResolver().applyBatch("com.lanvanix.alock.database.MultiProcessContentProvider", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each scene's own position field, quoted as a string, in one update call. The caller
     * must already have set the new position values on both objects.
     */
    public void updateScenePosition(LockerScene first, LockerScene second) {

        String firstSql = "update sense set position = '" + first.position + "' where id = " + first.id;
        String secondSql = "update sense set position = '" + second.position + "' where id = " + second.id;

        update(firstSql, secondSql);
    }

    /**
     * Adds components to a scene without duplicating stored rows. Each item is checked against the
     * database before the batch runs, so the same component given twice in items is queued twice.
     * A null items array does nothing for non-default scenes.
     */
    public void lockSceneContent(LockerScene mLockerScene, LockerItem[] items) {
        if (mLockerScene.isDefault()) {
            lockDefaultSceneItem(items);
        } else {
            if (items != null) {
                ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
                for (LockerItem item : items) {
                    String sql = "select * from sense_item where componentname=? and scene_id = " + mLockerScene.id;
                    // The component name is bound as a selection argument, while the scene id is
                    // concatenated as a number.
                    boolean exist = checkExist(sql, new String[]{item.componentName.flattenToString()});
                    if (!exist) {
                        ContentValues values = new ContentValues();
                        item.writeObject(values, "sense_item");
                        values.put("scene_id", mLockerScene.id);
                        ContentProviderOperation insertOperation = ContentProviderOperation.newInsert(SceneItemTable.CONTENT_URI)
                                .withValues(values)
                                .build();
                        operationList.add(insertOperation);
                    }
                }
                if (!operationList.isEmpty()) {
                    try {
                        mContext.getContentResolver().applyBatch("com.lanvanix.alock.database.MultiProcessContentProvider", operationList);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes the given components from the scene. Items with no stored row delete nothing, and a
     * null array is ignored for non-default scenes.
     */
    public void unLockSceneContent(LockerScene mLockerScene, LockerItem[] items) {
        if (mLockerScene.isDefault()) {
            unlockDefaultSceneItem(items);
        } else {
            if (items != null) {
                ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
                for (LockerItem item : items) {
                    ContentProviderOperation deleteOperation = ContentProviderOperation.newDelete(SceneItemTable.CONTENT_URI)
                            .withSelection("componentname=? and scene_id=?", new String[]{
                                    item.componentName.flattenToString(), "" + mLockerScene.id})
                            .build();
                    operationList.add(deleteOperation);
                }
                if (!operationList.isEmpty()) {
                    try {
                        mContext.getContentResolver().applyBatch("com.lanvanix.alock.database.MultiProcessContentProvider", operationList);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Inserts each item into the locker table unless a row with the same flattened component name
     * already exists. The batch is skipped when nothing is new.
     */
    public void lockDefaultSceneItem(LockerItem... items) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (LockerItem item : items) {
            String sql = "select * from locker where componentname=?";
            boolean exist = checkExist(sql, new String[]{item.componentName.flattenToString()});
            if (!exist) {
                ContentValues values = new ContentValues();
                item.writeObject(values, "locker");
                ContentProviderOperation insertOperation = ContentProviderOperation.newInsert(LockerTable.CONTENT_URI)
                        .withValues(values)
                        .build();
                operationList.add(insertOperation);
            }
        }
        if (!operationList.isEmpty()) {
            try {
                mContext.getContentResolver().applyBatch("com.lanvanix.alock.database.MultiProcessContentProvider", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues one delete per item keyed by the flattened component name. Since items is iterated
     * directly, it must not be null.
     */
    public void unlockDefaultSceneItem(LockerItem... items) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        for (LockerItem item : items) {
            String sql = "componentname=?";
            ContentProviderOperation deleteOperation = ContentProviderOperation.newDelete(LockerTable.CONTENT_URI)
                    .withSelection(sql, new String[]{item.componentName.flattenToString()})
                    .build();
            operationList.add(deleteOperation);
        }
        if (!operationList.isEmpty()) {
            try {
                mContext.getContentResolver().applyBatch("com.lanvanix.alock.database.MultiProcessContentProvider", operationList);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every stored component of a package from the current scene. For pkgName com.a.b, the
     * pattern '%com.a.b/%' matches com.a.b/.Main. If no scene is current, nothing happens.
     */
    public void unlockCurrentUseSceneItem(String pkgName) {
        LockerScene currentScene = queryCurrentUseSceneInfo();
        if (currentScene != null) {
            if (currentScene.isDefault()) {
                delete("delete from locker where componentname like " + DatabaseUtils.sqlEscapeString("%" + pkgName + "/%"));
            } else {
                delete("delete from sense_item where componentname like " + DatabaseUtils.sqlEscapeString("%" + pkgName + "/%") + " and scene_id=" + currentScene.id);
            }
        }
    }

    /**
     * Returns the value of the first secure row with this key. Returns null when no row matches or
     * when reading fails.
     */
    public String querySecure(String key) {
        String value = null;
        Cursor cursor = mContext.getContentResolver().query(LockerSecureTable.CONTENT_URI, null, "key=?", new String[]{String.valueOf(key)}, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Builds up to two secure writes, one per key, and applies them together. Writes that would
     * not change anything come back null and are left out, and applyBatch is skipped when both are
     * null.
     */
    public void updateSecure(String key, String value, String keyTahtCantChange, String value2) {
        try {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            ContentProviderOperation operation = updateSecure(key, value);
            if (operation != null) {
                operationList.add(operation);
            }
            operation = updateSecure(keyTahtCantChange, value2);
            if (operation != null) {
                operationList.add(operation);
            }
            if (!operationList.isEmpty()) {
                mContext.getContentResolver().applyBatch("com.lanvanix.alock.database.MultiProcessContentProvider", operationList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares against the stored value. When it is missing or empty, an insert is built. When it
     * differs, an update keyed by key is built. When it is equal, null is returned and no write is
     * needed.
     */
    public ContentProviderOperation updateSecure(String key, String value) {
        ContentProviderOperation operation = null;
        String table_value = querySecure(key);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        ContentProviderOperation.Builder builder = null;
        if (TextUtils.isEmpty(table_value)) {
            builder = ContentProviderOperation.newInsert(LockerSecureTable.CONTENT_URI);
        } else if (!value.equals(table_value)) {
            builder = ContentProviderOperation.newUpdate(LockerSecureTable.CONTENT_URI)
                    .withSelection("key=?", new String[]{String.valueOf(key)});
        }
        if (builder != null) {
            operation = builder
                    .withValues(values)
                    .build();
        }
        return operation;
    }

    /**
     * Splits at the first '/' and needs at least one character after it. A class starting with '.'
     * is prefixed with the package, so com.a/.Main gives (com.a, com.a.Main). Inputs such as com.a
     * or com.a/ give null.
     */
    public static ComponentName unflattenFromString(String flatName) {
        ComponentName componentName = null;
        int sep = flatName.indexOf('/');
        if (sep >= 0 && (sep + 1) < flatName.length()) {
            String pkg = flatName.substring(0, sep);
            String cls = flatName.substring(sep + 1);
            if (cls.length() > 0 && cls.charAt(0) == '.') {
                cls = pkg + cls;
            }
            componentName = new ComponentName(pkg, cls);
        }
        return componentName;
    }
}
