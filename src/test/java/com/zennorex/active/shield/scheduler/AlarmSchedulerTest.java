package com.zennorex.active.shield.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zennorex.active.shield.BetterTaskExecutorService;
import com.zennorex.active.shield.report.HeartbeatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Fires the scheduled alarm repeating at the given interval; returns the service it started, if any. */
    private Intent fire(long interval) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getIntervalMs() == interval) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void alarmsStartTheirServicesAndTheHeartbeatOnlyWhenConnected() {
        while (shadowOf(app).getNextStartedService() != null) {
        }
        AlarmScheduler scheduler = new AlarmScheduler(app);
        scheduler.scheduleHeartbeat();
        scheduler.scheduleExecutor();

        Intent heartbeat = fire(600000L);
        assertEquals(HeartbeatService.class.getName(), heartbeat.getComponent().getClassName());
        assertTrue(heartbeat.getBooleanExtra("from_alarm_extra", false));
        assertEquals(BetterTaskExecutorService.class.getName(), fire(AlarmManager.INTERVAL_FIFTEEN_MINUTES).getComponent().getClassName());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(fire(600000L));
    }
}
