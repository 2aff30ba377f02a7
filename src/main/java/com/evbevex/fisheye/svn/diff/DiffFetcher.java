/*
 * Runs diff processing for a batch of LogMessages on a background thread and hands the results to
 * waiting callers. processMessages stores a batch and wakes run, which clears old results and
 * passes each message to the DiffProcessor, storing the MessageInfo or the thrown error under that
 * message. getMessageInfo blocks until its message's entry appears, then removes it. The results
 * map is both the buffer and its monitor, so the worker pauses while too many entries are
 * unclaimed. stopProcessing ends the loop and wakes every waiter.
 */
package com.evbevex.fisheye.svn.diff;

import com.evbevex.fisheye.logging.Logs;

import java.util.HashMap;
import java.util.Map;

import org.tigris.subversion.javahl.LogMessage;

/**
 * Runnable that processes the diffs of queued LogMessages.
 */
public class DiffFetcher implements Runnable {
    private int maxWaiting;
    private final Object newMessagesEvent = new Object();
    private LogMessage[] messages;
    /**
     * Each value is either a MessageInfo or the Throwable raised while processing that message.
     */
    private final Map<LogMessage, Object> results = new HashMap<LogMessage, Object>();
    private volatile boolean isRunning = true;

    private DiffProcessor processor;

    private final static int EVENT_TIMEOUT = 10000;
    private final static int MAX_DIFF_PROCESSAHEAD = 150;

    public DiffFetcher() {
        this.maxWaiting = MAX_DIFF_PROCESSAHEAD;
    }

    public void setProcessor(DiffProcessor aProcessor) {
        processor = aProcessor;
    }

    public void run() {
        try {
            // The lock is held through process(), so a second processMessages call blocks until
            // the current batch finishes and run is waiting again. The timed wait lets the loop
            // recheck isRunning every 10 seconds.
            synchronized (newMessagesEvent) {
                while (isRunning) {
                    if (messages == null) {
                        newMessagesEvent.wait(EVENT_TIMEOUT);
                    } else {
                        synchronized (results) {
                            // Drops any unclaimed entries from the previous batch before the new
                            // one starts.
                            results.clear();
                        }
                        process();

                        //finished processing
                        messages = null;
                    }
                }
            }
        } catch (InterruptedException e) {
            // Marks the fetcher stopped and wakes consumers, so they return instead of waiting on
            // results that will never come.
            stopProcessing();
        } catch (Throwable e) {
            Logs.APP_LOG.error("Diff Processor exiting due to exception - " + e.getClass() + ":" + e.getMessage(), e);
            stopProcessing();
        }
    }

    private void process() {
        for (LogMessage message : messages) {
            try {
                Logs.APP_LOG.debug("Starting diff processing of " + message.getRevisionNumber());
                MessageInfo messageInfo = processor.processMessage(message);
                addResult(message, messageInfo);
            } catch (Throwable e) {
                addResult(message, e);
                // After the first failure the remaining messages in the batch get no entry.
                return;
            }

            if (!isRunning) {break;}
        }
    }

    private void addResult(LogMessage message, Object result) {
        // Once stopped, new results are discarded.
        if (isRunning) {
            synchronized (results) {
                //too many diffs already processed so wait till some have been
                //taken off.
                while (isRunning && results.size() > maxWaiting) {
                    try {
                        Logs.APP_LOG.debug("Max diffs processd - waiting to add result");
                        results.wait(EVENT_TIMEOUT);
                    } catch (InterruptedException e) {
                        //do nothing, we'll add the diff now
                    }
                }

                Logs.APP_LOG.debug("Adding diff result");
                results.put(message, result);
                results.notifyAll();
            }
        }

    }

    public void processMessages(LogMessage[] messages) {
        synchronized (newMessagesEvent) {
            if (!isRunning) {
                throw new IllegalStateException("Attempted to fetch diffs but diff fetcher thread is no longer running");
            }
            this.messages = messages;
            // Only the run thread waits on this monitor, so notify is enough to wake it.
            newMessagesEvent.notify();
        }
    }

    public MessageInfo getMessageInfo(LogMessage message) throws SvnDiffException {
        Object entry;
        MessageInfo result = null;
        try {
            synchronized (results) {
                if (!isRunning) {
                    throw new IllegalStateException("Attempted to access diffs but diff fetcher thread is no longer running");
                }
                while (isRunning) {
                    //don't continue until the diff has been processed
                    if (!results.containsKey(message)) {
                        Logs.APP_LOG.debug("Diff result not available yet for " + message.getRevisionNumber());
                        results.wait(EVENT_TIMEOUT);
                    } else {
                        Logs.APP_LOG.debug("Getting diff result for " + message.getRevisionNumber());
                        entry = results.remove(message);
                        // Frees a slot, waking a worker blocked in addResult on a full buffer.
                        results.notify();

                        if (entry instanceof Throwable) {
                            // An SvnDiffException is rethrown as is; any other error is wrapped
                            // with the message's revision number.
                            if (entry instanceof SvnDiffException) {
                                throw (SvnDiffException) entry;
                            } else {
                                throw new SvnDiffException(message.getRevisionNumber(), (Throwable) entry);
                            }
                        }

                        result = (MessageInfo) entry;
                        break;
                    }
                }

            }
        } catch (InterruptedException e) {
            // ignore
        }

        // Still null if the fetcher stopped or the wait was interrupted before the entry arrived.
        return result;
    }

    public void stopProcessing() {
        // Set before notifyAll so every woken waiter sees false and leaves its loop.
        isRunning = false;
        synchronized (results) {
            results.notifyAll();
        }
    }

}
