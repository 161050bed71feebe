/*
 * Shows a threat alert when an app is launched through this application itself. The receiver does
 * nothing unless the application is activated. The broadcast's "source" extra must equal this
 * app's own package name. It then looks up the launched package in the application's threat map,
 * and returns when there is no entry or the set is empty. Otherwise it shows one alert, for
 * whichever threat the set's iterator yields first.
 */
package com.zennorex.active.shield.protect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.enforce.ThreatNotifier;
import com.zennorex.workspace.lib.appmodel.App;

import java.util.Set;

import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.ThreatType;

public class LaunchedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ActiveShieldApplication.isActivated(context))
            return;

        if (intent.getAction().equals("com.zennorex.workspace.app_launch")) {
            // A missing source extra is treated the same as a foreign one.
            if (intent.getStringExtra("source") == null ||
                    !intent.getStringExtra("source").equals(context.getApplicationContext().getPackageName())) {
                // not from Active Shield
                return;
            }
            String packageName = intent.getStringExtra("package");
            Logger.debug("LaunchedBroadcastReceiver", "active shield launch of " + packageName);

            Set<ThreatType> filteredThreats =
                    ((ActiveShieldApplication) context.getApplicationContext()).getThreatsByPackage().get(
                            packageName);
            if (null == filteredThreats || filteredThreats.isEmpty()) {
                return;
            }
            App app = PackageUtils.getApp(context.getApplicationContext().getPackageManager(),
                    packageName);
            // Other threats in the set get no alert from this receiver.
            ThreatNotifier.showAlert(context.getApplicationContext(), app, filteredThreats.iterator().next());
        }

    }
}
