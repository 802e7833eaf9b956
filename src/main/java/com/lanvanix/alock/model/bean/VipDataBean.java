/*
 * Holds the banner, title and message of one VIP promotion entry. The banner is either a local
 * drawable id kept as a decimal string, or a remote source loaded through ImageLoaderManager with
 * a file cache under CACHE_PATH.
 */
package com.lanvanix.alock.model.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.LockerEnv;
import com.lanvanix.alock.common.utils.image.ImageLoaderManager;

public class VipDataBean {

    // 是否加载本地资源
    private boolean mIsNative;
    // 数据源
    private String mBanner;
    // 标题
    private String mTitle;
    private String mMessage;

    /**
     * Title and message are resolved from app resources at construction, and the drawable id is
     * stored as text to be parsed back in setImage.
     */
    public VipDataBean(int resId, int titleResId, int messageResId) {
        this(true, String.valueOf(resId),
                LockerApp.getInstance().getResources().getString(titleResId),
                LockerApp.getInstance().getResources().getString(messageResId));
    }

    public VipDataBean(String banner, String title, String message) {
        this(false, banner, title, message);
    }

    private VipDataBean(boolean isNative, String banner, String title, String message) {
        mIsNative = isNative;
        mBanner = banner;
        mTitle = title;
        mMessage = message;
    }

    /**
     * For remote banners the view is tagged with the banner first, so a late load is applied only
     * if the tag still matches, and a reused view keeps its newer image; the cache file is named
     * by the banner's hashCode.
     */
    public void setImage(final ImageView imageView) {
        if (mIsNative) {
            imageView.setImageResource(Integer.parseInt(mBanner));
        } else {
            imageView.setTag(mBanner);
            String cacheFilePath = LockerEnv.Path.CACHE_PATH + mBanner.hashCode();
            Bitmap cacheBitmap = ImageLoaderManager.getInstance().loadImageBitmap(LockerApp.getInstance(), mBanner, cacheFilePath, true, false, new ImageLoaderManager.OnImageLoaderListener() {
                @Override
                public void onLoadFinish(Bitmap bitmap, String path) {
                    if (imageView != null && null != bitmap && path.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }, null);
            // An image already returned by the loader is shown at once instead of waiting for the
            // callback.
            if (null != cacheBitmap) {
                imageView.setImageBitmap(cacheBitmap);
            }
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }
}
