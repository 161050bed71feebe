package com.zennorex.active.shield.security.app;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class RootDetectionServiceTest {

    /** The host has no su (nor /system/xbin/which): a stored ROOT event is removed. */
    @Test
    public void deviceWithoutSuLosesItsRootEvent() {
        Application app = RuntimeEnvironment.getApplication();
        ThreatEventDao dao = new ThreatEventDao(app);
        ThreatEvent root = new ThreatEvent(7, ThreatType.ROOT);
        root.setName("Rooted Device");
        dao.insertEvent(root);

        Robolectric.buildIntentService(RootDetectionService.class, new Intent(app, RootDetectionService.class))
                .create().handleIntent();

        assertTrue(dao.getEventsByType(ThreatType.ROOT).isEmpty());
        dao.close();
    }
}
