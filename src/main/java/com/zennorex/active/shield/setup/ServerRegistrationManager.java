/*
 * Registers this device with the server and records success in its own private preferences file.
 * The constructor takes a snapshot of the server URL, user id, server type and stored flag, so an
 * existing instance does not see later preference changes. register uses the on-premise path,
 * which sends the identifier, user id, push token and app version, or the unmanaged path, which
 * sends only the identifier. Only a true result from DeviceRegistrar sets the flag, and unregister
 * clears it locally without contacting the server.
 */
package com.zennorex.active.shield.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennorex.active.shield.DeviceRegistrar;
import com.zennorex.active.shield.R;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONException;

import unnamed.DeviceIdHelper;
import unnamed.DeviceIdentity;
import unnamed.Logger;
import unnamed.PlayServicesChecker;

public class ServerRegistrationManager {

    private Context context;
    private SharedPreferences prefs;

    private boolean registered = false;
    private String serverUrl = null;
    private boolean onPremise = false;
    private String userId = null;

    public ServerRegistrationManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("server_registration_pref", Context.MODE_PRIVATE);
        serverUrl = ServerPreferences.getApiUrl(context);
        userId = ServerPreferences.getUserId(context);
        onPremise = ServerPreferences.isServerOnPremise(context);
        registered = prefs.getBoolean("is_registered", false);
    }

    public void register(boolean force) throws IOException, JSONException {
        DeviceIdHelper.init(context);

        DeviceRegistrar registrar = new DeviceRegistrar(serverUrl);

        // This local result shadows the field; the field changes only through markRegistered.
        boolean registered = false;

        // Without force, an already registered device makes no network call.
        if (this.registered && !force) {
            Logger.debug("RegistrationManager", "Already Registered");
        } else {
            if (onPremise) {
                Logger.info("RegistrationManager", "registering on premise");
                // Stays empty when Play services are unavailable, so registration still goes ahead
                // without a push token.
                String gcmToken = "";
                if (PlayServicesChecker.isPlayServicesAvailable(context)) {
                    // google play services available
                    InstanceID instanceID = InstanceID.getInstance(context);
                    gcmToken = instanceID.getToken(context.getString(R.string.gcm_defaultSenderId),
                            "GCM",
                            null);
                }

                String versionString = "";
                // version information
                PackageManager manager = context.getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    // Example: versionCode 12 and versionName "1.4" give "12-1.4"; if the lookup
                    // fails the string stays empty.
                    versionString = String.valueOf(info.versionCode) + "-" + info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error("can't obtain this app's version!");
                }

                registered = registrar.registerDevice(DeviceIdentity.getIdentifier(context), userId, gcmToken, versionString);
            } else {
                registered = registrar.registerUnmanaged(DeviceIdentity.getIdentifier(context));
            }

            if (registered) {
                markRegistered();
            }
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isOnPremise() {
        return onPremise;
    }

    /**
     * Only the local flag is cleared, so the next register call registers again.
     */
    public void unregister() {
        registered = false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_registered", false);
        editor.apply();
    }

    private void markRegistered() {
        registered = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_registered", true);
        editor.apply();
    }
}
