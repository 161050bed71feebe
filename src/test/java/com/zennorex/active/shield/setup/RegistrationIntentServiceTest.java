package com.zennorex.active.shield.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.zennorex.active.shield.R;
import com.zennorex.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.clear();
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "ann@example.com");
    }

    private StandInServer.Request register(String endpoint) {
        RegistrationIntentService.launchRegistration(app, true, true);
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        StandInServer.Request found = null;
        for (StandInServer.Request request : StandInServer.requests()) {
            if (request.path.endsWith(endpoint)) {
                found = request;
            }
        }
        assertEquals("POST", found.method);
        return found;
    }

    @Test
    public void registersWithThePushTokenAndMarksTheDeviceRegistered() throws Exception {
        JSONObject device = new JSONObject(register("/api/v1/device/register").body).getJSONObject("");
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        assertEquals(token, device.getString("DeviceToken"));
        assertEquals("ann%40example.com", device.getString("UserName"));
        assertTrue(new ServerRegistrationManager(app).isRegistered());
    }

    @Test
    public void unmanagedServerGetsNoMdmAndAnAnswerOtherThanSavedLeavesTheDeviceUnregistered() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_server_type), false).commit();
        StandInServer.answer("mdm/no_mdm", 200, "{\"status\":\"failed\"}");
        register("/api/v1/mdm/no_mdm");
        assertFalse(new ServerRegistrationManager(app).isRegistered());
    }
}
