// Stand-in for the JobScheduler compat library's me.tatarka.support.job.JobScheduler (not served): hands on to the
// platform's android.app.job.JobScheduler.
package me.tatarka.support.job;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JobScheduler {
    private final android.app.job.JobScheduler scheduler;

    private JobScheduler(Context context) {
        scheduler = (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static JobScheduler getInstance(Context context) {
        return new JobScheduler(context);
    }

    public List<JobInfo> getAllPendingJobs() {
        List<JobInfo> jobs = new ArrayList<>();
        for (android.app.job.JobInfo info : scheduler.getAllPendingJobs()) {
            jobs.add(new JobInfo(info));
        }
        return jobs;
    }

    public int schedule(JobInfo job) {
        return scheduler.schedule(job.info);
    }
}
