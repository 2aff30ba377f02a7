package com.evbevex.crucible.reports;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Draws a distribution (how often each bucket of values occurs) as a spark line of bars, bucket i
 * at x = i.
 */
public class DistributionSparkLineCreator extends SparkLineCreator {
    @Override
    public JFreeChart create(double[] data) {
        // Sorted by x and without duplicate x values; each index is used once, so every bucket
        // gets its own bar.
        XYSeries series = new XYSeries("series", true, false);
        for (int i = 0; i < data.length; i++) {
            series.add(i, data[i]);
        }
        JFreeChart chart = ChartFactory.createXYBarChart(null, null, false, null, new XYSeriesCollection(series),
                PlotOrientation.VERTICAL, false, false, false);
        XYPlot plot = (XYPlot) chart.getPlot();
        // Together with the transparent chart background, only the bars are drawn.
        plot.setBackgroundAlpha(0f);
        plot.setOutlineVisible(false);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        chart.setBackgroundPaint(ChartColours.transparent);
        chart.setAntiAlias(true);
        setupAxis(plot.getDomainAxis());
        setupAxis(plot.getRangeAxis());

        // The cast holds because createXYBarChart installs an XYBarRenderer.
        XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();
        renderer.setShadowVisible(false);
        renderer.setDrawBarOutline(true);
        renderer.setSeriesPaint(0, ChartColours.areaFill);
        renderer.setSeriesOutlinePaint(0, ChartColours.areaOutline);
        return chart;
    }
}
