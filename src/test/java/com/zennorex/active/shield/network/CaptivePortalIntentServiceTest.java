package com.zennorex.active.shield.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.zennorex.active.shield.report.ReportViolationService;
import com.zennorex.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class CaptivePortalIntentServiceTest {

    @Before
    public void setUp() {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.reset();
    }

    private static void runStarted(Application app) throws InterruptedException {
        NetworkThreatCheckerServiceTest.run(CaptivePortalIntentService.class,
                NetworkThreatCheckerServiceTest.nextStart(CaptivePortalIntentService.class));
    }

    @Test
    public void portalIsRecordedAndNotifiedThenCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ThreatEventDao events = new ThreatEventDao(app);
        WiFiData wifi = new WiFiData();
        wifi.setName("\"Airport\"");
        wifi.setMacAddress("02:00:00:00:00:03");

        // without a portal nothing is recorded
        CaptivePortalIntentService.startCaptivePortalCheck(app, wifi);
        runStarted(app);
        assertEquals(0, events.getEventsByType(ThreatType.CAPTIVE_PORTAL).size());
        assertFalse(CaptivePortalIntentService.isEnabled(app));

        // the network answers the probe with its login page
        StandInServer.answer("/generate_204", 200, "<html>Sign in</html>");
        CaptivePortalIntentService.startCaptivePortalCheck(app, wifi);
        runStarted(app);
        assertEquals("Airport 020000000003", events.getEventsByType(ThreatType.CAPTIVE_PORTAL).get(0).getName()
                + " " + events.getEventsByType(ThreatType.CAPTIVE_PORTAL).get(0).getExtraOne());
        assertNotNull(shadowOf(notifications).getNotification(10045));
        assertTrue(CaptivePortalIntentService.isEnabled(app));
        assertNotNull(NetworkThreatCheckerServiceTest.nextStart(ReportViolationService.class));

        CaptivePortalIntentService.stopCaptivePortal(app);
        runStarted(app);
        assertEquals(0, events.getEventsByType(ThreatType.CAPTIVE_PORTAL).size());
        assertNull(shadowOf(notifications).getNotification(10045));
    }

    @Test
    public void destroyEndsTheWorkerThread() throws Exception {
        CaptivePortalIntentService.stopCaptivePortal(RuntimeEnvironment.getApplication());
        CaptivePortalIntentService service = NetworkThreatCheckerServiceTest.run(CaptivePortalIntentService.class,
                NetworkThreatCheckerServiceTest.nextStart(CaptivePortalIntentService.class));
        NetworkThreatCheckerServiceTest.assertWorkersEndAtDestroy(service, (Looper) ReflectionHelpers.getField(service, "mServiceLooper"));
    }
}
