/*
 * Detects an SSID that is broadcast by many different access points. startRougeCheck queues a
 * check on the IntentService worker thread. Each check scans nearby networks, adds every BSSID to
 * a per-SSID set kept in the master_rouge preferences, and treats an SSID with ten or more
 * recorded BSSIDs as rouge. The first such SSID gets a ROUGE_WIFI threat event, a max-priority
 * notification, a UI refresh broadcast and a violation report, unless a ROUGE_WIFI event is
 * already stored. The preferences persist across scans, so the count builds up over time.
 */
package com.zennorex.active.shield;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zennorex.active.shield.network.WifiNetwork;
import com.zennorex.active.shield.network.WifiScanner;
import com.zennorex.active.shield.report.ReportViolationService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatNotifier;
import unnamed.ThreatType;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SpecialRougeIntentService extends IntentService {

    /**
     * Starts this service to check for rouge Wi-Fi with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startRougeCheck(Context context, String ssid, String macAddress) {
        // Queued intents are handled one at a time on the worker thread, in the order they arrive.
        Intent intent = new Intent(context, SpecialRougeIntentService.class);
        intent.setAction(ACTION_CHECK_ROUGE);
        intent.putExtra(EXTRA_SSID, ssid);
        intent.putExtra(EXTRA_MAC_ADDRESS, macAddress);
        context.startService(intent);
    }

    public SpecialRougeIntentService() {
        super("SpecialRougeIntentService");
    }

    private static final String ACTION_CHECK_ROUGE = "com.zennorex.active.shield.action.FOO";
    private static final String EXTRA_SSID = "com.zennorex.active.shield.extra.PARAM1";
    private static final String EXTRA_MAC_ADDRESS = "com.zennorex.active.shield.extra.PARAM2";

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Only ACTION_CHECK_ROUGE is handled. A null intent or any other action is ignored,
            // and an InterruptedException is only printed.
            if (ACTION_CHECK_ROUGE.equals(action)) {
                final String ssid = intent.getStringExtra(EXTRA_SSID);
                final String macAddress = intent.getStringExtra(EXTRA_MAC_ADDRESS);
                try {
                    checkRougeWifi(ssid, macAddress);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the worker thread, so the blocking scan does not hold up the main thread.
     */
    private void checkRougeWifi(String ssid, String macAddress) throws InterruptedException {

        WifiScanner wifiScanner = new WifiScanner(getApplicationContext(), "");
        ArrayList<WifiNetwork> networks = wifiScanner.scan();
        // The scanner stops listening once the results are in, and the returned list is processed
        // without it.
        wifiScanner.stopListening();
        for (int i = 0; i < networks.size(); i++) {

            // Each network is recorded before its check, so the BSSID just seen already counts
            // toward the threshold in the same pass.
            addRougeAccessPoint(getApplicationContext(), networks.get(i).getSsid(), networks.get(i).getBssid());

            boolean rougeThreshold = isRougeThreshold(getApplicationContext(), networks.get(i).getSsid());

            if (rougeThreshold) {
                //threat event dao to track threat event
                ThreatEventDao threatEventDao = new ThreatEventDao(getApplicationContext());

                ArrayList<ThreatEvent> rougeEvents = threatEventDao.getEventsByType(ThreatType.ROUGE_WIFI);

                if (rougeEvents.size() == 0) { //prevent multiple notifications from going off
                    //create event and add to database
                    ThreatEvent rougeWifi = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.ROUGE_WIFI);
                    rougeWifi.setName(networks.get(i).getSsid());
                    rougeWifi.setExtraOne(networks.get(i).getBssid());
                    rougeWifi.setTimestamp(System.currentTimeMillis());
                    threatEventDao.insertEvent(rougeWifi);

                    //create notification
                    ThreatNotifier rougeNotification = new ThreatNotifier(getApplicationContext());
                    rougeNotification.setTitle("Rouge WiFi Detected");
                    rougeNotification.setText("Check " + networks.get(i).getSsid());
                    rougeNotification.setPriority(Notification.PRIORITY_MAX);

                    rougeNotification.buildNotification();
                    //notify
                    NotificationManager notificationManager = (NotificationManager)
                            getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
                    // NetworkStateReceiver cancels 10072 and marks ROUGE_WIFI events deleted when
                    // Wi-Fi disconnects.
                    notificationManager.notify(10072, rougeNotification.getNotification());
                    //broadcast to tell ui to refresh if displayed
                    VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
                    //report threats
                    ReportViolationService.startReporting(getApplicationContext());
                }
                // The loop stops at the first SSID over the threshold, even when an event already
                // existed and nothing was posted. Networks later in the scan are then not
                // recorded.
                break;
            }
        }
    }

    //add an access point to master rouge list
    private static void addRougeAccessPoint(Context context, String masterEssid, String macAddressOfAp) {

        // Networks with a null or empty SSID are not recorded.
        if (masterEssid != null && !masterEssid.isEmpty()) {

            String masterPrefBank = "master_rouge";

            SharedPreferences sharedPreferences = context.getSharedPreferences(masterPrefBank, context.MODE_PRIVATE);

            Set<String> macAddressSet = sharedPreferences.getStringSet(masterEssid, null);

            if (macAddressSet == null) {
                macAddressSet = new HashSet<String>();
            }
            // The set returned by getStringSet must not be modified, so a copy is taken. A
            // repeated BSSID leaves the set size unchanged.
            macAddressSet = new HashSet<String>(macAddressSet);
            macAddressSet.add(macAddressOfAp);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putStringSet(masterEssid, macAddressSet);

            // apply updates the in-memory preferences at once and writes to disk later, so
            // isRougeThreshold called right after already sees the new entry.
            editor.apply();
        }

    }

    /**
     * Example: an SSID with nine stored BSSIDs returns false. When a scan adds a tenth distinct
     * BSSID, the size reaches 10 and the method returns true. An SSID that was never recorded
     * returns false.
     */
    private static boolean isRougeThreshold(Context context, String masterEssid) {

        String masterPrefBank = "master_rouge";

        SharedPreferences sharedPreferences = context.getSharedPreferences(masterPrefBank, context.MODE_PRIVATE);

        Set<String> macAddressSet = sharedPreferences.getStringSet(masterEssid, null);

        if (macAddressSet != null) {
            return macAddressSet.size() >= 10; //rouge threshold is at least 10 access points
        }

        return false;
    }
}
