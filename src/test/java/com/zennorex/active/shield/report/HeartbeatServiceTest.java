package com.zennorex.active.shield.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DeviceIdentity;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatServiceTest {
    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.clear();
        app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "ann@example.com");
    }

    private JSONObject heartbeat() throws Exception {
        HeartbeatService.start(app);
        Robolectric.buildIntentService(HeartbeatService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        StandInServer.Request request = StandInServer.requests().get(StandInServer.requests().size() - 1);
        assertEquals("POST /api/v1/workspace/heartbeat", request.method + " " + request.path);
        return new JSONObject(request.body);
    }

    @Test
    public void reportCarriesScoreTrustAndThreats() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ThreatEventDao dao = new ThreatEventDao(app);
        dao.insertEvent(new ThreatEvent(1, ThreatType.ROOT));
        dao.close();
        JSONObject report = heartbeat();
        assertEquals(DeviceIdentity.getIdentifier(app), report.getString("udid"));
        assertEquals("ACTIVE_SHIELD", report.getString("product"));
        assertEquals(1, report.getJSONObject("threats").getJSONArray("device_threat").length());
        assertEquals(98 - 84 + 0.25, report.getDouble("score"), 0.001);
        assertEquals("High", report.getString("trust_label"));
        assertEquals(7, report.getString("color").length());
    }

    @Test
    public void serverNotOnPremiseGetsOnlyTheHeartbeat() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_server_type), false).commit();
        JSONObject heartbeat = heartbeat();
        assertEquals(DeviceIdentity.getIdentifier(app), heartbeat.getString("udid"));
        assertFalse(heartbeat.has("score"));
    }
}
