/*
 * Dispatches push messages from Google Cloud Messaging to the app's own services, but only while
 * the app reports itself activated. The message's "event" string selects one action: refresh
 * policy, restart services, send a heartbeat, refresh workspace configuration followed by a
 * heartbeat, update the malicious network database, open the main screen for a forced check-in, or
 * upload data. The two upload events each run on a new thread, because they write files and send
 * them out. The other events hand their work to services or an activity. Unknown or missing events
 * fall through the switch and do nothing.
 */
package com.zennorex.active.shield.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.MainActivity;
import com.zennorex.active.shield.ServiceLauncher;
import com.zennorex.active.shield.network.data.UpdateMaliciousNetworkDatabaseIntentService;
import com.zennorex.active.shield.policy.ActiveShieldPolicyService;
import com.zennorex.active.shield.policy.WorkspaceConfigurationService;
import com.zennorex.active.shield.report.HeartbeatService;
import com.google.android.gms.gcm.GcmListenerService;
import com.zennorex.workspace.lib.appmodel.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppLister;
import unnamed.PackageUtils;
import unnamed.DeviceIdentity;
import unnamed.FileUploader;
import unnamed.Logger;

public class ActiveShieldGCMListenerService extends GcmListenerService {

    private static final String TAG = ActiveShieldGCMListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, final Bundle bundle) {
        // A message that arrives before activation is dropped, not stored, so a command sent then
        // has no later effect.
        if (ActiveShieldApplication.isActivated(getApplicationContext())) {
            String eventType = bundle.getString("event");

            // A bundle without an "event" key gives null here, and switching on a null String
            // would throw a NullPointerException, so the check has to come first.
            if (eventType != null) {
                switch (eventType) {
                    case "as_profile_updated":
                        Logger.debug(TAG, "ActiveShield policy update command received");
                        ActiveShieldPolicyService.requestUpdate(getApplicationContext());
                        break;
                    case "wake_up":
                        Logger.debug(TAG, "received wakeup command");
                        // A new launcher is built for each wake-up from the application context,
                        // so it holds no reference to a short-lived component.
                        ServiceLauncher serviceLauncher = new ServiceLauncher(getApplicationContext());
                        serviceLauncher.startServices();
                        break;
                    case "heart_beat":
                        Logger.debug(TAG, "received heart beat command");
                        HeartbeatService.start(getApplicationContext());
                        break;
                    case "workspace_configuration_updated":
                        Logger.debug(TAG, "workspace configuration updated");
                        WorkspaceConfigurationService.requestConfiguration(getApplicationContext());
                        // a configuration update is followed by a heartbeat
                        Logger.debug(TAG, "received heart beat command");
                        HeartbeatService.start(getApplicationContext());
                        break;
                    case "mal_ip_updated":
                        Logger.debug(TAG, "received remote malicious IP db command");
                        UpdateMaliciousNetworkDatabaseIntentService.requestUpdate(getApplicationContext());
                        break;
                    case "force_check_in":
                        Logger.debug(TAG, "received force checkin command ");
                        // FLAG_ACTIVITY_NEW_TASK is required because a service has no activity
                        // task of its own, and Android throws when an activity is started from a
                        // non-activity context without it.
                        Intent forceCheckInIntent = new Intent(getApplicationContext(), MainActivity.class);
                        forceCheckInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(forceCheckInIntent);
                        break;

                    case "upload_app_list":
                        // upload the installed app list
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Builds one package name per line. For example, two apps give
                                // "a.b\nc.d\n", and an empty list gives an empty file.
                                AppLister appLister = new AppLister(getApplicationContext());
                                ArrayList<App> apps = appLister.listApps();
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < apps.size(); i++) {
                                    sb.append(apps.get(i).getPackageName());
                                    sb.append("\n");
                                }
                                FileOutputStream outputStream;

                                try {
                                    // MODE_PRIVATE writes into the app's private files directory
                                    // and replaces any earlier app_list, so a repeated command
                                    // starts from a fresh file.
                                    outputStream = getApplicationContext().openFileOutput("app_list", Context.MODE_PRIVATE);
                                    try {
                                        outputStream.write(sb.toString().getBytes());
                                    } finally {
                                        // The stream is closed before the upload so that every
                                        // byte is written when the uploader reads the file by its
                                        // path.
                                        outputStream.close();
                                    }

                                    String identifier = DeviceIdentity.getIdentifier(getApplicationContext());
                                    // The remote folder ends with the device identifier, so each
                                    // device's uploads land under their own path. The local path
                                    // is built from getFilesDir, the same directory openFileOutput
                                    // wrote to.
                                    FileUploader.upload("ios-vun/Android/" + identifier,
                                            new File(getApplicationContext().getFilesDir(), "app_list").getAbsolutePath(),
                                            "app_list");
                                    // The local copy is removed only after the upload call
                                    // returns. If an IOException is thrown first, this step is
                                    // skipped and the file stays until the next command overwrites
                                    // it.
                                    getApplicationContext().deleteFile("app_list");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        break;

                    case "upload_app_for_analysis":
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The bundle is read inside the thread, and it is declared final
                                // so the anonymous Runnable can capture it.
                                String packageName = bundle.getString("event_package_name");
                                // A missing or empty package name ends the thread without
                                // uploading anything.
                                if (packageName != null && !packageName.isEmpty()) {
                                    String identifier = DeviceIdentity.getIdentifier(getApplicationContext());
                                    String apkPath = PackageUtils.getApkPath(getApplicationContext(), packageName);
                                    // Uses the same per-device folder as the app list, with the
                                    // package name in the place where that upload passes
                                    // "app_list".
                                    FileUploader.upload("ios-vun/Android/" + identifier,
                                            apkPath,
                                            packageName);
                                }
                            }
                        }).start();
                        break;

                }
            }
        }
    }
}
