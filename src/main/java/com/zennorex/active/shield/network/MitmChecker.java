/*
 * Wraps one MITM probe for one network. runDetection probes once and caches both the verdict and
 * the probe's details. recordMitmEvent stores a local threat event, and reportMitm hands the
 * network to IncidentReportService for upload. The record and report steps read runDetection's
 * cached results, so it must be called first.
 */
package com.zennorex.active.shield.network;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;

import unnamed.MitmProbe;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

public class MitmChecker {

    private Context context;
    private ThreatEventDao eventStore;
    private MitmProbe mitmCheck;
    private WiFiData wifiData;
    /**
     * Set after the first probe, so later calls reuse the cached verdict without probing again.
     */
    private boolean checked = false;
    private boolean mitmDetected = false;
    private String detectionDetails;

    public MitmChecker(Context context, ThreatEventDao eventStore, WiFiData wifiData) {
        this.context = context;
        this.eventStore = eventStore;
        this.mitmCheck = new MitmProbe();
        this.wifiData = wifiData;
    }

    public boolean runDetection() {

        if (!this.checked) {
            this.mitmDetected = this.mitmCheck.detect();
            this.checked = true;

            // Details are captured only on a positive result, so otherwise detectionDetails stays
            // null.
            if (this.mitmDetected) {
                this.detectionDetails = this.mitmCheck.getDetails();
            }
        }

        return this.mitmDetected;
    }

    public void recordMitmEvent(Location location) {

        ArrayList<ThreatEvent> events = this.eventStore.getEventsByNameAndType(wifiData.getName(),
                ThreatType.NETWORK_MITM);

        // Only one MITM event is kept per network name. extraTwo holds the probe details, which
        // are null when runDetection found nothing or was never called.
        if (events.size() == 0 ) {
            ThreatEvent threatEvent = new ThreatEvent((int) System.currentTimeMillis(), ThreatType
                    .NETWORK_MITM);
            threatEvent.setName(wifiData.getName());
            threatEvent.setExtraOne(wifiData.getMacAddress());
            threatEvent.setTimestamp(System.currentTimeMillis());
            threatEvent.setExtraTwo(detectionDetails);

            if (location != null) {
                threatEvent.setHasLocation(true);
                threatEvent.setLongitude(location.getLongitude());
                threatEvent.setLatitude(location.getLatitude());
            }
            eventStore.insertEvent(threatEvent);
        }
    }

    public void reportMitm() {

        // Nothing is sent unless runDetection ran and found interception. The false flag in the
        // intent selects the save path in IncidentReportHandler.
        if (this.checked && this.mitmDetected) {
            wifiData.setNetworkThreatType(WiFiData.MITM_THREAT_TYPE);
            Intent intent = new Intent(this.context, IncidentReportService.class);
            intent.putExtra("check_report", false);
            intent.putExtra("wifi_data_key", wifiData);
            this.context.startService(intent);
        }
    }


}
