/*
 * Gathers device and app facts into one JSON object for the store server's header. Each value
 * comes from GoHttpHeadUtil, the Build constants or the advertising id helper.
 */
package com.lanvanix.alock.store.data;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lanvanix.alock.common.utils.GoogleAdvertisingIdUtils;
import com.lanvanix.alock.firebase.utiltool.GoHttpHeadUtil;

import org.json.JSONObject;

/**
 * Builds the device header ("phead") sent with the store server's requests. Callers send it as
 * Base64 of the JSON text.
 */
public class RequestHelper {

    private static final String TAG = "RequestHelper";

    /**
     * Same fields as the feedback request header. An exception stops the remaining puts; the
     * fields added so far are still returned.
     */
    public static JSONObject createPHead(Context context) {
        // The object is created before the try block, so even a failure on the first put still
        // returns it.
        JSONObject phead = new JSONObject();
        try {
            phead.put("clientVersion", GoHttpHeadUtil.getVersionCode(context));
            phead.put("country", GoHttpHeadUtil.getLocal(context));
            phead.put("lang", GoHttpHeadUtil.getLanguage(context));
            phead.put("vid", GoHttpHeadUtil.getGOID(context));
            phead.put("aid", GoHttpHeadUtil.getAndroidId(context));
            phead.put("imei", GoHttpHeadUtil.getVirtualIMEI(context));
            phead.put("os", Build.VERSION.RELEASE);
            // The SDK level is sent as a string, not a number.
            phead.put("sdk", Build.VERSION.SDK_INT + "");
            phead.put("net", GoHttpHeadUtil.getNetworkType(context));
            phead.put("dpi", GoHttpHeadUtil.getDeviceDIP(context));
            phead.put("resolution", GoHttpHeadUtil.getDeviceDisplay(context));
            // Put last, so a failure fetching the advertising id loses only this field.
            phead.put("adid", GoogleAdvertisingIdUtils.getInstance(context).getId());
        } catch (Exception e) {
            Log.e(TAG, "createPHead", e);
        }
        // Never null; at worst the object is empty.
        return phead;
    }
}
