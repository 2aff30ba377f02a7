package com.evbevex.fisheye.util;

import com.evbevex.fisheye.logging.Logs;

import org.apache.log4j.Logger;

/**
 * Measures one piece of work: started when made, end() logs the label and the time taken at
 * debug level.
 */
public class Timer {
    private static final Logger LOG = Logs.PERF_LOG;

    private final String mLabel;
    private final long mStart;

    public Timer(String label) {
        mLabel = label;
        mStart = System.currentTimeMillis();
    }

    public void end() {
        if (LOG.isDebugEnabled()) {
            LOG.debug(mLabel + " took " + (System.currentTimeMillis() - mStart) + "ms");
        }
    }
}
