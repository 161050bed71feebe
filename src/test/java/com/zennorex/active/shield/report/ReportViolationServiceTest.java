package com.zennorex.active.shield.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportViolationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.clear();
        ThreatEventDao dao = new ThreatEventDao(app);
        ThreatEvent mitm = new ThreatEvent(1, ThreatType.NETWORK_MITM);
        mitm.setExtraOne("office-wifi");
        mitm.setLatitude(52.5);
        mitm.setLongitude(13.4);
        mitm.setHasLocation(true);
        ThreatEvent reported = new ThreatEvent(2, ThreatType.ROOT);
        reported.setReported(true);
        for (ThreatEvent event : new ThreatEvent[] {mitm, reported, new ThreatEvent(3, ThreatType.USB_DEBUGGING_ENABLED),
                new ThreatEvent(4, ThreatType.SCREEN_PASS_CODE_NOT_PRESENT)}) {
            dao.insertEvent(event);
        }
        dao.close();
    }

    private List<JSONObject> runAndGetAlerts() throws Exception {
        ReportViolationService.startReporting(app);
        Robolectric.buildIntentService(ReportViolationService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent().destroy();
        List<JSONObject> alerts = new ArrayList<>();
        for (StandInServer.Request request : StandInServer.requests()) {
            if (request.path.endsWith("workspace/add_violation_alert")) {
                alerts.add(new JSONObject(new JSONObject(request.body).getString("")));
            }
        }
        return alerts;
    }

    private boolean registered() {
        for (StandInServer.Request request : StandInServer.requests()) {
            if (request.path.endsWith("device/register")) {
                return true;
            }
        }
        return false;
    }

    private boolean reported(int id) {
        ThreatEventDao dao = new ThreatEventDao(app);
        for (ThreatEvent event : dao.getAllEvents(true)) {
            if (event.getId() == id) {
                dao.close();
                return event.isReported();
            }
        }
        throw new AssertionError("no event " + id);
    }

    /** The device registers, then each pending event of a reported type is posted and marked. */
    @Test
    public void pendingEventsArePostedAndMarkedReported() throws Exception {
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "user@example.com");
        List<JSONObject> alerts = runAndGetAlerts();

        assertTrue(registered());
        assertEquals(2, alerts.size());
        JSONObject mitm = alerts.get(0).has("event_location") ? alerts.get(0) : alerts.get(1);
        assertEquals("52.5,13.4", mitm.getString("event_location"));
        assertEquals("office-wifi", new JSONObject(mitm.getString("extras")).getString("WR2NetworkViolationEventDictWifiSSID"));
        assertTrue(reported(1));
        assertTrue(reported(3));
        assertFalse(reported(4));
        StandInServer.clear();
        assertEquals(0, runAndGetAlerts().size());
    }

    /** A root event resolved before the pass is still posted, as the jailbreak event, and marked. */
    @Test
    public void resolvedRootEventIsPostedAsJailbreak() throws Exception {
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "user@example.com");
        ThreatEventDao dao = new ThreatEventDao(app);
        ThreatEvent root = new ThreatEvent(5, ThreatType.ROOT);
        dao.insertEvent(root);
        dao.markDeleted(root);
        dao.close();

        List<String> types = new ArrayList<>();
        for (JSONObject alert : runAndGetAlerts()) {
            types.add(alert.getString("violation_type"));
        }
        assertTrue(types.toString(), types.contains("WR2JailbreakEvent"));
        assertTrue(reported(5));
    }

    /** An install whose event store is still at version 1 gets every later column and reports. */
    @Test
    public void storeFromVersionOneIsUpgraded() throws Exception {
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "user@example.com");
        app.deleteDatabase("Events.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("Events.db"), null);
        db.execSQL("CREATE TABLE threat_events (event_id INTEGER PRIMARY KEY, event_type INTEGER, event_name TEXT,"
                + " event_timestamp INTEGER, event_package_name TEXT, event_extra_one TEXT, event_extra_two TEXT)");
        db.execSQL("INSERT INTO threat_events (event_id, event_type) VALUES (9, ?)",
                new Object[] {ThreatType.USB_DEBUGGING_ENABLED.ordinal()});
        db.setVersion(1);
        db.close();

        assertEquals(1, runAndGetAlerts().size());
        assertTrue(reported(9));
    }

    /** App names with a percent sign are posted like any other. */
    @Test
    public void appNamesWithAPercentSignArePosted() throws Exception {
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "user@example.com");
        ThreatEventDao dao = new ThreatEventDao(app);
        ThreatEvent repackaged = new ThreatEvent(5, ThreatType.APP_REPACKAGED);
        repackaged.setName("100% Free");
        ThreatEvent malware = new ThreatEvent(6, ThreatType.MALWARE);
        malware.setName("Save 50% Now");
        dao.insertEvent(repackaged);
        dao.insertEvent(malware);
        dao.close();

        assertEquals(4, runAndGetAlerts().size());
        assertTrue(reported(5));
        assertTrue(reported(6));
    }

    /** Without an API URL, or without a connection, nothing goes out and nothing is marked. */
    @Test
    public void nothingIsSentWithoutServerOrConnection() throws Exception {
        assertEquals(0, runAndGetAlerts().size());
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "user@example.com");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, runAndGetAlerts().size());
        assertFalse(registered());
        assertFalse(reported(1));
    }
}
