package com.zennorex.active.shield.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
            // the reader starts logcat on its own thread
            Thread.sleep(2000);
            events = new ThreatEventDao(app).getEventsByType(ThreatType.STAGE_FRIGHT);
        }
        assertEquals("Device is vulnerable to StageFright!", events.get(0).getName());
        assertNotNull(NetworkThreatCheckerServiceTest.nextStart(ReportViolationService.class));
        stopReaders();
    }

    /** Lines that come in a burst are read as they come, so a crash line after them is found at once. */
    @Test
    public void crashLineAfterABurstOfLinesIsFoundAtOnce() throws Exception {
        Robolectric.buildService(StageFrightLogReaderService.class).create().startCommand(0, 1);

        ArrayList<ThreatEvent> events = new ArrayList<>();
        for (int i = 0; i < 5 && events.isEmpty(); i++) {
            for (int line = 0; line < 100; line++) {
                Log.d("MediaCodec", "frame " + line);
            }
            Log.e("MPEG4Extractor", "frameworks/av/media/libstagefright/MetaData.cpp:300 CHECK(u.ext_data != NULL) failed.");
            Log.d("MediaCodec", new String(new char[2500]).replace('\0', '.'));
            Thread.sleep(2000);
            events = new ThreatEventDao(RuntimeEnvironment.getApplication()).getEventsByType(ThreatType.STAGE_FRIGHT);
        }
        assertFalse(events.isEmpty());
        stopReaders();
    }

    /** The reader reads on until interrupted. */
    private static void stopReaders() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("LogReaderServiceStartArguments")) {
                thread.interrupt();
            }
        }
    }
}
