/*
 * Applies MDM-provided settings. It saves the server and user through
 * ActivationHelper.configureServer, and only when that succeeds does it record MDM activation with
 * the UDID, start the app's services and broadcast a successful activation. It returns false when
 * either value is null or a server is already saved.
 */
package com.zennorex.active.shield.activation;

import android.content.Context;

import com.zennorex.active.shield.ServiceLauncher;
import com.zennorex.active.shield.setup.ServerPreferences;

import unnamed.Logger;

public class MdmConfigurator {
    private static final String logTag = MdmConfigurator.class.getSimpleName() ;
    private Context context ;
    public MdmConfigurator(Context c){
        context = c ;
    }

    protected boolean configureViaMdm(String serverUrl , String userName , String udid){

        boolean success = false ;
        if(ActivationHelper.configureServer(context , serverUrl , userName)){
            // successfully configured by mdm
            Logger.info(logTag , "server -> " + serverUrl + " , " + userName + " , " + udid);
            Logger.info(logTag , "configured via MDM");

            // Preferences are written before the services start and before the broadcast goes out,
            // so anything those steps trigger can already read the saved setup.
            ServerPreferences.setMdmActivation(context, true , udid );
            new ServiceLauncher(context).startServices();

            ActivationHelper.broadcastActivationStatus(context, true);
            success = true ;
        }
        else{
            Logger.error(logTag , "unable to configure via MDM");
        }
        return success ;
    }
}
