package com.evbevex.fisheye.rep.ping;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.Disposer;

/**
 * Rebuilds the line-count buckets of one repository from its revision cache; priority 3.
 */
public class LinecountReindexRequest extends PingRequest {

    /**
     * Takes no callback, unlike the scan requests.
     */
    public LinecountReindexRequest(RepositoryHandle handle) {
        super(handle, 3);
    }

    protected void doRequest() {
        RepositoryHandle handle = getHandle();
        // A stopped repository is skipped before any engine is acquired.
        if (!handle.isRunning()) return; //quit, not running
        Disposer.pushThreadInstance();
        try {
            RepositoryEngine eng = handle.acquireEngine();
            Logs.APP_LOG.debug("Processing linecount reindex request for " + handle.getName());
            eng.doLinecountReindex();
        } catch (Throwable e) {
            Logs.APP_LOG.error("Exception during linecount reindex", e);
        } finally {
            Disposer.popThreadInstance();
        }
    }

    public String getDescription() {
        return "Linecount Reindexing";
    }
}
