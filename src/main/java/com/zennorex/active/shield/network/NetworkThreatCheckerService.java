/*
 * Runs the network threat checks for the currently connected WiFi each time an intent arrives. It
 * builds a WiFiData for the connection and skips everything when the network name is on the policy
 * whitelist. Otherwise it scans nearby networks, then runs the captive-portal, MITM,
 * SSL-stripping, pineapple and rogue access point checks in that order. Each check either records
 * a threat event, notifies and starts reporting, or removes its earlier events and clears its
 * notification. The MITM and SSL results feed the shared NetworkHealthMonitor.
 */
package com.zennorex.active.shield.network;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Pair;

import com.zennorex.active.shield.VulnerabilityBroadcast;
import com.zennorex.active.shield.policy.PolicyStore;
import com.zennorex.active.shield.report.ReportViolationService;
import com.zennorex.active.shield.setup.ServerPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

import unnamed.ConnectivityHelper;
import unnamed.DeviceIdentity;
import unnamed.Logger;
import unnamed.ServerException;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatNotifier;
import unnamed.ThreatType;
import unnamed.ViolationEventType;
import unnamed.ViolationReporter;

public class NetworkThreatCheckerService extends IntentService implements LocationListener {

    private static final String LOG_TAG = NetworkThreatCheckerService.class.getSimpleName();

    /**
     * Lives as long as this service instance, so a conflicting SSID is reported at most once per
     * instance, even across several intents.
     */
    boolean conflictingSsidReported = false;
    NotificationManager notificationManager;
    /**
     * Built fresh for each intent and shared with checkRogueWifi and with the captive-portal
     * recording in checkMitm.
     */
    WiFiData currentWifiData;

    private ThreatEventDao eventStore;

    public NetworkThreatCheckerService() {
        super("NetworkThreatCheckerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        eventStore = new ThreatEventDao(getApplicationContext());
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context
                .NOTIFICATION_SERVICE);
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

        // getSSID can return the name wrapped in double quotes. WiFiData.setName removes them, so
        // the stored name and the whitelist comparison use the bare name, while the ssid local
        // keeps the raw value.
        String ssid = wifiInfo.getSSID();
        String macAddress = wifiInfo.getBSSID();
        // The BSSID is null when no access point is associated. Otherwise its colons are stripped,
        // so aa:bb:cc:dd:ee:ff becomes aabbccddeeff, the form used by stored events and the
        // incident store.
        if (macAddress != null) {
            macAddress = wifiInfo.getBSSID().replaceAll(":", "");
            Logger.debug(LOG_TAG, "wifi bssid = " + macAddress);
        }
        currentWifiData = new WiFiData();
        currentWifiData.setName(ssid);
        currentWifiData.setMacAddress(macAddress);
        currentWifiData.setTimestamp(System.currentTimeMillis());
        // Location is set to zero because the location callbacks below are empty.
        currentWifiData.setLongitude(0);
        currentWifiData.setLatitude(0);

        boolean isWhitelisted = false;

        String[] whiteListedSsids = PolicyStore.getInstance(getApplicationContext()).getPolicy()
                .getWhiteListedSsids();
        // A whitelist entry must equal the quote-free name exactly, including case. A null list
        // whitelists nothing.
        if (whiteListedSsids != null) {
            for (String whitelistSsid : whiteListedSsids) {
                if (whitelistSsid.equals(currentWifiData.getName())) {
                    isWhitelisted = true;
                    break;
                }
            }
        }

        /*****************************
         *
         * CHECK PROCESS
         *
         *****************************/

        if (!isWhitelisted) {

            /*
                Performs a scan to prepare the WiFi SSID list
            */
            WifiScanner wifiScanner = new WifiScanner(getApplicationContext(), currentWifiData
                    .getName());

            // If the scan is interrupted, the error is only printed and the checks still run.
            try {
                wifiScanner.scan();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Listening is stopped after the scan. checkRogueWifi builds its own scanner and stops
            // it the same way.
            wifiScanner.stopListening();

            // -----------------------------------------------------------------------------------
            // Captive Portal Check
            // ------------------------------------------------------------------------------------

            CaptivePortalChecker captivePortalChecker = new CaptivePortalChecker(eventStore,
                    currentWifiData);

            /**
             *  if no captive portal, stop the captive portal service and update vulnerability
             *  status
             */

            if (!captivePortalChecker.hasCaptivePortal()) {

                // With no portal detected, the portal service is stopped and a vulnerability
                // broadcast announces that the state may have changed.
                CaptivePortalIntentService.stopCaptivePortal(getApplicationContext());
                VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
            }

            // -----------------------------------------------------------------------------------
            // Check For Man In The Middle Attack
            // ------------------------------------------------------------------------------------

            checkMitm(currentWifiData);

            // -----------------------------------------------------------------------------------
            // SSL Striping Attack Check
            // ------------------------------------------------------------------------------------

            checkSslStrip(currentWifiData);

            // -----------------------------------------------------------------------------------
            // checkPineapple
            // ------------------------------------------------------------------------------------

            checkPineapple(macAddress, ssid);

            // -----------------------------------------------------------------------------------
            //  check Rogue Wifi AP
            // ------------------------------------------------------------------------------------

            if (isOnWifi(getApplicationContext())) {
                checkRogueWifi();
            }

        } else {
            Logger.log("wifi is white-listed on the server. Skipping check ... ");
        }
    }

    /**
     * On Lollipop and later, any network of WiFi type counts, connected or not. On older versions
     * the WiFi network must be connected. Returns false when neither holds.
     */
    public static boolean isOnWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
              .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        } else {

            NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(
                  ConnectivityManager.TYPE_WIFI);
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public void checkMitm(WiFiData wifiData) {
        // mitm is the probe verdict. networkThreat is set when the check page comes back
        // unchanged, and captivePortalPage when it comes back different.
        boolean mitm = false;
        boolean networkThreat = false;
        boolean captivePortalPage = false;

        MitmChecker mitmChecker = new MitmChecker(getApplicationContext(), eventStore,
                wifiData);
        mitm = mitmChecker.runDetection();

        Logger.debug(LOG_TAG, "MITM -->" + String.valueOf(mitm));

        // While the captive-portal service is enabled, the probe verdict is forced to false, so
        // the else branch clears any stored MITM events.
        if (CaptivePortalIntentService.isEnabled(getApplicationContext())) {
            mitm = false;
        }

        if (mitm) {

            try {

                // Fetches a fixed check page. Carriage returns are removed so that only the body
                // text is compared, byte for byte, with the expected page.
                String html = ConnectivityHelper.get(
                        "https://portal.example/home/strip_check").body;
                html = html.replace("\r", "");

                String confirm = "\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "    <meta name=\"viewport\" content=\"width=device-width\" />\n" +
                        "    <title>strip_check</title>\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "    <a href=\"https://www.google.com/\" class=\"Acme\">google</a>\n" +
                        "    <a href=\"https://www.facebook.com/\" class=\"Acme\">facebook</a>\n" +
                        "\n" +
                        "\n" +
                        "</body>\n" +
                        "</html>\n";

                // An exact match confirms the probe's verdict as an attack. Any difference, even
                // one changed link, is treated as a captive portal page instead.
                if (html.equals(confirm)) {
                    networkThreat = true;
                } else {
                    networkThreat = false;
                    // a page other than the expected one points to a captive portal
                    captivePortalPage = true;
                }

            } catch ( IOException | ServerException e) {
                // A failed request leaves both flags false, so neither branch below runs and the
                // MITM health flag keeps its previous value.
                e.printStackTrace();
                networkThreat = false;
            }

            if (networkThreat) {

                ThreatNotifier notifier = new ThreatNotifier(getApplicationContext());
                notifier.setTitle("MiTM Network Attack");
                notifier.setText("Your network is being intercepted!");
                notifier.setPriority(Notification.PRIORITY_MAX);
                notifier.buildNotification();
                // Id 1001 is the one cancelled in the clear branch, so this notice goes away once
                // a later check finds no interception.
                notificationManager.notify(1001, notifier.getNotification());
                // Both calls use this same checker, whose runDetection result they read. The event
                // is stored without a location.
                mitmChecker.recordMitmEvent(null);
                mitmChecker.reportMitm();
                ReportViolationService.startReporting(getApplicationContext());
                VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
                NetworkHealthMonitor.getInstance(getApplicationContext()).setMitmDetected(true);


            } else if (captivePortalPage) {
                // Stores a captive-portal event for the current network, at most one per network
                // name.
                CaptivePortalChecker captivePortalChecker = new CaptivePortalChecker(eventStore,
                        currentWifiData);
                captivePortalChecker.recordCaptivePortal();
                ReportViolationService.startReporting(getApplicationContext());
                VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
            }

        } else {

            // With no interception, every stored MITM event is marked deleted, for all networks
            // and not just this one.
            ThreatEventDao threatEventDao = new ThreatEventDao(getApplicationContext());

            ArrayList<ThreatEvent> events = threatEventDao.getEventsByType(ThreatType
                    .NETWORK_MITM);

            for (int i = 0; i < events.size(); i++) {
                threatEventDao.markDeleted(events.get(i));
                // The cancel runs inside the loop, so the notification is cleared only when at
                // least one event existed.
                notificationManager.cancel(1001);
            }

            // NetworkHealthMonitor broadcasts only when the combined healthy state flips, so
            // repeating the same value sends nothing.
            NetworkHealthMonitor.getInstance(getApplicationContext()).setMitmDetected(false);
        }
    }

    public void checkSslStrip(WiFiData wifiData) {

        boolean sslStripping = false;
        SslStrippingReporter sslStrippingReporter = new SslStrippingReporter(getApplicationContext
                (), eventStore, wifiData);

        sslStripping = sslStrippingReporter.checkSslStripping();
        Logger.debug(LOG_TAG, "SSL Strip -->" + String.valueOf(sslStripping));

        // As in checkMitm, an enabled captive-portal service forces a negative result, which
        // clears stored SSL-stripping events.
        if (CaptivePortalIntentService.isEnabled(getApplicationContext())) {
            sslStripping = false;
        }

        if (sslStripping) {

            ThreatNotifier notifier = new ThreatNotifier(getApplicationContext());
            notifier.setTitle("Warning SSL might be Stripped");
            notifier.setText("ACME detected suspicious activity on the WiFi " + wifiData.getName
                    () + ". Your device might be under attack");
            notifier.setPriority(Notification.PRIORITY_MAX);
            notifier.buildNotification();
            // Id 1002 pairs with the cancel in the clear branch below.
            notificationManager.notify(1002, notifier.getNotification());

            // The event is stored without a location and then handed to the reporter's service for
            // upload.
            sslStrippingReporter.reportIncident(null);
            sslStrippingReporter.reportToService();

            ReportViolationService.startReporting(getApplicationContext());
            VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());

            NetworkHealthMonitor.getInstance(getApplicationContext()).setSslStripDetected(true);

        } else {
            ThreatEventDao threatEventDao = new ThreatEventDao(getApplicationContext());

            ArrayList<ThreatEvent> events = threatEventDao.getEventsByType(ThreatType
                    .NETWORK_SSL_STRIPPING);

            for (int i = 0; i < events.size(); i++) {
                threatEventDao.markDeleted(events.get(i));
                notificationManager.cancel(1002);
            }
            NetworkHealthMonitor.getInstance(getApplicationContext()).setSslStripDetected(false);
        }
    }

    public void checkPineapple(String bssid, String ssid){

        // Off WiFi, every pineapple event is removed. On WiFi with a null BSSID, nothing happens
        // at all.
        if (isOnWifi(getApplicationContext())) {

            if (bssid!=null) {
                // The BSSID here has no colons, so each six-character prefix covers the first
                // three octets.
                if (bssid.startsWith("001337") || bssid.startsWith("011337") || bssid.startsWith
                        ("021337")) {

                    // Only one pineapple event is kept overall, not one per network, so a second
                    // matching network adds nothing while the first remains.
                    if (eventStore.getEventsByType(ThreatType.PINEAPPLE_WIFI).size() == 0) {

                        ThreatEvent threatEvent = new ThreatEvent((int) System.currentTimeMillis(),
                                ThreatType.PINEAPPLE_WIFI);
                        threatEvent.setName(ssid);
                        threatEvent.setExtraOne(bssid);
                        threatEvent.setTimestamp(System.currentTimeMillis());
                        eventStore.insertEvent(threatEvent);

                        ReportViolationService.startReporting(getApplicationContext());

                    }

                } else {

                    // When connected to a non-matching access point, all earlier pineapple events
                    // are cleared.
                    ArrayList<ThreatEvent> eventsPineapple = eventStore.getEventsByType
                            (ThreatType.PINEAPPLE_WIFI);
                    for (int i = 0; i < eventsPineapple.size(); i++) {
                        Logger.info(LOG_TAG, "removing pineapple events");
                        eventStore.markDeleted(eventsPineapple.get(i));
                    }
                }
                // Sent after either branch, whether or not anything changed.
                VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
            }

        } else {

            ArrayList<ThreatEvent> events = eventStore.getEventsByType(ThreatType.PINEAPPLE_WIFI);
            for (int i = 0; i < events.size(); i++) {
                Logger.info(LOG_TAG, "removing pineapple events");
                eventStore.markDeleted(events.get(i));
            }

            if (events.isEmpty()) {
                VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
            }
        }
    }

    public void checkRogueWifi() {

        // A fresh scanner is created for the current network's name and scans again before both
        // lookups.
        WifiScanner wifiScanner = new WifiScanner(getApplicationContext(), currentWifiData
                .getName());

        try {
            wifiScanner.scan();
            Pair<Boolean, String> result = wifiScanner.findConflictingSsid();

            // Unboxing: first must be a non-null Boolean, or this throws.
            boolean hasConflictingSsid = result.first;
            // The first element flags a conflict and the second names the hotspot. The violation
            // goes straight to the server API, without location, once per service instance.
            if (hasConflictingSsid && !conflictingSsidReported) {
                String apiUrl = ServerPreferences.getApiUrl(getApplicationContext());
                String logMessage = String.format("Anomaly detected. WiFi hotspot - `%s`", result
                        .second);
                reportViolation(apiUrl, ViolationEventType
                        .WR2NetworkViolationEvent, logMessage, "", new Date(System
                        .currentTimeMillis()), false, 0d, 0d);
                // Set even when reportViolation returns false, so this instance does not retry a
                // failed report.
                conflictingSsidReported = true;
            }

            // The inner pair's two values become the event's name and its first extra field.
            Pair<Boolean, Pair<String, String>> openSavedNetwork = wifiScanner.findOpenSavedNetwork();
            boolean hasOpenSavedNetwork = openSavedNetwork.first;

            if (hasOpenSavedNetwork) {

                // At most one rogue event is stored at a time. Its notification uses id 10072,
                // which the clear branch cancels.
                if (eventStore.getEventsByType(ThreatType.ROUGE_WIFI).size() == 0) {

                    ThreatEvent threatEvent = new ThreatEvent((int) System.currentTimeMillis(),
                            ThreatType.ROUGE_WIFI);
                    threatEvent.setName(openSavedNetwork.second.first);
                    threatEvent.setExtraOne(openSavedNetwork.second.second);
                    threatEvent.setTimestamp(System.currentTimeMillis());
                    eventStore.insertEvent(threatEvent);

                    ThreatNotifier notifier = new ThreatNotifier(getApplicationContext());
                    notifier.setTitle("Rouge WiFi Detected");
                    notifier.setText("Check " + openSavedNetwork.second.first);
                    notifier.setPriority(Notification.PRIORITY_MAX);
                    notifier.buildNotification();
                    notificationManager.notify(10072, notifier.getNotification());

                    VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());

                    ReportViolationService.startReporting(getApplicationContext());
                }

            } else {

                ArrayList<ThreatEvent> rougeWifi = eventStore.getEventsByType(ThreatType.ROUGE_WIFI);
                // The broadcast and cancel run once per removed event, and not at all when none
                // were stored.
                for (int i = 0; i < rougeWifi.size(); i++) {
                    Logger.info(LOG_TAG, "removing rouge wifi");
                    eventStore.markDeleted(rougeWifi.get(i));
                    VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
                    notificationManager.cancel(10072);
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Also reached after an interruption, because that is the only exception caught.
        wifiScanner.stopListening();
    }

    public boolean reportViolation(String apiUrl, ViolationEventType eventType, String message,
                                   String purpose, Date writtenAt, boolean hasLocation, double
                                           latitude, double longitude) {

        // Returns true only when the reporter accepts the violation. JSON or I/O failures are
        // logged and return false.
        final ViolationReporter reporter = new ViolationReporter(
                getApplicationContext(), apiUrl, DeviceIdentity.getIdentifier(getApplicationContext
                ()));

        boolean success = false;

        try {
            success = reporter.reportViolation(eventType,
                    message, purpose, writtenAt, hasLocation, latitude, longitude);

            if (success) {
                Logger.log("violation reported " + eventType.getEventName());
            } else {
                Logger.log("violation not reported " + eventType.getEventName());
            }

        } catch (JSONException | IOException e) {
            Logger.error(LOG_TAG, "", e);
        }

        return success;
    }

    @Override
    public void onDestroy() {
        // Closes the event store opened by the most recent intent.
        eventStore.close();
        Logger.info(LOG_TAG, "NetworkThreatCheckerService is Done");
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
