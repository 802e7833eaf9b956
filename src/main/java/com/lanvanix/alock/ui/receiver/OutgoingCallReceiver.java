/*
 * Passes itself, the context and the dialled number to StartHelperActivity.startAppByCall, so that
 * method can act on this ordered broadcast.
 */
package com.lanvanix.alock.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvanix.alock.ui.activities.StartHelperActivity;

/**
 * Outgoing calls: dialling the number password opens the app through StartHelperActivity (the way
 * in while the launcher icon is hidden). The dialled number is the ordered broadcast's result data.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getResultData is read at delivery time, so it reflects changes made by receivers earlier
        // in the broadcast order.
        StartHelperActivity.startAppByCall(this, context, getResultData());
    }
}
