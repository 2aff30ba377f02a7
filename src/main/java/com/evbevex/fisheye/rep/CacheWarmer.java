package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.Disposer;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Background worker that warms a repository's dir tree cache after the repository starts or its
 * cache changes. Messages name the repository; a name already waiting is not queued twice.
 */
class CacheWarmer implements Runnable {
    /**
     * A LinkedHashSet keeps names in arrival order and holds each name once. A name taken off the
     * set can be queued again, even while it is still being warmed.
     */
    private final LinkedHashSet<String> mPending = new LinkedHashSet<String>();

    public void sendMessage(String repname) {
        synchronized (mPending) {
            mPending.add(repname);
            // Wakes the worker if it is blocked in wait() on an empty set.
            mPending.notifyAll();
        }
    }

    public void run() {
        while (true) {
            String repname;
            synchronized (mPending) {
                while (mPending.isEmpty()) {
                    try {
                        mPending.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker, but only while it is waiting for a name.
                        return;
                    }
                }
                Iterator<String> i = mPending.iterator();
                repname = i.next();
                i.remove();
            }
            try {
                warm(repname);
            } catch (Throwable e) {
                Logs.APP_LOG.warn("Problem warming cache of " + repname, e);
            }
        }
    }

    private void warm(final String repname) throws Exception {
        final RepositoryHandle handle = AppConfig.getsConfig().getRepositoryManager().getRepository(repname);
        if (handle == null || !handle.isRunning()) {
            return;
        }
        // Every push is matched by the pop in finally, even when acquireEngine throws.
        Disposer.pushThreadInstance();
        try {
            RepositoryEngine eng = handle.acquireEngine();
            if (eng.getDirTreeCache() != null && !eng.getStatus().isStopRequested()) {
                eng.getDirTreeCache().warm();
            }
        } catch (RepositoryHandle.StateException e) {
            // stopped meanwhile
        } finally {
            Disposer.popThreadInstance();
        }
    }
}
