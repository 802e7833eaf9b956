/*
 * Keeps fetched switch values in one SharedPreferences file keyed by config name and turns them
 * into typed answers. When nothing was saved for a key, it falls back to that key's SwitchDataSet
 * default.
 */
package com.lanvanix.alock.model.data;

import android.text.TextUtils;

import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.model.bean.VipDataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开关数据储存
 */

public class SwitchConfigurationDataStore {
    static final String SWITCH_DATA_STORE = "switch_data_store";

    void save(String key, String value) {
        SpUtils.getSharedPreferences(SWITCH_DATA_STORE).edit().putString(key, value).apply();
    }

    String get(SwitchDataSet dataSet) {
        // Falls back to the enum default when no value is saved, then trims, so " on " still
        // counts as "on".
        return SpUtils.getSharedPreferences(SWITCH_DATA_STORE).getString(dataSet.getKey(), dataSet.getDefaultValue()).trim();
    }

    public boolean isOpenChargeLockerClean() {
        String value = get(SwitchDataSet.IS_OPEN_CHARGE_LOCKER_CLEAN);
        // The default for this key is "on", so this returns true until a different value has been
        // stored.
        return "on".equals(value);
    }

    /**
     * Expects a JSON array of objects with "pic", "title" and "message"; non-object entries are
     * skipped. Returns null when the value is empty (the default), fails to parse or yields no
     * items, so callers get null rather than an empty list.
     */
    public List<VipDataBean> getVipDataBean() {
        String value = get(SwitchDataSet.VIP_CONTENT_INFO);

        if (!TextUtils.isEmpty(value)) {
            try {
                List<VipDataBean> list = new ArrayList<>();
                JSONArray jsonObjects = new JSONArray(value);

                for (int i = 0; i < jsonObjects.length(); i++) {
                    JSONObject itemObject = jsonObjects.optJSONObject(i);

                    if (itemObject != null) {
                        String banner = itemObject.optString("pic");
                        String title = itemObject.optString("title");
                        String message = itemObject.optString("message");
                        list.add(new VipDataBean(banner, title, message));
                    }
                }
                return list.isEmpty() ? null : list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
