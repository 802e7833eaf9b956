// Stand-in for the process-daemon library (com.vsdm.commerce.daemon.DaemonConfigurations): the
// two processes that would watch each other, and the watch interval.
package com.vsdm.commerce.daemon;

public class DaemonConfigurations {
    private final DaemonConfiguration mPersistentConfig;
    private final DaemonConfiguration mAssistantConfig;
    private int mDaemonWatchInterval;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration assistantConfig) {
        mPersistentConfig = persistentConfig;
        mAssistantConfig = assistantConfig;
    }

    public void setDaemonWatchInterval(int seconds) {
        mDaemonWatchInterval = seconds;
    }

    public static class DaemonConfiguration {
        private final String mProcessName;
        private final String mServiceName;
        private final String mReceiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            mProcessName = processName;
            mServiceName = serviceName;
            mReceiverName = receiverName;
        }
    }
}
