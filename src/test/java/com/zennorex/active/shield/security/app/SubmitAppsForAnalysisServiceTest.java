package com.zennorex.active.shield.security.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppAnalysisManager;
import unnamed.AppAnalysisRequestDao;

@RunWith(RobolectricTestRunner.class)
public class SubmitAppsForAnalysisServiceTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.clear();
        ReflectionHelpers.setStaticField(AppAnalysisManager.class, "instance", null);
    }

    @Test
    public void allPackagesAreSubmittedStoredAsPendingAndThePollArmed() {
        Application app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "alex@acme.example");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.versionName = "2.1";
        shadowOf(app.getPackageManager()).installPackage(info);

        Intent intent = new Intent(app, SubmitAppsForAnalysisService.class).putExtra("all_packages", true);
        Robolectric.buildIntentService(SubmitAppsForAnalysisService.class, intent).create().handleIntent();

        StandInServer.Request request = null;
        for (StandInServer.Request received : StandInServer.requests()) {
            if (received.path.equals("/api/v1/workspace/app_analyze_bulk")) {
                request = received;
            }
        }
        assertTrue(request.body.contains("com.example.notes") && request.body.contains(app.getPackageName()));
        HashMap<String, String> pending = new AppAnalysisRequestDao(app).getPendingRequests();
        assertEquals(2, pending.size());
        assertNotNull(pending.get("com.example.notes"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
