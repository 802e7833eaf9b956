/*
 * Builds an update-check query and sends it with HttpUtils.doGet, acting as its own
 * IConnectListener for the answer. The query holds fixed product and build ids, the app version,
 * the locale, the channel and the request type. A non-empty response body is parsed into an
 * UpgradeInfo and passed to the registered OnUpgradeListener on the UI thread, while an empty body
 * or a URI error ends in requestFail. Only one listener is held, and whichever one is set when the
 * answer arrives is the one called.
 */
package com.lanvanix.alock.updater;

import android.content.Context;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.HttpUtils;
import com.lanvanix.alock.net.IConnectListener;
import com.lanvanix.alock.net.request.THttpRequest;
import com.lanvanix.alock.net.response.IResponse;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Upgrade data loader
 */
public class UpgradeDataLoader implements IConnectListener {
    private static final String PRODUCT_ID = "100";
    private static final String BUILD_ID = "412";

    private OnUpgradeListener mOnUpgradeListener;
    public static final String TYPE_MANUAL = "2";//手动升级
    public static final String TYPE_AUTO = "1";//自动升级

    public void setOnUpgradeListener(OnUpgradeListener onUpgradeListener) {
        mOnUpgradeListener = onUpgradeListener;
    }

    /**
     * Request data
     *
     * @param type Request methods
     */
    public void requestData(Context context, String type) {
        try {
            HashMap<String, String> mParamMap = new HashMap<String, String>();
            mParamMap.put("P", PRODUCT_ID);
            mParamMap.put("bn", BUILD_ID);
            mParamMap.put("v", LockerApp.getVersionName());//版本名称
            Locale language = context.getResources().getConfiguration().locale;
            String language2 = language.getLanguage();
            String country = language.getCountry();
            // Any locale whose country is CN, in any letter case, is sent as en-US: zh_CN gives
            // en-US, while fr_FR gives fr-FR.
            if (country.toLowerCase().equals("cn")) {
                language2 = "en";
                country = "US";
            }
            mParamMap.put("lang", language2 + "-" + country);
            mParamMap.put("channel", CrashReportConfig.getChannel());
            mParamMap.put("type", type);//更新类型
            mParamMap.put("vc", LockerApp.getVersionCode() + "");//版本号code
            HttpUtils.doGet(context, "http://update.example:8888/versions/check", mParamMap, this);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A malformed URI is reported like a network failure, with a null request and code 0,
            // so the listener still gets requestFail.
            onException(null, 0);
        }
    }

    @Override
    public void onStart(THttpRequest tHttpRequest) {

    }

    /**
     * A listener which get the version info from Server.
     */
    public interface OnUpgradeListener {
        /**
         * When get the info of version from server successful, the method will be called.
         *
         * @param upgradeInfo upgrade information
         */
        void requestSuccess(UpgradeInfo upgradeInfo);

        /**
         * When get the info of version from server failure, the method will be called.
         */
        void requestFail();
    }

    @Override
    public void onFinish(THttpRequest tHttpRequest, IResponse iResponse) {
        byte[] datas = (byte[]) iResponse.getResponse();
        if (datas != null && datas.length > 0) {
            String content = new String(datas);
            final UpgradeInfo upgradeInfo = new UpgradeInfo();
            upgradeInfo.parseDataFromNet(content);
            // The listener is read once into a local, so the posted task calls the one registered
            // when the answer came, even if it is replaced before the task runs.
            final OnUpgradeListener listener = mOnUpgradeListener;
            if (listener != null) {
                // The answer arrives on a network thread; listeners update views, so it is handed
                // over on the UI thread, as UpgradeManager hands over a cached answer.
                LockerApp.postRunInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.requestSuccess(upgradeInfo);
                    }
                });
            }
        } else {
            // A null or empty body counts as failure with code -1; unlike success, failure is
            // delivered on the calling thread rather than posted.
            onException(tHttpRequest, -1);
        }
    }

    @Override
    public void onException(THttpRequest tHttpRequest, int i) {
        if (mOnUpgradeListener != null) {
            mOnUpgradeListener.requestFail();
        }
    }
}
