/*
 * Schedules and dispatches ping requests for one repository handle through PingManager. Delayed
 * requests are wrapped in PingTasks and tracked in queuedTasks, so cancel can revoke every pending
 * one, and each task removes itself from the set when it fires. The incremental request's callback
 * queues it again after each run. This forms a loop that repeats every poll period while the
 * period stays above zero.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.ping.IncrementalPingRequest;
import com.evbevex.fisheye.rep.ping.PingManager;
import com.evbevex.fisheye.rep.ping.PingRequest;
import com.evbevex.fisheye.util.Disposer;

import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

public class RepositoryPinger {
    private PingRequest incrementalRequest;
    private RepositoryHandle repHandle;
    private static final long RESCHEDULE_DELAY = 60 * 1000;
    private class PingTask extends TimerTask {
        private PingRequest request;

        private PingTask(PingRequest request) {
            this.request = request;
        }

        public PingRequest getRequest() {
            return request;
        }

        @Override
        public void run() {
            synchronized (queuedTasks) {
                // Removed before processing, so the set only holds tasks that are still waiting.
                queuedTasks.remove(PingTask.this);
            }
            processRequest(request);
        }
    }

    private final Set<PingTask> queuedTasks = new HashSet<PingTask>();

    public RepositoryPinger(RepositoryHandle repHandle) {
        this.repHandle = repHandle;
        incrementalRequest = new IncrementalPingRequest(repHandle, new PingRequest.Callback() {
            public void done() {
                scheduleIncremental();
            }
        });

    }

    public void startIncrementalIndexing(long delay) {
        queueRequest(incrementalRequest,delay);
    }

    public void processRequest(final PingRequest request) {
        Disposer.with(new Runnable() {
            public void run() {
                try {
                    // Throws StateException when the repository is not running, and the request is
                    // then dropped. The release of this reference is registered with the thread's
                    // Disposer.
                    RepositoryEngine engine = repHandle.acquireEngine();
                    PingManager.performRequest(engine.wantInitialSlurp(), request);
                } catch (RejectedExecutionException e) {
                    Logs.APP_LOG.warn("Unable to request engine ping, rescheduling", e);
                    // A request rejected by the ping executor is retried after 60 seconds.
                    queueRequest(request, RESCHEDULE_DELAY);
                } catch (RepositoryHandle.StateException e) {
                    //c'est la vie.
                }
            }
        });
    }

    private synchronized void queueRequest(PingRequest pingRequest, long delay) {
        PingTask pingTask = new PingTask(pingRequest);
        PingManager.schedule(pingTask, delay);
        synchronized (queuedTasks) {
            queuedTasks.add(pingTask);
        }
    }

    private void scheduleIncremental() {
        //schedule incremental update after existing
        long pollPeriod = repHandle.getEffectivePollPeriod();
        // A poll period of 0, which comes from a stopped repository or a disabled updater, ends
        // the incremental loop.
        if (pollPeriod > 0) {
            queueRequest(incrementalRequest, pollPeriod);
        }
    }

    public void cancel() {
        synchronized (queuedTasks) {
            for (PingTask task : queuedTasks) {
                task.cancel();
            }
            queuedTasks.clear();
        }
    }
}
