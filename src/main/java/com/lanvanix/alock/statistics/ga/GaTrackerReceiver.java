/*
 * Handles a broadcast carrying a "referrer" extra, such as an install referrer. It takes the
 * utm_source value as the purchase channel and gives both it and the full referrer to
 * AppsFlyerLibProxy. It then passes the same intent to the Google Analytics AnalyticsReceiver and
 * finally asks GaIntegrator to resend the install page view. Broadcasts without a referrer are
 * only logged.
 */
package com.lanvanix.alock.statistics.ga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.lanvanix.alock.AppsFlyerLibProxy;
import com.lanvanix.alock.common.utils.LogUtils;

/**
 * ga渠道
 */
public class GaTrackerReceiver extends BroadcastReceiver{
    private static final String LOG_TAG = "GA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Log.d(LOG_TAG, "GaTrackerReceiver: intent = " + intent.toString());
            new Intent(intent);
            String referrer = intent.getStringExtra("referrer");
            LogUtils.d(LOG_TAG, "GaTrackerReceiver: referrer = " + referrer);

            if (referrer != null) {
                //appsflyer上报用户的购买渠道
                String buyUserChannel = null;
                buyUserChannel = getUtmSource(referrer);
                LogUtils.d(LOG_TAG, "buyUserChannel: " + buyUserChannel);
                AppsFlyerLibProxy.saveBuyChannelTag(buyUserChannel);
                AppsFlyerLibProxy.onInstallReferrer(referrer);

                AnalyticsReceiver analyticsReceiver = new AnalyticsReceiver(); 

                // Exceptions from the Analytics receiver are caught and logged, so the install
                // re-track below still runs.
                try {
                	analyticsReceiver.onReceive(context, intent);
                }catch(Exception e) {
                	String str = e.toString();
                	Log.d("GA", "进入 AnalyticsReceiver 的onReceiver发生异常，异常为:"+str);
                }
                // The application context is passed because GaIntegrator keeps the context for the
                // life of its singleton.
                GaIntegrator.reTrackInstalled(context.getApplicationContext());

            }
        }
    }


    /**
     * 获取 referrer 中的 utm_source 值
     * @param referrer
     * @return 如果为空返回null 或者utm_source具体的值
     */
    private String getUtmSource(String referrer) {
        // Splits the referrer on "&" and returns the text after the first "=" in the first segment
        // containing "utm_source". For "utm_source=abc&utm_medium=cpc" it returns "abc". A segment
        // like "utm_source=" splits into one part, so the search moves on and may end with null.
        if(TextUtils.isEmpty(referrer)) {
            return null;
        }

        String[] strings = referrer.split("&");
        if ((strings == null) || (strings.length < 0)) {
            return null;
        }
        for (String s : strings) {
            if(s == null) {
                continue;
            }
            if(s.contains("utm_source")) {
                String[] utmSources = s.split("=");
                if((utmSources != null) && utmSources.length > 1) {
                    return utmSources[1];
                }
            }
        }
        return null;
    }
}
