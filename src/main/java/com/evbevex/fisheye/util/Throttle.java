package com.evbevex.fisheye.util;

/**
 * Limits how often an operation may start: apply() waits until the next start is due. A new
 * throttle, or one given no positive rate, never waits. One throttle may be shared by threads.
 */
public class Throttle {
    private float mOperationsPerSecond;
    private long mNextStart;

    public synchronized void setOperationsPerSecond(float operationsPerSecond) {
        mOperationsPerSecond = operationsPerSecond;
    }

    public synchronized void apply() {
        if (mOperationsPerSecond <= 0) return;
        long now = System.currentTimeMillis();
        long wait = mNextStart - now;
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            now = System.currentTimeMillis();
        }
        mNextStart = Math.max(now, mNextStart) + (long) (1000 / mOperationsPerSecond);
    }
}
