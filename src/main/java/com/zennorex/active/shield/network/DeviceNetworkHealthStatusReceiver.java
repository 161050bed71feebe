/*
 * Listens for network-health broadcasts sent inside the app through LocalBroadcastManager;
 * sendNetworkHealth sends them and register subscribes the receiver. A healthy status starts app
 * analysis for all packages and the violation report service. Every status, healthy or not, then
 * refreshes the application's threat state. Nothing is delivered until register is called with the
 * context passed to the constructor.
 */
package com.zennorex.active.shield.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.report.ReportViolationService;
import com.zennorex.active.shield.security.app.SubmitAppsForAnalysisService;

import unnamed.Logger;

public class DeviceNetworkHealthStatusReceiver extends BroadcastReceiver {

    private Context context;

    public DeviceNetworkHealthStatusReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        IntentFilter filter = new IntentFilter("com.zennorex.active.shield.network_health");

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter only admits this action, so the check passes for every broadcast that reaches
        // this receiver.
        if (intent.getAction().equals("com.zennorex.active.shield.network_health")) {
            // A missing extra counts as unhealthy.
            boolean healthOk = intent.getBooleanExtra("network_health", false);
            Logger.debug("Network heath status changed. HealthOk = " + String.valueOf(healthOk));
            if (healthOk) {
                Intent checkPoliciesIntent = new Intent(context.getApplicationContext(), SubmitAppsForAnalysisService.class);
                checkPoliciesIntent.putExtra("all_packages", true);
                context.getApplicationContext().startService(checkPoliciesIntent);

                Intent reportServiceIntent = new Intent(context.getApplicationContext(), ReportViolationService.class);
                context.getApplicationContext().startService(reportServiceIntent);
            }

            ((ActiveShieldApplication) context.getApplicationContext()).refreshThreatState();
        }
    }

    public static void sendNetworkHealth(Context context, boolean isHealthy) {
        Intent intent = new Intent("com.zennorex.active.shield.network_health");
        intent.putExtra("network_health", isHealthy);

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }
}
