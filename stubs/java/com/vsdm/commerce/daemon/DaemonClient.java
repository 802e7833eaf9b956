// Stand-in for the process-daemon library (com.vsdm.commerce.daemon.DaemonClient): the native
// two-process watch is a host matter, so the stand-in only keeps the configuration and starts
// nothing.
package com.vsdm.commerce.daemon;

import android.content.Context;

public class DaemonClient {
    private static final DaemonClient sInstance = new DaemonClient();

    private DaemonConfigurations mConfigurations;

    private DaemonClient() {
    }

    public static DaemonClient getInstance() {
        return sInstance;
    }

    public void setDebugMode() {
    }

    public void init(DaemonConfigurations configurations) {
        mConfigurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
    }
}
