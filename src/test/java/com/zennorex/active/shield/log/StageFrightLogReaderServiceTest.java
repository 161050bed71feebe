package com.zennorex.active.shield.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.util.Log;

import com.zennorex.active.shield.network.NetworkThreatCheckerServiceTest;
import com.zennorex.active.shield.report.ReportViolationService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

@RunWith(RobolectricTestRunner.class)
public class StageFrightLogReaderServiceTest {

    @Test
    public void crashLineInTheLogStoresAndReportsStageFright() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(StageFrightLogReaderService.class).create().startCommand(0, 1);

        ArrayList<ThreatEvent> events = new ArrayList<>();
        for (int i = 0; i < 30 && events.isEmpty(); i++) {
            // the media server's failed check, then more log
            Log.e("MPEG4Extractor", "frameworks/av/media/libstagefright/MetaData.cpp:300 CHECK(u.ext_data != NULL) failed.");
            Log.d("MediaCodec", new String(new char[2500]).replace('\0', '.'));
            // the reader takes one line a second
            Thread.sleep(2000);
            events = new ThreatEventDao(app).getEventsByType(ThreatType.STAGE_FRIGHT);
        }
        assertEquals("Device is vulnerable to StageFright!", events.get(0).getName());
        assertNotNull(NetworkThreatCheckerServiceTest.nextStart(ReportViolationService.class));
        // the reader reads on until interrupted
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("LogReaderServiceStartArguments")) {
                thread.interrupt();
            }
        }
    }
}
