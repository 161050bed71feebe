package com.zennorex.workspace.lib.analysis.result;

import android.app.IntentService;
import android.content.Intent;

import unnamed.Logger;

/**
 * After each specific interval, this service will be fired by "AnalysisResultMonitoringReceiver" to
 * check the pending analysis requests for status changes and corresponding analysis results.
 */
public class AnalysisResultCheckerService extends IntentService {

	private static final String TAG = AnalysisResultCheckerService.class.getSimpleName();

	public AnalysisResultCheckerService() {
		super("AnalysisResultCheckerService");
	}

	/**
	 * Runs on the service's worker thread, one intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Logger.d(TAG, "Analysis result checker service started ...");
			String serverAddress = intent.getStringExtra("root_sever_address");
			String deviceUuid = intent.getStringExtra("device_uuid");
			String userId = intent.getStringExtra("user_id");

			PackageAnalyzer analyzer =
					new PackageAnalyzer(getApplicationContext(), serverAddress, deviceUuid, userId);
			analyzer.analyzeAll();
			// Releases the wake lock taken by startWakefulService; it must follow the work, or the
			// device may sleep mid-check.
			AnalysisResultMonitoringReceiver.completeWakefulIntent(intent);
		}
	}
}
