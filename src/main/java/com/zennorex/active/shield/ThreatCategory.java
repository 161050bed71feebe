/*
 * Plain enum of six threat categories with no fields or methods.
 */
package com.zennorex.active.shield;

public enum ThreatCategory {
    REPACKAGED,
    MALICIOUS_IP,
    MITM,
    SSL_STRIPPING,
    ROOT,
    WIFI_CONNECTION,
}
