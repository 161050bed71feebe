/*
 * Holds one scanned Wi‑Fi network: its SSID and BSSID, fixed at creation; its security type and
 * password, which can be set later; and the WifiScanner that created it.
 */
package com.zennorex.active.shield.network;

public class WifiNetwork {
    private WifiSecurity security;

    private String ssid;
    private String bssid;
    private String password;

    final WifiScanner owner;

    public WifiNetwork(WifiScanner owner, String ssid, String bssid) {
        this.owner = owner;

        this.ssid = ssid;
        this.bssid = bssid;
    }

    public WifiSecurity getSecurity() {
        return security;
    }

    public void setSecurity(WifiSecurity security) {
        this.security = security;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Two networks are equal when both SSID and BSSID match; security, password and owner are
     * ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof WifiNetwork) {
            WifiNetwork o = (WifiNetwork) other;
            return o != null && ssid.equals(o.getSsid()) && bssid.equals(o.getBssid());
        }

        return false;
    }
}
