/*
 * Runs queued events one at a time on whichever thread executes run(), with any number of producer
 * threads calling sendMessage. The queue is the only shared state and every access to it is
 * synchronized on the queue itself. Each event goes to the subclass's processEvent; a failure
 * there is logged and the loop carries on. Only an interrupt while waiting ends the loop.
 */
package com.evbevex.fisheye.util;

import com.evbevex.fisheye.logging.Logs;

import java.util.LinkedList;

/**
 * Utility for simple background processing framework
 */
public abstract class BaseThreadedProcessor implements Runnable {
    /**
     * FIFO of pending events; also the monitor for wait and notify.
     */
    private final LinkedList queue = new LinkedList();

    public void sendMessage(Object event) {
        synchronized (queue) {
            queue.addLast(event);
            queue.notify();
        }
    }

    public void run() {
        try {
            while (true) {
                Object nextEvent = null;
                boolean foundEvent = false;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        // Empty is checked again after waking, so a wakeup with no event loops
                        // round instead of failing in removeFirst.
                        queue.wait();
                    }
                    if (!queue.isEmpty()) {
                        nextEvent = queue.removeFirst();
                        foundEvent = true;
                    }
                }
                if (foundEvent) {
                    // Runs outside the lock, so producers can keep adding while an event is
                    // processed.
                    try {
                        processEvent(nextEvent);
                    } catch (Throwable e) {
                        Logs.APP_LOG.warn("Exception processing job", e);
                    }
                }
            }
        } catch (InterruptedException e) {
            Logs.APP_LOG.error("Job processor interrupted, exiting thread", e);
        }
    }

    protected abstract void processEvent(Object event) throws Exception;
}
