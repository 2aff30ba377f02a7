package com.evbevex.crucible.reports;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;

/**
 * Draws a spark line: a small chart of a series of values without axes, labels or legend.
 */
public abstract class SparkLineCreator {
    public abstract JFreeChart create(double[] data);

    protected void setupAxis(ValueAxis axis) {
        axis.setVisible(false);
        // No margins, so the data fills the whole small image.
        axis.setLowerMargin(0);
        axis.setUpperMargin(0);
    }
}
