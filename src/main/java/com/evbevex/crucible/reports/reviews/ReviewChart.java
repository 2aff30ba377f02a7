/*
 * Renders, as a PNG area chart, the daily count of a project's reviews in a given state over a
 * date range. getRenderChart builds a ReviewsDatasetMaker for the range, state and project, and
 * passes its one-series dataset to createChart. createChart draws an XY area chart, swaps in a
 * renderer that also outlines the top edge of the area, hides the domain labels and ticks, and
 * styles the value axis.
 */
package com.evbevex.crucible.reports.reviews;

import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.reports.ChartColours;
import com.evbevex.crucible.reports.IntervalTickUnitSource;
import com.evbevex.fisheye.vis.StackedXYAreaRenderer2TopLine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.ui.HorizontalAlignment;

public class ReviewChart {
    public String getImageContentType() {
        return "image/png";
    }

    public void getRenderChart(OutputStream out, int width, int height, Date from, Date to, Project project, String stateName) throws IOException {
        ReviewsDatasetMaker rdm = new ReviewsDatasetMaker(from, to, stateName, project);
        JFreeChart chart = createChart("", rdm.getDataSet(), "", "");
        BufferedImage image = chart.createBufferedImage(width, height);
        if (out != null) {
            ChartUtilities.writeBufferedImageAsPNG(out, image);
        }
    }

    /**
     * chartTitle must be non-null, because the title it creates is styled without a null check.
     */
    public JFreeChart createChart(String chartTitle, TableXYDataset lineData, String valueName, String xAxisName) {

        final JFreeChart chart = ChartFactory.createXYAreaChart
                (
                        chartTitle,   // chart title
                        xAxisName,                    // domain axis label
                        valueName,                   // range axis label
                        lineData,                // data
                        PlotOrientation.VERTICAL,   // orientation
                        false,                      // include legend
                        true,                      // tooltips?
                        false                      // URLs?
                );

        chart.setBackgroundPaint(Color.WHITE);
        chart.setTextAntiAlias(true);

        final TextTitle title = chart.getTitle();
        title.setTextAlignment(HorizontalAlignment.LEFT);
        title.setPaint(Color.WHITE);
        title.setBackgroundPaint(Color.DARK_GRAY);

        final XYPlot plot = (XYPlot) chart.getPlot();

        // The renderer must be replaced before the cast near the end of this method, which assumes
        // this exact renderer class.
        plot.setRenderer(new StackedXYAreaRenderer2TopLine());
        plot.setBackgroundPaint(Color.WHITE);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        // Vertical gridlines mark each day along the domain axis.
        plot.setDomainGridlinesVisible(true);
        // In a vertical plot this places the value axis on the right-hand side.
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
        plot.setOutlineVisible(false);

        ValueAxis valueAxis = plot.getRangeAxis();
        valueAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        valueAxis.setTickMarksVisible(false);
        valueAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        valueAxis.setStandardTickUnits(new IntervalTickUnitSource(5));
        valueAxis.setAxisLineVisible(false);


        // The domain values are the day indices 0, 1, 2, … produced by ReviewsDatasetMaker, not
        // dates, so the labels and ticks are hidden.
        ValueAxis catAxis = plot.getDomainAxis();
        catAxis.setTickLabelsVisible(false);
        catAxis.setTickMarksVisible(false);
        catAxis.setStandardTickUnits(new IntervalTickUnitSource(1));
        Stroke lineStroke = new BasicStroke(1.0f);
        catAxis.setAxisLineStroke(lineStroke);
        catAxis.setAxisLinePaint(Color.LIGHT_GRAY);

        StackedXYAreaRenderer2TopLine renderer = (StackedXYAreaRenderer2TopLine) plot.getRenderer();
        // Only series 0 is styled, which matches the single series that ReviewsDatasetMaker
        // produces.
        renderer.setSeriesPaint(0, ChartColours.areaFill);
        renderer.setSeriesOutlineStroke(0, lineStroke);
        renderer.setSeriesOutlinePaint(0, ChartColours.areaOutline);



        return chart;
    }
}
