package com.zennorex.workspace.lib.intercept;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DetectionHandler extends Handler {
    final RunningProcessService service;

    public DetectionHandler(RunningProcessService runningProcessService, Looper looper) {
        super(looper);
        service = runningProcessService;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message contents are ignored. Each message schedules one poll 100 ms later, in place
        // of a poll still waiting, and none while the screen is off.
        if (service.screenOn) {
            removeCallbacks(service.pollRunnable);
            postDelayed(service.pollRunnable, 100);
        }
    }
}
