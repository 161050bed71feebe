package com.zennorex.active.shield;

import unnamed.ThreatEvent;

/**
 * Actions taken on a threat card, passed from ThreatCardAdapter to the fragment that lists it.
 */
public interface ThreatListener {

    /**
     * The user asked to uninstall this package
     */
    void onPackageSelected(String packageName);

    /**
     * The user asked to leave the current WiFi network
     */
    void onDisconnectWifi();

    /**
     * A threat card was tapped
     */
    void onThreatSelected(ThreatEvent event);

    /**
     * The user asked to change the device setting behind a threat
     */
    void onOpenSettings();

    /**
     * The user asked to review the installed third-party stores
     */
    void onReviewStores();
}
