package com.lanvanix.alock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.statistics.ga.GaTrackerReceiver;

/**
 * Passes the install referrer broadcast on to the Google Analytics tracker receiver.
 */
public class VendingInstallReferrerReceiver extends BroadcastReceiver {
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    public static final String EXTRA_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("VendingInstallReferrerReceiver", "onReceive");

        new GaTrackerReceiver().onReceive(context, wrapIntent(intent));

        LogUtils.d("VendingInstallReferrerReceiver", "onReceive finish Google Analytics");

		wrapIntent(intent);
    }

    /**
     * Copies the intent so the tracker gets its own instance. A null intent stays null.
     */
    private Intent wrapIntent(Intent intent) {
	    Intent returnIntent = null;
        if (null != intent) {
			returnIntent = new Intent(intent);
        }
	    return returnIntent;
    }	
	
    // Simulates an install referrer broadcast for testing
    public static void testActionInstallReferrer(Context context, String referrerStr) {
        Intent intent = new Intent(ACTION_INSTALL_REFERRER);
        intent.putExtra(EXTRA_REFERRER, referrerStr);
        new VendingInstallReferrerReceiver().onReceive(context, intent);
    }
}
