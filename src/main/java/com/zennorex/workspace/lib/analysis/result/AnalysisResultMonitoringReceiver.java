package com.zennorex.workspace.lib.analysis.result;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This broadcast receiver will get fired via the alarm set by "AnalysisScheduler". It starts
 * "AnalysisResultCheckerService" with the server address, device UUID and user id.
 */
public class AnalysisResultMonitoringReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// These extras come from the PendingIntent built by AnalysisScheduler. The key spellings
		// must match there and in the service.
		String serverAddress = intent.getStringExtra("root_sever_address");
		String deviceUuid = intent.getStringExtra("device_uuid");
		String userId = intent.getStringExtra("user_id");

		Intent serviceIntent =
				new Intent(context.getApplicationContext(), AnalysisResultCheckerService.class);
		serviceIntent.putExtra("root_sever_address", serverAddress);
		serviceIntent.putExtra("device_uuid", deviceUuid);
		serviceIntent.putExtra("user_id", userId);
		// Holds a wake lock until the service calls completeWakefulIntent.
		startWakefulService(context.getApplicationContext(), serviceIntent);
	}
}
