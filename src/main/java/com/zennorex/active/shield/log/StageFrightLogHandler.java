/*
 * Watches the device log on the handler's looper thread for a media-library crash line that marks
 * the device as vulnerable, and records a STAGE_FRIGHT threat when the line appears. The service
 * sends one message per start. The first message launches logcat and stays in the read loop, so
 * any later message waits on the same looper and, once it runs, finds the scan already marked as
 * started and does nothing. Read lines are collected into a buffer, which is searched and then
 * reset each time it grows past 2500 bytes. A match stores an event, starts violation reporting
 * and broadcasts the change. When the loop ends, the service is stopped with the message's start
 * id.
 */
package com.zennorex.active.shield.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennorex.active.shield.VulnerabilityBroadcast;
import com.zennorex.active.shield.report.ReportViolationService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import unnamed.Logger;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

final class StageFrightLogHandler extends Handler {

    final StageFrightLogReaderService service;
    /**
     * Set once and never cleared, so only the first message handled by this handler instance
     * starts a scan.
     */
    boolean running = false;
    int messageCount = 0;
    ArrayList<String> cveFileNames = new ArrayList<>();


    /**
     * Takes the service's background looper, so handleMessage, and with it the blocking read loop,
     * never runs on the main thread.
     */
    public StageFrightLogHandler(StageFrightLogReaderService service, Looper looper) {
        super(looper);
        this.service = service;
        cveFileNames.add("cve-2015-1538-1.mp4");
        cveFileNames.add("cve-2015-1538-2.mp4");
        cveFileNames.add("cve-2015-1538-3.mp4");
        cveFileNames.add("cve-2015-1538-4.mp4");
        cveFileNames.add("cve-2015-1539.mp4");
        cveFileNames.add("cve-2015-3824.mp4");
        cveFileNames.add("cve-2015-3827.mp4");
        cveFileNames.add("cve-2015-3828.mp4");
        cveFileNames.add("cve-2015-3829.mp4");
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            running = true;
            Process logcatProcess = null;
            try {
                String command[] = { "logcat" };
                logcatProcess = Runtime.getRuntime().exec(command);
                BufferedReader log = new BufferedReader(new InputStreamReader(logcatProcess
                        .getInputStream()));
                StringBuffer result = new StringBuffer();

                // Reads one line per pass and sleeps 1 s once no more lines are waiting. The loop
                // ends at the end of the log, or when reading or sleeping throws.
                while (true) {
                    String readContent = log.readLine();
                    if (readContent != null) {
                        result.append(readContent);
                    } else {
                        break;
                    }

                    // The buffer is searched in chunks of just over 2500 bytes. For example, with
                    // 100-byte lines the check first runs after the 26th line, when the buffer
                    // holds 2600 bytes, and then the buffer starts empty again.
                    if (result.toString().getBytes().length > 2500) {
                        // find StageFright
                        String current = result.toString();
                        if (current.contains("frameworks/av/media/libstagefright/MetaData.cpp:300 CHECK(u.ext_data != NULL) failed")) {
                            Logger.info(StageFrightLogReaderService.TAG, "stage fright detected ...");
                            // A new DAO is opened for each match and closed at the end of this
                            // block.
                            ThreatEventDao eventStore = new ThreatEventDao(service.getApplicationContext());
                            eventStore.getEventsByType(ThreatType.STAGE_FRIGHT);

                            ThreatEvent stageFrightEvent = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.STAGE_FRIGHT);
                            stageFrightEvent.setName("Device is vulnerable to StageFright!");
                            stageFrightEvent.setTimestamp(System.currentTimeMillis());
                            // Each chunk that contains the crash line inserts its own event, so
                            // two matching chunks give two events.
                            eventStore.insertEvent(stageFrightEvent);

                            // Reporting runs before the broadcast, so the stored event already
                            // exists when either of them looks for it.
                            ReportViolationService.startReporting(service.getApplicationContext());

                            VulnerabilityBroadcast.sendVulnerabilityBroadcast(service.getApplicationContext());
                            eventStore.close();
                        }
                        result = new StringBuffer();
                    }

                    if (!log.ready()) {
                        Thread.sleep(1000);
                    }
                }
            } catch (IOException exp) {
                Logger.error(StageFrightLogReaderService.TAG, "failed :(", exp);
                // Both failure paths stop the service here, and the stopSelf after the finally
                // block also runs.
                service.stopSelf(msg.arg1);
            } catch (InterruptedException e) {
                Logger.error(StageFrightLogReaderService.TAG, "threat can't sleep :(", e);
                service.stopSelf(msg.arg1);
            } finally {
                // Ends logcat, which also closes the stream the reader reads.
                if (logcatProcess != null) {
                    logcatProcess.destroy();
                }
            }

            // Stop the service using the startId, so that we don't stop
            // the service in the middle of handling another job
            service.stopSelf(msg.arg1);
        }
    }
}
