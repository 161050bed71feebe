package com.zennorex.active.shield.security.app;

import android.app.IntentService;
import android.content.Intent;

import com.zennorex.active.shield.ActiveShieldApplication;
import com.zennorex.active.shield.VulnerabilityBroadcast;
import com.zennorex.active.shield.report.ReportViolationService;
import com.zennorex.workspace.lib.analysis.result.AnalysisResultStore;
import com.zennorex.workspace.lib.appmodel.App;

import java.util.ArrayList;

import unnamed.AppAnalysisRequestDao;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.SignatureHasher;
import unnamed.ThreatAnalysisResult;
import unnamed.ThreatEvent;
import unnamed.ThreatEventDao;
import unnamed.ThreatType;

/**
 * Started when the analysis of "package_name" has finished: the app is repackaged when the
 * analysis names the genuine certificate (cert_info) and none of the installed app's signing
 * certificate hashes is among it. Stores one APP_REPACKAGED event per package.
 */
public class RepackagedCheckService extends IntentService {
    private static final String TAG = RepackagedCheckService.class.getSimpleName();

    public RepackagedCheckService() {
        super("RepackagedCheckService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String packageName = intent == null ? null : intent.getStringExtra("package_name");
        if (packageName == null) {
            return;
        }
        long requestId = new AppAnalysisRequestDao(getApplicationContext()).getRequestId(packageName);
        ThreatAnalysisResult result = new AnalysisResultStore(getApplicationContext()).loadResult(requestId);
        App app = PackageUtils.getApp(getPackageManager(), packageName);
        if (result == null || result.getCertInfo() == null || app == null) {
            return;
        }
        String[] hashes;
        try {
            hashes = SignatureHasher.getSignatureHashes(getApplicationContext(), packageName);
        } catch (Exception e) {
            Logger.error(TAG, "", e);
            return;
        }
        if (hashes == null || hashes.length == 0) {
            return;
        }
        for (String hash : hashes) {
            if (result.getCertInfo().contains(hash)) {
                return;
            }
        }
        ThreatEventDao dao = new ThreatEventDao(getApplicationContext());
        ArrayList<ThreatEvent> events = dao.getEventsByExtraOne(packageName);
        for (ThreatEvent event : events) {
            if (event.getType() == ThreatType.APP_REPACKAGED) {
                dao.close();
                return;
            }
        }
        ThreatEvent event = new ThreatEvent((int) System.currentTimeMillis(), ThreatType.APP_REPACKAGED);
        event.setName(app.getVersion());
        event.setPackageName(packageName);
        event.setExtraOne(packageName);
        event.setExtraTwo(hashes[0]);
        event.setTimestamp(System.currentTimeMillis());
        dao.insertEvent(event);
        dao.close();
        ((ActiveShieldApplication) getApplicationContext()).refreshThreatState();
        VulnerabilityBroadcast.sendVulnerabilityBroadcast(getApplicationContext());
        ReportViolationService.startReporting(getApplicationContext());
    }
}
