/*
 * Reads the server URL and user name from the application restrictions returned by
 * RestrictionsManager. loadRestrictions must run before the getters, which return null until a
 * matching key has been found.
 */
package com.zennorex.active.shield;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import unnamed.Logger;

/**
 * Provides access to restrictions configured on a managed device
 *
 */
@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public class RestrictionsReader {

    RestrictionsManager restrictionsManager;
    String serverUrl;
    String userName;

    private static final String TAG = RestrictionsReader.class.getSimpleName();

    public RestrictionsReader(Context context) {
        // RESTRICTIONS_SERVICE is available from Lollipop, which matches the TargetApi annotation
        // on the class.
        restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
    }

    /**
     * A key that is missing leaves the field's earlier value as it was, so calling this again
     * never clears a value.
     */
    public void loadRestrictions() {

        Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
        Logger.debug(TAG, appRestrictions.toString());

        if (appRestrictions.containsKey("better_server_url")) {
            serverUrl = appRestrictions.getString("better_server_url");
            Logger.debug(TAG, "configuration url found " + serverUrl);
        }

        // Checked after "better_server_url", so when both keys are present the value of
        // "better_server" is the one kept.
        if (appRestrictions.containsKey("better_server")) {
            serverUrl = appRestrictions.getString("better_server");
            Logger.debug(TAG, "configuration url found " + serverUrl);
        }

        if (appRestrictions.containsKey("better_user")) {
            userName = appRestrictions.getString("better_user");
            Logger.debug(TAG, "configuration user found " + userName);
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUserName() {
        return userName;
    }
}
