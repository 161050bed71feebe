// Stand-in for the JobScheduler compat library's me.tatarka.support.job.JobInfo (not served): wraps android.app.job.JobInfo.
package me.tatarka.support.job;

import android.content.ComponentName;

public class JobInfo {
    public static final int NETWORK_TYPE_ANY = android.app.job.JobInfo.NETWORK_TYPE_ANY;
    public static final int BACKOFF_POLICY_EXPONENTIAL = android.app.job.JobInfo.BACKOFF_POLICY_EXPONENTIAL;

    final android.app.job.JobInfo info;

    JobInfo(android.app.job.JobInfo info) {
        this.info = info;
    }

    public int getId() {
        return info.getId();
    }

    public static final class Builder {
        private final android.app.job.JobInfo.Builder builder;

        public Builder(int jobId, ComponentName jobService) {
            builder = new android.app.job.JobInfo.Builder(jobId, jobService);
        }

        public Builder setMinimumLatency(long minLatencyMillis) {
            builder.setMinimumLatency(minLatencyMillis);
            return this;
        }

        public Builder setPersisted(boolean isPersisted) {
            builder.setPersisted(isPersisted);
            return this;
        }

        public Builder setRequiredNetworkType(int networkType) {
            builder.setRequiredNetworkType(networkType);
            return this;
        }

        public Builder setBackoffCriteria(long initialBackoffMillis, int backoffPolicy) {
            builder.setBackoffCriteria(initialBackoffMillis, backoffPolicy);
            return this;
        }

        public JobInfo build() {
            return new JobInfo(builder.build());
        }
    }
}
