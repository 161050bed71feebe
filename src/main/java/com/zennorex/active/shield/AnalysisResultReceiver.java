/*
 * Forwards the "analyzed_package_name" extra from a received analysis result to
 * RepackagedCheckService as "package_name". If the extra is missing, null is passed on.
 */
package com.zennorex.active.shield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.security.app.RepackagedCheckService;

public class AnalysisResultReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if(intent != null) {
      String packageName = intent.getStringExtra("analyzed_package_name");
      Intent serviceIntent = new Intent(context.getApplicationContext(), RepackagedCheckService.class);
      serviceIntent.putExtra("package_name", packageName);
      context.getApplicationContext().startService(serviceIntent);
    }
  }
}
