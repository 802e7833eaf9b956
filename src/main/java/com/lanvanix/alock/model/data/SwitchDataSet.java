/*
 * Lists every switch the app fetches, each pairing its server config name with the value used
 * before one is stored.
 */
package com.lanvanix.alock.model.data;

/**
 * 开关数据集
 */

enum SwitchDataSet {
    VIP_CONTENT_INFO("vip_promote", ""),
    IS_OPEN_CHARGE_LOCKER_CLEAN("chargelockscreen_clean", "on");

    private String mKey;
    private String mDefaultValue;

    SwitchDataSet(String key, String defaultValue) {
        mKey = key;
        mDefaultValue = defaultValue;
    }

    public String getKey() {
        return mKey;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Returns the keys in declaration order, currently {"vip_promote", "chargelockscreen_clean"},
     * for use as the request's config names.
     */
    public static String[] getDataSet() {
        SwitchDataSet[] array = SwitchDataSet.values();
        String[] configs = new String[array.length];

        for (int index = 0; index < configs.length; index++) {
            configs[index] = array[index].getKey();
        }

        return configs;
    }
}
