/*
 * Maps a URL and a DownloadType to a fixed local file, starts downloads for it, and gives the
 * store a display status. The path is the type's directory plus url.hashCode(), ending in
 * ".alocker" for themes or ".png" for wallpapers. So one URL always lands in one file, and URLs
 * with equal hashes share a file. Wallpaper tasks get an extraUrl sized to the screen width; the
 * base class tries it first and falls back to the plain URL. Status comes from the file on disk,
 * then the current theme or default wallpaper, then the running task list.
 */
package com.lanvanix.alock.store;

import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.store.data.ImageUrlHelper;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.theme.ThemeResourceLoader;
import com.lanvanix.alock.wallpaper.WallpaperManager;

/**
 *
 * <p>精彩商店下载管理</p>
 *
 */
public class StoreDownloadManager extends DownloadManager {
        
	private static StoreDownloadManager sInstance;

    /**
     * The base constructor registers the download-complete receiver, so creating the instance
     * starts listening.
     */
    private StoreDownloadManager(){
        super();
    }
        
	/**
	 * Created on the first call, without locking.
	 */
	public static StoreDownloadManager getInstance(){
		if(sInstance == null){
			sInstance = new StoreDownloadManager();
		}
		
		return sInstance;
	}

    /**
     * 壁纸是否已经下载了
     * @param url
     * @return
     */
    @Deprecated
    public boolean isDownloadWallpaper(String url) {
        // Uses the same path rule as getDownloadPath for WALLPAPER.
        return FileUtil.isFileExist(LockerEnv.Path.WALLPAPER_PATH + url.hashCode() + ".png");
    }

    /**
     * 通过Url获取本地路径
     * @param url
     * @return
     */
    @Deprecated
    public String getDownloadedWallpaperPath(String url){
        String path = LockerEnv.Path.WALLPAPER_PATH + url.hashCode() + ".png";
        if(!FileUtil.isFileExist(path)){
            path = null;
        }
        return path;
    }

    @Deprecated
    public void downloadTheme(String url){
        download(url, DownloadType.THEME);
    }

    @Deprecated
    public void downloadWallpaper(String url){
        download(url, DownloadType.WALLPAPER);
    }

    /**
     * 下载
     * @param url
     * @param downloadType
     */
    public void download(String url, DownloadType downloadType){
        // The path is null only when downloadType is neither THEME nor WALLPAPER, such as null.
        String path = getDownloadPath(url, downloadType);

        if(path != null){
            DownloadTask downloadTask = new DownloadTask(url, path);

            // ImageUrlHelper receives the screen width in pixels and the plain URL to build the
            // sized URL.
            if(downloadType == DownloadType.WALLPAPER){
                //下载具有二级缓存的壁纸
                downloadTask.extraUrl = ImageUrlHelper.getUrl(LockerApp.getInstance().getResources().getDisplayMetrics().widthPixels, url);
            }

            download(downloadTask);
        }else{
            // For a type with no path, no task is created and nothing is downloaded.
            new RuntimeException("不支持的下载: " + url);
        }
    }


    public DownloadStatus getDownloadStatus(String url, DownloadType downloadType){
        DownloadStatus downloadStatus;

        String path = getDownloadPath(url, downloadType);

        // An empty path only arises from an unsupported type, which gives UNKNOWN.
        if(!TextUtils.isEmpty(path)){
            // A file on disk takes priority over any task still listed for the same URL.
            if(FileUtil.isFileExist(path)){
                //已经下载好了
                if(isApply(path, downloadType)){
                    //已经下载好了并且已经应用
                    downloadStatus = DownloadStatus.APPLY;
                }else{
                    downloadStatus = DownloadStatus.DOWNLOADED;
                }
            }else{
                // A task counts only if both its URL and its path match.
                DownloadTask downloadTask = findDownloadTask(url, path);
                if(downloadTask != null){
                    //有下载任务
                    downloadStatus = DownloadStatus.DOWNLOADING;
                }else{
                    downloadStatus = DownloadStatus.UN_DOWNLOAD;
                }
            }
        }else{
            downloadStatus = DownloadStatus.UNKNOWN;
        }

        return downloadStatus;
    }

    /**
     * 下载路径
     * @param url
     * @param downloadType
     * @return
     */
    public String getDownloadPath(String url, DownloadType downloadType){
        String downloadPath = null;

        if(downloadType == DownloadType.THEME){
            // The path comes from a hash, not from the URL text. A URL whose hashCode is -12345
            // maps to THEME_DIR + "-12345.alocker".
            downloadPath = LockerEnv.Path.THEME_DIR + url.hashCode() + ".alocker";

        }else if(downloadType == DownloadType.WALLPAPER){
            downloadPath = LockerEnv.Path.WALLPAPER_PATH + url.hashCode() + ".png";

        }

        return downloadPath;
    }

    /**
     * 是否已经应用该资源
     * @param downloadPath
     * @param downloadType
     * @return
     */
    private boolean isApply(String downloadPath, DownloadType downloadType){
        if(downloadType == DownloadType.THEME){
            ThemeResourceLoader.ResourceBean currentResourceBean = ThemeManager.getInstance().getCurrentTheme();
            // A theme counts as applied only when the current theme is native and its path equals
            // this download path exactly.
            if(currentResourceBean.isNative && currentResourceBean.path.equals(downloadPath)){
                return true;
            }
        } else if(downloadType == DownloadType.WALLPAPER){
            // Compares against the default wallpaper path as a string, so only the same path
            // string matches.
            if(downloadPath.equals(WallpaperManager.getDefaultWallpaper())){
                return true;
            }
        }
        return false;
    }

    public static enum DownloadType{
        THEME,
        WALLPAPER
    }

    /**
     * Worked out by getDownloadStatus from the file, the applied state and the task list.
     */
    public static enum DownloadStatus{
        UN_DOWNLOAD,
        DOWNLOADING,
        DOWNLOADED,
        APPLY,
        UNKNOWN;
    }

}
