/*
 * Turns the heartbeat alarm into a HeartbeatService start, holding a wake lock through
 * startWakefulService and tagging the intent with from_alarm_extra.
 */
package com.zennorex.active.shield.scheduler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zennorex.active.shield.report.HeartbeatService;

import unnamed.ConnectivityHelper;
import unnamed.Logger;

public class HeartbeatAlarmReceiver extends WakefulBroadcastReceiver {

    public HeartbeatAlarmReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("Waking up to send heart beat ...");

        if (ConnectivityHelper.isConnected(context)) {
            Intent i = new Intent(context, HeartbeatService.class);
            i.putExtra("from_alarm_extra", true);
            startWakefulService(context, i);
        } else {
            // When offline no service is started, so any wake lock tied to the incoming intent is
            // released here instead.
            completeWakefulIntent(intent);
        }
    }
}
