package com.zennorex.active.shield.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zennorex.active.shield.setup.ServerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanrilorConfigurationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The MDM agent's managed configuration broadcast activates the app and starts its services. */
    @Test
    public void activatesFromTheAgentsBroadcast() {
        app.sendBroadcast(new Intent("com.lanrilor.android.MANAGEMENT_CONFIG_ACTION").putExtra("managed_configuration",
                "{\"configuration\":[{\"name\":\"better_server\",\"value\":\"http://shield.example.com/\"},"
                        + "{\"name\":\"better_user\",\"value\":\"alex@acme.example\"},{\"name\":\"better_udid\",\"value\":\"udid-7\"}]}"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://shield.example.com/api/v1/", ServerPreferences.getApiUrl(app));
        assertEquals("alex@acme.example", ServerPreferences.getUserId(app));
        assertTrue(ServerPreferences.isMdmActivated(app));
        assertEquals("udid-7", ServerPreferences.getMdmUuid(app));
        assertTrue(shadowOf(app).getNextStartedService() != null);
    }
}
