/*
 * Fetches one switch config by name with a GET request and reads the "value" field of the JSON
 * reply. A non-empty value is passed to the listener with the config name. An empty body, bad
 * JSON, a missing or empty value, or a network error all end in onLoadFail for that name.
 */
package com.lanvanix.alock.model.data;

import android.text.TextUtils;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.HttpUtils;
import com.lanvanix.alock.net.request.THttpRequest;
import com.lanvanix.alock.net.response.IResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个config的信息解析
 */

class SingleSwitchInfoLoader extends BaseSwitchInfoLoader {
    static final String URL = "http://config-api2.example/api/v1/configurations?product_id=%s&config_name=%s&client=%s";

    private String mConfig;

    public SingleSwitchInfoLoader(String config) {
        mConfig = config;
    }

    @Override
    public void request() {
        try {
            HttpUtils.doGet(LockerApp.getInstance(), String.format(URL, SwitchConfigurationLoader.PRODUCT_ID,
                    mConfig, SwitchConfigurationLoader.getClientInfo(LockerApp.getInstance())), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFinish(THttpRequest request, IResponse response) {
        byte[] result = (byte[]) response.getResponse();

        if (result != null && result.length > 0) {
            String decode = new String(result);
            try {
                JSONObject jsonObject = new JSONObject(decode);
                // A missing "value" gives "" here, which falls through to onException just like a
                // parse error.
                String value = jsonObject.optString("value");

                if (!TextUtils.isEmpty(value)) {
                    if (mOnSwitchInfoLoaderListener != null) {
                        mOnSwitchInfoLoaderListener.onLoadFinish(mConfig, value);
                    }
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Shared failure path, reached when the body is empty, parsing fails or the value is
        // empty. onException does not read the -1 code.
        onException(request, -1);
    }

    @Override
    public void onException(THttpRequest request, int exception) {
        if (mOnSwitchInfoLoaderListener != null) {
            mOnSwitchInfoLoaderListener.onLoadFail(mConfig);
        }
    }
}
