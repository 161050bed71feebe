/*
 * After a reboot broadcast, restarts the long-running services, but only for an activated app.
 * Otherwise it does nothing.
 */
package com.zennorex.active.shield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

public class ActiveShieldBootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if(ActiveShieldApplication.isActivated(context)) {
      Logger.log("ActiveShieldBootReceiver", "active shield initializing after reboot");
      new ServiceLauncher(context).startServices();
    }
  }
}
