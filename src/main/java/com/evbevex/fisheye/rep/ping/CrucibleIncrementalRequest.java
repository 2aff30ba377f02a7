/*
 * Runs a Crucible review scan for one repository as a queued ping request. doRequest skips
 * repositories that are not running, then acquires the repository engine inside a thread-scoped
 * Disposer frame. It calls doReviewSlurp only when Crucible is enabled, Hibernate is running and
 * no stop has been requested. Subclasses set a different queue priority through the protected
 * constructor and switch to a full reindex by overriding isReindex.
 */
package com.evbevex.fisheye.rep.ping;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.Disposer;

public class CrucibleIncrementalRequest extends PingRequest {
    public CrucibleIncrementalRequest(RepositoryHandle handle) {
        // Priority 5 is the largest value among the shown requests, so the PingManager queue hands
        // incremental scans out after rescans (2) and reindexes (3).
        super(handle, 5);
    }

    protected CrucibleIncrementalRequest(RepositoryHandle handle, int priority) {
        super(handle, priority);
    }

    public void doRequest() {
        RepositoryHandle handle = getHandle();
        if (!handle.isRunning()) return; //quit, not running
        // The frame is popped in finally, so pushes and pops stay balanced even when the engine
        // throws.
        Disposer.pushThreadInstance();
        try {
            RepositoryEngine eng = handle.acquireEngine();
            if (AppConfig.isCrucible() && HibernateUtil.isRunning() && !handle.getStatus().isStopRequested()) {
                Logs.APP_LOG.debug("Processing Crucible scan request for " + handle.getName());
                eng.doReviewSlurp(isReindex());
            }
        } catch (Throwable e) {
            Logs.APP_LOG.error("Exception during slurp", e);
        } finally {
            Disposer.popThreadInstance();
        }
    }

    protected boolean isReindex() {
        return false;
    }

    public String getDescription() {
        return "Crucible Incremental Indexing";
    }
}
