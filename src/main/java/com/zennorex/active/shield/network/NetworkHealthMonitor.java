package com.zennorex.active.shield.network;

import android.content.Context;

/**
 * Process-wide holder of two check flags. It broadcasts only when the combined health state
 * changes.
 */
public class NetworkHealthMonitor {

    private static NetworkHealthMonitor instance = null;
    private static Context appContext;
    static DeviceNetworkHealthStatusReceiver healthReceiver;

    private boolean mitmDetected = true;
    private boolean sslStripDetected = true;
    private boolean healthy = false;


    private NetworkHealthMonitor() {
        // Exists only to defeat instantiation.
    }

    /**
     * The first caller's context is kept for the life of the process, and the receiver is
     * registered once. Callers in this package pass the application context.
     */
    public static NetworkHealthMonitor getInstance(Context context) {

        if (instance == null) {
            appContext = context;
            instance = new NetworkHealthMonitor();
            healthReceiver = new DeviceNetworkHealthStatusReceiver(appContext);
            healthReceiver.register();
        }

        return instance;
    }

    public synchronized void setMitmDetected(boolean mitmDetected) {
        this.mitmDetected = mitmDetected;
        updateHealthState();
    }

    public synchronized void setSslStripDetected(boolean sslStripDetected) {
        this.sslStripDetected = sslStripDetected;
        updateHealthState();
    }

    private void updateHealthState() {
        boolean oldValue = this.healthy;
        // Healthy only when both flags are false. Repeated equal values send no broadcast.
        this.healthy = !this.mitmDetected && !this.sslStripDetected;

        if (oldValue != this.healthy) {
            DeviceNetworkHealthStatusReceiver.sendNetworkHealth(appContext, this.healthy);
        }
    }
}
