// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): keeps the tracking data it is given
// (readable through the getters) and sends nothing. A registered conversion listener is told, on
// the main looper, that the install is organic (af_status "Organic").
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mImeiData;
    private String mAndroidIdData;
    private String mDevKey;
    private boolean mTracking;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void setImeiData(String imei) {
        mImeiData = imei;
    }

    public void setAndroidIdData(String androidId) {
        mAndroidIdData = androidId;
    }

    /**
     * The application is ignored here, while the SDK registers for its activity lifecycle and
     * reports the launch.
     */
    public void startTracking(Application application, String devKey) {
        mDevKey = devKey;
        mTracking = true;
    }

    public void registerConversionListener(Context context, final AppsFlyerConversionListener listener) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> conversionData = new HashMap<>();
                conversionData.put("af_status", "Organic");
                conversionData.put("af_message", "organic install");
                // is_first_launch is "true" on every call here, while the SDK reports it true only
                // for the first launch after install.
                conversionData.put("is_first_launch", "true");
                listener.onInstallConversionDataLoaded(conversionData);
            }
        });
    }

    public String getImeiData() {
        return mImeiData;
    }

    public String getAndroidIdData() {
        return mAndroidIdData;
    }

    public String getDevKey() {
        return mDevKey;
    }

    public boolean isTracking() {
        return mTracking;
    }
}
