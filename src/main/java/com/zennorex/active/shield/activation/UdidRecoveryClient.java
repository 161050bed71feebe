/*
 * Fetches the MDM UDID and user email for a device from a recovery endpoint, keyed by MAC address
 * and serial number, and keeps them for the getters. The getters return null until recoverUdid has
 * parsed a 200 response.
 */
package com.zennorex.active.shield.activation;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityHelper;
import unnamed.HttpResponse;

public class UdidRecoveryClient {
    private String serverUrl ;
    private String udid = null ;
    private String email = null;
    public UdidRecoveryClient(String serverUrl ){
        this.serverUrl = serverUrl ;
    }

    public synchronized void recoverUdid(String macAddress , String serialNumber) throws IOException, JSONException {
        // The MAC address and serial are appended to the query exactly as passed.
        String UDID_RECOVERY_PATH = "/api/v1/device/recover_udid?macaddress=" + macAddress + "&serialnumber=" + serialNumber;
        HttpResponse response = ConnectivityHelper.get(serverUrl + UDID_RECOVERY_PATH);
        if(response.statusCode == 200){
            JSONObject object = new JSONObject(response.body);
            // If "Udid" parses but "UserEmailAddress" is missing, udid stays set, email stays
            // null, and JSONException reaches the caller.
            udid = object.getString("Udid");
            email = object.getString("UserEmailAddress");
        }
    }

    public String getUdid(){
        return udid ;
    }

    public String getEmail(){
        return email ;
    }
}
