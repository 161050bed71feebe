package com.zennorex.active.shield.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zennorex.active.shield.R;
import com.zennorex.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.DeviceIdentity;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdministratorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen asks for the device administrator and hands the user's answer back. */
    @Test
    public void asksForTheAdminAndReturnsTheResult() {
        Activity activity = Robolectric.buildActivity(DeviceAdministratorActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(new ComponentName(app, ActiveShieldDeviceAdminReceiver.class),
                request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Enabling and disabling the admin are reported to the server; a disable request is warned about. */
    @Test
    public void reportsTheAdminStatus() {
        StandInServer.start();
        StandInServer.clear();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "alex@acme.example");
        String udid = DeviceIdentity.getIdentifier(app);
        for (String action : new String[] {DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED, DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED}) {
            app.sendBroadcast(new Intent(action).setClass(app, ActiveShieldDeviceAdminReceiver.class));
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.buildIntentService(DeviceAdminRegisterService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        }
        assertEquals(2, StandInServer.requests().size());
        for (int i = 0; i < 2; i++) {
            StandInServer.Request sent = StandInServer.requests().get(i);
            assertEquals("POST shield.example.com/api/v1/workspace/agent_status", sent.method + " " + sent.host + sent.path);
            assertEquals("{\"udid\":\"" + udid + "\",\"activate\":" + (1 - i) + "}", sent.body);
        }
        assertEquals(app.getString(R.string.admin_disabled_message),
                new ActiveShieldDeviceAdminReceiver().onDisableRequested(app, new Intent()));
    }
}
