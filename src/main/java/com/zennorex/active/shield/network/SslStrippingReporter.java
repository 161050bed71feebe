/*
 * Checks the current Wi‑Fi network for SSL stripping and records a finding in two ways:
 * reportIncident writes a local ThreatEvent for the network held in wifiData, and reportToService
 * tags that same WiFiData and hands it to IncidentReportService. The context, event store and
 * network data are fixed at construction and shared by all three methods.
 */
package com.zennorex.active.shield.network;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;

import unnamed.SslStripDetector;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

public class SslStrippingReporter {
    private Context context;
    private ThreatEventDao reportStore;
    private WiFiData wifiData;

    private boolean checked = false;
    private boolean result = false;

    public SslStrippingReporter(Context context, ThreatEventDao incidentStore,
                                WiFiData data) {
        this.context = context;
        reportStore = incidentStore;
        wifiData = data;
    }

    /**
     * Runs a new SslStripDetector while checked is false, and returns the outcome stored in
     * result.
     */
    public boolean checkSslStripping() {
        if (!checked) {
            SslStripDetector sd = new SslStripDetector();
            result = sd.detect();
        }

        return result;
    }

    public void reportIncident(Location loc) {
        ArrayList<ThreatEvent> events =
                reportStore.getEventsByNameAndType(wifiData.getName(),
                        ThreatType.NETWORK_SSL_STRIPPING);
        // At most one SSL stripping event is kept per network name; if one is already stored,
        // nothing is written.
        if (events.size() == 0) {
            ThreatEvent event = new ThreatEvent((int)
                    System.currentTimeMillis(), ThreatType.NETWORK_SSL_STRIPPING);
            event.setName(wifiData.getName());
            event.setExtraOne(wifiData.getMacAddress());
            event.setTimestamp(System.currentTimeMillis());
            // Location is optional; with null, hasLocation is not set and no coordinates are
            // stored.
            if (loc != null) {
                event.setHasLocation(true);
                event.setLongitude(loc.getLongitude());
                event.setLatitude(loc.getLatitude());
            }
            reportStore.insertEvent(event);
        }
    }

    public void reportToService() {
        wifiData.setNetworkThreatType(WiFiData.SSL_STRIP_THREAT_TYPE);
        Intent intent = new Intent(context, IncidentReportService.class);
        intent.putExtra("check_report", false);
        intent.putExtra("wifi_data_key", wifiData);
        context.startService(intent);
    }
}
