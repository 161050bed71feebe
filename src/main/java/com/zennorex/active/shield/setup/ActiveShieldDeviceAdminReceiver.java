/*
 * Receives the system's device-admin callbacks for this app and forwards enable and disable events
 * to DeviceAdminRegisterService, which reports them to the server on its worker thread; the
 * disable-request callback returns the warning text that system settings shows.
 */
package com.zennorex.active.shield.setup;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.R;

import unnamed.Logger;

public class ActiveShieldDeviceAdminReceiver extends DeviceAdminReceiver {
    private static final String TAG = ActiveShieldDeviceAdminReceiver.class.getSimpleName();

    @Override
    public void onEnabled(Context context, Intent intent) {
        Logger.info(TAG, "Device admin enabled");
        DeviceAdminRegisterService.sendAdminActivated(context);
    }

    /**
     * Supposed to return the message displayed from device settings when trying to disable device admin.
     */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return context.getResources().getString(R.string.admin_disabled_message);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        Logger.info(TAG, "Device admin disabled!");
        DeviceAdminRegisterService.sendAdminDeactivated(context);
    }
}
