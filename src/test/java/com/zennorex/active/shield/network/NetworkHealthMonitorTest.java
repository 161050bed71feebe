package com.zennorex.active.shield.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zennorex.active.shield.report.ReportViolationService;
import com.zennorex.active.shield.security.app.SubmitAppsForAnalysisService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkHealthMonitorTest {

    private static List<Intent> started(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    @Test
    public void healthyNetworkAgainResubmitsAppsAndReports() {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: both singletons hold this application
        ReflectionHelpers.setStaticField(NetworkHealthMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        NetworkHealthMonitor monitor = NetworkHealthMonitor.getInstance(app);

        // an attack was found (the callers pass "attack found" as true), then both checks pass
        monitor.setMitmDetected(true);
        monitor.setSslStripDetected(false);
        assertEquals(0, started(app).size());
        monitor.setMitmDetected(false);
        List<Intent> started = started(app);
        assertEquals(2, started.size());
        assertEquals(SubmitAppsForAnalysisService.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(started.get(0).getBooleanExtra("all_packages", false));
        assertEquals(ReportViolationService.class.getName(), started.get(1).getComponent().getClassName());

        // an attack again: nothing is resubmitted
        monitor.setSslStripDetected(true);
        assertEquals(0, started(app).size());
    }
}
