/*
 * Runs incident-report jobs one message at a time on the service's looper. A message either checks
 * whether an incident was stored for the access point the device is connected to and shows a
 * notification if so, or saves the WiFiData it carries to the incident store. Both paths skip
 * their work when the device is not connected. A job that gets past the security probes ends by
 * stopping the service with its own start id.
 */
package com.zennorex.active.shield.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazonaws.AmazonClientException;
import com.zennorex.active.shield.AuthPreferences;

import java.io.IOException;

import unnamed.ConnectivityHelper;
import unnamed.DeviceSecurityChecker;
import unnamed.Logger;
import unnamed.MitmProbe;
import unnamed.ThreatNotifier;

/**
 * Holds the owning service, which gives access to its application context and lets the handler
 * stop it after each job.
 */
final class IncidentReportHandler extends Handler {

    final IncidentReportService service;

    public IncidentReportHandler(IncidentReportService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {

        MitmProbe mitmCheck = new MitmProbe();

        // If the MITM probe reports interception or the device is judged compromised, the message
        // is dropped before any store is opened or any notification is shown.
        if (mitmCheck.detect() || new DeviceSecurityChecker().isCompromised()) {
            return;
        }

        // The store is rebuilt with the saved auth type for every message, so the next job picks
        // up a change of auth type.
        WiFiIncidentStore wiFiIncidentStore = new WiFiIncidentStore(service.getApplicationContext()
                , AuthPreferences.loadAuthType(service.getApplicationContext()));

        // The flag picks the job. True looks up a past incident for the connected network. False,
        // which is also what getBoolean returns when the key is absent, saves the WiFiData in the
        // message, as sent by MitmChecker.reportMitm.
        if (msg.getData().getBoolean("check_report")) {

            if (ConnectivityHelper.isConnected(service.getApplicationContext()))  {

                WifiManager wifiMgr = (WifiManager) service.getApplicationContext().getSystemService(Context
                        .WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                String wifiBSSID = wifiInfo.getBSSID();
                // getBSSID returns null when no access point is associated, and then nothing is
                // looked up.
                if (wifiBSSID != null) {

                    WiFiData wiFiData = null;
                    try {
                        // A store failure is logged, and wiFiData stays null, so no notification
                        // is shown.
                        // Incidents are saved under the BSSID without colons.
                        wiFiData = wiFiIncidentStore.loadIncident(wifiBSSID.replaceAll(":", ""));
                    } catch (AmazonClientException e) {
                        Logger.error("IncidentReportService", "", e);
                    }

                    if (wiFiData != null) {
                        Logger.info("IncidentReportService", "previous network incident on this" +
                                " network ");

                        NotificationManager notificationManager = (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        String message = String.format("Attack incident has previously been " +
                                "recorded on this network (%s).", wifiInfo.getSSID());

                        ThreatNotifier notifier = new ThreatNotifier(service
                                .getApplicationContext());
                        notifier.setTitle("Attack Incident");
                        notifier.setText(message);
                        // Default priority, lower than the maximum used for threat notifications.
                        notifier.setPriority(Notification.PRIORITY_DEFAULT);
                        notifier.buildNotification();
                        // This reuses the service's single notification id, so a later incident
                        // notice replaces the earlier one instead of stacking.
                        notificationManager.notify(IncidentReportService.notificationId, notifier
                                .getNotification());
                    }
                }
            }
        } else {

            // Reads the parcel written by WiFiData.writeToParcel. The hash fields are not in that
            // parcel, so they arrive null.
            WiFiData wifiData = msg.getData().getParcelable
                            ("wifi_data_key");
            if (wifiData != null) {

                String bssid = wifiData.getMacAddress();

                // Without a MAC address or a connection, the data is dropped rather than kept for
                // later.
                if (bssid != null && ConnectivityHelper.isConnected(service.getApplicationContext())) {
                    try {

                        wiFiIncidentStore.saveIncident(wifiData);

                    } catch (AmazonClientException | IOException e) {
                        Logger.error("IncidentReportService", "", e);
                    }
                }
            }
        }
        // Stop the service using the startId, so that we don't stop the service while there are
        // other jobs.
        service.stopSelf(msg.arg1);
    }
}
