/*
 * Reports device-admin enable and disable events to the server. The static send methods queue an
 * intent with one of two actions. IntentService then handles the queued intents one at a time on
 * its worker thread, where the action is mapped to a boolean and posted as JSON. Null intents and
 * unknown actions are ignored.
 */
package com.zennorex.active.shield.setup;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityHelper;
import unnamed.DeviceIdentity;
import unnamed.Logger;

public class DeviceAdminRegisterService extends IntentService {
    public DeviceAdminRegisterService() {
        super("DeviceAdminRegisterService");
    }

    private static final String ACTION_DEVICE_ADMIN_ACTIVATED = "com.zennorex.active.shield.setup.action.DEVICE_ADMIN_ACTIVATED";
    private static final String ACTION_DEVICE_ADMIN_DEACTIVATED = "com.zennorex.active.shield.setup.action.DEVICE_ADMIN_DEACTIVATED";

    public static void sendAdminActivated(Context context) {
        Intent intent = new Intent(context, DeviceAdminRegisterService.class);
        intent.setAction(ACTION_DEVICE_ADMIN_ACTIVATED);
        context.startService(intent);
    }

    public static void sendAdminDeactivated(Context context) {
        Intent intent = new Intent(context, DeviceAdminRegisterService.class);
        intent.setAction(ACTION_DEVICE_ADMIN_DEACTIVATED);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DEVICE_ADMIN_ACTIVATED.equals(action)) {
                reportAdminStatus(true);
            } else if (ACTION_DEVICE_ADMIN_DEACTIVATED.equals(action)) {
                reportAdminStatus(false);
            }
        }
    }

    /**
     * Posts {"udid": identifier, "activate": 1 or 0} to workspace/agent_status under the stored
     * API URL. Returns true only on HTTP 200; any other status, IOException or JSONException gives
     * false, and onHandleIntent does not use the result.
     */
    private boolean reportAdminStatus(boolean activated) {
        // 1 for activated and 0 for deactivated, the form the payload carries.
        int activated_value = 0;
        if (activated) {
            activated_value = 1;
        }
        String url = ServerPreferences.getApiUrl(getApplicationContext()) + "workspace/agent_status";
        url = String.format(url,
                DeviceIdentity.getIdentifier(getApplicationContext()),
                activated_value
        );

        try {
            JSONObject payload = new JSONObject();
            payload.put("udid", DeviceIdentity.getIdentifier(getApplicationContext()));
            payload.put("activate", activated_value);

            if (ConnectivityHelper.post(url,
                    payload.toString(),
                    ConnectivityHelper.contentType).statusCode == 200) {
                if (activated) {
                    Logger.info("device admin activation api received successfully ...");
                } else {
                    Logger.info("device admin deactivation api received successfully ...");
                }
                return true;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
