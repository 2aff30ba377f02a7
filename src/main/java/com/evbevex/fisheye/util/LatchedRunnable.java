package com.evbevex.fisheye.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A task whose completion can be waited for: it counts as running from construction until doTask
 * has returned.
 */
public abstract class LatchedRunnable implements Runnable {
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile Thread mThread;

    protected abstract void doTask();

    public final void run() {
        mThread = Thread.currentThread();
        try {
            doTask();
        } finally {
            mThread = null;
            mLatch.countDown();
        }
    }

    /**
     * Interrupts the thread running the task, if it is running.
     */
    public void interrupt() {
        Thread t = mThread;
        if (t != null) {
            t.interrupt();
        }
    }

    public boolean isRunning() {
        return mLatch.getCount() > 0;
    }

    /**
     * Waits at most timeout ms for the task to finish; returns true if it has.
     */
    public boolean await(long timeout) {
        try {
            return mLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return !isRunning();
        }
    }
}
