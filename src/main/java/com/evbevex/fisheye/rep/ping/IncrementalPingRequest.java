package com.evbevex.fisheye.rep.ping;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.Disposer;

/**
 * Incremental scan of one repository: asks the engine to slurp what is new. Priority 5.
 */
public class IncrementalPingRequest extends PingRequest {

    public IncrementalPingRequest(RepositoryHandle handle, Callback callback) {
        super(handle, 5, callback);
    }

    /**
     * Lets subclasses rerun the same scan at another priority; OneOffPingRequest uses 4.
     */
    protected IncrementalPingRequest(RepositoryHandle handle, int priority, Callback callback) {
        super(handle, priority, callback);
    }

    protected void doRequest() {
        RepositoryHandle handle = getHandle();
        // A stopped repository is skipped without taking an engine or pushing a Disposer.
        if (!handle.isRunning()) return; //quit, not running
        Disposer.pushThreadInstance();
        try {
            RepositoryEngine eng = handle.acquireEngine();
            // Checked after the engine is acquired, so a stop asked for while waiting still
            // prevents the slurp.
            if (!handle.getStatus().isStopRequested()) {
                Logs.APP_LOG.debug("Processing scan request for " + handle.getName());
                eng.doSlurp();
            }
        } catch (Throwable e) {
            Logs.APP_LOG.error("Exception during slurp", e);
        } finally {
            Disposer.popThreadInstance();
        }
    }

    public String getDescription() {
        return "Incremental Indexing";
    }
}
