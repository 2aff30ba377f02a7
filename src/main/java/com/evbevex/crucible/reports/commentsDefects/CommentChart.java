/*
 * Renders one project's comment and defect counts per day over a date range as a PNG stacked bar
 * chart. getRenderChart builds a CommentDatasetMaker for the range and passes its dataset to
 * createChart with an empty title and empty axis labels. It then renders at the requested size and
 * writes the PNG only when a stream is given. createChart styles a vertical stacked bar chart with
 * no legend, hidden day labels, a range axis starting at zero and fixed colours for the two
 * series.
 */
package com.evbevex.crucible.reports.commentsDefects;

import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.reports.ChartColours;
import com.evbevex.crucible.reports.IntervalTickUnitSource;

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
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.HorizontalAlignment;

public class CommentChart {
    /**
     * This MIME type matches the PNG encoding that getRenderChart writes.
     */
    public String getImageContentType() {
        return "image/png";
    }

    public void getRenderChart(OutputStream out, int width, int height, Date from, Date to, Project project) throws IOException {
        CommentDatasetMaker cdm = new CommentDatasetMaker(from, to, project);
        // The empty string, unlike null, still makes the chart factory create a title, which
        // createChart styles without a null check.
        JFreeChart chart = createChart("", cdm.getDataSet(), "", "");
        // The image is rendered even when out is null, but it is written only when a stream is
        // given.
        BufferedImage image = chart.createBufferedImage(width, height);
        if (out != null) {
            ChartUtilities.writeBufferedImageAsPNG(out, image);
        }
    }

    public JFreeChart createChart(String chartTitle, CategoryDataset barData, String valueName, String xAxisName) {

        final JFreeChart chart = ChartFactory.createStackedBarChart
                (
                        chartTitle,   // chart title
                        xAxisName,                    // domain axis label
                        valueName,                   // range axis label
                        barData,                // data
                        PlotOrientation.VERTICAL,   // orientation
                        false,                      // include legend
                        true,                      // tooltips?
                        false                      // URLs?
                );

        chart.setBackgroundPaint(Color.WHITE);
        chart.setTextAntiAlias(true);

        // This is non-null only when chartTitle was non-null, so a null title would fail here.
        final TextTitle title = chart.getTitle();
        title.setTextAlignment(HorizontalAlignment.LEFT);
        title.setPaint(Color.WHITE);
        title.setBackgroundPaint(Color.DARK_GRAY);

        final CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        // In a vertical plot this places the value axis on the right-hand side.
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
        plot.setOutlineVisible(false);

        ValueAxis valueAxis = plot.getRangeAxis();
        valueAxis.setAutoRangeMinimumSize(10);
        valueAxis.setLowerBound(0);
        valueAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        valueAxis.setTickMarksVisible(false);
        valueAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        valueAxis.setStandardTickUnits(new IntervalTickUnitSource(5));
        valueAxis.setAxisLineVisible(false);

        CategoryAxis catAxis = plot.getDomainAxis();
        catAxis.setLowerMargin(0.1);
        // A zero category margin makes the bars of neighbouring days touch, while the lower and
        // upper margins leave 10% of the axis free at each end.
        catAxis.setCategoryMargin(0.0);
        catAxis.setUpperMargin(0.1);
        // The labels are hidden because there is one category per day, and the labels would be
        // formatted dates.
        catAxis.setTickLabelsVisible(false);
        Stroke lineStroke = new BasicStroke(1.0f);
        catAxis.setAxisLineStroke(lineStroke);
        catAxis.setAxisLinePaint(Color.LIGHT_GRAY);

        final StackedBarRenderer renderer = (StackedBarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(true);
        // The series indices follow the order in which CommentDatasetMaker adds rows: "comments"
        // first as index 0, then "defects" as index 1.
        renderer.setSeriesPaint(1, ChartColours.defectRed);
        renderer.setSeriesPaint(0, ChartColours.commentBlue);
        // White outlines separate the stacked comment and defect segments within each bar.
        renderer.setBaseOutlinePaint(Color.WHITE);
        renderer.setItemMargin(0);

        return chart;
    }
}
