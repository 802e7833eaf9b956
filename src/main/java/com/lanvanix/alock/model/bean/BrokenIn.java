/*
 * Holds a package name, a creation time, an image path and an unread flag, and moves them between
 * a database row and a Parcel. writeObject and readObject map the fields to the columns of the
 * "broken_in" table. The parcel write and the parcel constructor must handle the fields in the
 * same order.
 */
package com.lanvanix.alock.model.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanvanix.alock.common.utils.ConvertUtils;
import com.lanvanix.alock.database.IDatabaseObject;

/**
 * 撬入证据实体类
 */

public class BrokenIn implements IDatabaseObject, Parcelable {

    private String mPkgName;            // 应用包名
    private long mCreateTimer;          // 撬入时间
    private String mResourcePath;       // 资源路径（图片）
    private boolean mIsUnRead;          // 是否未读

    public BrokenIn() {
    }

    public BrokenIn(String pkgName, long createTimer, String resourcePath, boolean isUnRead) {
        this.mPkgName = pkgName;
        this.mCreateTimer = createTimer;
        this.mResourcePath = resourcePath;
        this.mIsUnRead = isUnRead;
    }

    @Override
    public void writeObject(ContentValues values, String tableName) {
        // Any other table name leaves values untouched, so no columns are written for this object.
        if("broken_in".equals(tableName)) {
            values.put("package_name", mPkgName);
            values.put("create_timer", mCreateTimer);
            values.put("image_path", mResourcePath);
            // The flag is stored as an int through ConvertUtils and turned back into a boolean by
            // readObject.
            values.put("un_read", ConvertUtils.boolean2int(mIsUnRead));
        }
    }

    @Override
    public void readObject(Cursor cursor, String tableName) {
        // The cursor must sit on a row that has all four columns. For any other table name the
        // fields keep their current values.
        if("broken_in".equals(tableName)) {
            mPkgName = cursor.getString(cursor.getColumnIndex("package_name"));
            mCreateTimer = cursor.getLong(cursor.getColumnIndex("create_timer"));
            mResourcePath = cursor.getString(cursor.getColumnIndex("image_path"));
            mIsUnRead = ConvertUtils.int2boolean(cursor.getInt(cursor.getColumnIndex("un_read")));
        }
    }

    @Override
    public int hashCode() {
        // This gives the same identity-based hash as Object, and equals is not overridden, so two
        // instances with equal fields usually hash differently.
        return super.hashCode();
    }

    public String getPkgName() {
        return mPkgName;
    }

    public long getCreateTimer() {
        return mCreateTimer;
    }

    public String getResourcePath() {
        return mResourcePath;
    }

    public boolean getIsUnRead() {
        return mIsUnRead;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mPkgName);
        dest.writeLong(this.mCreateTimer);
        dest.writeString(this.mResourcePath);
        // One byte holds the flag: 1 for true, 0 for false. The constructor below treats any
        // nonzero byte as true.
        dest.writeByte(this.mIsUnRead ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing the order on
     * either side shifts every later field.
     */
    protected BrokenIn(Parcel in) {
        this.mPkgName = in.readString();
        this.mCreateTimer = in.readLong();
        this.mResourcePath = in.readString();
        this.mIsUnRead = in.readByte() != 0;
    }

    public static final Parcelable.Creator<BrokenIn> CREATOR = new Parcelable.Creator<BrokenIn>() {
        @Override
        public BrokenIn createFromParcel(Parcel source) {
            return new BrokenIn(source);
        }

        @Override
        public BrokenIn[] newArray(int size) {
            return new BrokenIn[size];
        }
    };
}
