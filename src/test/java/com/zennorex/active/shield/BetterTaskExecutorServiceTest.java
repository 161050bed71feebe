package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zennorex.active.shield.log.StageFrightLogReaderService;
import com.zennorex.active.shield.network.data.UpdateMaliciousNetworkDatabaseIntentService;
import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.workspace.lib.intercept.RunningProcessService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BetterTaskExecutorServiceTest {

    @Test
    public void startsThePeriodicServicesOnlyWhenActivated() {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
        }
        Robolectric.buildIntentService(BetterTaskExecutorService.class, new Intent(app, BetterTaskExecutorService.class)).create().handleIntent();
        assertNull(shadowOf(app).getNextStartedService());

        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "ann@example.com");
        Robolectric.buildIntentService(BetterTaskExecutorService.class, new Intent(app, BetterTaskExecutorService.class)).create().handleIntent();
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName() + " " + intent.getAction());
        }
        assertEquals(Arrays.asList(RunningProcessService.class.getName() + " null",
                StageFrightLogReaderService.class.getName() + " null",
                SpecialRougeIntentService.class.getName() + " com.zennorex.active.shield.action.FOO",
                UpdateMaliciousNetworkDatabaseIntentService.class.getName() + " com.zennorex.active.shield.network.data.action.UPDATE_MAL",
                FloatingThreatWindowService.class.getName() + " null"), started);
    }
}
