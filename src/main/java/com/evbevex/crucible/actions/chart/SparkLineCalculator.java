package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.model.managers.LogRecordProcessor;
import com.evbevex.crucible.reports.SparkLineCreator;

/**
 * A figure of a project's reviews over a period, worked out from the review state changes, with
 * its spark line.
 */
public interface SparkLineCalculator {
    /**
     * @return the processor that gathers the figure; it is fed the state changes of the period
     */
    LogRecordProcessor getLogRecordProcessor();

    /**
     * Builds the spark line image for the figure this calculator gathers.
     */
    SparkLineCreator getSparkLineCreator();
}
