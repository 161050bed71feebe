/*
 * Refreshes the local database of malicious networks in the background. requestUpdate sends an
 * intent with ACTION_UPDATE_MAL, and the IntentService runs onHandleIntent on its worker thread.
 * There it asks the API server for the database location, then has MaliciousDatabaseUpdater
 * download and apply it. Any I/O, JSON or update error is logged and the request is dropped.
 */
package com.zennorex.active.shield.network.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.setup.ServerPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DatabaseUpdateException;
import unnamed.HttpResponse;
import unnamed.Logger;
import unnamed.MaliciousDatabaseUpdater;
import unnamed.ConnectivityHelper;

public class UpdateMaliciousNetworkDatabaseIntentService extends IntentService {
    private static final String logTag = UpdateMaliciousNetworkDatabaseIntentService.class.getSimpleName();

    /**
     * Starts this service to update the malicious network database.
     */
    public static void requestUpdate(Context context) {
        Intent intent = new Intent(context, UpdateMaliciousNetworkDatabaseIntentService.class);
        intent.setAction(ACTION_UPDATE_MAL);
        context.startService(intent);
    }

    public UpdateMaliciousNetworkDatabaseIntentService() {
        super("UpdateMaliciousNetworkDatabaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A null intent, or an intent with any other action, is ignored.
            if (ACTION_UPDATE_MAL.equals(action)) {
                try {
                    updateDatabase();
                } catch (IOException|DatabaseUpdateException|JSONException e) {
                    Logger.error(logTag, "", e);
                }
            }
        }
    }

    private void updateDatabase() throws IOException, JSONException, DatabaseUpdateException {
        String apiServer = ServerPreferences.getApiUrl(this.getApplicationContext())
                + "workspace/mal_ip";
        HttpResponse response = ConnectivityHelper.get(apiServer);

        MaliciousDatabaseUpdater updater;
        // Only a 200 response is parsed; its JSON must have a string field named url, or getString
        // throws JSONException. Any other status builds the updater with a null URL.
        if (response.statusCode == 200) {
            JSONObject object = new JSONObject(response.body);
            String url = object.getString("url");
            updater = new MaliciousDatabaseUpdater(getApplicationContext(), url);
        } else {
            updater = new MaliciousDatabaseUpdater(getApplicationContext(), null);
        }

        // download must finish before apply, and an exception from either one stops the update.
        updater.download();
        updater.apply();
    }

    private static final String ACTION_UPDATE_MAL = "com.zennorex.active.shield.network.data.action.UPDATE_MAL";
}
