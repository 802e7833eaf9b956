/*
 * Front end for loading switch configs. It picks a single-name or multi-name loader by how many
 * names it gets and forwards the listener and the request to it. It also supplies the product id
 * and the encoded client description that both loaders put in their URLs. Callers set the listener
 * before calling request().
 */
package com.lanvanix.alock.model.data;

import android.content.Context;

import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.utils.billing.Base64;

import org.json.JSONObject;

public class SwitchConfigurationLoader {
    static final int PRODUCT_ID = 1044;

    private BaseSwitchInfoLoader mBaseSwitchInfoLoader;

    /**
     * Exactly one name gives a SingleSwitchInfoLoader, and zero or several names give a
     * MultipleSwitchInfoLoader. A null array leaves no loader, which makes request() and the
     * listener setter no-ops.
     */
    public SwitchConfigurationLoader(String... configs) {
        if (configs != null) {
            if (configs.length == 1) {
                mBaseSwitchInfoLoader = new SingleSwitchInfoLoader(configs[0]);
            } else {
                mBaseSwitchInfoLoader = new MultipleSwitchInfoLoader(configs);
            }
        }
    }

    public void request() {
        if (mBaseSwitchInfoLoader != null) {
            mBaseSwitchInfoLoader.request();
        }
    }

    public void setOnSwitchInfoLoaderListener(OnSwitchInfoLoaderListener onSwitchInfoLoaderListener) {
        if (mBaseSwitchInfoLoader != null) {
            mBaseSwitchInfoLoader.setmOnSwitchInfoLoaderListener(onSwitchInfoLoaderListener);
        }
    }

    public interface OnSwitchInfoLoaderListener {
        void onLoadFinish(String configName, String value);

        void onLoadFail(String configName);
    }

    /**
     * Builds a JSON object of language, country, channel, app version name and version code, and
     * returns it Base64-encoded for the client query parameter. Any exception leaves the result as
     * the empty string.
     */
    static String getClientInfo(Context context) {
        String client = "";
        try {
            JSONObject requestInfo = new JSONObject();
            String tmpLang = context.getResources().getConfiguration().locale.getLanguage();
            String tmpCountry = context.getResources().getConfiguration().locale.getCountry();
            String device = CrashReportConfig.getChannel();


            requestInfo.put("lang", tmpLang);
            requestInfo.put("country", tmpCountry);
            requestInfo.put("channel", device);
            requestInfo.put("cversion_name", AppUtils.getVersionNameByPkgName(context, context.getPackageName()));
            requestInfo.put("cversion_number", AppUtils.getVersionCodeByPkgName(context, context.getPackageName()));

            client = Base64.encode(requestInfo.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }
}
