package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zennorex.active.shield.network.monitor.NetworkConnectionService;
import com.zennorex.active.shield.policy.ActiveShieldPolicyService;
import com.zennorex.active.shield.policy.WorkspaceConfigurationService;
import com.zennorex.active.shield.report.HeartbeatService;
import com.zennorex.active.shield.report.ReportViolationService;
import com.zennorex.active.shield.security.app.RootDetectionService;
import com.zennorex.active.shield.security.app.SubmitAppsForAnalysisService;
import com.zennorex.active.shield.setup.RegistrationIntentService;
import com.zennorex.active.shield.setup.ServerPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceLauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends BOOT_COMPLETED to the boot receiver; the started services' classes, forced registrations counted as "force". */
    private List<String> boot() {
        while (shadowOf(app).getNextStartedService() != null) {
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ActiveShieldBootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
            if (intent.getBooleanExtra("com.zennorex.active.shield.setup.action.EXTRA_FORCE_REGISTER", false)) {
                started.add("force");
            }
        }
        return started;
    }

    @Test
    public void bootStartsEveryServiceWhenActivatedAndRegistersOncePerVersion() {
        assertEquals(0, boot().size());

        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "ann@example.com");
        List<String> started = boot();
        for (Class<?> service : Arrays.asList(HeartbeatService.class, ActiveShieldPolicyService.class, WorkspaceConfigurationService.class,
                RegistrationIntentService.class, BetterTaskExecutorService.class, SubmitAppsForAnalysisService.class,
                RootDetectionService.class, NetworkConnectionService.class, ReportViolationService.class)) {
            assertTrue(service.getName(), started.contains(service.getName()));
        }
        assertTrue(started.contains("force"));
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals(1, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());

        List<String> again = boot();
        assertTrue(again.contains(RegistrationIntentService.class.getName()));
        assertFalse(again.contains("force"));
    }
}
