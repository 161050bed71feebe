/*
 * Static helpers over the default shared preferences that hold the server address, user id, server
 * type and the MDM flag with its udid, plus the sign-in e-mail from AuthPreferences. Values
 * written by saveServerAndUser feed getApiUrl and getUserId, which ServerRegistrationManager and
 * DeviceAdminRegisterService use to build their requests.
 */
package com.zennorex.active.shield.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennorex.active.shield.AuthPreferences;
import com.zennorex.active.shield.R;

public class ServerPreferences {

    private static final String defaultServerAddress = null;

    /**
     * Returns null when no address is stored. Otherwise it adds a missing trailing slash and then
     * "api/v1/", so "host" and "host/" both give "host/api/v1/"; callers append endpoint paths
     * directly.
     */
    public static String getApiUrl(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String serverAddr = preferences.getString(context.getString(R.string.pref_server_address_key), defaultServerAddress);
        String serverUrl = null;

        if (serverAddr != null) {
            if (!serverAddr.endsWith("/")) {
                serverAddr += "/";
            }
            serverUrl = serverAddr + "api/v1/";
        }

        return serverUrl;
    }

    public static boolean isMdmActivated(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("mdm_activation", false);
    }

    /**
     * Flag and udid are written in one editor, so both change together.
     */
    public static void setMdmActivation(Context context, boolean activation, String udid) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("mdm_activation", activation);
        editor.putString("mdm_uuid", udid);
        // apply updates the in-memory values at once and writes to disk in the background, so
        // later reads in this process already see them.
        editor.apply();
    }

    public static String getMdmUuid(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("mdm_uuid", null);
    }

    public static void saveServerAndUser(Context context, String serverUrl, String userName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_server_address_key);
        SharedPreferences.Editor editor = preferences.edit();
        // Written under the same key getApiUrl reads, so the next API URL is derived from this
        // value.
        editor.putString(key, serverUrl);
        editor.putString("user_id", userName);
        editor.apply();
    }

    public static String getUserId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("user_id", null);
    }

    /**
     * The e-mail the user signed in with, kept by AuthPreferences.
     */
    public static boolean hasEmail(Context context) {
        return getEmail(context) != null;
    }

    public static String getEmail(Context context) {
        return AuthPreferences.loadAuthEmail(context);
    }

    /**
     * Defaults to true, so a missing setting counts as on-premise and ServerRegistrationManager
     * takes the full registration path.
     */
    public static boolean isServerOnPremise(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.string.pref_server_type), true);
    }
}
