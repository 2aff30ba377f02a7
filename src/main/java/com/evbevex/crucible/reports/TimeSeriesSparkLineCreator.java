/*
 * Builds a borderless, transparent spark line chart from an array of values, using each array
 * index as the x position and its value as the y position. The values go into one series of a
 * table XY dataset. That series is drawn as a stacked area chart with a renderer that also
 * outlines the top edge of the area. Both axes go through the inherited setupAxis, and tick bands,
 * crosshairs and gridlines are hidden or made transparent.
 */
package com.evbevex.crucible.reports;

import com.evbevex.fisheye.vis.StackedXYAreaRenderer2TopLine;

import java.awt.BasicStroke;
import java.awt.Stroke;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYSeries;

/**
 * Creates a spark line chart from a series of values.
 */
public class TimeSeriesSparkLineCreator extends SparkLineCreator {

    @Override
    public JFreeChart create(double[] data) {

        DefaultTableXYDataset dataset = new DefaultTableXYDataset();

        double[][] xyData = new double[2][data.length];
        System.arraycopy(data, 0, xyData[1], 0, data.length);

        // The series sorts by x and refuses duplicate x values, which cannot arise here because x
        // runs 0, 1, …, n-1. An empty array yields an empty series.
        XYSeries series = new XYSeries("series", true, false);
        for (int i = 0; i < data.length; i++) {
            series.add(i, data[i]);

        }
        dataset.addSeries(series);

        JFreeChart chart = ChartFactory.createStackedXYAreaChart(
                null,
                null,
                null,
                dataset,
                PlotOrientation.VERTICAL,
                false,
                false,
                false
        );
        XYPlot plot = (XYPlot) chart.getPlot();

        // The renderer must be replaced before the cast further down, which assumes this exact
        // renderer class.
        plot.setRenderer(new StackedXYAreaRenderer2TopLine());
        plot.setBackgroundAlpha(0f);
        plot.setForegroundAlpha(1f);
        plot.setBackgroundImageAlpha(0f);
        plot.setOutlineVisible(false);
        chart.setBackgroundPaint(ChartColours.transparent);
        chart.setAntiAlias(true);

        setupAxis(plot.getDomainAxis());
        setupAxis(plot.getRangeAxis());
        plot.setDomainTickBandPaint(ChartColours.transparent);
        plot.setRangeTickBandPaint(ChartColours.transparent);
        plot.setRangeCrosshairVisible(false);
        plot.setDomainCrosshairVisible(false);

        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);

        // A one-pixel line with round caps; it is used only for the outline of series 0.
        Stroke lineStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);

        StackedXYAreaRenderer2TopLine renderer = (StackedXYAreaRenderer2TopLine) plot.getRenderer();
        renderer.setSeriesPaint(0, ChartColours.areaFill);
        renderer.setSeriesOutlineStroke(0, lineStroke);
        renderer.setSeriesOutlinePaint(0, ChartColours.areaOutline);

        return chart;
    }
}
