/*
 * Last stage of the connection monitor: turns each batch of malicious connections into stored
 * MALICIOUS_IP threat events, a notification, a violation report and an alert for the app in the
 * foreground. handleMessage takes one of three paths: offline, malicious connections found, or
 * none found. The offline and none-found paths mark every stored MALICIOUS_IP event deleted and
 * cancel notification 10067. Every path refreshes the application's threat state.
 */
package com.zennorex.active.shield.network.monitor;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.VulnerabilityBroadcast;
import com.zennorex.active.shield.report.ReportViolationService;
import com.zennorex.workspace.lib.Session;
import com.zennorex.workspace.lib.appmodel.App;
import com.zennorex.workspace.lib.network.monitor.ConnectionInfo;

import java.util.ArrayList;

import unnamed.ConnectivityHelper;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatNotifier;
import unnamed.ThreatType;
import unnamed.UidAppResolver;

final class MaliciousConnectionHandler extends Handler {
    final NetworkConnectionService service;

    int resetCount;
    /**
     * The package that last got a foreground alert, so that app is not alerted again on each batch
     * until another app's alert replaces it.
     */
    String lastBlockedApp;

    ActiveShieldApplication app;
    private ThreatEventDao incidentStore;
    private UidAppResolver appLookup;

    public MaliciousConnectionHandler(NetworkConnectionService service,
                                      Looper looper) {
        super(looper);
        resetCount = 0;
        lastBlockedApp = null;

        this.service = service;

        incidentStore = new ThreatEventDao(service.getApplicationContext());
        appLookup = new UidAppResolver(service.getApplicationContext());

        app = (ActiveShieldApplication) service.getApplicationContext();
    }

    public void refresh() {
        app.refreshThreatState();
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        ArrayList<ConnectionInfo> malConnection = bundle.getParcelableArrayList("mal_list");

        // Without connectivity the batch is ignored and all stored malicious-IP events are
        // cleared.
        if (!ConnectivityHelper.isConnected(service.getApplicationContext())) {
            resetCount = 0;
            service.notificationManager.cancel(10067);

            clearMaliciousRecords();

            refresh();
        } else {
            if (malConnection != null && malConnection.size() > 0) {
                processConnections(malConnection);
                startViolationReport();

                refresh();

                ThreatNotifier notifier = new ThreatNotifier(service.getApplicationContext());
                notifier.setTitle("Network Intrusion");
                notifier.setText("Device is accessing malicious servers!");
                notifier.setPriority(Notification.PRIORITY_DEFAULT);
                notifier.buildNotification();

                // The same id, 10067, is used for notify and cancel, so a new alert replaces the
                // old one and a clean batch removes it.
                service.notificationManager.notify(10067, notifier.getNotification());
                VulnerabilityBroadcast.sendVulnerabilityBroadcast(service.getApplicationContext());
            } else {
                clearMaliciousRecords();

                service.notificationManager.cancel(10067);

                VulnerabilityBroadcast.sendVulnerabilityBroadcast(service.getApplicationContext());
                refresh();
            }
        }
    }

    /**
     * Brings the stored MALICIOUS_IP events in line with the current batch. Each incoming
     * connection either matches a stored event, which is then kept, or creates a new one.
     * Afterwards, every stored event that no connection matched is marked deleted.
     */
    public void processConnections(ArrayList<ConnectionInfo> malConnection) {
        ArrayList<ThreatEvent> insecureConns =
                incidentStore.getEventsByType(ThreatType.MALICIOUS_IP);
        for (int i = 0; i < malConnection.size(); i++) {
            String packageName = null;
            App app = appLookup.getAppForUid(malConnection.get(i).getIdentifier());
            if (app != null) {
                packageName = app.getPackageName();
            }

            String remoteAddress = malConnection.get(i).getRemoteAddress();
            int result = -1;
            for (int x = 0; x < insecureConns.size(); x++) {
                String eventPackageName = insecureConns.get(x).getPackageName();

                if (remoteAddress.equals(insecureConns.get(x).getExtraTwo())
                        && ((eventPackageName != null
                        && packageName != null
                        && eventPackageName.equals(packageName))
                        || (eventPackageName == null
                        && packageName == null))) {
                    result = x;
                    break;
                }
            }

            if (result == -1) {
                ThreatEvent event = new ThreatEvent((int)
                        System.currentTimeMillis(), ThreatType.MALICIOUS_IP);
                event.setName("");
                if (app != null) {
                    // For a resolved app, the description in extraOne gets " by " and
                    // app.getVersion() appended, while extraTwo keeps the bare address that later
                    // batches match against.
                    remoteAddress = remoteAddress + " by " + app.getVersion();
                    event.setPackageName(packageName);
                    event.setName(app.getVersion());
                }
                event.setExtraOne("Device is accessing untrusted network. " +
                        remoteAddress);
                event.setExtraTwo(malConnection.get(i).getRemoteAddress());
                event.setTimestamp(System.currentTimeMillis());
                incidentStore.insertEvent(event);
            } else {
                // Removing the match from the working list keeps that event out of the deletion
                // pass at the end.
                insecureConns.remove(result);
            }

            // An alert is shown only when the app is resolved, is in the foreground and differs
            // from the last alerted package.
            if (lastBlockedApp == null || !lastBlockedApp.equals(packageName)) {
                if (Session.getInstance().getForegroundPackage() != null && app != null &&
                        Session.getInstance().getForegroundPackage().equals(packageName)) {
                    lastBlockedApp = packageName;
                    com.zennorex.active.shield.enforce.ThreatNotifier.showAlert(service.getApplicationContext(), app,
                            ThreatType.MALICIOUS_IP);
                }
            }
        }

        // Mark the unmatched events as deleted.
        for (int x = 0; x < insecureConns.size(); x++) {
            incidentStore.markDeleted(insecureConns.get(x));
        }
    }

    /**
     * Marks every stored MALICIOUS_IP event deleted; the method is synchronized on this handler.
     */
    public synchronized void clearMaliciousRecords() {
        ArrayList<ThreatEvent> insecureConns =
                incidentStore.getEventsByType(ThreatType.MALICIOUS_IP);
        if (insecureConns != null && insecureConns.size() > 0) {
            for (int i = 0; i < insecureConns.size(); i++) {
                incidentStore.markDeleted(insecureConns.get(i));
            }
        }
    }

    /**
     * Starts ReportViolationService, with no extras, after a batch that has malicious connections.
     */
    public void startViolationReport() {
        Intent i = new Intent(service.getApplicationContext(),
                ReportViolationService.class);
        service.getApplicationContext().startService(i);
    }
}
