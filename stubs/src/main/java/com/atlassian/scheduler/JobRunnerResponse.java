// Stand-in for the host's scheduler: how a job run ended.
package com.atlassian.scheduler;

public final class JobRunnerResponse {
    private final String message;

    private JobRunnerResponse(String message) {
        this.message = message;
    }

    public static JobRunnerResponse success(String message) {
        return new JobRunnerResponse(message);
    }

    @Override
    public String toString() {
        return message;
    }
}
