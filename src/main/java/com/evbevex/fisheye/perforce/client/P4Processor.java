package com.evbevex.fisheye.perforce.client;

/**
 * Base of the handlers of p4 command output; a handler may name the global option that selects
 * the output form it reads.
 */
public abstract class P4Processor {
    /**
     * @return the p4 global option put before the command (e.g. "-ztag"), or null for none
     */
    public String getFormatOption() {
        // None by default, so the command's plain output is read.
        return null;
    }
}
