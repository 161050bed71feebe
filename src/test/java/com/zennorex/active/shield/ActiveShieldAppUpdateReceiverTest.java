package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zennorex.active.shield.setup.RegistrationIntentService;
import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class ActiveShieldAppUpdateReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Not activated, with no anchor: the device's MAC and serial recover its udid and user. */
    @Test
    public void recoversTheUdidAfterAnUpdate() throws InterruptedException {
        StandInServer.start();
        StandInServer.clear();
        String mac = DeviceIdHelper.deviceId, serial = DeviceIdHelper.serialNumber;
        DeviceIdHelper.deviceId = "A0:B1:C2:D3:E4:F5";
        DeviceIdHelper.serialNumber = "R58M12ABCDE";
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 200 && ServerPreferences.getMdmUuid(app) == null; i++) {
                Thread.sleep(50);
            }
        } finally {
            DeviceIdHelper.deviceId = mac;
            DeviceIdHelper.serialNumber = serial;
        }
        assertTrue(StandInServer.requests().stream().anyMatch(r -> r.host.equals("ko.activation-service.example")
                && r.path.equals("/api/v1/device/recover_udid") && r.query.equals("macaddress=A0B1C2D3E4F5&serialnumber=R58M12ABCDE")));
        assertEquals("https://ko.activation-service.example/api/v1/", ServerPreferences.getApiUrl(app));
        assertEquals("alex@acme.example", ServerPreferences.getUserId(app));
        assertEquals("5f0c2a8e-3b7d-4e21-9c6a-1d2e3f405162", ServerPreferences.getMdmUuid(app));
    }

    /** Activated: registration is forced and the services start. */
    @Test
    public void forcesRegistrationWhenActivated() {
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "alex@acme.example");
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("com.zennorex.active.shield.setup.action.EXTRA_FORCE_REGISTER", false));
        assertTrue(shadowOf(app).getNextStartedService() != null);
    }
}
