package com.zennorex.active.shield.network.monitor;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;

import com.zennorex.workspace.lib.network.monitor.ConnectionInfo;

import java.util.HashSet;

import unnamed.Logger;

/**
 * Runs a pipeline on three threads. The poll handler reads connections, the IP check handler looks
 * them up, and the report handler acts on matches. Slow lookups therefore never delay polling.
 */
public class NetworkConnectionService extends Service {
    private static final String TAG = NetworkConnectionService.class.getSimpleName();

    NotificationManager notificationManager;
    ConnectionPollHandler pollHandler;
    MalIpCheckHandler ipCheckHandler;
    MaliciousConnectionHandler reportHandler;
    HashSet<String> knownAddresses;
    /**
     * Batch buffer that, in this service, is filled and cleared only from
     * ConnectionPollHandler.run on the poll thread.
     */
    HashSet<ConnectionInfo> connections;
    boolean polling;

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Each handler runs on its own background-priority thread.
        HandlerThread thread = new HandlerThread("NetworkConnectionServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        pollHandler = new ConnectionPollHandler(this, thread.getLooper());

        HandlerThread checkIpThread = new HandlerThread("CheckMalIPStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        checkIpThread.start();

        ipCheckHandler = new MalIpCheckHandler(this, checkIpThread.getLooper());

        HandlerThread reportIpThread = new HandlerThread("MalIpReportingStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        reportIpThread.start();

        reportHandler = new MaliciousConnectionHandler(this, reportIpThread.getLooper());

        knownAddresses = new HashSet<String>();
        connections = new HashSet<ConnectionInfo>();
    }

    /**
     * The first start request starts the poll, which then keeps itself going. With START_STICKY,
     * the system recreates the service after a kill and calls onStartCommand again with a null
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // For the first start request, send a message to start polling.
        if (!polling) {
            polling = true;
            Message msg = pollHandler.obtainMessage();
            pollHandler.sendMessage(msg);
        }

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy() {
        pollHandler.getLooper().quit();
        ipCheckHandler.getLooper().quit();
        reportHandler.getLooper().quit();
        Logger.info(TAG, "network monitoring service done");
    }
}
