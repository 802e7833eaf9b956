package com.bellenor.adslibrary;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * 配置文件管理类
 */

public class AdsConfig {
    public static final String AD_TYPE_ADVANCE = "admob_advance";
    public static final String AD_TYPE_EXPRESS = "admob_express";
    public static final String AD_TYPE_FB = "fb";
    public static final String AD_TYPE_INTERSTITIAL = "admob_interstitial";

    /**
     * Keyed by getKey(pos); each value is expected as three comma-separated fields: FB id, AdMob
     * express id, open flag.
     */
    private static final HashMap<String,String> sConfig = new HashMap<>(); // 按广告位置保存配置字符串
    /**
     * Stays 2 until setCharglockStauts is called.
     */
    private static long charglockStauts = 2; // 广告状态开关

    public static void setPositionConf(int pos, String conf){
        sConfig.put(getKey(pos), conf);
    }
    public static String getConfByPosition(int pos){
        return sConfig.get(getKey(pos));
    }

    /**
     * Position 3 gives "ad_position_3_config"; the same key names the remote config entry.
     */
    public static String getKey(int pos){
        return "ad_position_"+pos+"_config";
    }

    public static void setCharglockStauts(long stauts){
        charglockStauts = stauts;
    }
    public static long getCharglockStauts(){
        return charglockStauts;
    }

    /**
     * Returns the first field, or "" when the config is absent, empty or not exactly three fields.
     * String.split drops trailing empty strings, so "a,b," yields two fields and is rejected.
     */
    public static String getFBNativeAdId(int position){
        String fbNativeAdId = "";
        String key = getKey(position);
        String config = sConfig.get(key);
        if (!TextUtils.isEmpty(config)){
            String[] configArray = config.split(",");
            if (configArray.length != 3){
                Log.e("FirebaseAdConfig", "getFBNativeAdId() firebase remote config is wrong, length < 3 ,please check it current value =" + config);
            }else {
                fbNativeAdId = configArray[0];
            }
        }
        return fbNativeAdId;
    }

    /**
     * Same rules as getFBNativeAdId, but returns the second field.
     */
    public static String getAdmobExpressAdId(int position){
        String admobExpressAdId = "";
        String key = getKey(position);
        String config = sConfig.get(key);
        if (!TextUtils.isEmpty(config)){
            String[] configArray = config.split(",");
            if (configArray.length != 3){
                Log.e("FirebaseAdConfig", "getAdmobExpressAdId() firebase remote config is wrong, length < 3 ,please check it current value =" + config);
            }else {
                admobExpressAdId = configArray[1];
            }
        }
        return admobExpressAdId;
    }

    /**
     * Defaults to open: a missing, empty or malformed config keeps the ad enabled. Only a third
     * field exactly "0" turns it off, so " 0" counts as open.
     */
    public static boolean isAdOpenByPosition(int position) {
        boolean isAdOpen = true;
        String key = getKey(position);
        String config = sConfig.get(key);
        if(TextUtils.isEmpty(config)){
            return isAdOpen;
        }
        String[] configArray = config.split(",");
        if (configArray.length != 3){
            Log.e("FirebaseAdConfig", "isAdOpenByPosition() firebase remote config is wrong, length < 3 ,please check it current value =" + config);
        }else {
            String adOpen = configArray[2];
            if ("0".equals(adOpen)){ //为0时 广告没有开
                isAdOpen = false;
            }
        }
        return isAdOpen;
    }

    /**
     * Any other type, including interstitial and advance, yields "".
     */
    public static String getAdId(int position,String type) {
        if (AdsConfig.AD_TYPE_FB.equals(type))
            return getFBNativeAdId(position);
        else if(AdsConfig.AD_TYPE_EXPRESS.equals(type))
            return getAdmobExpressAdId(position);
        return "";
    }
}
