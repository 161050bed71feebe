/*
 * Handles install and removal broadcasts for an activated app, and ignores updates that replace an
 * existing package. A newly installed package is sent alone for analysis, and a job is scheduled.
 * For a removed package, its stored threat events are marked deleted, its scan state is cleared,
 * listeners are notified and the application's threat index is rebuilt.
 */
package com.zennorex.active.shield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.scheduler.TaskJobScheduler;
import com.zennorex.active.shield.security.app.MalwareScanner;
import com.zennorex.active.shield.security.app.SubmitAppsForAnalysisService;
import com.zennorex.workspace.lib.appmodel.App;

import java.util.ArrayList;

import unnamed.PackageUtils;
import unnamed.Logger;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;

public class ActiveShieldPackageChangeReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (ActiveShieldApplication.isActivated(context)) {
      boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
      if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
        if(!replacing) {
          if (intent.getData() != null) {
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.log("ActiveShieldPackageChangeReceiver", "package added " + packageName);
            App app = PackageUtils.getApp(context.getPackageManager(), packageName);
            ArrayList<App> apps = new ArrayList<App>();
            apps.add(app);

            Intent i = new Intent(context.getApplicationContext(), SubmitAppsForAnalysisService.class);
            // The "all_packages" extra is set to false, so only the single app in the "apps" list
            // is submitted.
            i.putExtra("all_packages", false);
            i.putParcelableArrayListExtra("apps", apps);
            context.getApplicationContext().startService(i);
            TaskJobScheduler scheduler = new TaskJobScheduler(context.getApplicationContext());
            scheduler.buildJob();
            scheduler.schedule();
          }
        }
      }
      //Only handle the removal when the package is actually removed (not replacing)
      else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
        if(!replacing) {
          if (intent.getData() != null) {
            String packageName = intent.getData().getSchemeSpecificPart();
            Logger.log("ActiveShieldPackageChangeReceiver", "package removed" + packageName);
            if (packageName != null) {
              ThreatEventDao dao = new ThreatEventDao(context);
              // Events are matched by their extra-one field against the removed package name.
              ArrayList<ThreatEvent> events = dao.getEventsByExtraOne(packageName);
              for (int i = 0; i < events.size(); i++) {
                dao.markDeleted(events.get(i));
                // This runs once per matching event. With no matching events the package's scan
                // state is left untouched.
                MalwareScanner.clearChecked(context.getApplicationContext(), packageName);
              }
              dao.close();
              VulnerabilityBroadcast.sendVulnerabilityBroadcast(context);

              ((ActiveShieldApplication) context.getApplicationContext()).refreshThreatState();
            }
          }
        }
      }
    }
  }
}
