package com.evbevex.fisheye.util;

/**
 * Hands out increasing ints, one per call, safely across threads.
 */
public class IntSequence {
    private int mNext = 0;

    public synchronized int next() {
        return mNext++;
    }
}
