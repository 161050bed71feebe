package com.zennorex.active.shield.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.zennorex.active.shield.scheduler.HeartbeatAlarmReceiver;
import com.zennorex.active.shield.setup.ServerPreferences;
import com.zennorex.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceConfigurationServiceTest {

    @Test
    public void newHeartbeatIntervalIsSavedAndReschedulesTheHeartbeatAlarmOnce() {
        StandInServer.start();
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        ServerPreferences.saveServerAndUser(app, "http://shield.example.com", "ann@example.com");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 2; i++) {
            WorkspaceConfigurationService.requestConfiguration(app);
            Robolectric.buildIntentService(WorkspaceConfigurationService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
            assertEquals(15 * 60 * 1000L, WorkspaceConfigFetcher.getHeartBeatInterval(app));
            if (i == 0) {
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
                assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
                assertEquals(HeartbeatAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            }
        }
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
