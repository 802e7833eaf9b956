/*
 * Single shared manager that triggers a fetch of every switch in SwitchDataSet and stores each
 * value that loads successfully. Readers query those values through the data store.
 */
package com.lanvanix.alock.model.data;

/**
 * 开关数据管理
 */

public class SwitchConfigurationDataManager implements SwitchConfigurationLoader.OnSwitchInfoLoaderListener {
    private static SwitchConfigurationDataManager sInstance;
    private SwitchConfigurationDataStore mDataStore;

    private SwitchConfigurationLoader mSwitchConfigurationLoader;

    private SwitchConfigurationDataManager() {
        mDataStore = new SwitchConfigurationDataStore();
    }

    public static SwitchConfigurationDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new SwitchConfigurationDataManager();
        }

        return sInstance;
    }

    public void refreshSwitch() {
        // A new loader is built on each call; with the current two keys it is a
        // MultipleSwitchInfoLoader. The listener is attached before request() so results are
        // delivered here.
        mSwitchConfigurationLoader = new SwitchConfigurationLoader(SwitchDataSet.getDataSet());
        mSwitchConfigurationLoader.setOnSwitchInfoLoaderListener(this);
        mSwitchConfigurationLoader.request();
    }

    public SwitchConfigurationDataStore getDataStore() {
        return mDataStore;
    }

    @Override
    public void onLoadFinish(String configName, String value) {
        mDataStore.save(configName, value);
    }

    @Override
    public void onLoadFail(String configName) {

    }
}
