package com.evbevex.crucible.actions.chart;

import com.evbevex.crucible.reports.SparkLineCreator;

import java.util.Date;

/**
 * A spark line calculator over the period from (inclusive) to (exclusive).
 */
public abstract class BaseSparklineCalculator implements SparkLineCalculator {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final Date from;
    private final Date to;

    protected BaseSparklineCalculator(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    protected abstract SparkLineCreator getCreator();

    public SparkLineCreator getSparkLineCreator() {
        return getCreator();
    }

    protected Date getFromDate() {
        return from;
    }

    protected Date getToDate() {
        return to;
    }

    /**
     * @return the whole days from start to date; negative before start
     */
    protected int dayIndex(Date start, Date date) {
        // Floors rather than truncates, so 12 hours before start gives -0.5, which becomes -1, not
        // 0. Days are fixed 24-hour spans.
        return (int) Math.floor((date.getTime() - start.getTime()) / (double) DAY);
    }
}
