package com.zennorex.active.shield.scheduler;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import me.tatarka.support.job.JobParameters;
import me.tatarka.support.job.JobService;

import unnamed.Logger;

public class TaskJobService extends JobService {

    /**
     * Created in onCreate before any job can start, so onStartJob and onStopJob use it without a
     * null check.
     */
    TaskJobHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.i("TaskJobService created");

        // Start up the thread running the service. Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("TaskJobServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        handler = new TaskJobHandler(this, thread.getLooper());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.i("TaskJobService destroyed");
        handler.getLooper().quit();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.i("onStartJob called");

        boolean ret = false;

        // This id must equal the one TaskJobScheduler builds. Returning true means the work
        // continues on the handler thread until TaskJobHandler calls jobFinished. Other ids return
        // false as already done.
        if (jobParameters.getJobId() == 10034) {
            handler.sendMessage(Message.obtain(handler, 1, jobParameters));
            ret = true;
        }

        return ret;
    }

    @Override
    public boolean onStopJob(JobParameters par) {
        Logger.i("onStopJob called");

        boolean ret = false;

        // Removing queued messages drops only a scan not yet begun; a scan already running still
        // finishes. Returning true asks for the job to be rescheduled.
        if (par.getJobId() == 10034) {
            handler.removeMessages(1);
            ret = true;
        }

        return ret;
    }

}
