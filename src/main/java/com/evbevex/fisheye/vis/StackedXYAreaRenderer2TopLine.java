package com.evbevex.fisheye.vis;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer2;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Stacked areas with the top edge of each series drawn as a line in the series' outline paint and
 * stroke.
 */
public class StackedXYAreaRenderer2TopLine extends StackedXYAreaRenderer2 {

    public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info,
                         XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset,
                         int series, int item, CrosshairState crosshairState, int pass) {
        super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
        // The first item has no previous point to join, and hidden items get no line.
        if (item == 0 || !getItemVisible(series, item)) {
            return;
        }
        // Assumes a TableXYDataset; any other dataset throws ClassCastException here.
        TableXYDataset table = (TableXYDataset) dataset;
        double x0 = domainAxis.valueToJava2D(table.getXValue(series, item - 1), dataArea, plot.getDomainAxisEdge());
        double x1 = domainAxis.valueToJava2D(table.getXValue(series, item), dataArea, plot.getDomainAxisEdge());
        double y0 = rangeAxis.valueToJava2D(top(table, series, item - 1), dataArea, plot.getRangeAxisEdge());
        double y1 = rangeAxis.valueToJava2D(top(table, series, item), dataArea, plot.getRangeAxisEdge());
        g2.setPaint(getItemOutlinePaint(series, item));
        g2.setStroke(getItemOutlineStroke(series, item));
        g2.draw(new Line2D.Double(x0, y0, x1, y1));
    }

    /**
     * The stacked value at the outer edge of the series' area.
     */
    private double top(TableXYDataset dataset, int series, int item) {
        // A missing value counts as zero height.
        double y = dataset.getYValue(series, item);
        if (Double.isNaN(y)) {
            y = 0.0;
        }
        double below = 0.0;
        for (int i = 0; i < series; i++) {
            double v = dataset.getYValue(i, item);
            // Only visible series of the same sign stack beneath, so positives grow upward and
            // negatives downward. With values 3, -2 and 5, the third series' top is 3 + 5 = 8.
            if (!Double.isNaN(v) && isSeriesVisible(i) && (v >= 0) == (y >= 0)) {
                below += v;
            }
        }
        return below + y;
    }
}
