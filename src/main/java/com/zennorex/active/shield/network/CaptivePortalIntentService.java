/*
 * Runs captive-portal checks and removals for Wi-Fi networks one at a time on IntentService's
 * worker thread. A check skips any network whose name is in the policy's SSID whitelist; for other
 * networks a checker decides. A detected portal raises a notification, records the event, starts
 * violation reporting and sets a saved flag. A clean, unrecorded network, or an explicit remove
 * request, cancels that notification and marks the stored captive-portal events deleted. Every
 * check that gets past the whitelist ends with a vulnerability broadcast.
 */
package com.zennorex.active.shield.network;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zennorex.active.shield.VulnerabilityBroadcast;
import com.zennorex.active.shield.policy.PolicyStore;
import com.zennorex.active.shield.report.ReportViolationService;

import java.util.List;

import unnamed.Logger;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatNotifier;
import unnamed.ThreatType;

public class CaptivePortalIntentService extends IntentService {

    private ThreatEventDao eventStore;
    NotificationManager notificationManager;


    public CaptivePortalIntentService() {
        super("CaptivePortalIntentService");

    }

    /**
     * The flag defaults to false, and in this class only a detection writes it, always as true.
     */
    public static boolean isEnabled(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "captive_portal_status", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("enabled", false);
    }

    public static void setEnabled(Context context, boolean active) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "captive_portal_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("enabled", active);
        editor.apply();
    }


    /**
     * Starts this service to check the given WiFi network for a captive portal.
     * If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startCaptivePortalCheck(Context context, WiFiData data) {
        // Both starters target this service, and IntentService handles their intents one at a
        // time, in the order they arrive.
        Intent intent = new Intent(context, CaptivePortalIntentService.class);
        intent.setAction("com.zennorex.active.shield.network.action.CAPTIVE_PORTAL");
        intent.putExtra("com.zennorex.active.shield.network.extra.WIFI_DATA", data);
        context.startService(intent);
    }

    public static void stopCaptivePortal(Context context) {
        Intent intent = new Intent(context, CaptivePortalIntentService.class);
        intent.setAction("com.zennorex.active.shield.network.action.REMOVE_CAPTIVE_PORTAL");
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // These are reassigned for each intent before the helpers below use them.
        eventStore = new ThreatEventDao(getApplicationContext());
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Read before the action is known. A remove intent carries no Wi-Fi data, so the value is
        // null in that case.
        WiFiData wiFiData = intent.getParcelableExtra("com.zennorex.active.shield.network.extra.WIFI_DATA");
        String action = intent.getAction();
        if ("com.zennorex.active.shield.network.action.CAPTIVE_PORTAL".equals(action)) {
            boolean isWhiteListed = false;
            // With null data the whitelist lookup is skipped and the check still runs with null.
            if(wiFiData != null) {
                PolicyStore policyStore = PolicyStore.getInstance(getApplicationContext());
                String[] whitelist = policyStore.getPolicy().getWhiteListedSsids();
                if (whitelist != null && whitelist.length > 0) {
                    for (String net : whitelist) {
                        // The name must match exactly, including case. For example, a whitelist
                        // entry "Office" skips "Office" but not "office".
                        if (net.equals(wiFiData.getName())) {
                            isWhiteListed = true;
                            break;
                        }
                    }
                }
            }
            if (!isWhiteListed) {
                checkCaptivePortal(wiFiData);
            }
        } else if ("com.zennorex.active.shield.network.action.REMOVE_CAPTIVE_PORTAL".equals(action)) {
            handleRemove();
        }
    }

    private void checkCaptivePortal(WiFiData wiFiData) {

        CaptivePortalChecker checker = new CaptivePortalChecker(eventStore,
                wiFiData);
        // When no portal is found, the state is cleared only if the checker has no recorded
        // portal; an existing record keeps its notification and events.
        if (checker.hasCaptivePortal()) {
            ThreatNotifier threatNotifier = new ThreatNotifier(getApplicationContext());
            threatNotifier.setTitle("Connected to Captive Portal WiFi");
            threatNotifier.setText("Your network traffic might be intercepted");
            threatNotifier.setPriority(Notification.PRIORITY_MAX);
            threatNotifier.buildNotification();
            // The id 10045 is also used by the cancel in clearCaptivePortalState, so a later clean
            // check or remove request takes down this same notification.
            notificationManager.notify(10045, threatNotifier.getNotification());

            // add to store
            checker.recordCaptivePortal();

            Intent reportServiceIntent = new Intent(getApplicationContext(), ReportViolationService.class);
            getApplicationContext().startService(reportServiceIntent);
            setEnabled(getApplicationContext(), true);
        } else if (!checker.isRecordedCaptivePortal()) {
            // not captive portal, clean.
            clearCaptivePortalState();
        }

        // Sent after every check that passes the whitelist, whether or not a portal was found.
        VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
    }

    private void handleRemove() {
        clearCaptivePortalState();
    }

    private void clearCaptivePortalState(){
        notificationManager.cancel(10045);

        // remove threats
        List<ThreatEvent> storedEvents = eventStore.getEventsByType(ThreatType.CAPTIVE_PORTAL);
        // Events are marked deleted one at a time rather than removed; an empty list does nothing.
        for (int i = 0; i < storedEvents.size(); i++) {
            Logger.info("removing captive portal events");
            eventStore.markDeleted(storedEvents.get(i));
        }
    }

    @Override
    public void onDestroy() {
        // IntentService stops itself once its queue is empty, so the DAO opened by the last
        // handled intent is closed here.
        eventStore.close();
        super.onDestroy();
    }
}
