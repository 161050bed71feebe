package com.zennorex.active.shield.network;

import android.content.Context;

/**
 * Process-wide holder of two check flags. It broadcasts only when the combined degraded state
 * changes.
 */
public class NetworkHealthMonitor {

    private static NetworkHealthMonitor instance = null;
    private static Context appContext;
    static DeviceNetworkHealthStatusReceiver healthReceiver;

    private boolean mitmSafe = true;
    private boolean sslStripSafe = true;
    private boolean degraded = false;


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

    public synchronized void setMitmSafe(boolean mitmSafe) {
        this.mitmSafe = mitmSafe;
        updateHealthState();
    }

    public synchronized void setSslStripSafe(boolean sslStripSafe) {
        this.sslStripSafe = sslStripSafe;
        updateHealthState();
    }

    private void updateHealthState() {
        boolean oldValue = this.degraded;
        // Degraded only when both flags are false. Repeated equal values send no broadcast.
        this.degraded = !this.mitmSafe && !this.sslStripSafe;

        if (oldValue != this.degraded) {
            DeviceNetworkHealthStatusReceiver.sendNetworkHealth(appContext, this.degraded);
        }
    }
}
