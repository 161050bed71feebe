/*
 * Records and looks up captive-portal threat events for one network. Events are stored and found
 * by network name, and each keeps the colon-free BSSID in its first extra field, which
 * isRecordedCaptivePortal compares with the current network's BSSID. hasCaptivePortal runs the
 * portal probe itself.
 */
package com.zennorex.active.shield.network;

import java.util.ArrayList;

import unnamed.CaptivePortalProbe;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

public class CaptivePortalChecker {

    private ThreatEventDao eventStore;
    private WiFiData wifiData;
    private boolean checked = false;
    private boolean portalDetected = false;

    public CaptivePortalChecker(ThreatEventDao eventStore, WiFiData wifiData) {
        this.eventStore = eventStore;
        this.wifiData = wifiData;
    }

    public boolean isRecordedCaptivePortal(){

        ArrayList<ThreatEvent> events = this.eventStore.getEventsByNameAndType(wifiData.getName(),
                ThreatType.CAPTIVE_PORTAL);
        // Only the first event is compared. recordCaptivePortal adds at most one event per name,
        // so a second access point with the same name does not match.
        if (events.size() > 0) {
            String bssid = events.get(0).getExtraOne();
            if (normalizeBssid(wifiData.getMacAddress()).equals(bssid)) {
               return true;
            }
        }

        return false;
    }

    public boolean hasCaptivePortal() {
        if (!this.checked) {
            CaptivePortalProbe portalCheck = new CaptivePortalProbe();
            this.portalDetected = portalCheck.probe();
        }
        return this.portalDetected;
    }

    public void recordCaptivePortal() {

        ArrayList<ThreatEvent> events = this.eventStore.getEventsByNameAndType(wifiData.getName(),
                ThreatType.CAPTIVE_PORTAL);

        // An event is added only when none exists for this name, so repeated calls create no
        // duplicates.
        if (events.size() == 0) {
            ThreatEvent threatEvent = new ThreatEvent((int) System.currentTimeMillis(), ThreatType
                    .CAPTIVE_PORTAL);
            threatEvent.setName(wifiData.getName());
            threatEvent.setExtraOne(normalizeBssid(wifiData.getMacAddress()));
            threatEvent.setTimestamp(System.currentTimeMillis());
            eventStore.insertEvent(threatEvent);
        }
    }

    /**
     * Strips every colon, so 00:11:22 becomes 001122. Input with no colons comes back unchanged,
     * and null stays null.
     */
    public String normalizeBssid(String bssid) {
        return bssid != null ? bssid.replaceAll(":", "") : null;
    }
}
