package com.evbevex.fisheye.perforce.client;

/**
 * One row of "p4 fixes": a job fixed by a change.
 */
public class P4Fix {
    private final String jobName;
    private final long changeId;
    private final long date;
    private final String user;

    public P4Fix(String jobName, long changeId, long date, String user) {
        this.jobName = jobName;
        this.changeId = changeId;
        this.date = date;
        this.user = user;
    }

    public String getJobName() {
        return jobName;
    }

    public String toString() {
        // Readable form for logs, giving job, change number, user and date.
        return jobName + " fixed by change " + changeId + " by " + user + " at " + date;
    }
}
