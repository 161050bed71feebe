/*
 * Runs the log scan on its own background HandlerThread, keeping it off the service's main thread.
 * Each start command becomes one message carrying its start id, which the handler later passes to
 * stopSelf. START_NOT_STICKY means the system does not restart the service after killing it.
 * Binding is not supported.
 */
package com.zennorex.active.shield.log;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import unnamed.Logger;

public class StageFrightLogReaderService  extends Service {

    /**
     * Package-private so the handler logs under the same tag.
     */
    static final String TAG = StageFrightLogReaderService.class.getSimpleName();
    private Looper looper;
    private StageFrightLogHandler handler;

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("LogReaderServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        looper = thread.getLooper();
        handler = new StageFrightLogHandler(this, looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        // The message is queued behind any scan already running, because the handler's single
        // thread is busy until the scan loop exits.
        handler.sendMessage(msg);

        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "StageFrightLogReaderService is Done");
        // The scan loop holds the thread, so it is interrupted as well as quit.
        looper.quit();
        looper.getThread().interrupt();
    }
}
