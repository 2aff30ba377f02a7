/*
 * Controls the lifecycle of one repository's engine. run builds and starts the engine, stop marks
 * it stopping, and the engine is closed only after every reference taken by acquire has been
 * returned by release. Callers get the engine through acquireEngine, which ties the release to the
 * thread's Disposer. A passivation manager sets the cache size and decides when the engine should
 * be passivated, which happens as soon as no references remain. Ping requests either go to a
 * RepositoryPinger or are queued and drained by whichever thread started the drain. State changes
 * happen under mLock, while the ping queue and its indexing flag use the queue's own monitor.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.ping.CrucibleIncrementalRequest;
import com.evbevex.fisheye.rep.ping.CrucibleReindexRequest;
import com.evbevex.fisheye.rep.ping.LinecountReindexRequest;
import com.evbevex.fisheye.rep.ping.OneOffPingRequest;
import com.evbevex.fisheye.rep.ping.PingRequest;
import com.evbevex.fisheye.rep.ping.RescanRequest;
import com.evbevex.fisheye.util.Disposable;
import com.evbevex.fisheye.util.Disposer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RepositoryHandle {
    /**
     * The states are distinct values stored in mState, and the code only tests them for exact
     * equality, never as bit masks.
     */
    public static final int
                           STATE_STOPPED = 0x00,
                           STATE_RUNNING = 0x01,
                           STATE_STOPPING = 0x02,
                           STATE_STARTING = 0x04;
    /**
     * Delay in milliseconds before the first incremental ping after run has started the engine.
     */
    private static final long INITIAL_PING_DELAY = 2000L;

    private final PassivateManager passivateManager;
    private final String                   name;
    private RepositoryConfig cfg;
    /**
     * Volatile so the isX checks and getLastModified can read it without taking mLock; every write
     * to it happens under mLock.
     */
    private volatile int    mState = STATE_STOPPED;
    private final Object    mLock = new Object();

    private RepositoryEngine engine;   // exists only when mState == STATE_RUNNING

    /**
     * Number of acquire calls not yet matched by a release. Stopping and passivation both wait for
     * this to reach zero.
     */
    private int mAcquireCount = 0;
    /**
     * Set when passivation is due while references are still held, so that the last release
     * performs it.
     */
    private boolean needsPassivation = false;

    private boolean mDisableBackgroundUpdaterOnInit = false;
    private final RepositoryEventMulticaster eventMulticaster = new RepositoryEventMulticaster();
    private RepositoryPinger pinger;
    /**
     * Guarded by its own monitor, together with indexing, which is true while some thread is
     * draining this queue.
     */
    private final List<PingRequest> queuedRequests = new ArrayList<PingRequest>();
    private boolean indexing = false;
    /**
     * Handle-level timestamp in ms. It starts at the application start time and is reset by
     * updateLastModified.
     */
    private long lastModified = AppConfig.START_TIME;

    public static class StateException extends Exception {
        public StateException(String message) {
            super(message);
        }
    }


    public RepositoryHandle(String name, RepositoryConfig config, PassivateManager passivateManager) throws ConfigException {
        this.name = name;
        this.cfg = config;
        this.passivateManager = passivateManager;
        pinger = new RepositoryPinger(this);
    }

    /**
     * The first caller that finds no drain in progress sets indexing and drains the whole queue on
     * its own thread, including requests other threads add meanwhile. Later callers only enqueue
     * and return at once.
     */
    public void queuePingRequest(PingRequest request) {
        synchronized (queuedRequests) {
            // if any queued request can be combined with this request then this request
            // is merged into it instead of being queued.

            for (PingRequest queued : queuedRequests) {
                if (queued.canCombine(request)) {
                    queued.combine(request);
                    //the queued one subsumes it already
                    return;
                }
            }
            queuedRequests.add(request);
            if (indexing) {//already indexing, return. (whatever is indexing will try to pick up more requests).
                return;
            } else {
                indexing = true;
            }
        }
        //separate so indexing flag is reset properly.
        processPingRequests();
    }

    /**
     * Each request runs outside the queue lock, so other threads can keep queuing while one
     * request is being processed.
     */
    private void processPingRequests() {
        PingRequest request = null;
        try {
            while ((request = getNextPingRequest()) != null) {
                if (!indexing) {
                    throw new IllegalStateException("Indexing cannot be performed without locking repository handle");
                }
                request.process();
            }
        } finally {
            // On a normal exit request is null and getNextPingRequest has already cleared the
            // flag. If process throws, request is still set, so the flag is cleared here and a
            // later queuePingRequest can start a new drain.
            if (request != null) {
                synchronized (queuedRequests) {
                    indexing = false;
                }
            }
        }
    }

    private PingRequest getNextPingRequest() {
        synchronized (queuedRequests) {
            // The flag is cleared in the same critical section as the empty check, so a request
            // added after this point always starts its own drain.
            if (queuedRequests.isEmpty()) {
                indexing = false;
                return null;
            }
            return queuedRequests.remove(0);
        }
    }

    public void addListener(RepositoryListener l) {
        eventMulticaster.addListener(l);
    }

    public void removeListener(RepositoryListener l) {
        eventMulticaster.removeListener(l);
    }

    public String getName() {
        return name;
    }

    public boolean isDisableBackgroundUpdaterOnInit() {
        return mDisableBackgroundUpdaterOnInit;
    }

    public void setDisableBackgroundUpdaterOnInit(boolean disableBackgroundUpdaterOnInit) {
        mDisableBackgroundUpdaterOnInit = disableBackgroundUpdaterOnInit;
    }

    public boolean isRunning() {
        return mState == STATE_RUNNING;
    }

    public boolean isStopped() {
        return mState == STATE_STOPPED;
    }

    public boolean isStopping() {
        return mState == STATE_STOPPING;
    }

    public boolean isStarting() {
        return mState == STATE_STARTING;
    }

    public String getStateDescription() {
        String description;
        switch (mState) {
            case STATE_STOPPED:
                description = "Stopped";
                break;

            case STATE_RUNNING:
                description = "Running";
                break;

            case STATE_STOPPING:
                description = "Stopping";
                break;

            case STATE_STARTING:
                description = "Starting";
                break;

            default:
                description = "UNKNOWN";
        }
        return description;
    }

    /**
     * Try to stop the repository, wait at most timeout ms.
     * @param timeout
     * @return true if the repository stopped.
     */
    public boolean tryStop(long timeout) {
        // Polls the state every 500 ms. With a timeout of 1200, the state is checked at about 0,
        // 500 and 1000 ms, and the loop ends after the sleep that reaches about 1500. An interrupt
        // returns false at once.
        stop();
        long end = System.currentTimeMillis() + timeout;
        do {
            if (isStopped())
                return true;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }
        } while(System.currentTimeMillis() <= end);
        return false;
    }

    /**
     * Request stop of this repository, immediately return.
     */
    public void stop() {
        synchronized (mLock) {
            // A second stop, or a stop on a stopped handle, does nothing. run holds mLock for the
            // whole start, so this point only ever sees running, stopping or stopped, which means
            // engine is set here.
            if (isStopped() || isStopping())
                return;

            mState = STATE_STOPPING;
            getStatus().setStopRequested(true);
            engine.requestStop();
            Logs.APP_LOG.info("STOP requested on " + name);
            passivateManager.repositoryNoLongerRunnable(this);
            // If no references are held, the engine is closed right away; otherwise the last
            // release closes it.
            tryToBeginStopProcedure();
        }
    }

    /**
     * Run the repository. The config parameter contains the definitive up-to-date
     * configuration.
     * @param config
     * @throws StateException
     * @throws ConfigException
     * @throws DbException
     * @throws IOException
     */
    public void run(RepositoryConfig config) throws StateException, ConfigException, DbException, IOException {
        // cfg is replaced before the state check, so even a call rejected because the handle is
        // not stopped leaves the new config in place.
        cfg = config;
        synchronized (mLock) {
            if (mState != STATE_STOPPED)
                throw new StateException("Repository [" + getName() + "] is not stopped");
            // Stays stopped unless every step below succeeds, so any exception during start leaves
            // the handle stopped rather than stuck in starting.
            int destState = STATE_STOPPED;
            try {
                mState = STATE_STARTING;
                getStatus().reset();
                if (!cfg.isEnabled())
                    throw new ConfigException("Repository [" + getName() + "] is not enabled");
                RepositoryEngine newengine = cfg.createRepositoryEngine();
                // The passivation manager registers the handle and returns the cache size the new
                // engine should use.
                long infDbCacheSize = passivateManager.repositoryBecameRunnable(this);
                newengine.setInfDbCacheSize(infDbCacheSize);
                newengine.start();
                needsPassivation = false;
                this.engine = newengine;

                // Engine updates are forwarded to the handle's own multicaster, so listeners added
                // to the handle keep receiving events across engine restarts.
                this.engine.addListener(new RepositoryListener() {

                    public void onRepositoryUpdate(String repositoryName) {
                        eventMulticaster.fireRepositoryUpdate(repositoryName);
                    }
                });
                destState = STATE_RUNNING;
            } finally {
                mState = destState;
            }
            // Runs after the finally block has set the running state, because
            // getEffectivePollPeriod acquires the engine and that fails unless the handle is
            // running. mLock is reentrant, so the nested acquire does not block.
            if (getEffectivePollPeriod() > 0) {
                pinger.startIncrementalIndexing(INITIAL_PING_DELAY);
            }
        }
    }

    /**
     * get the effective poll period as returned from getPollPeriod only when disableBackgroundUpdaterOnInit == false
     * @return
     */
    public long getEffectivePollPeriod() {
        // Returns 0 when the repository is not running or the background updater is disabled, and
        // a result of 0 means no incremental scheduling.
        long pollPeriod = 0;
        RepositoryEngine eng = null;
        try {
            eng = acquire();
            if (!isDisableBackgroundUpdaterOnInit())
                pollPeriod = eng.getPollPeriod();
        } catch (StateException e) {
            //oh well
        } finally {
            // Releases only when acquire succeeded, which keeps the count balanced. This release
            // may also passivate the engine or finish a pending stop.
            if (eng != null)
                release();
        }
        return pollPeriod;
    }


    /**
     * Acquire a reference to the engine for use; increments the ref count on the Handle.
     * returns immediately (so technically it'll return even if stop() has been initiated, and the
     * engine had been marked for destruction).
     * <b>The acquire must have a matching release, or there'll be problems.</b>
     *
     * @throws com.evbevex.fisheye.rep.RepositoryHandle.StateException if the repository is not running.
     * @return
     */
    public RepositoryEngine acquireEngine() throws StateException {
        RepositoryEngine eng;
        synchronized (mLock) {
            // The release is registered with this thread's Disposer. The caller must let that
            // disposer run, or the count never returns to zero and a pending stop never completes.
            Disposer disposer = Disposer.threadInstance();
            eng = acquire();
            disposer.add(new Disposable() {
                public void dispose() {
                    release();
                }
            });
        }
        return eng;
    }

    private RepositoryEngine acquire() throws StateException {
        synchronized (mLock) {
            // Fails unless the handle is exactly running, so no new references are handed out once
            // stop has begun.
            if (mState != STATE_RUNNING) {
                throw new StateException("Repository is stopped");
            }
            mAcquireCount++;
            if (Logs.PERF_LOG.isDebugEnabled()) {
                Logs.PERF_LOG.debug("acquire engine on " + getName() + ", count=" + mAcquireCount);
            }
            return engine;
        }
    }

    /**
     * Deletes the index for this repository.
     */
    public void deleteIndex() throws StateException {
        synchronized (mLock) {
            if (mState != STATE_STOPPED)
                throw new StateException("Repository is not stopped");
            // Only allowed while stopped, so no engine is using the cache being deleted.
            RepositoryEngine.deleteCache(cfg);
        }
    }

    public RepositoryConfig getCfg() {
        return cfg;
    }

    public RepositoryStatus getStatus() {
        return cfg.getStatus();
    }

    /**
     * Called as part of the passivation procedure.
     */
    void checkForPassivation() {
        synchronized (mLock) {
            // Passivation is considered only on a running engine; in any other state engine may be
            // null.
            if (isRunning()) {
                if (passivateManager.needsPassivation(this))
                    needsPassivation = true;

                long desiredSize = passivateManager.getCacheSize();
                // A changed cache size is applied to the engine and also marks the engine for
                // passivation.
                if (desiredSize != engine.getInfDbCacheSize()) {
                    Logs.PERF_LOG.debug("request passivate (cache resize) on " + getName());
                    engine.setInfDbCacheSize(desiredSize);
                    needsPassivation = true;
                }
                // While references are held, passivation is deferred to the last release.
                if (needsPassivation && mAcquireCount == 0) {
                    Logs.PERF_LOG.debug("soft passivate (immediate) on " + getName());
                    engine.softPassivate();
                    needsPassivation = false;
                }
            }
        }
    }


    /**
     * Releases a reference taken by acquire(); passivates or stops the engine once no references remain.
     */
    private void release() {
        synchronized (mLock) {
            // The count is kept from going below zero.
            if (mAcquireCount > 0) mAcquireCount--;
            if (Logs.PERF_LOG.isDebugEnabled())
                Logs.PERF_LOG.debug("release engine on " + getName() + ", count=" + mAcquireCount);

            if (mAcquireCount == 0) {
                if (needsPassivation) {
                    if (Logs.PERF_LOG.isDebugEnabled())
                        Logs.PERF_LOG.debug("soft passivate (on release) on " + getName());

                    engine.softPassivate();
                    needsPassivation = false;
                }
                // Tells the manager whether the engine's InfinityDb is closed now that the engine
                // is idle.
                InfinityDbHandle infDb = engine.getRevisionCache().getInfDb();
                passivateManager.updateOnRelease(this, !infDb.isOpen());
            }
            // Called on every release, so the release that drops the count to zero during stopping
            // is the one that closes the engine.
            tryToBeginStopProcedure();
        }
    }

    private void tryToBeginStopProcedure() {
        synchronized (mLock) {
            // Acts only when stopping with no references left. Both stop and release call this,
            // and whichever comes last does the close.
            if (mAcquireCount == 0 && mState == STATE_STOPPING) {
                try {
                    if (engine != null) {
                        Logs.APP_LOG.debug("STOPPING " + name);

                        if (pinger != null) {
                            // Pending scheduled pings are cancelled before the engine is closed.
                            pinger.cancel();
                        }

                        engine.forceClose();

                    }
                } catch (Throwable e) {
                    Logs.APP_LOG.warn("problem stopping repository "+name, e);
                } finally {
                    // Whatever happens while closing, the handle ends stopped with no engine, so
                    // run can be called again.
                    mState = STATE_STOPPED;
                    engine = null;
                }
            }
        }
    }


    public void requestCrucibleIncrementalScan() {
        // These requests are dispatched through the pinger, whose processRequest silently drops
        // them if the repository is not running.
        pinger.processRequest(new CrucibleIncrementalRequest(this));
    }

    public void requestCrucibleReindex() {
        pinger.processRequest(new CrucibleReindexRequest(this));
    }

    public void requestLinecountReindex() {
        pinger.processRequest(new LinecountReindexRequest(this));
    }

    public void rescan(String start, String end) {
        pinger.processRequest(new RescanRequest(this, start, end));
    }

    /**
     * In synchronous mode this blocks until the request's callback runs. processRequest drops the
     * request of a repository that is not running, so the state is checked and the request handed
     * on under the lock: no stop comes in between to leave the latch unreleased.
     * @throws StateException in synchronous mode, if the repository is not running.
     */
    public void oneOffScan(boolean synchronous) throws StateException {
        if (synchronous) {
            final CountDownLatch latch = new CountDownLatch(1);
            PingRequest request = new OneOffPingRequest(this, new PingRequest.Callback() {
                public void done() {
                    Logs.APP_LOG.debug("One off scan completed - flipping latch");
                    latch.countDown();
                }
            });
            synchronized (mLock) {
                if (mState != STATE_RUNNING) {
                    throw new StateException("Repository is stopped");
                }
                pinger.processRequest(request);
            }

            try {
                Logs.APP_LOG.debug("One off scan awaiting latch");
                // Waits with no timeout until the request's callback counts the latch down. An
                // interrupt is turned into a RuntimeException.
                latch.await();
                Logs.APP_LOG.debug("One off scan latch done");
            } catch (InterruptedException e) {
                Logs.APP_LOG.warn("One off scan interrupted");
                throw new RuntimeException("Interupted waiting for one off scan",e);
            }
        } else {
            pinger.processRequest(new OneOffPingRequest(this, null));
        }
    }


    /**
     * date in ms
     * @return
     */
    public long getLastModified() {
        // A quick check on the volatile state. If a stop lands before acquire, the StateException
        // is ignored and the handle timestamp is returned.
        if (mState == STATE_RUNNING) {
            try {
                RepositoryEngine eng = acquire();
                try {
                    // For example, a handle timestamp of 1000 and a revision cache date of 5000
                    // give 5000; when the cache date is older, the handle timestamp wins.
                    return Math.max(lastModified, eng.getRevisionCache().getLastModifiedDate());
                } finally {
                    release();
                }
            } catch (StateException e) {
            } catch (DbException e) {
                // A failure reading the cache is logged, and the handle timestamp is used instead.
                Logs.APP_LOG.error("Error calculating last modified date from revision cache for repository " + name, e);
            }
        }
        return lastModified;
    }

    /**
     * set the last modified date to now.
     */
    public void updateLastModified() {
        lastModified = System.currentTimeMillis();
    }

    public String toString() {
        return getName();
    }
}
