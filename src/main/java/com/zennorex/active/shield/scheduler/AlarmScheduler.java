/*
 * Registers repeating alarms that broadcast to HeartbeatAlarmReceiver and
 * BetterExecutorAlarmReceiver. Each PendingIntent is built from a fixed request code, so
 * scheduling and cancelling refer to the same alarm.
 */
package com.zennorex.active.shield.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zennorex.active.shield.policy.WorkspaceConfigFetcher;

public class AlarmScheduler {

    AlarmManager alarmManager;
    Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public PendingIntent heartbeatPendingIntent() {
        Intent i = new Intent(context, HeartbeatAlarmReceiver.class);
        // Rebuilding the intent with the same receiver and request code yields a PendingIntent
        // that matches the one already registered, which is how cancelHeartbeat finds it.
        return PendingIntent.getBroadcast(context, 10465, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent executorPendingIntent() {
        Intent i = new Intent(context, BetterExecutorAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 10578, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void scheduleHeartbeat() {

        // A trigger time of 0 on the elapsed-realtime clock is already past, so the first
        // broadcast is due at once; this clock type does not wake a sleeping device.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME, 0,
                WorkspaceConfigFetcher.getHeartBeatInterval(context),
                heartbeatPendingIntent());
    }

    public void cancelHeartbeat() {
        alarmManager.cancel(heartbeatPendingIntent());
    }

    public void scheduleExecutor() {
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME, 0,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                executorPendingIntent());
    }

}
