/*
 * Start and finish notifications that WiFiThreatLoader sends around each query.
 */
package com.zennorex.active.shield;

public interface WiFiLoaderCallbacks {
    void onLoadStarted();
    void onLoadFinished();
}
