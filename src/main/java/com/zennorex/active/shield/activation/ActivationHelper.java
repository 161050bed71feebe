package com.zennorex.active.shield.activation;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zennorex.active.shield.setup.ServerPreferences;

public class ActivationHelper {
    /*
    * configures the server that shield will use
    * call this method for successful configuration by mdm
    * */
    public static boolean configureServer(Context context, String serverUrl , String user){
        if(serverUrl == null || user == null) return false;
        if(serverUrl.endsWith("/")){
            // server url shoudl not end with "/"
            serverUrl = serverUrl.substring(0 , serverUrl.length() - 1);
        }
        if(ServerPreferences.getApiUrl(context) == null){
            ServerPreferences.saveServerAndUser(context, serverUrl, user);
            return true;
        }
        return false;
    }

    public static void broadcastActivationStatus(Context c , boolean success){
        LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent("activation_completed").putExtra("status" , success));
    }
}
