// Stand-in for the process-daemon library (com.vsdm.commerce.daemon.BootCompleteReceiver), which
// would restart the daemon after boot; the stand-in daemon does nothing.
package com.vsdm.commerce.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
