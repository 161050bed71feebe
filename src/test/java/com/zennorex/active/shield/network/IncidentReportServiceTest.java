package com.zennorex.active.shield.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zennorex.active.shield.AuthType;
import com.zennorex.active.shield.WiFiLoaderCallbacks;
import com.zennorex.active.shield.WiFiThreatLoader;
import com.zennorex.stubs.StandInServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IncidentReportServiceTest {

    @Before
    public void setUp() {
        StandInServer.start();
    }

    /** One start of the service, handled after its 10 s delay. */
    private static void start(Intent intent) {
        IncidentReportService service = Robolectric.buildService(IncidentReportService.class, intent).create()
                .startCommand(0, 1).get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        shadowOf((Looper) ReflectionHelpers.getField(service, "looper")).idle();
    }

    @Test
    public void savedIncidentIsFoundNearbyAndWarnsOnTheSameNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WiFiData incident = new WiFiData();
        incident.setName("Cafe");
        incident.setMacAddress("001337aabb01");
        incident.setNetworkThreatType(WiFiData.MITM_THREAT_TYPE);
        incident.setLatitude(48.8566);
        incident.setLongitude(2.3522);
        start(new Intent(app, IncidentReportService.class).putExtra("check_report", false)
                .putExtra("wifi_data_key", incident));

        assertEquals("u09tvw0f64r", new WiFiIncidentStore(app, AuthType.UNAUTHENTICATED).loadIncident("001337aabb01").getHash());
        // the threat map's loader finds it near the point, not elsewhere
        WiFiThreatLoader loader = new WiFiThreatLoader(app, new WiFiLoaderCallbacks() {
            public void onLoadStarted() {
            }

            public void onLoadFinished() {
            }
        });
        loader.setCoordinates(48.857, 2.353);
        assertEquals("Cafe", loader.loadInBackground().get(0).getName());
        loader.setCoordinates(40.7128, -74.006);
        assertEquals(0, loader.loadInBackground().size());

        // joining that access point again warns about the recorded incident
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NetworkThreatCheckerServiceTest.wifi("Cafe", "02:00:00:00:00:02");
        start(new Intent(app, IncidentReportService.class));
        assertNull(shadowOf(notifications).getNotification(IncidentReportService.notificationId));
        NetworkThreatCheckerServiceTest.wifi("Cafe", "00:13:37:aa:bb:01");
        start(new Intent(app, IncidentReportService.class));
        assertNotNull(shadowOf(notifications).getNotification(IncidentReportService.notificationId));
    }

    @Test
    public void destroyEndsTheWorkerThread() throws Exception {
        IncidentReportService service = Robolectric.buildService(IncidentReportService.class).create().get();
        NetworkThreatCheckerServiceTest.assertWorkersEndAtDestroy(service, (Looper) ReflectionHelpers.getField(service, "looper"));
    }
}
