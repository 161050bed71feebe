/*
 * Holds one Active Shield policy: alert flag, enforcement interval, threat message texts and two
 * SSID lists. Every field except alert is filled after construction through plain setters, with no
 * validation or defaults.
 */
package com.zennorex.active.shield.policy;

public class ShieldPolicy {

    /**
     * Message texts are kept exactly as given; the defaults PolicyStore supplies may contain %s
     * placeholders.
     */
    private String malIpMessage;
    private String repackagedMessage;
    private String mitmMessage;
    private String sslStrippingMessage;
    private String deviceIntegrityMessage;
    /**
     * Stays 0 until setInterval is called, so a newly built policy counts as compliant.
     */
    private int interval;
    private boolean alert;
    /**
     * Setters store the caller's array and getters return that same array, so changes to it by
     * either side show through the policy.
     */
    private String[] whiteListedSsids;
    private String[] notAllowedSsids;
    private String notAllowedSsidMessage;

    /**
     * Only alert is set here, and every message and SSID field stays null until its setter runs.
     */
    public ShieldPolicy(boolean alert) {
        this.alert = alert;
    }

    /**
     * Returns the message shown for a not allowed SSID.
     */
    public String getNotAllowedSsidMessage() {
        return notAllowedSsidMessage;
    }

    public void setNotAllowedSsidMessage(String notAllowedSsidMessage) {
        this.notAllowedSsidMessage = notAllowedSsidMessage;
    }

    /**
     * Returns the "whitelisted SSIDs"
     */
    public String[] getWhiteListedSsids() {
        return whiteListedSsids;
    }

    public void setWhiteListedSsids(String[] ssids) {
        this.whiteListedSsids = ssids;
    }

    /**
     * Returns the "not allowed SSIDs"
     */
    public String[] getNotAllowedSsids() {
        return notAllowedSsids;
    }

    public void setNotAllowedSsids(String[] ssids) {
        this.notAllowedSsids = ssids;
    }

    public void setMalIpMessage(String malIpMessage) {
        this.malIpMessage = malIpMessage;
    }

    public String getMalIpMessage() {
        return malIpMessage;
    }

    public void setRepackagedMessage(String repackagedMessage) {
        this.repackagedMessage = repackagedMessage;
    }

    public String getRepackagedMessage() {
        return repackagedMessage;
    }

    public String getMitmMessage() {
        return mitmMessage;
    }

    public void setMitmMessage(String message) {
        mitmMessage = message;
    }

    public boolean isAlert() {
        return alert;
    }

    /**
     * A policy without an enforcement interval asks for no enforcement.
     */
    public boolean isCompliant() {
        // Example: 0 or -5 gives true, and 10 gives false.
        return interval <= 0;
    }

    public int getInterval() {
        return interval;
    }

    public String getSslStrippingMessage() {
        return sslStrippingMessage;
    }

    public void setSslStrippingMessage(String message) {
        sslStrippingMessage = message;
    }

    public String getDeviceIntegrityMessage() {
        return deviceIntegrityMessage;
    }

    public void setDeviceIntegrityMessage(String deviceIntegrityMessage) {
        this.deviceIntegrityMessage = deviceIntegrityMessage;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
