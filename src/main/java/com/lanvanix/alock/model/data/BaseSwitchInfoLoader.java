/*
 * Base for loaders that fetch switch values over HTTP. Subclasses build the request and report
 * each config name's result through the shared listener.
 */
package com.lanvanix.alock.model.data;

import com.lanvanix.alock.net.IConnectListener;
import com.lanvanix.alock.net.request.THttpRequest;

/**
 * 开关信息请求Base类
 **/

abstract class BaseSwitchInfoLoader implements IConnectListener {


    SwitchConfigurationLoader.OnSwitchInfoLoaderListener mOnSwitchInfoLoaderListener;

    @Override
    public void onStart(THttpRequest request) {

    }

    public abstract void request();


    /**
     * If this is never set before the response arrives, results are dropped silently, since
     * subclasses check it for null.
     */
    public void setmOnSwitchInfoLoaderListener(SwitchConfigurationLoader.OnSwitchInfoLoaderListener onSwitchInfoLoaderListener) {
        mOnSwitchInfoLoaderListener = onSwitchInfoLoaderListener;
    }
}
