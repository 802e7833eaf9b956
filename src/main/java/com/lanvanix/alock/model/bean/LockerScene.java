/*
 * Models a lock-screen scene: a titled set of LockerGroup entries with flags for lock state,
 * editability and whether it is the current scene, plus an action string that classifies it.
 * writeObject and readObject persist it, filling the "sense" table columns only when that table is
 * named and always forwarding the same values or cursor and table name to every group. As a
 * Parcelable it is passed between components, and the field order in writeToParcel must match the
 * Parcel constructor. The action string drives both the category checks and the choice of normal
 * and active icon drawables.
 */
package com.lanvanix.alock.model.bean;

import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.ConvertUtils;
import com.lanvanix.alock.database.IDatabaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>description：锁屏情景模式数据模型</p>
 */
public class LockerScene implements IDatabaseObject, Parcelable {

    /**
     * 情景模式分类：默认模式
     */
    private static final String ACTION_DEFAULT = "action.inner.sense.default.model";

    /**
     * 情景模式分类：全部模式
     */
    private static final String ACTION_ALL = "action.inner.sense.all.model";

    /**
     * 情景模式分类：办公模式
     */
    private static final String ACTION_WORK = "action.inner.sense.work";

    /**
     * 情景模式分类：居家模式
     */
    private static final String ACTION_HOME = "action.inner.sense.home";

    /**
     * 情景模式分类：亲子模式
     */
    private static final String ACTION_PARENTAL = "action.inner.sense.parental";

    /**
     * Seeded with the clock when the class loads and advanced once per new instance, so a seed of
     * 1000 hands out ids 1000, 1001, 1002 and so on within one process run.
     */
    private static long sTmpId = System.currentTimeMillis();

    public long id;

    public String title;

    public int position;

    public boolean isAllLocked = false;

    public boolean isAllUnlocked = false;

    public boolean canDelete = true;

    public boolean canEdit = true;

    public int iconActivedRes;

    public int iconNormalRes;

    public int subTitleSelectedColorRes;

    public int iconUpCircle;

    public String action;

    public boolean isCurrentModel;

    /**
     * Read by getCheckedLockerItems, forwarded to by writeObject and readObject, and parceled.
     */
    public List<LockerGroup> lockerGroups;

    /**
     * Parceled but never written to or read from the database.
     */
    public List<ComponentName> list;

    public int smallIconId;

    /**
     * Only this constructor takes a fresh id; the Parcel constructor and readObject overwrite it
     * with the stored value.
     */
    public LockerScene() {
        id = generationUniqueId();
    }

    /**
     * Concatenates each group's checked items in group order, skipping groups that return null.
     */
    public List<LockerItem> getCheckedLockerItems() {
        List<LockerItem> items = null;
        if (lockerGroups != null) {
            items = new ArrayList<>();
            for (LockerGroup group : lockerGroups) {
                List<LockerItem> sub = group.getCheckedLockerItems();
                if (sub != null) {
                    items.addAll(sub);
                }
            }
            // An empty result becomes null, so "no groups" and "nothing checked" look the same to
            // callers, who must null-check.
            if (items.isEmpty()) {
                items = null;
            }
        }
        return items;
    }

    /**
     * Synchronized on the class so two scenes built at once cannot read the same counter value;
     * post-increment returns the current value, then advances it.
     */
    static final synchronized long generationUniqueId() {
        return sTmpId++;
    }

    @Override
    public void writeObject(ContentValues values, String table) {
        // Scene columns are written only for the "sense" table, with booleans stored as ints
        // through ConvertUtils; the column names must match those read back in readObject.
        if ("sense".equals(table)) {

            values.put("id", id);
            values.put("title", title);
            values.put("action", action);
            values.put("has_delete", ConvertUtils.boolean2int(canDelete));
            values.put("has_editer", ConvertUtils.boolean2int(canEdit));
            values.put("isAllLocked", ConvertUtils.boolean2int(isAllLocked));
            values.put("isAllUnlocked", ConvertUtils.boolean2int(isAllUnlocked));
            values.put("current", ConvertUtils.boolean2int(isCurrentModel));
            values.put("position", position);
            values.put("small_icon_id", smallIconId);

        }

        // Groups get the same ContentValues and table name for every table, "sense" included.
        if (lockerGroups != null) {
            for (LockerGroup group : lockerGroups) {
                group.writeObject(values, table);
            }
        }
    }

    @Override
    public void readObject(Cursor cursor, String table) {
        // The cursor must carry every column written by writeObject.
        if ("sense".equals(table)) {
            id = cursor.getLong(cursor.getColumnIndex("id"));
            title = cursor.getString(cursor.getColumnIndex("title"));
            action = cursor.getString(cursor.getColumnIndex("action"));
            canDelete = ConvertUtils.int2boolean(cursor.getInt(cursor.getColumnIndex("has_delete")));
            canEdit = ConvertUtils.int2boolean(cursor.getInt(cursor.getColumnIndex("has_editer")));
            isAllLocked = ConvertUtils.int2boolean(cursor.getInt(cursor.getColumnIndex("isAllLocked")));
            isAllUnlocked = ConvertUtils.int2boolean(cursor.getInt(cursor.getColumnIndex("isAllUnlocked")));
            isCurrentModel = ConvertUtils.int2boolean(cursor.getInt(cursor.getColumnIndex("current")));
            position = cursor.getInt(cursor.getColumnIndex("position"));
            smallIconId = cursor.getInt(cursor.getColumnIndex("small_icon_id"));
        }

        // Groups are filled only if the list already exists, because readObject never creates it.
        if (lockerGroups != null) {
            for (LockerGroup group : lockerGroups) {
                group.readObject(cursor, table);
            }
        }
    }

    /**
     * A null or empty action means a custom scene, while any non-empty action, even one matching
     * none of the constants, does not.
     */
    public boolean isCustom() {
        return TextUtils.isEmpty(action);
    }

    public boolean isDefault() {
        return ACTION_DEFAULT.equals(action);
    }

    public boolean isUnlockAll() {
        return ACTION_ALL.equals(action);
    }

    public boolean isWork() {
        return ACTION_WORK.equals(action);
    }

    public boolean isHome() {
        return ACTION_HOME.equals(action);
    }

    public boolean isParental() {
        return ACTION_PARENTAL.equals(action);
    }

    /**
     * Checks the categories in this order; any other action, custom scenes included, falls back to
     * the DIY icon, and scene must not be null.
     */
    public static int getSenceDrawableNoraml(LockerScene scene) {
        int id = R.drawable.icon_scene_diy;
        if (scene.isUnlockAll()) {
            id = R.drawable.icon_scene_unlock_all;
        } else if (scene.isDefault()) {
            id = R.drawable.icon_scene_default;
        } else if (scene.isWork()) {
            id = R.drawable.icon_scene_work;
        } else if (scene.isHome()) {
            id = R.drawable.icon_scene_home;
        } else if (scene.isParental()) {
            id = R.drawable.icon_scene_parental;
        }
        return id;
    }

    /**
     * The same mapping with active variants, so a new category has to be added to both methods.
     */
    public static int getSenceDrawableActived(LockerScene scene) {
        int id = R.drawable.icon_scene_diy_active;
        if (scene.isUnlockAll()) {
            id = R.drawable.icon_scene_unlock_all_active;
        } else if (scene.isDefault()) {
            id = R.drawable.icon_scene_default_active;
        } else if (scene.isWork()) {
            id = R.drawable.icon_scene_work_active;
        } else if (scene.isHome()) {
            id = R.drawable.icon_scene_home_active;
        } else if (scene.isParental()) {
            id = R.drawable.icon_scene_parental_active;
        }
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format and must match the Parcel constructor field for
        // field; each boolean takes one byte, 1 or 0.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.position);
        dest.writeByte(this.isAllLocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAllUnlocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canEdit ? (byte) 1 : (byte) 0);
        dest.writeString(this.action);
        dest.writeByte(this.isCurrentModel ? (byte) 1 : (byte) 0);
        // A null list is written as null and comes back as null from createTypedArrayList.
        dest.writeTypedList(this.lockerGroups);
        dest.writeTypedList(list);
        dest.writeInt(smallIconId);
    }

    /**
     * iconActivedRes, iconNormalRes, subTitleSelectedColorRes and iconUpCircle are neither
     * parceled nor persisted, so they arrive here as 0.
     */
    protected LockerScene(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.position = in.readInt();
        this.isAllLocked = in.readByte() != 0;
        this.isAllUnlocked = in.readByte() != 0;
        this.canDelete = in.readByte() != 0;
        this.canEdit = in.readByte() != 0;
        this.action = in.readString();
        this.isCurrentModel = in.readByte() != 0;
        this.lockerGroups = in.createTypedArrayList(LockerGroup.CREATOR);
        this.list = in.createTypedArrayList(ComponentName.CREATOR);
        this.smallIconId = in.readInt();
    }

    public static final Parcelable.Creator<LockerScene> CREATOR = new Parcelable.Creator<LockerScene>() {
        @Override
        public LockerScene createFromParcel(Parcel source) {
            return new LockerScene(source);
        }

        @Override
        public LockerScene[] newArray(int size) {
            return new LockerScene[size];
        }
    };
}
