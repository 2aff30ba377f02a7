package com.evbevex.fisheye.rep.ping;

import com.evbevex.fisheye.rep.RepositoryHandle;

/**
 * A single scan asked for from outside the poll schedule; priority 4 puts it ahead of the
 * scheduled incremental scans.
 */
public class OneOffPingRequest extends IncrementalPingRequest {

    /**
     * Runs the same scan as IncrementalPingRequest; only priority and description differ.
     */
    public OneOffPingRequest(RepositoryHandle handle, Callback callback) {
        super(handle, 4, callback);
    }

    public String getDescription() {
        return "One-off Indexing";
    }
}
