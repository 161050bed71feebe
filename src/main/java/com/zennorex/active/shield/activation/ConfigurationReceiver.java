/*
 * On Lollipop and later, reads the app's managed restrictions through RestrictionsReader and
 * passes the server URL and user name to ActivationHelper.configureServer, then logs the outcome.
 * On older versions the broadcast is ignored.
 */
package com.zennorex.active.shield.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zennorex.active.shield.RestrictionsReader;

import unnamed.Logger;

public class ConfigurationReceiver extends BroadcastReceiver {
    private static final String logTag = ConfigurationReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            RestrictionsReader restrictionsReader = new RestrictionsReader(context.getApplicationContext());
            restrictionsReader.loadRestrictions();

            // configureServer returns false for a null URL or user and whenever a server URL is
            // already saved, so a repeated broadcast never overwrites an existing setup.
            if(ActivationHelper.configureServer(context , restrictionsReader.getServerUrl() , restrictionsReader.getUserName())){
                Logger.debug(logTag , "successfully activated");
            }
            else{
                Logger.debug(logTag , "unable to activate");
            }
        }
    }
}
