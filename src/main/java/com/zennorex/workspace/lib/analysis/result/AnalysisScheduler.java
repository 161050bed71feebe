/*
 * Manages a repeating alarm that broadcasts to AnalysisResultMonitoringReceiver with the server
 * address, device UUID and user id. The constructor merges the non-null arguments into a private
 * preferences file and builds the alarm's PendingIntent from the stored values, so an instance
 * created with nulls reuses the earlier values.
 */
package com.zennorex.workspace.lib.analysis.result;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.Logger;

/**
 * This class providing necessary utility methods for setting & canceling job schedules of calling
 * "AnalysisResultMonitoringReceiver : scheduled monitoring alarm receiver" class.
 */
public class AnalysisScheduler {
	private static final String TAG = AnalysisScheduler.class.getSimpleName();

	private PendingIntent pendingIntent;
	private AlarmManager alarmManager;
	private SharedPreferences preferences;


	public AnalysisScheduler(Context context, String rootServer, String devUuid, String uId) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		preferences = context.getSharedPreferences("app_analysis_schedule_pref_file", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// A null argument leaves the stored value unchanged instead of erasing it.
		if(rootServer != null){
			editor.putString("root_sever_address", rootServer);
		}
		if(devUuid != null){
			editor.putString("device_uuid", devUuid);
		}
		if(uId != null){
			editor.putString("user_id", uId);
		}
		editor.apply();
		Intent intent = new Intent(context, AnalysisResultMonitoringReceiver.class);
		intent.putExtra("root_sever_address",
				preferences.getString("root_sever_address", null));
		intent.putExtra("device_uuid",
				preferences.getString("device_uuid", null));
		intent.putExtra("user_id",
				preferences.getString("user_id", null));
		// Because the request code is fixed, every instance maps to the same PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes its extras, so cancel also stops an alarm set by another
		// instance.
		pendingIntent = PendingIntent.getBroadcast(context, 10355, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public boolean isScheduled() {
		return preferences.getBoolean("pref_schedule", false);
	}

	public void schedule() {
		Logger.i(TAG, "Alarm scheduled for analysis result");
		// A trigger time of 0 is already past, so the first broadcast fires promptly and then
		// repeats about every 30 seconds.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0,
				30000L, pendingIntent);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("pref_schedule", true);
		editor.apply();
	}

	public void cancel() {
		Logger.i(TAG, "Alarm canceled for analysis result");
		alarmManager.cancel(pendingIntent);
		SharedPreferences.Editor editor = preferences.edit();
		// clear also removes the stored ids, so the next instance needs non-null arguments to send
		// them again.
		editor.clear();
		editor.apply();
	}

}
