// Stand-in for the JobScheduler compat library's me.tatarka.support.job.JobService (not served): a platform
// android.app.job.JobService (declare it with android.permission.BIND_JOB_SERVICE) handing each job on as this
// library's JobParameters.
package me.tatarka.support.job;

public abstract class JobService extends android.app.job.JobService {
    public abstract boolean onStartJob(JobParameters params);

    public abstract boolean onStopJob(JobParameters params);

    public final void jobFinished(JobParameters params, boolean needsReschedule) {
        jobFinished(params.params, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
