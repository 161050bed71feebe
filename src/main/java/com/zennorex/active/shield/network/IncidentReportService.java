/*
 * Defers incident-report work to a background HandlerThread. Each start command copies the
 * check_report flag (default true) and any Wi-Fi data under wifi_data_key into a message, tags the
 * message with the start id, and posts it to IncidentReportHandler after 10000 ms.
 * START_NOT_STICKY means the system does not recreate the service after killing it.
 */
package com.zennorex.active.shield.network;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import unnamed.Logger;

public class IncidentReportService extends Service {
    private Looper looper;
    private IncidentReportHandler handler;

    public static int notificationId = 4005;


    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("IncidentReportServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        handler = new IncidentReportHandler(this, looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        Bundle bundle = new Bundle();
        bundle.putBoolean("check_report", intent.getBooleanExtra("check_report", true));
        bundle.putParcelable("wifi_data_key", intent.getParcelableExtra("wifi_data_key"));
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 10000);
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper discards messages still waiting on their delay, so stopping the
        // service within 10 seconds of a start drops that pending report.
        looper.quit();
        Logger.info("IncidentReportService", "IncidentReportService is Done");
    }
}
