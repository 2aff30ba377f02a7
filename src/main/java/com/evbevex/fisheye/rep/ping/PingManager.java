/*
 * Sends ping requests to two executors, one for first-time slurps and one for incremental work,
 * and owns a daemon timer for delayed scan tasks. Both pools hold waiting work in a priority queue
 * ordered by PingRequest priority, lowest value first, so every Runnable given to them must be a
 * PingRequest or the comparator throws ClassCastException. setThreadConfig resizes the pools from
 * configuration, and getPendingRequests reads both queues to list the requests still waiting for
 * one repository.
 */
package com.evbevex.fisheye.rep.ping;

import com.evbevex.fisheye.config1.ResourceCountType;
import com.evbevex.fisheye.config1.ResourcesType;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PingManager {

    /**
     * A daemon timer thread does not keep the JVM alive once other threads finish.
     */
    public static final Timer REPOSITORY_SCAN_TIMER = new Timer("IncScanner", true);

    /** processes ping requests */
    private static final ThreadPoolExecutor incrementalExecutePool = initExecutePool();
    /** slurps repositories for the first time */
    private static final ThreadPoolExecutor initialExecutePool = initExecutePool();

    private static ThreadPoolExecutor initExecutePool() {
        // The capacity of 5 is only an initial size; the queue is unbounded, so execute never
        // rejects work and the pool never starts threads beyond its core size.
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(5, new Comparator<Runnable>() {
            public int compare(Runnable o1, Runnable o2) {
                PingRequest p1 = (PingRequest) o1;
                PingRequest p2 = (PingRequest) o2;
                // Ascending order: a rescan at 2 gives 2 - 5 = -3 against an incremental scan at
                // 5, so the rescan is taken first.
                return p1.getPriority() - p2.getPriority();
            }
        });
        // One core and one maximum thread by default; the 1200 second keep-alive applies only to
        // threads above the core size.
        return new ThreadPoolExecutor(1, 1, 1200L, TimeUnit.SECONDS, queue);
    }

    /** Configure the number of threads available for indexing */
    public static void setThreadConfig(ResourcesType threads) {
        // With a null config both pools keep their current sizes.
        if (threads != null) {  // provided thread config, so use it
            setPoolLimits(incrementalExecutePool, threads.getIncrementalIndexThreads());
            setPoolLimits(initialExecutePool, threads.getInitialIndexThreads());
        }
    }

    private static void setPoolLimits(ThreadPoolExecutor pool, ResourceCountType config) {
        // A missing count entry resets that pool to a single thread.
        int min = 1;
        int max = 1;
        if (config != null) {
            // Only max sets the pool size; min is used solely in the check below.
            min = config.getMin().intValue();
            max = config.getMax().intValue();
        }
        // For example, min 4 with max 2 throws here, before either pool is changed.
        if (min > max) {
            throw new IllegalArgumentException("Thread maximum " + max + " is less than the minimum " + min);
        }
        // Maximum is first kept at least the core size so core can move to the new limit; both
        // end equal to max so the pool runs a fixed number of threads.
        pool.setMaximumPoolSize(Math.max(max, pool.getCorePoolSize()));
        pool.setCorePoolSize(max);
        pool.setMaximumPoolSize(max);
    }

    public static void performRequest(boolean useInitialThreadPool, PingRequest request) {
        ThreadPoolExecutor pool;
        if (useInitialThreadPool) {
            pool = initialExecutePool;
        } else {
            pool = incrementalExecutePool;
        }
        // run on the request only passes it to its handle, so the pool thread does not perform the
        // work itself.
        pool.execute(request);
    }

    public static void schedule(TimerTask pingTask, long delay) {
        REPOSITORY_SCAN_TIMER.schedule(pingTask, delay);
    }

    public static List<PingRequest> getPendingRequests(RepositoryHandle handle) {
        List<PingRequest> result = new ArrayList<PingRequest>();
        addPendingRequest(incrementalExecutePool, result, handle);
        addPendingRequest(initialExecutePool, result, handle);
        return result;
    }

    private static void addPendingRequest(ThreadPoolExecutor pool, List<PingRequest> result, RepositoryHandle handle) {
        BlockingQueue<Runnable> queue = pool.getQueue();
        // toArray takes a snapshot, so a worker taking a request meanwhile does not disturb the
        // loop.
        Runnable[] pendingRequests = queue.toArray(new Runnable[queue.size()]);
        for (Runnable runnable: pendingRequests) {
            PingRequest request = (PingRequest) runnable;
            // Identity comparison: only requests built with this same handle object are listed.
            if (request.getHandle() == handle) {
                result.add(request);
            }
        }
    }

}
