/*
 * Re-reads a revision range of a Subversion repository through the engine's rescan, at priority 2,
 * the lowest value among the shown requests and so first out of the PingManager queue. Two rescans
 * combine only when both bounds match.
 */
package com.evbevex.fisheye.rep.ping;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.Disposer;

public class RescanRequest extends PingRequest {

    private String start;
    private String end;

    public RescanRequest(RepositoryHandle handle, String startRev, String endRev) {
        super(handle, 2);
        String repoType = handle.getCfg().getRepositoryType();
        // The check runs at construction, before queuing; a null repository type throws
        // NullPointerException here.
        if (!repoType.equals("svn")) {
            throw new UnsupportedOperationException("Rescan is not supported on " + repoType + " repositories");
        }
        start = startRev;
        end = endRev;
    }

    public boolean canCombine(PingRequest request) {
        boolean canCombine = false;
        if (request.getClass() == this.getClass()) {
            RescanRequest rescanRequest = (RescanRequest)request;
            // Both bounds must be equal strings: ranges 10 to 20 and 10 to 21 stay separate
            // requests.
            canCombine = rescanRequest.getStart().equals(start) && rescanRequest.getEnd().equals(end);
        }
        return canCombine;
    }

    protected void doRequest() {
        RepositoryHandle handle = getHandle();
        if (!handle.isRunning()) return; //quit, not running
        Disposer.pushThreadInstance();
        try {
            RepositoryEngine eng = handle.acquireEngine();
            eng.rescan(start, end);
        } catch (Throwable e) {
            Logs.APP_LOG.error("Exception during rescan", e);
        } finally {
            Disposer.popThreadInstance();
        }
    }

    public String getDescription() {
        return "Rescan from " + start + " to " + end;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
