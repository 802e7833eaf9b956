/*
 * On each connectivity broadcast, reads the connected Wi-Fi name and looks it up in the
 * scene-to-names JSON kept in shared preferences. When a scene holds that name and is not already
 * current, ModelHandle loads all scenes and then applies that one, both asynchronously. The event
 * is posted only after applying finishes; errors from either step are dropped with no retry.
 */
package com.lanvanix.alock.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanvanix.alock.common.constant.ISharedPreferences;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.NetUtils;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.event.WifiSceneApplyEvent;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.chargelockerlibrary.QBatteryManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Wi-Fi 场景切换（锁服务注册）.
 * <p>
 * When the device joins a Wi-Fi network that a scene holds in "scene_wifi_key" (scene id to
 * comma-separated names, as SceneEditActivity stores them), that scene is applied the way the
 * scenes screen applies it, and WifiSceneApplyEvent tells the open screens to reload. A network
 * that no scene holds changes nothing.
 */
public class WifiChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Single registered instance; the synchronized static pair below keeps it registered at most
     * once.
     */
    private static WifiChangeBroadcastReceiver sReceiver;

    public static synchronized void registerReceiver(Context context) {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new WifiChangeBroadcastReceiver();
        // Only CONNECTIVITY_ACTION is watched, so turning Wi-Fi on alone does not trigger a
        // lookup; the connection change that follows does.
        context.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregisterReceiver(Context context) {
        if (sReceiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(sReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sReceiver = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetUtils.isWifiEnable(context)) {
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // A missing connection info or SSID ends the handling with no change.
        if (info == null || info.getSSID() == null) {
            return;
        }
        // WifiInfo quotes a UTF-8 name; the scan results the names were picked from do not.
        final long sceneId = findScene(info.getSSID().replace("\"", ""));
        // findScene's -1 covers both a name no scene holds and nothing stored or unparsable.
        if (sceneId < 0) {
            return;
        }
        ModelHandle.getLockerSceneData(new BaseModel.OnModelHandleListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleFinish(Object... objects) {
                List<LockerScene> scenes = (List<LockerScene>) objects[0];
                for (LockerScene scene : scenes) {
                    // A scene already current is skipped, so repeated broadcasts for one
                    // connection do not apply it again or post the event twice; the return after
                    // the first match applies at most one scene.
                    if (scene.id == sceneId && !scene.isCurrentModel) {
                        LogUtils.i("WifiChangeBroadcastReceiver", "apply scene " + sceneId);
                        ModelHandle.applySceneContent(scenes, sceneId, new BaseModel.OnModelHandleListener() {
                            @Override
                            public void handleFinish(Object... objects) {
                                QBatteryManager.getGlobalEventBus().post(new WifiSceneApplyEvent(sceneId));
                            }

                            @Override
                            public void handleError(String msg) {
                            }
                        });
                        return;
                    }
                }
            }

            @Override
            public void handleError(String msg) {
            }
        });
    }

    /** The id of the scene that holds the network, or -1. */
    private static long findScene(String ssid) {
        String wifiStr = SpUtils.getSharedPreferences(ISharedPreferences.SCENE_WIFI)
                .getString(ISharedPreferences.SCENE_WIFI_KEY, "");
        try {
            JSONObject jsonObject = new JSONObject(wifiStr);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Names are split on commas and compared whole and case-sensitively: stored
                // "Home,Office" matches "Office" but not "office". Keys are visited in the JSON
                // object's order and the first scene holding the name wins.
                if (Arrays.asList(jsonObject.getString(key).split(",")).contains(ssid)) {
                    return Long.parseLong(key);
                }
            }
        } catch (JSONException e) {
            // Nothing stored yet.
        }
        return -1;
    }
}
