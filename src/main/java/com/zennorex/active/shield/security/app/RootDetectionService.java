package com.zennorex.active.shield.security.app;

import android.app.IntentService;
import android.content.Intent;

import com.zennorex.active.shield.VulnerabilityBroadcast;
import com.zennorex.active.shield.report.ReportViolationService;

import java.util.ArrayList;

import unnamed.CommandRunner;
import unnamed.ShellCommand;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

/**
 * Looks for the su binary: when found, one ROOT event is stored; when not, the ROOT events are
 * removed.
 */
public class RootDetectionService extends IntentService {

    public RootDetectionService() {
        super("RootDetectionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<String> output = new CommandRunner().runCommand(ShellCommand.check_su_binary);
        boolean rooted = output != null && !output.isEmpty();
        ThreatEventDao dao = new ThreatEventDao(getApplicationContext());
        ArrayList<ThreatEvent> events = dao.getEventsByType(ThreatType.ROOT);
        if (rooted && events.isEmpty()) {
            ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.ROOT);
            event.setName("Rooted Device");
            event.setExtraOne(output.get(0));
            event.setTimestamp(System.currentTimeMillis());
            dao.insertEvent(event);
            VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
            ReportViolationService.startReporting(getApplicationContext());
        } else if (!rooted && !events.isEmpty()) {
            for (ThreatEvent event : events) {
                dao.markDeleted(event);
            }
            VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
        }
        dao.close();
    }
}
