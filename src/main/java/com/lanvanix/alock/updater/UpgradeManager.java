/*
 * Lazily creates one shared manager holding one UpgradeDataLoader, so every check in the app goes
 * through the same loader and the last listener set is the one answered. Automatic checks always
 * go to the network. The manual path first reads the UpgradeInfo saved in preferences and asks the
 * server only when that copy is out of time.
 */
package com.lanvanix.alock.updater;

import android.content.Context;

import com.lanvanix.alock.updater.UpgradeDataLoader.OnUpgradeListener;

/**
 * Update information controller
 */
public class UpgradeManager {
    /**
     * 保证整个App的下载方式单例
     **/
    private static UpgradeManager sInstance = null;
    private UpgradeDataLoader mUpgradeDataLoader;

    private UpgradeManager() {
        mUpgradeDataLoader = new UpgradeDataLoader();
    }

    /**
     * Get singleton
     */
    public static UpgradeManager getInstance() {
        if (null == sInstance) {
            sInstance = new UpgradeManager();
        }
        return sInstance;
    }

    /**
     * 自动更新的表示字段是1
     **/
    public void requestDataFromAuto(Context context, OnUpgradeListener listener) {
        // 自动检测更新
        mUpgradeDataLoader.setOnUpgradeListener(listener);
        mUpgradeDataLoader.requestData(context, UpgradeDataLoader.TYPE_AUTO);
    }


    /**
     * 手动更新的表示字段是2
     */
    public void requestData(Context context, OnUpgradeListener listener) {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.parseDataFromSp();
        if (upgradeInfo.isOutofTime()) {
            mUpgradeDataLoader.setOnUpgradeListener(listener);
            mUpgradeDataLoader.requestData(context, UpgradeDataLoader.TYPE_MANUAL);
        } else {
            if (null != listener) {
                // A cached answer that is still in time reaches the listener at once, on the
                // caller's thread, with no network request.
                listener.requestSuccess(upgradeInfo); // 在有效期内，当成是手动检测更新，进行处理
            }
        }

    }



}
