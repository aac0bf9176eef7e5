// Stand-in for the host's scheduler: a plugin component that runs a scheduled job. The stand-in runs each job
// that a job-config in atlassian-plugin.xml declares, at its repeat interval and on an administrator's request.
package com.atlassian.scheduler;

public interface JobRunner {
    JobRunnerResponse runJob(JobRunnerRequest request);
}
