/*
 * Draws line counts as unfilled lines and commits as bars. Full charts get thick rounded lines in
 * palette colours and stacked bars whose legend follows visibleInLegend. Mini charts keep default
 * line colours, use plain dark blue bars, and place axes bottom or left. Each plot adds the shared
 * date-range marker.
 */
package com.evbevex.fisheye.vis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

public class LineCountChartLine extends LineCountChart {

    XYPlot createLineCountPlot(XYSeriesCollection lineHistory, boolean isMiniChart) {
        // path line count graph
        XYLineAndShapeRenderer lcRenderer = new XYLineAndShapeRenderer(true, false);
        // Lines only, with no point shapes, and the line-count series never appear in the legend.
        lcRenderer.setLegendLine( new Rectangle(20,20));
        lcRenderer.setBaseSeriesVisibleInLegend(false);

        // Six tick steps for full charts, four for mini charts.
        XYPlot lcPlot = createXYPlot(lineHistory, null, createValueAxis(), lcRenderer
                , isMiniChart ? NUM_TICKS_LINECOUNT_MINI : NUM_TICKS_LINECOUNT);

        if (isMiniChart) {
            // Mini charts set a 5-wide outline stroke and move both axes to bottom or left.
            lcRenderer.setBaseOutlineStroke(new BasicStroke(5));
            lcPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
            lcPlot.setDomainAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        } else {
            lcRenderer.setBaseStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // Full charts draw a 3-wide rounded line, using palette colour i for both line and
            // outline of series i.
            for (int i=0;i< lineHistory.getSeriesCount();i++) {
                lcRenderer.setSeriesPaint(i, LineCountChartUtils.getXYColour(i));
                lcRenderer.setSeriesOutlinePaint(i, LineCountChartUtils.getXYColour(i));
            }
        }
        addDomainMarker(lcPlot);
        return lcPlot;
    }


    XYPlot createCommitHistoryPlot(XYDataset commitHistory, boolean isMiniChart, boolean visibleInLegend) {
        //path revision count graph
        XYPlot volPlot;
          ValueAxis volRangeAxis = createValueAxis();
        if (isMiniChart) {
            XYBarRenderer volRenderer = new XYBarRenderer();
            volRenderer.setSeriesPaint(0, Color.blue.darker());
            volRenderer.setLegendBar(new Rectangle(20, 20));
            volPlot = createXYPlot(commitHistory , null,volRangeAxis , volRenderer, NUM_TICKS_LINECOUNT_MINI);
            volPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        }
        else {
            // Full charts stack the series with zero margin and one palette colour each, using 4
            // tick steps as mini charts do.
            StackedXYBarRenderer volRenderer = new StackedXYBarRenderer();

            volRenderer.setMargin(0);
            volRenderer.setBaseSeriesVisibleInLegend(visibleInLegend);
            volRenderer.setLegendBar(new Rectangle(20, 20));
            for (int i=0;i< commitHistory.getSeriesCount();i++) {
                volRenderer.setSeriesPaint(i,LineCountChartUtils.getXYColour(i));
            }
            volPlot = createXYPlot(commitHistory , null,volRangeAxis , volRenderer, NUM_TICKS_LINECOUNT_MINI);
        }
        addDomainMarker(volPlot);
        return volPlot;
    }
}
