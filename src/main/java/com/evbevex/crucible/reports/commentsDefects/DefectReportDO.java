package com.evbevex.crucible.reports.commentsDefects;

/**
 * The number of defects classified under one value of a metric.
 */
public class DefectReportDO {
    private final String metric;
    private final String name;
    private final long count;

    /**
     * metric names the classification, name the value within it, count the defects with that
     * value.
     */
    public DefectReportDO(String metric, String name, long count) {
        this.metric = metric;
        this.name = name;
        this.count = count;
    }

    public String getMetric() {
        return metric;
    }

    public String getName() {
        return name;
    }

    public long getCount() {
        return count;
    }
}
