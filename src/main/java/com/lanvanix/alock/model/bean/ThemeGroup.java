/*
 * Holds a list of theme resource entries and the index of the selected one, serializable as a
 * unit.
 */
package com.lanvanix.alock.model.bean;

import com.lanvanix.alock.theme.ThemeResourceLoader;

import java.io.Serializable;
import java.util.ArrayList;

/******* 主题组数据模型 *****/
public class ThemeGroup implements Serializable {
    private ArrayList<ThemeResourceLoader.ResourceBean> mThemePathList;
    private int mSelectPosition;

    /**
     * Returns the theme list given to setThemeList, the same list object rather than a copy.
     */
    public ArrayList<ThemeResourceLoader.ResourceBean> getWallpaperList() {
        return mThemePathList;
    }

    public void setThemeList(ArrayList<ThemeResourceLoader.ResourceBean> mWallpaperList) {
        this.mThemePathList = mWallpaperList;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public void setSelectPosition(int mSelectPosition) {
        this.mSelectPosition = mSelectPosition;
    }
}
