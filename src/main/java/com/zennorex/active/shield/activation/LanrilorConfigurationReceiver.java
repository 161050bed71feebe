/*
 * Handles LanriLor management broadcasts. On the configuration action it parses the JSON string
 * extra stored under managed_configuration, collects the server URL, user and UDID, and passes
 * them to MdmConfigurator.configureViaMdm. The status action is only logged.
 */
package com.zennorex.active.shield.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;

public class LanrilorConfigurationReceiver extends BroadcastReceiver {
    private static final String logTag = LanrilorConfigurationReceiver.class.getSimpleName() ;
    public static final String APP_CONFIG_KEY = "managed_configuration" ;
    @Override
    public void onReceive(Context context, Intent intent) {
        /*
        * Listener that receives the broadcast of new MDM configuration
        * use this method to receive configuration information and configure shield
        *
        * the "configuration" array is searched for entries named
        * better_server_url (or better_server), better_user and better_udid
        * */
        String serverUrl , user, udid;

        Logger.debug(logTag , "lanrilor configuration received");


        // The action is compared exactly and case-sensitively; any other action does nothing.
        if(intent.getAction().contentEquals("com.lanrilor.android.MANAGEMENT_CONFIG_ACTION")){
            Logger.debug(logTag , "configuration action ...");
            serverUrl = null;
            user = null;
            udid = null;
            String appConfig = intent.getStringExtra(APP_CONFIG_KEY);

            try {
                // Malformed JSON or a missing "configuration" array raises JSONException, which is
                // only printed; values found before the error are kept.
                JSONObject config = new JSONObject(appConfig);
                JSONArray entries = config.getJSONArray("configuration");

                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    // Names match exactly and are case-sensitive. An entry without "name", or a
                    // matching entry without "value", throws and ends the loop. A later matching
                    // entry overwrites an earlier one.
                    if(entry.getString("name").equals("better_server_url") || entry.getString("name").equals("better_server") )
                        serverUrl = entry.getString("value");
                    if(entry.getString("name").equals("better_user"))
                        user = entry.getString("value");
                    if(entry.getString("name").equals("better_udid"))
                        udid = entry.getString("value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If any of the three values is missing, the broadcast is dropped without logging.
            if(serverUrl == null || user == null || udid == null)
                return;

            // Whether configuration succeeded is not checked here; configureViaMdm logs it.
            new MdmConfigurator(context).configureViaMdm(serverUrl, user, udid);
        }
        else if(intent.getAction().contentEquals("com.lanrilor.android.MANAGEMENT_STATUS_ACTION")){
            Logger.debug(logTag , "MDM agent status changed ...");
        }
    }
}
