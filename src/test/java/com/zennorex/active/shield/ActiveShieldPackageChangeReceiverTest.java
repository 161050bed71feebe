package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zennorex.active.shield.security.app.SubmitAppsForAnalysisService;
import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppAnalysisManager;
import unnamed.AppAnalysisRequestDao;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class ActiveShieldPackageChangeReceiverTest {

    @Before
    public void setUp() {
        StandInServer.start();
        ReflectionHelpers.setStaticField(AppAnalysisManager.class, "instance", null);
    }

    /**
     * Hands a package broadcast to the manifest receivers of its action, as the system does (the
     * host registers manifest receivers without their data scheme, so sendBroadcast misses them).
     */
    private static void deliver(Application app, Intent intent) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(intent.getAction())) {
                wrapper.getBroadcastReceiver().onReceive(app, intent);
            }
        }
    }

    @Test
    public void addedAppIsSubmittedAndScannedRemovedAppLosesEventsAndRequest() {
        Application app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "alex@acme.example");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.versionName = "2.1";
        shadowOf(app.getPackageManager()).installPackage(info);

        deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        Intent submit = shadowOf(app).getNextStartedService();
        assertFalse(submit.getBooleanExtra("all_packages", true));
        Robolectric.buildIntentService(SubmitAppsForAnalysisService.class, submit).create().handleIntent();
        AppAnalysisRequestDao requests = new AppAnalysisRequestDao(app);
        assertTrue(requests.hasRequest("com.example.notes"));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(10034, jobs.getAllPendingJobs().get(0).getId());

        ThreatEventDao dao = new ThreatEventDao(app);
        ThreatEvent malware = new ThreatEvent(9, ThreatType.MALWARE);
        malware.setExtraOne("com.example.notes");
        dao.insertEvent(malware);
        app.getSharedPreferences("malware_scanner_checked", Context.MODE_PRIVATE).edit()
                .putString("com.example.notes", "sha").apply();
        deliver(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));

        assertTrue(dao.getEventsByExtraOne("com.example.notes").isEmpty());
        dao.close();
        assertFalse(app.getSharedPreferences("malware_scanner_checked", Context.MODE_PRIVATE).contains("com.example.notes"));
        assertFalse(requests.hasRequest("com.example.notes"));
    }
}
