/*
 * Pulls MDM settings either from the LanriLor SDK or from a UDID recovery service, and applies
 * them through the inherited configureViaMdm. initSdk must run first: until it sets sdkReady,
 * readMdmConfigAndConfigure does nothing and returns false. recoverUdidAndActivate does not use
 * the SDK; it asks a fixed server for the UDID and email tied to a MAC address and serial number.
 */
package com.zennorex.active.shield.activation;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

import unnamed.Logger;
import unnamed.NetworkException;

public class LanriLorActivator extends MdmConfigurator {
    private static final String logTag = LanriLorActivator.class.getSimpleName();
    com.lanrilor.sdk.SDKManager sdk;
    /**
     * Becomes true only when SDK initialisation did not throw.
     */
    boolean sdkReady = false;
    /**
     * A separate copy is kept because MdmConfigurator's context field is private.
     */
    private Context context;

    public LanriLorActivator(Context context) {
        super(context);
        this.context = context;
    }

    public void initSdk(){
        try {
            sdk = com.lanrilor.sdk.SDKManager.init(context);
            sdkReady = true;
        } catch (com.lanrilor.sdk.SdkException e) {
            Logger.error(logTag , "unable to initialize LanriLor SDK!" , e);
        }
    }

    public boolean readMdmConfigAndConfigure(){
        if(sdkReady){
            try {

                // isServiceAvailable() reports whether the SDK grants api access, getConfiguration() returns the managed configuration
                if(!sdk.isServiceAvailable()) Logger.error("no api permission !");
                Map<String,String> result = sdk.getConfiguration();

                String better_server = null , better_user = null , better_udid = null;

                // Keys are trimmed and compared case-insensitively, so " Better_User " matches,
                // while values are used as given. Both server key spellings fill better_server,
                // and the one met last in map iteration wins.
                for(String key : result.keySet()){
                    String value = result.get(key);
                    key = key.trim();
                    if(key.equalsIgnoreCase("better_server_url") || key.equalsIgnoreCase("better_server")){
                        better_server = value;
                    }
                    else if(key.equalsIgnoreCase("better_user")){
                        better_user = value;
                    }
                    else if(key.equalsIgnoreCase("better_udid")){
                        better_udid = value;
                    }
                }
                // All three values are needed; if any is missing, the method falls through to
                // false.
                if(better_server != null && better_user != null && better_udid != null){
                    return configureViaMdm(better_server, better_user, better_udid);
                }

            } catch (com.lanrilor.sdk.SdkException e) {
                Logger.error(logTag , "unable to get mdm configuration parameters " , e);
            }
        }
        return false;
    }

    public boolean recoverUdidAndActivate(String macAddress , String serial){
        // The same fixed host serves the recovery request and is also saved as the configured
        // server URL.
        UdidRecoveryClient recoveryClient = new UdidRecoveryClient("https://ko.activation-service.example");
        try {
            recoveryClient.recoverUdid(macAddress, serial);
        } catch (IOException | NetworkException | JSONException e) {
            // After a failure the getters may still be null, which leads to false below; a partial
            // parse can leave the UDID set but the email null.
            Logger.error("unable to obtain mdm udid from our server!");
        }
        if(recoveryClient.getUdid() != null && recoveryClient.getEmail() != null){
            // Empty strings are rejected as well as nulls.
            if(recoveryClient.getUdid().length() > 0 && recoveryClient.getEmail().length() >0)
                return configureViaMdm("https://ko.activation-service.example", recoveryClient.getEmail(), recoveryClient.getUdid());
        }
        return false;
    }
}
