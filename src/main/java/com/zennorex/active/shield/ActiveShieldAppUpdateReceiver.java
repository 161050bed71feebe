/*
 * Reacts to a received broadcast by either activating the app or restarting its work. If the app
 * is not yet activated, a background thread tries the MDM configuration first and falls back to
 * device-identity recovery. If it is already activated, registration and the long-running services
 * are started again.
 */
package com.zennorex.active.shield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.activation.LanriLorActivator;
import com.zennorex.active.shield.setup.RegistrationIntentService;

import unnamed.DeviceIdHelper;
import unnamed.Logger;

public class ActiveShieldAppUpdateReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, Intent intent) {
    Logger.log( "my app got updated :) ..." );
    if (!ActiveShieldApplication.isActivated(context)) {
      Logger.log("app not activated yet ... try mdm");
      // The SDK bind waits on a latch for up to 30 seconds, so this work runs on its own thread
      // instead of inside onReceive.
      new Thread(new Runnable() {
        @Override
        public void run() {
          LanriLorActivator activator = new LanriLorActivator(context);
          activator.initSdk();
          if (!activator.readMdmConfigAndConfigure()) {
            // Colons are stripped before recovery. For example "AA:BB:CC" becomes "AABBCC".
            String id = DeviceIdHelper.deviceId.replaceAll(":", "");
            activator.recoverUdidAndActivate(id, DeviceIdHelper.serialNumber);
          }
        }
      }).start();
    } else {
      Logger.log( "app updated .. restart processes");
      RegistrationIntentService.launchRegistration(context, true, true);
      new ServiceLauncher( context ).startServices();
    }
  }
}
