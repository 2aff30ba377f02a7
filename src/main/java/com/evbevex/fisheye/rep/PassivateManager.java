/*
 * Shares one memory budget for cached entries among repository handles. A handle that becomes
 * runnable gets a recommended cache size: the total split across runnable handles, never more ways
 * than MAX_ACTIVE, never below MIN_CACHE_SIZE. Handles released while active sit in an
 * access-ordered map. Past MAX_ACTIVE, one moves to a needing-passivation set and a daemon thread
 * is woken to call checkForPassivation on those handles; every minute it also checks all runnable
 * ones.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.config.ConfigProperty;
import com.evbevex.fisheye.config.PropertiesContainer;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.LRULinkedHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This is a global constraint on the total amount of memory that can be taken up by cached entries of
 * report caches.
 *
 * Report caches should be grouped (by acquired read-locks) as either runnable or non-runnable.  The passivation
 * manager can then (sometimes asynchronously) reduce the total memory footprint of cached entries.
 *
 * The total cache memory size is subdivided among the runnable groups, up to the maximum number of active ones.
 */
public class PassivateManager {
    public static final long DEFAULT_CACHE_SIZE = 5 * 1024l * 1024l;  //5MB

    /**
     * A third of the maximum heap, e.g. 3 GB gives 1 GB. If maxMemory reports no limit or a
     * non-positive value, 64 MB is assumed, giving about 21 MB.
     */
    public static final long DEFAULT_MAX_TOTAL_CACHE_SIZE;
    static {
        long mx = Runtime.getRuntime().maxMemory();
        if (mx == Long.MAX_VALUE) {
            Logs.APP_LOG.info("Max memory unbounded, assuming 64MB for cache-sizing");
            mx=64L*1024L*1024L;
        }
        if (mx <=0l) {
            Logs.APP_LOG.info("Max memory <= 0, assuming 64MB for cache-sizing");
            mx=64L*1024L*1024L;

        }
        DEFAULT_MAX_TOTAL_CACHE_SIZE=mx/3L;  //33%
    }

    public static final int DEFAULT_MAX_ACTIVE = 50;
    public static final long DEFAULT_MIN_CACHE_SIZE = 1024*1024; //1MB

    private long MAX_TOTAL_CACHE_SIZE = DEFAULT_MAX_TOTAL_CACHE_SIZE;
    private int MAX_ACTIVE = DEFAULT_MAX_ACTIVE;
    private long MIN_CACHE_SIZE = DEFAULT_MIN_CACHE_SIZE;

    private final Object lock = new Object();
    private final Set<RepositoryHandle> runnable = new HashSet<RepositoryHandle>();
    /**
     * Handles released while not passive; updateOnRelease pops one key whenever it grows past
     * MAX_ACTIVE.
     */
    private final LRULinkedHashMap<RepositoryHandle, Object> activeOkay = new LRULinkedHashMap<RepositoryHandle, Object>(true);
    /**
     * Flagged handles in insertion order; needsPassivation clears a flag as it reports it.
     */
    private final LinkedHashSet<RepositoryHandle> activeNeedingPassivation = new LinkedHashSet<RepositoryHandle>();

    private class BackgroundThread implements Runnable {

        private static final long PERIOD = 1*60*1000; //1 min

        private final Object backgroundLock = new Object();

        public BackgroundThread() {
        }

        public void run() {
            long nextCheckAllTime = System.currentTimeMillis() + PERIOD;

            while (true) {
                synchronized (backgroundLock) {
                    try {
                        // At least 1 ms, because wait(0) would block until notified with no
                        // timeout.
                        long delay = Math.max(1, nextCheckAllTime - System.currentTimeMillis());
                        backgroundLock.wait(delay);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
                try {
                    boolean checkAll = false;
                    long now = System.currentTimeMillis();
                    // All runnable handles are checked only once the minute has passed; an earlier
                    // wakeNow checks just the flagged ones.
                    if (now >= nextCheckAllTime) {
                        checkAll = true;
                        nextCheckAllTime = now + PERIOD;
                    }
                    checkForPassivation(checkAll);
                } catch (Throwable e) {
                    Logs.APP_LOG.warn("Problem during passivation check", e);
                }
            }
        }

        public void wakeNow() {
            synchronized (backgroundLock) {
                backgroundLock.notify();
            }
        }
    }

    private final BackgroundThread backgroundThread = new BackgroundThread();

    /**
     * volatile so getCacheSize can read it without taking lock.
     */
    private volatile long cacheSize = DEFAULT_CACHE_SIZE;

    private void startBackgroundTask() {
        Thread t = new Thread(backgroundThread, "Passivation thread");
        // Daemon, so this endless loop does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    public PassivateManager() {
        Logs.APP_LOG.info("Cache-sizing: MAX_TOTAL_CACHE_SIZE=" + MAX_TOTAL_CACHE_SIZE);
        startBackgroundTask();
    }

    public void load(ConfigDocument.Config props) {
        synchronized (lock) {
            PropertiesContainer[] p = {RootConfig.asPropertiesContainer(props)};
            ConfigProperty propMaxTotalCacheSize = new ConfigProperty(p, "repcache.memcache.total_size", Long.toString(DEFAULT_MAX_TOTAL_CACHE_SIZE));
            ConfigProperty propMaxActive = new ConfigProperty(p, "repcache.passivate.soft_max_active", Long.toString(DEFAULT_MAX_ACTIVE));
            MAX_TOTAL_CACHE_SIZE = propMaxTotalCacheSize.getComputingUnitValue();
            MAX_ACTIVE = propMaxActive.getIntValue();
            // Config can override total size and soft max active; MIN_CACHE_SIZE always returns to
            // its default.
            MIN_CACHE_SIZE = DEFAULT_MIN_CACHE_SIZE;
            Logs.APP_LOG.info("Cache-sizing: " + propMaxTotalCacheSize.getName() + "=" + MAX_TOTAL_CACHE_SIZE);
            Logs.APP_LOG.info("Cache-sizing: " + propMaxActive + "=" + MAX_ACTIVE);
        }
    }

    private void checkForPassivation(boolean checkAll) {
        Collection<RepositoryHandle> handles;
        synchronized (lock) {
            // Handles are copied under lock and called after it is released, so handle code runs
            // without this lock held.
            handles = new ArrayList<RepositoryHandle>(checkAll ? runnable : activeNeedingPassivation);
        }
        for (RepositoryHandle handle : handles) {
            handle.checkForPassivation();
        }
    }

    public boolean needsPassivation(RepositoryHandle handle) {
        synchronized (lock) {
            return activeNeedingPassivation.remove(handle);
        }
    }

    /**
     * A repository is now runnable while its read-lock is held.
     *
     * @return (recommended) new cache size in bytes
     */
    public long repositoryBecameRunnable(RepositoryHandle handle) {
        synchronized (lock) {
            runnable.add(handle);
            recalc();
            return cacheSize;
        }
    }

    public void repositoryNoLongerRunnable(RepositoryHandle handle) {
        synchronized (lock) {
            runnable.remove(handle);
            activeOkay.remove(handle);
            activeNeedingPassivation.remove(handle);
            recalc();
        }
    }

    private void recalc() {
        int nRunnable = runnable.size();
        // With no runnable handles the whole total applies, which also avoids dividing by zero.
        if (nRunnable == 0) {
            cacheSize = MAX_TOTAL_CACHE_SIZE;
            return;
        }
        // E.g. 300 MB total with MAX_ACTIVE 50 gives 30 MB each for 10 handles. For 100 handles it
        // gives 6 MB, since the divisor stops at 50. Results under 1 MB are raised to
        // MIN_CACHE_SIZE.
        long v = MAX_TOTAL_CACHE_SIZE / Math.min(MAX_ACTIVE, nRunnable);
        cacheSize = Math.max(v, MIN_CACHE_SIZE);
    }

    public void updateOnRelease(RepositoryHandle handle, boolean isPassive) {
        synchronized (lock) {
            if (isPassive) {
                activeNeedingPassivation.remove(handle);
                activeOkay.remove(handle);
            } else {
                activeOkay.put(handle, null);
                activeNeedingPassivation.remove(handle);
                // E.g. with MAX_ACTIVE 50, the 51st active handle sends the key popLRUKey returns
                // to the flagged set. The thread is then woken to check it now rather than at the
                // next minute.
                if (activeOkay.size() > MAX_ACTIVE) {
                    RepositoryHandle last = activeOkay.popLRUKey();
                    activeNeedingPassivation.add(last);
                    backgroundThread.wakeNow();
                }
            }
        }
    }

    public long getCacheSize() {
        return cacheSize;
    }
}
