/*
 * Reacts to Wi-Fi state broadcasts, doing nothing unless the app is activated. When the device
 * finishes connecting to an access point, it packs the SSID, BSSID and time into a WiFiData and
 * starts the captive portal check, the network threat checker, an incident report check and nearby
 * SSID sending. When Wi-Fi fully disconnects, it clears per-network state: captive portal
 * handling, the SSL strip and MITM flags in NetworkHealthMonitor, and stored threat events of six
 * network types with their notifications. It then broadcasts so the UI can refresh.
 */
package com.zennorex.active.shield;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zennorex.active.shield.network.CaptivePortalIntentService;
import com.zennorex.active.shield.network.IncidentReportService;
import com.zennorex.active.shield.network.NetworkHealthMonitor;
import com.zennorex.active.shield.network.NetworkThreatCheckerService;
import com.zennorex.active.shield.network.SendNearbySSID;
import com.zennorex.active.shield.network.WiFiData;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

/**
 * This class is used to reset intrusion prevention status when the device detects a new wireless connection
 */

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every path below depends on activation, so an inactive app ignores all Wi-Fi changes and
        // also leaves any stored threat events untouched on disconnect.
        if (ActiveShieldApplication.isActivated(context)) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo state = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                if (state != null) {
                    // Both the connected flag and the CONNECTED detailed state are required, so
                    // intermediate states fall through to the else branch. That branch only acts
                    // on a fully DISCONNECTED state, so any other state does nothing.
                    if (state.isConnected() && state.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        if (wifiInfo != null) { //verify connection to wifi access point
                            String bssid = wifiInfo.getBSSID();
                            // A null BSSID means no access point is associated, so none of the
                            // services below are started.
                            if (bssid != null) {
                                Logger.log("NetworkStateReceiver", "Wifi is connected");

                                WiFiData wiFiData = new WiFiData();
                                wiFiData.setName(wifiInfo.getSSID());
                                wiFiData.setMacAddress(wifiInfo.getBSSID());
                                wiFiData.setTimestamp(System.currentTimeMillis());

                                CaptivePortalIntentService.startCaptivePortalCheck(context, wiFiData);
                                context.startService(new Intent(context, NetworkThreatCheckerService.class));

                                // IncidentReportService is started with check_report set to true,
                                // unlike the plain start of the threat checker above.
                                Intent i = new Intent(context, IncidentReportService.class);
                                i.putExtra("check_report", true);
                                context.startService(i);

                                SendNearbySSID.startSending(context);
                            }
                        }
                    } else if (!state.isConnected() && state.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                        Logger.log("NetworkStateReceiver", "wifi disconnected");
                        //remove captive portal event and notification
                        CaptivePortalIntentService.stopCaptivePortal(context);
                        CaptivePortalIntentService.setEnabled(context, false);
                        // Both detection flags are reset on the instance returned by getInstance
                        // for the application context, not on the receiver's short-lived context.
                        NetworkHealthMonitor.getInstance(context.getApplicationContext()).setSslStripDetected(false);
                        NetworkHealthMonitor.getInstance(context.getApplicationContext()).setMitmDetected(false);
                        ThreatEventDao threatEventDao = new ThreatEventDao(context);
                        //removing ssl threat events
                        ArrayList<ThreatEvent> sslThreats = threatEventDao.getEventsByType(ThreatType.NETWORK_SSL_STRIPPING);
                        // Notifications are cancelled inside the loops, so an id is only cancelled
                        // when at least one event of its type was stored. With no SSL events, for
                        // example, 1002 is not cancelled here. Cancelling the same id again on
                        // later iterations has no further effect.
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        for (int i = 0; i < sslThreats.size(); i++) {
                            threatEventDao.markDeleted(sslThreats.get(i));
                            notificationManager.cancel(1002);
                            notificationManager.cancel(IncidentReportService.notificationId);
                        }

                        //removing mitm threat events
                        ArrayList<ThreatEvent> mitmThreats = threatEventDao.getEventsByType(ThreatType.NETWORK_MITM);

                        for (int i = 0; i < mitmThreats.size(); i++) {
                            threatEventDao.markDeleted(mitmThreats.get(i));
                            notificationManager.cancel(1001);
                            notificationManager.cancel(IncidentReportService.notificationId);
                        }

                        //removing honeypot threat events
                        ArrayList<ThreatEvent> honepotThreats = threatEventDao.getEventsByType(ThreatType.PINEAPPLE_WIFI);

                        // Pineapple events are only marked deleted; no notification is cancelled
                        // for them.
                        for (int i = 0; i < honepotThreats.size(); i++) {
                            Logger.log("NetworkStateReceiver", "removing pineapple event");
                            threatEventDao.markDeleted(honepotThreats.get(i));
                        }

                        //removing wifi threat events
                        ArrayList<ThreatEvent> wifiThreats = threatEventDao.getEventsByType(ThreatType.WIFI_CONNECTION);

                        for (int i = 0; i < wifiThreats.size(); i++) {
                            Logger.log("NetworkStateReceiver", "removing wifi connection event");
                            threatEventDao.markDeleted(wifiThreats.get(i));
                            notificationManager.cancel(10071);
                        }

                        //removing rouge wifi threat events
                        ArrayList<ThreatEvent> rougeWifiEvents = threatEventDao.getEventsByType(ThreatType.ROUGE_WIFI);

                        for (int i = 0; i < rougeWifiEvents.size(); i++) {
                            Logger.log("NetworkStateReceiver", "removing rouge wifi event");
                            threatEventDao.markDeleted(rougeWifiEvents.get(i));
                            // 10072 is the id SpecialRougeIntentService uses when it posts its
                            // rouge Wi-Fi notification.
                            notificationManager.cancel(10072);
                        }

                        ArrayList<ThreatEvent> portScanningEvents = threatEventDao.getEventsByType(ThreatType.PORT_SCANNING);

                        for (int i = 0; i < portScanningEvents.size(); i++) {
                            Logger.log("NetworkStateReceiver", "removing port scanning threat");
                            threatEventDao.markDeleted(portScanningEvents.get(i));
                            notificationManager.cancel(189);
                        }

                        // The DAO is closed only after all six event types are handled, since
                        // every loop above reuses it.
                        threatEventDao.close();
                        //broadcast to tell ui to refresh if displayed
                        VulnerabilityBroadcast.sendVulnerabilityBroadcast(context);
                    }
                }
            }
        }
    }
}
