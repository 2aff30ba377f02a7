/*
 * Base for per-repository work items. run, called on a PingManager pool thread, only hands the
 * request to its handle's queuePingRequest, and process later performs doRequest and then fires
 * callbacks. When another request is merged in through combine, it is kept as a sub-request if it
 * has a callback, so its caller is still notified when this request finishes.
 */
package com.evbevex.fisheye.rep.ping;

import com.evbevex.fisheye.rep.RepositoryHandle;

import java.util.ArrayList;
import java.util.List;

public abstract class PingRequest implements Runnable {

    private RepositoryHandle handle;

    private List<PingRequest> subRequests = new ArrayList<PingRequest>();
    private int priority;

    public interface Callback {
        void done();
    }

    private final Callback callback;

    protected PingRequest(RepositoryHandle handle, int priority) {
        this(handle, priority, null);
    }

    protected PingRequest(RepositoryHandle handle, int priority, Callback callback) {
        this.handle = handle;
        this.priority = priority;
        this.callback = callback;
    }

    public final void run() {
        getHandle().queuePingRequest(this);
    }

    public void combine(PingRequest request) {
        // A merged request without a callback has nothing to notify, so it is not kept.
        if (request.hasCallback()) {
            subRequests.add(request);
        }
    }

    public boolean hasCallback() {
        return callback != null;
    }

    private void done() {
        // Sub-request callbacks fire before this request's own, recursing through their own
        // sub-requests.
        for (PingRequest subRequest : subRequests) {
            subRequest.done();
        }
        if (callback != null) {
            callback.done();
        }
    }

    public RepositoryHandle getHandle() {
        return handle;
    }

    public int getPriority() {
        return priority;
    }

    public final void process() {
        // If doRequest throws, done is skipped and no callback fires.
        doRequest();
        done();
    }

    public boolean canCombine(PingRequest request) {
        // Exact class match, so a reindex request never combines with an incremental one even
        // though it extends it.
        return request.getClass() == this.getClass();
    }

    protected abstract void doRequest();

    public abstract String getDescription();

}
