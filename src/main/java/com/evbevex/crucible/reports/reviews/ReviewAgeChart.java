/*
 * Renders a project's reviews grouped by age as a horizontal stacked bar PNG. getRenderChart takes
 * the dataset from ReviewAgeDatasetMaker, which gives one bar per age bucket stacked by segment,
 * and passes it to createChart with an empty title and empty labels. createChart adds a borderless
 * legend, visible bucket labels, a value axis starting at zero and fixed colours for the first
 * three series.
 */
package com.evbevex.crucible.reports.reviews;

import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.reports.ChartColours;
import com.evbevex.crucible.reports.IntervalTickUnitSource;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleInsets;

/*
* Chart showing reviews grouped by age.
*/
public class ReviewAgeChart {
    /**
     * This MIME type matches the PNG encoding that getRenderChart writes.
     */
    public String getImageContentType() {
        return "image/png";
    }

    public void getRenderChart(OutputStream out, int width, int height, Project project) throws IOException {
        ReviewAgeDatasetMaker radm = new ReviewAgeDatasetMaker(project);
        JFreeChart chart = createChart("", radm.getDataSet(), "", "");
        BufferedImage image = chart.createBufferedImage(width, height);
        if (out != null) {
            ChartUtilities.writeBufferedImageAsPNG(out, image);
        }
    }

    public JFreeChart createChart(String chartTitle, CategoryDataset barData, String valueName, String xAxisName) {

        // With horizontal orientation the buckets run down the vertical axis and the counts run
        // across it.
        final JFreeChart chart = ChartFactory.createStackedBarChart
                (
                        chartTitle,   // chart title
                        xAxisName,                    // domain axis label
                        valueName,                   // range axis label
                        barData,                // data
                        PlotOrientation.HORIZONTAL,   // orientation
                        true,                      // include legend
                        true,                      // tooltips?
                        false                      // URLs?
                );

        chart.setBackgroundPaint(Color.WHITE);
        chart.setTextAntiAlias(true);

        // A null chartTitle would leave no title here, and the styling below would then fail.
        final TextTitle title = chart.getTitle();
        title.setTextAlignment(HorizontalAlignment.LEFT);
        title.setPaint(Color.WHITE);
        title.setBackgroundPaint(Color.DARK_GRAY);

        // The legend exists only because the factory was asked to include one; turning that flag
        // off would make the next line fail.
        final LegendTitle legend = chart.getLegend();
        legend.setBorder(0, 0, 0, 0);
        legend.setItemPaint(Color.GRAY);

        final CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        // In a horizontal plot this puts the value axis at the bottom.
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
        plot.setOutlineVisible(false);
        // This leaves a one-unit gap between the data area and each axis.
        plot.setAxisOffset(new RectangleInsets(1.0, 1.0, 1.0, 1.0));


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
        catAxis.setCategoryMargin(0.0);
        catAxis.setUpperMargin(0.1);
        // Unlike the daily comment chart, the labels stay visible here because each category is a
        // bucket description.
        catAxis.setTickLabelsVisible(true);
        catAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        Stroke lineStroke = new BasicStroke(1.0f);
        catAxis.setAxisLineStroke(lineStroke);
        catAxis.setAxisLinePaint(Color.LIGHT_GRAY);

        final StackedBarRenderer renderer = (StackedBarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(true);
        // The indices follow the order in which ReviewAgeDatasetMaker first adds each segment name
        // as a row. Any series past index 2 keeps the renderer's default paint.
        renderer.setSeriesPaint(2, ChartColours.areaFill);
        renderer.setSeriesPaint(1, ChartColours.defectRed);
        renderer.setSeriesPaint(0, ChartColours.commentBlue);
        // White outlines separate the stacked segments within each bar.
        renderer.setBaseOutlinePaint(Color.WHITE);
        renderer.setItemMargin(0);


        return chart;
    }
}
