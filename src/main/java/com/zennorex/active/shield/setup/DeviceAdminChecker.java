/*
 * Reports whether the system lists ActiveShieldDeviceAdminReceiver as an active device admin, the
 * same component DeviceAdministratorActivity asks the user to enable.
 */
package com.zennorex.active.shield.setup;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class DeviceAdminChecker {
    public static boolean isDeviceAdminActive(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(context, ActiveShieldDeviceAdminReceiver.class);

        return policyManager.isAdminActive(adminComponent);
    }
}
