/*
 * Shared, thread-visible state for one repository's scan: progress message, engine error,
 * refreshing and first-slurp flags, the stop request and the last slurp time. Plain fields are
 * volatile so readers see updates without locking, while the line-count lock is a synchronized
 * test-and-set. reset() restores the defaults, including doneFullSlurp = true.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.logging.Logs;

import java.util.Date;

public class RepositoryStatus {

    private volatile String message;
    private volatile String engineError;
    private volatile boolean refreshing;
    private volatile boolean doneFullSlurp;    // Has the first full slurp completed?
    private volatile boolean stopRequested;

    private volatile Date lastSlurpTime = null;

    // this is used by the LocReslurp job to podgehole the lines-of-code cpu.
    private volatile boolean locReslurpLock;

    public RepositoryStatus() {
        reset();
    }

    /**
     * doneFullSlurp is reset to true, so a scanner treats the repository as already fully scanned
     * unless something sets it to false.
     */
    public void reset() {
        message = "";
        engineError = "";
        refreshing = false;
        doneFullSlurp = true;
        stopRequested = false;
    }

    public String getMessage() {
        return message;
    }

    public String getEngineError() {
        return engineError;
    }

    /**
     * A null or empty error string counts as no error.
     */
    public boolean getEngineHasError() {
        return engineError != null && !engineError.equals("");
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isDoneFullSlurp() {
        return doneFullSlurp;
    }

    public void setMessage(String message) {
        this.message = message;
        // Only non-empty messages are logged, so clearing the message with an empty string stays
        // silent.
        if (message != null && message.length() > 0) {
            Logs.APP_LOG.debug("Status change: " + message);
        }
    }

    public boolean isMessageAvailable() {
        return message != null && message.length() > 0;
    }

    public void setEngineError(String engineError) {
        this.engineError = engineError;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setDoneFullSlurp(boolean doneFullSlurp) {
        this.doneFullSlurp = doneFullSlurp;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Package-private, so only classes in this package can request or cancel a stop.
     */
    void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    public Date getLastSlurpTime() {
        return lastSlurpTime;
    }

    public void updateLastSlurpTime() {
        lastSlurpTime = new Date();
    }


    /**
     * Atomic test-and-set under the monitor: returns false if another caller already holds the
     * lock, and the caller that gets true must call releaseLocLock.
     */
    public synchronized boolean getLocLock() {
        if (locReslurpLock) return false;
        locReslurpLock = true;
        return true;
    }

    public synchronized void releaseLocLock() {
        locReslurpLock = false;
    }
}
