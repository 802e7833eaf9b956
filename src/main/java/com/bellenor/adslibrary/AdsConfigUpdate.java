package com.bellenor.adslibrary;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lanvanix.alock.LockerApp;

/**
 * 从服务器上更新配置文件
 */

public class AdsConfigUpdate {

    private FirebaseRemoteConfig firebaseRemoteConfig;
    private Context mContext;
    private Integer[] sAdPositionArray;
    public ConfigCallback mConfigCallback;

    public interface ConfigCallback {
        public void onConfigCallbackFinish();
    }

    /**
     * Fetches remote config and copies each position in sAdPositionArray, plus charglock_status,
     * into AdsConfig.
     */
    public AdsConfigUpdate(Context context, int remote_config_defaults, Integer[] sAdPositionArray) {
        this.mContext = context;
        this.sAdPositionArray = sAdPositionArray;
        // Get Remote Config instance.
        try {
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }catch (Exception e){
            // 获取失败时在主线程初始化FirebaseApp后重新获取
            LockerApp app = (LockerApp) context;
            app.postRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
                        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                    }catch (Exception e){

                    }
                }
            });
        }
        if (firebaseRemoteConfig == null) {
            return;
        }
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setDefaults(remote_config_defaults);

        // 43200 seconds. A fetch inside this window returns cached values instead of hitting the
        // server.
        long cacheExpiration = 3600*12; // 12 hours in seconds.
        // Developer mode shortens the expiry to 10 seconds so changes show up quickly.
        if (firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 10;
        }
        // 请求配置
        Task<Void> fetch = firebaseRemoteConfig.fetch(cacheExpiration);
        if (fetch != null){
            fetch.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    boolean updated = false;
                    if (task.isSuccessful()) { // 数据成功
                        // After config data is successfully fetched, it must be activated before newly fetched
                        // values are returned.
                        updated = firebaseRemoteConfig.activateFetched();
                    }
                    // 更新配置文件
                    updateFirebaseAdConfig();
                    // AdsConfig is refreshed even when the fetch fails, using earlier or default
                    // values. The callback fires only when new values were activated.
                    if (updated && mConfigCallback != null){
                        mConfigCallback.onConfigCallbackFinish();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Returns early without touching charglock status if remote config is null. Exceptions are
     * printed and swallowed, so positions copied before a failure stay updated.
     */
    public void updateFirebaseAdConfig() {
        try {
            for (int i = 0; i < sAdPositionArray.length; i++) {
                String key = AdsConfig.getKey(sAdPositionArray[i]);
                if (firebaseRemoteConfig == null) {
                    return;
                }
                // A key missing remotely and from the defaults comes back as "", which AdsConfig
                // treats as ad open.
                String config = firebaseRemoteConfig.getString(key);
                AdsConfig.setPositionConf(sAdPositionArray[i], config);
            }

            // Absent keys read as 0. Both 0 and -1 map to 2, matching AdsConfig's initial value;
            // any other number is stored as is.
            long charglockStaus = firebaseRemoteConfig.getLong("charglock_status");
            if (charglockStaus == 0 || charglockStaus == -1){
                // 这两种状态下charglock_status默认为2
                charglockStaus = 2;
            }
            AdsConfig.setCharglockStauts(charglockStaus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
