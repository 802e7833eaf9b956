/*
 * Holds one wallpaper's file path and whether it is the default wallpaper, and carries that pair
 * between screens either as a Parcelable or through Java serialization. writeToParcel and the
 * protected Parcel constructor must agree on field order: the path string first, then the flag as
 * a single byte; CREATOR rebuilds instances through that constructor.
 */
package com.lanvanix.alock.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * <p>description：本地壁纸数据模型</p>
 * Parcelable for fragment arguments; also Serializable because LocalThemeWallpaperLayout puts the
 * list through Intent.putExtra(String, Serializable).
 */
public class WallPaperBean implements Parcelable, Serializable {

    /**
     * Kept fixed so Java serialization keeps accepting instances written with the same field
     * layout.
     */
    private static final long serialVersionUID = 1L;

    private String mWallPaperPath;

    private boolean mIsDefault;

    public WallPaperBean(String path, boolean isDefault) {
        this.mWallPaperPath = path;
        this.mIsDefault = isDefault;
    }

    public String getWallPaperPath() {
        return mWallPaperPath;
    }

    public boolean getDefaultWall() {
        return mIsDefault;
    }

    public void setDefaultWall(boolean isDefault) {
        this.mIsDefault = isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mWallPaperPath);
        // The flag travels as one byte, 1 for true and 0 for false; the reading side treats any
        // nonzero byte as true.
        dest.writeByte(this.mIsDefault ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding a field means changing both
     * places.
     */
    protected WallPaperBean(Parcel in) {
        this.mWallPaperPath = in.readString();
        this.mIsDefault = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WallPaperBean> CREATOR = new Parcelable.Creator<WallPaperBean>() {
        @Override
        public WallPaperBean createFromParcel(Parcel source) {
            return new WallPaperBean(source);
        }

        @Override
        public WallPaperBean[] newArray(int size) {
            return new WallPaperBean[size];
        }
    };
}
