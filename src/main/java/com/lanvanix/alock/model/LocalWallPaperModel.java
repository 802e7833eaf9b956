/*
 * Builds the list of wallpapers the user can choose from. The bundled drawable always comes first,
 * followed by every file in the wallpaper directory, and exactly one entry is flagged as the
 * default. Each call to getLocalWallPaper rebuilds the one shared list from disk and then calls
 * setDefaultWallPaper, which matches entries against the path stored by WallpaperManager.
 */
package com.lanvanix.alock.model;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.model.bean.WallPaperBean;
import com.lanvanix.alock.wallpaper.WallpaperManager;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * 壁纸数据源类，单例模式
 *
 */

public class LocalWallPaperModel {

    /**
     * Prefix for the bundled entry; the drawable's integer resource id is appended to it.
     */
    public static final String WALLPAPER_PATH = "android.resource://com.lanvanix.alock/";

    /**
     * 单例实例
     */
    private static LocalWallPaperModel sLocalWallPaperModel = null;

    /**
     * 壁纸数据源
     */
    private ArrayList<WallPaperBean> mWallpaperList;

    public LocalWallPaperModel(){
        mWallpaperList = new ArrayList<>();
    }

    public static LocalWallPaperModel getInstance() {
        if(sLocalWallPaperModel == null) {
            sLocalWallPaperModel = new LocalWallPaperModel();
        }

        return sLocalWallPaperModel;
    }

    /**
     *
     * 获取本地壁纸路径。
     *
     * @return 本地所有壁纸路径列表。
     */
    public ArrayList<WallPaperBean> getLocalWallPaper() {

        File mWallpaperDir = new File(LockerEnv.Path.WALLPAPER_PATH);
        if(!mWallpaperDir.exists()) {
            // mkdir creates only one level, so on failure the root directory is created first and
            // the wallpaper directory is tried again.
            if(!mWallpaperDir.mkdir()) {
                new File(LockerEnv.Path.ROOT_PATH).mkdir();
                mWallpaperDir.mkdir();
            }
        }

        // The same list object is returned every time, so a caller holding an earlier result sees
        // it rebuilt.
        mWallpaperList.clear();

        // 默认壁纸
        WallPaperBean wallpaper = new WallPaperBean(WALLPAPER_PATH + R.drawable.wallpaper_default_1, false);
        mWallpaperList.add(wallpaper);

        String paths[] = mWallpaperDir.list();
        // list() returns null when the path is not a readable directory; only the bundled entry
        // then remains.
        if(paths != null) {
            for(String item: paths) {
                String path = LockerEnv.Path.WALLPAPER_PATH + item;
                WallPaperBean wallpaper1 = new WallPaperBean(path, false);
                mWallpaperList.add(wallpaper1);
            }
        }

        setDefaultWallPaper();

        return mWallpaperList;
    }

    /**
     *
     * 设置defaultWallPaper.
     *
     */
    public void setDefaultWallPaper() {
        String default_wallpaper_path = WallpaperManager.getDefaultWallpaper();

        int size = mWallpaperList.size();
        for(int index = 0; index < size; index ++) {
            mWallpaperList.get(index).setDefaultWall(false);
        }

        if(default_wallpaper_path != null) {
            for(int index = 0; index < size; index ++) {
                if(default_wallpaper_path.equals(mWallpaperList.get(index).getWallPaperPath())) {
                    mWallpaperList.get(index).setDefaultWall(true);
                    return;
                }
            }
        }

        // Fallback for a null stored path or one that matches no entry. The list must not be empty
        // here; getLocalWallPaper always adds the bundled entry first. Example: a stored path
        // equal to the second directory file flags index 2, because index 0 is the drawable.
        mWallpaperList.get(0).setDefaultWall(true);
    }
}
