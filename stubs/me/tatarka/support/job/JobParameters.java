// Stand-in for the JobScheduler compat library's me.tatarka.support.job.JobParameters (not served): wraps
// android.app.job.JobParameters.
package me.tatarka.support.job;

public class JobParameters {
    final android.app.job.JobParameters params;

    public JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }

    public int getJobId() {
        return params.getJobId();
    }
}
