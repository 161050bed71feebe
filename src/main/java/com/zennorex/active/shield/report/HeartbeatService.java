/*
 * Builds a local security report and, when a server API URL is stored, reports to that server from
 * IntentService's worker thread. An on-premise server gets the full report: score, trust label,
 * colour and threats JSON, tagged as this product. Any other server gets only a heartbeat with the
 * device identifier. Network and JSON failures are logged and don't stop the service.
 */
package com.zennorex.active.shield.report;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.scheduler.HeartbeatAlarmReceiver;
import com.zennorex.active.shield.setup.ServerPreferences;

import java.io.IOException;

import org.json.JSONException;

import unnamed.DeviceIdentity;
import unnamed.HeartbeatClient;
import unnamed.Logger;
import unnamed.ProductType;
import unnamed.SecurityReport;

public class HeartbeatService extends IntentService {
    private static final String logTag = HeartbeatService.class.getSimpleName();

    /**
     * Fire-and-forget entry point. Every call queues one more run of onHandleIntent.
     */
    public static void start(Context ctx) {
        Intent i = new Intent(ctx, HeartbeatService.class);
        ctx.startService(i);
    }

    public HeartbeatService() {
        super("HeartbeatService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apiUrl = ServerPreferences.getApiUrl(getApplicationContext());

        SecurityReport securityReport = new SecurityReport(getApplicationContext());

        try {
            securityReport.evaluate();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The report is closed even when evaluate failed.
        securityReport.close();

        // With no API URL stored, only the local evaluation happens.
        if (apiUrl != null) {

            HeartbeatClient reporter = new HeartbeatClient(ServerPreferences.getApiUrl(getApplicationContext()));

            try {
                String id = DeviceIdentity.getIdentifier(getApplicationContext());
                // Chooses between the full report and the short heartbeat.
                if (ServerPreferences.isServerOnPremise(getApplicationContext())) {
                    reporter.sendReport(id,
                            securityReport.getScore(),
                            securityReport.getTrustLabel(),
                            securityReport.getColorHex(),
                            securityReport.getThreatsJson(),
                            ProductType.ACTIVE_SHIELD);

                } else {
                    reporter.sendHeartbeat(id, "YOUR_APP_KEY");
                }
            } catch (IOException | JSONException e) {
                Logger.error(logTag, "", e);
            }
        }

        // Only intents delivered by the alarm path carry this extra. Completion comes last, after
        // the evaluation and the network calls have finished.
        if (intent.getBooleanExtra("from_alarm_extra", false)) {
            HeartbeatAlarmReceiver.completeWakefulIntent(intent);
        }
    }
}
