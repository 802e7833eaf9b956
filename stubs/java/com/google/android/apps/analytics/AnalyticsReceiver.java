// Stand-in for Google Analytics for Android v1 (com.google.android.apps.analytics.AnalyticsReceiver),
// the library's install-referrer receiver; the stand-in records nothing.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
