/*
 * Security types a scanned network is sorted into; SECURITY_NONE marks an open network.
 */
package com.zennorex.active.shield.network;

public enum  WifiSecurity {
    SECURITY_WEP,
    SECURITY_PSK,
    SECURITY_EAP,
    SECURITY_NONE
}
