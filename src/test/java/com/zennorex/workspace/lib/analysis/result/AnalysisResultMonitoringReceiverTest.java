package com.zennorex.workspace.lib.analysis.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;
import com.zennorex.workspace.lib.appmodel.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppAnalysisManager;
import unnamed.AppAnalysisRequestColumns;
import unnamed.AppAnalysisRequestDao;
import unnamed.DeviceIdentity;
import unnamed.PackageUtils;
import unnamed.ThreatLevel;

@RunWith(RobolectricTestRunner.class)
public class AnalysisResultMonitoringReceiverTest {

    @Before
    public void setUp() {
        StandInServer.start();
        ReflectionHelpers.setStaticField(AppAnalysisManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        StandInServer.reset();
    }

    /** Submits the installed package for analysis, as SubmitAppsForAnalysisService does. */
    private static Application submit(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "alex@acme.example");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "3.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        ArrayList<App> apps = new ArrayList<>();
        apps.add(PackageUtils.getApp(app.getPackageManager(), packageName));
        AppAnalysisManager.getInstance(app, ServerPreferences.getApiUrl(app), DeviceIdentity.getIdentifier(app), null)
                .analyze(apps);
        StandInServer.clear();
        return app;
    }

    @Test
    public void alarmFetchesTheResultStoresItAnnouncesItAndStopsPolling() throws Exception {
        Application app = submit("com.example.repackaged");

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent checker = shadowOf(app).getNextStartedService();
        assertEquals(AnalysisResultCheckerService.class.getName(), checker.getComponent().getClassName());
        Robolectric.buildIntentService(AnalysisResultCheckerService.class, checker).create().handleIntent();

        AppAnalysisRequestDao requests = new AppAnalysisRequestDao(app);
        assertNull(requests.getPendingRequests());
        assertEquals(ThreatLevel.HIGH,
                new AnalysisResultStore(app).loadResult(requests.getRequestId("com.example.repackaged")).getThreatLevel());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent finished = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.zennorex.workspace.lib.ANALYSIS_FINISHED", finished.getAction());
        assertEquals("com.example.repackaged", finished.getStringExtra("analyzed_package_name"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    /** A result still pending is asked for again, until the request is twenty minutes old. */
    @Test
    public void pendingResultFailsTheRequestAfterTwentyMinutes() {
        Application app = submit("com.example.notes");
        StandInServer.answer("mdm/analyze_level", 200, "{\"status\": \"pending\"}");
        String server = ServerPreferences.getApiUrl(app);
        PackageAnalyzer analyzer = new PackageAnalyzer(app, server, DeviceIdentity.getIdentifier(app), null);
        analyzer.analyzeAll();
        AppAnalysisRequestDao requests = new AppAnalysisRequestDao(app);
        assertEquals(1, requests.getPendingRequests().size());

        ContentValues older = new ContentValues();
        older.put("requested_timestamp", System.currentTimeMillis() - 21 * 60 * 1000);
        app.getContentResolver().update(AppAnalysisRequestColumns.CONTENT_URI, older, null, null);
        analyzer.analyzeAll();

        assertNull(requests.getPendingRequests());
        assertNull(new AnalysisResultStore(app).loadResult(requests.getRequestId("com.example.notes")));
        int asked = 0;
        for (StandInServer.Request request : StandInServer.requests()) {
            asked += request.path.endsWith("mdm/analyze_level") ? 1 : 0;
        }
        assertEquals(2, asked);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
