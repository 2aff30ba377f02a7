package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.model.StateChangeLog;

/**
 * Receives the state change records of a project, one review after another, each review's records
 * in time order.
 */
public interface LogRecordProcessor {
    /**
     * A processor that keeps state per review can close that state when a record of another review
     * arrives, since each review's records come together.
     */
    void handle(StateChangeLog log);

    /**
     * Called once after the last record, also when there were none.
     */
    void afterFinalRecord();

    /**
     * @return the values gathered, once afterFinalRecord has been called
     */
    double[] getData();

    /**
     * @return the one figure that sums the values up (e.g. their mean)
     */
    double getSummary();

    /**
     * Reports whether the figures are ready to read.
     */
    boolean calculationsComplete();
}
