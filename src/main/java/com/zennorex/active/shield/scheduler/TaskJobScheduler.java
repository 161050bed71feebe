/*
 * Schedules job 10034, the id TaskJobService checks for, at most once. The constructor scans
 * pending jobs for that id, and buildJob must run before schedule, because schedule does nothing
 * while jobInfo is null.
 */
package com.zennorex.active.shield.scheduler;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

import me.tatarka.support.job.JobInfo;
import me.tatarka.support.job.JobScheduler;

public class TaskJobScheduler {

    JobScheduler jobScheduler;
    ComponentName componentName;
    JobInfo jobInfo;

    boolean scheduled;

    public TaskJobScheduler(Context context) {
        scheduled = false;
        componentName = new ComponentName(context.getPackageName(), TaskJobService.class.getName());
        jobScheduler = JobScheduler.getInstance(context);

        List<JobInfo> scheduledJobs = jobScheduler.getAllPendingJobs();
        for (int i = 0; i < scheduledJobs.size(); i++) {
            if (scheduledJobs.get(i).getId() == 10034) {
                scheduled = true;
            }
        }
    }

    public void buildJob() {
        if (!scheduled) {
            JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(10034, componentName);
            jobInfoBuilder.setMinimumLatency(0);
            jobInfoBuilder.setPersisted(true);
            jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // This sets an exponential backoff starting at 60000 ms, so a job that keeps asking
            // for a reschedule waits about 60 s, then 120 s, then 240 s.
            jobInfoBuilder.setBackoffCriteria(60000, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
            jobInfo = jobInfoBuilder.build();
        }
    }

    public void schedule() {
        if (!scheduled && jobInfo != null) {
            jobScheduler.schedule(jobInfo);
        }
    }
}
