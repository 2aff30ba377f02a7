/*
 * Runs the same Crucible scan but passes true to doReviewSlurp, and queues at priority 3, ahead of
 * incremental scans at 5.
 */
package com.evbevex.fisheye.rep.ping;

import com.evbevex.fisheye.rep.RepositoryHandle;

public class CrucibleReindexRequest extends CrucibleIncrementalRequest {
    public CrucibleReindexRequest(RepositoryHandle handle) {
        super(handle, 3);
    }

    protected boolean isReindex() {
        return true;
    }

    public String getDescription() {
        return "Crucible Reindexing";
    }

}
