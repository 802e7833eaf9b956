/*
 * Holds a serializable list of wallpaper strings and the index of the selected one.
 */
package com.lanvanix.alock.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WallpaperGroup implements Serializable {
    private ArrayList<String> mWallpaperList;
    private int mSelectPosition;

    /**
     * Returns the list passed to setWallpaperList itself, not a copy.
     */
    public ArrayList<String> getWallpaperList() {
        return mWallpaperList;
    }

    public void setWallpaperList(ArrayList<String> mWallpaperList) {
        this.mWallpaperList = mWallpaperList;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public void setSelectPosition(int mSelectPosition) {
        this.mSelectPosition = mSelectPosition;
    }
}
