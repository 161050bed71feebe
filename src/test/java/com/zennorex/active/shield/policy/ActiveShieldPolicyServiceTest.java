package com.zennorex.active.shield.policy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActiveShieldPolicyServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "ann@example.com");
        restart();
    }

    /** A new process: the store reads the preferences again. */
    private ShieldPolicy restart() throws Exception {
        Field instance = PolicyStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return PolicyStore.getInstance(app).getPolicy();
    }

    private void update() {
        ActiveShieldPolicyService.requestUpdate(app);
        Robolectric.buildIntentService(ActiveShieldPolicyService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    }

    @Test
    public void serverPolicyIsStoredAndComesBackAfterRestart() throws Exception {
        update();
        ShieldPolicy policy = restart();
        assertEquals(300, policy.getInterval());
        assertFalse(policy.isAlert());
        assertFalse(policy.isCompliant());
        assertEquals("Network Threat detected\nYour network traffic is being intercepted. Disconnect from this Wi-Fi.", policy.getMitmMessage());
        String[] ssids = policy.getWhiteListedSsids();
        Arrays.sort(ssids);
        assertArrayEquals(new String[] {"AcmeCorp", "AcmeGuest"}, ssids);
        assertNull(policy.getNotAllowedSsids());
    }

    /** A policy without a wifi section is stored, and a server error later keeps it. */
    @Test
    public void policyWithoutWifiIsStoredAndAServerErrorKeepsIt() throws Exception {
        StandInServer.answer("workspace/workspace_policy", 200, "[{\"active_shield\":{\"enforcment_interval\":60,"
                + "\"repackaged_app_message\":\"%s\",\"mal_ip_message\":\"%s\",\"alert_only\":1}}]");
        update();
        StandInServer.answer("workspace/workspace_policy", 503, "{}");
        update();
        ShieldPolicy policy = restart();
        assertEquals(60, policy.getInterval());
        assertNull(policy.getWhiteListedSsids());
    }

    @Test
    public void noPolicyClearsTheStoredOne() throws Exception {
        update();
        StandInServer.answer("workspace/workspace_policy", 200, "[]");
        update();
        ShieldPolicy policy = restart();
        assertEquals(10, policy.getInterval());
        assertNull(policy.getWhiteListedSsids());
    }
}
