// Stand-in for the host's scheduler: the request a job runs for.
package com.atlassian.scheduler;

public interface JobRunnerRequest {
}
