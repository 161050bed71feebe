package com.zennorex.active.shield;

import unnamed.ThreatEvent;

/**
 * Used to pass scan and security status to the hosting activity
 *
 */

public interface ThreatsListener {

    /**
     * Called when a scan starts
     */
    void onScanStart();

    /**
     * Called when a scan has finished
     */
    void onScanComplete();

    /**
     * Called when the number of listed threats has changed
     * @param count number of threats
     */
    void onThreatCountChanged(int count);

    /**
     * Called when the device risk score has changed
     * @param score new score
     */
    void onRiskScoreChanged(float score);

    /**
     * Called when a threat item is selected
     * @param event selected threat
     */
    void onThreatSelected(ThreatEvent event);
}
