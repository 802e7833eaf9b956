/*
 * Fetches several switch configs in one GET request by joining their names into a comma list, then
 * parses the JSON reply keyed by config name. Each name is reported as loaded or failed. An empty
 * body, unparseable JSON or a network error fails every requested name.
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
 * 解析多个config的开关
 */

class MultipleSwitchInfoLoader extends BaseSwitchInfoLoader {

    static final String URL = "http://config-api.example/api/v2/configurations?product_id=%s&config_names=%s&client=%s";

    private String[] mConfigs;

    public MultipleSwitchInfoLoader(String... configs) {
        mConfigs = configs;
    }

    @Override
    public void request() {
        try {
            StringBuffer stringBuffer = new StringBuffer();

            for (String string : mConfigs) {
                stringBuffer.append(string).append(",");
            }

            // Drops the trailing comma, so {"vip_promote","chargelockscreen_clean"} becomes
            // "vip_promote,chargelockscreen_clean". With no configs the buffer is empty and this
            // throws; the catch below swallows it, so no request is sent and no callback fires.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            HttpUtils.doGet(LockerApp.getInstance(), String.format(URL, SwitchConfigurationLoader.PRODUCT_ID,
                    stringBuffer, SwitchConfigurationLoader.getClientInfo(LockerApp.getInstance())), this);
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

                for (String string : mConfigs) {
                    // optString returns "" for a missing key, so a name absent from the reply is
                    // reported through onLoadFail just like one with an empty value.
                    String value = jsonObject.optString(string);

                    if (!TextUtils.isEmpty(value)) {
                        if (mOnSwitchInfoLoaderListener != null) {
                            mOnSwitchInfoLoaderListener.onLoadFinish(string, value);
                        }
                    } else {
                        if (mOnSwitchInfoLoaderListener != null) {
                            mOnSwitchInfoLoaderListener.onLoadFail(string);
                        }
                    }
                }
                // Returning here keeps a parsed reply from also reaching onException below, which
                // would report every name as failed a second time.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        onException(request, -1);
    }

    @Override
    public void onException(THttpRequest request, int exception) {
        for (String string : mConfigs) {
            if (mOnSwitchInfoLoaderListener != null) {
                mOnSwitchInfoLoaderListener.onLoadFail(string);
            }
        }
    }
}
