/*
 * Does the scanning work for TaskJobService on the background looper passed in: it scans apps with
 * MalwareScanner and then tells the job scheduler whether the job is done.
 */
package com.zennorex.active.shield.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennorex.active.shield.security.app.MalwareScanner;

import me.tatarka.support.job.JobParameters;

import unnamed.Logger;

final class TaskJobHandler extends Handler {

    final TaskJobService service;

    public TaskJobHandler(TaskJobService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        JobParameters params = (JobParameters) msg.obj;

        if (msg.what == 1) {
            MalwareScanner scanner = new MalwareScanner(service.getApplicationContext());
            boolean finished = scanner.scanApps();

            scanner.close();

            // A false from scanApps means apps remain, so jobFinished asks for a reschedule, which
            // the backoff set in TaskJobScheduler governs.
            if(finished){
                Logger.i("finished checking all apps ...");
                service.jobFinished(params, false);
            }else{
                Logger.i("apps remain ...");
                service.jobFinished(params, true);
            }
        }
    }
}
