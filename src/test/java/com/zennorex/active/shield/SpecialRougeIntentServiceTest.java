package com.zennorex.active.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.zennorex.active.shield.network.NetworkThreatCheckerServiceTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class SpecialRougeIntentServiceTest {

    /** A scan that sees "Mall" from the given number of access points. */
    private static void scan(Application app, int accessPoints) throws InterruptedException {
        String[] nearby = new String[accessPoints * 3];
        for (int i = 0; i < accessPoints; i++) {
            nearby[3 * i] = "Mall";
            nearby[3 * i + 1] = "02:00:00:00:01:0" + i;
            nearby[3 * i + 2] = "[ESS]";
        }
        NetworkThreatCheckerServiceTest.wifi("Mall", "02:00:00:00:01:00", nearby);
        SpecialRougeIntentService.startRougeCheck(app, "Mall", "02:00:00:00:01:00");
        NetworkThreatCheckerServiceTest.run(SpecialRougeIntentService.class,
                NetworkThreatCheckerServiceTest.nextStart(SpecialRougeIntentService.class));
    }

    @Test
    public void ssidSeenFromTenAccessPointsIsStoredOnceAndNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ThreatEventDao events = new ThreatEventDao(app);

        scan(app, 9);
        assertEquals(0, events.getEventsByType(ThreatType.ROUGE_WIFI).size());
        assertNull(shadowOf(notifications).getNotification(10072));

        // the access points count across scans
        scan(app, 10);
        assertEquals("Mall", events.getEventsByType(ThreatType.ROUGE_WIFI).get(0).getName());
        assertNotNull(shadowOf(notifications).getNotification(10072));
        // and all of them reach the file
        String saved = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/master_rouge.xml").toPath()), "UTF-8");
        assertEquals(10, saved.split("<string>02:00:00:00:01:0").length - 1);
        scan(app, 10);
        assertEquals(1, events.getEventsByType(ThreatType.ROUGE_WIFI).size());
    }
}
