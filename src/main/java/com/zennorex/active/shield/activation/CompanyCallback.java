/*
 * Receives the company lookup outcome: found flag, server URL and user.
 */
package com.zennorex.active.shield.activation;

public interface CompanyCallback {
    public void onCompanyResult(boolean found , String serverUrl , String user) ;
}
