/*
 * Fetches workspace settings from the server and keeps the heartbeat interval in private
 * preferences, rescheduling the heartbeat alarm when the value changes. The constructor reads the
 * stored interval as a baseline. fetchSettings saves the server's value and compares it with that
 * baseline. The static getHeartBeatInterval returns the stored value, or 600000 ms (ten minutes)
 * when none was saved.
 */
package com.zennorex.active.shield.policy;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennorex.active.shield.scheduler.AlarmScheduler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityHelper;
import unnamed.HttpResponse;
import unnamed.Logger;

public class WorkspaceConfigFetcher {

    private static final String PREFS_NAME = "workspace_config_pref_name";
    private static final String HEART_BEAT_INTERVAL = "heart_beat_interval";
    private static final long DEFAULT_HB_INTERVAL = 600000L;

    private String workspaceUrl;
    private Context context;
    private long heartBeatInterval;

    public WorkspaceConfigFetcher(Context context, String workspaceUrl) {
        this.workspaceUrl = workspaceUrl;
        this.context = context;
        heartBeatInterval = getHeartBeatInterval(context);
    }

    public void fetchSettings() throws IOException, JSONException {
        String url = workspaceUrl + "workspace/get_Settings";
        HttpResponse result = ConnectivityHelper.get(url);
        // Any other status is ignored without an exception, so the saved interval stays as it was.
        if (result.statusCode == 200) {
            JSONObject responseObject = new JSONObject(result.body);
            if (responseObject.has("heart_beat_interval")) {
                // getString also accepts a JSON number, so 15 becomes "15". Text that is not a
                // whole number makes Long.valueOf throw NumberFormatException.
                long hbInterval = Long.valueOf(responseObject.getString("heart_beat_interval"));
                // Example: 15 minutes becomes 15 * 60000 = 900000 ms.
                hbInterval *= (60 * 1000l);// convert interval from minutes to millisecond
                saveHeartBeatInterval(hbInterval);
                // The value is saved even when it is unchanged. The alarm is only rescheduled when
                // the value differs from the interval held by this fetcher, which is then updated
                // so that repeated calls do not reschedule again.
                if (heartBeatInterval != hbInterval) {
                    rescheduleHeartBeat();
                    heartBeatInterval = hbInterval;
                    Logger.log("heart beat alarm updated");
                }
                Logger.log("workspace configuration policy fetched & saved");
            }
        }
    }

    /**
     * save heartbeat interval
     */
    private void saveHeartBeatInterval(long heartBeatInterval) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(HEART_BEAT_INTERVAL, heartBeatInterval);
        editor.apply();
    }

    /**
     * update heartbeat
     */
    private void rescheduleHeartBeat() {
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.cancelHeartbeat();
        scheduler.scheduleHeartbeat();
    }

    public static long getHeartBeatInterval(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(HEART_BEAT_INTERVAL, DEFAULT_HB_INTERVAL);
    }
}
