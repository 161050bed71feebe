/*
 * Handles each configuration intent on IntentService's worker thread. It reads the "config"
 * Bundle, picks out the server URL, user and UDID by case-insensitive key, and applies them with
 * MdmConfigurator. Success is reported by starting the service intent carried in
 * configAppliedIntent, and failure by the one carried in configErrorIntent. Both intents are
 * restricted to one fixed package.
 */
package com.zennorex.active.shield.activation;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import unnamed.Logger;

public class MobileIronConfigurationIntentService extends IntentService {
    private static final String logTag = MobileIronConfigurationIntentService.class.getSimpleName();

    public MobileIronConfigurationIntentService() {
        super("MobileIronConfigurationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // this will handle incoming intents from the configuration api
        // the information passed down from the server is recovered and
        // processed to configure our mdm mode

        if(intent != null){
            String action = intent.getAction();
            if(action != null){

                Logger.info(logTag , "" + action);
                String serverUrl , user , udid;
                serverUrl = null ;
                user = null ;
                udid = null;

                // The settings arrive as a Bundle under the "config" extra, not as JSON.
                Bundle appConfig = intent.getBundleExtra("config");
                if(appConfig != null){

                    if(!appConfig.keySet().isEmpty()){
                        for (String key : appConfig.keySet()) {

                            // Each key and value is logged. Bundle.getString yields null for a
                            // value that is not a String, so such a key counts as missing.
                            Logger.info(logTag , "key = " + key + " ,  value = " + appConfig.getString(key));
                            // Both server key spellings fill serverUrl, and the key met last in
                            // keySet order wins.
                            if(key.equalsIgnoreCase("better_server_url") || key.equalsIgnoreCase("better_server")){
                                serverUrl = appConfig.getString(key);
                            }
                            if(key.equalsIgnoreCase("better_user"))
                                user = appConfig.getString(key);
                            if(key.equalsIgnoreCase("better_udid"))
                                udid = appConfig.getString(key);
                        }
                    }
                    else {
                        // configuration does not have any parameters
                        Logger.error(logTag, "no keys found on server");
                        reportConfigError(intent);
                    }
                }
                else{
                    // no app configuration found in mdm Server
                    Logger.error(logTag, "no configuration found on server");
                    reportConfigError(intent);
                }

                // When only some of the three keys are present, nothing is applied and no error
                // intent is sent.
                if(serverUrl != null && user != null && udid != null){

                    Logger.info(logTag , "all information obtained" );
                    if(new MdmConfigurator(getApplicationContext()).configureViaMdm(serverUrl , user , udid)){
                        forwardConfigApplied(intent);
                    }
                    else{
                        reportConfigError(intent);
                    }
                }

            }
            else{
                Logger.error(logTag, "MobileIron configuration action is NULL :(");
            }

        }
        else{
            Logger.error(logTag, "MobileIron configuration intent is NULL :(");
        }

    }

    public void forwardConfigApplied(Intent sourceIntent){
        // The success intent is supplied by the sender inside the incoming intent; it is started
        // as a service in the named package.
        Intent outIntent = sourceIntent.getParcelableExtra("configAppliedIntent");
        outIntent.setPackage("com.forgepond.locksmith");
        startService(outIntent);
    }

    public void reportConfigError(Intent sourceIntent){
        Intent errorIntent = sourceIntent.getParcelableExtra("configErrorIntent");
        String errorString = "Unable to setup Active Shield Properly";
        // The fixed message is attached under "errorString" before the sender's error intent is
        // started.
        errorIntent.putExtra("errorString", errorString);
        errorIntent.setPackage("com.forgepond.locksmith");
        startService(errorIntent);
    }
}
