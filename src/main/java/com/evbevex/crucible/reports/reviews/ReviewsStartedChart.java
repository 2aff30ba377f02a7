package com.evbevex.crucible.reports.reviews;

import com.evbevex.crucible.reports.ChartColours;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * A small bar chart of the numbers of reviews started in successive periods, one bar each, without
 * axes or labels.
 */
public class ReviewsStartedChart {
    public String getImageContentType() {
        return "image/png";
    }

    /**
     * Draws the image even when out is null but writes it only when out is given.
     */
    public void getRenderChart(OutputStream out, int width, int height, int[] values) throws IOException {
        DefaultCategoryDataset data = new DefaultCategoryDataset();
        // A null array draws an empty chart.
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // Each bar gets its index as category, so bars with equal values stay separate.
                data.addValue(values[i], "started", Integer.valueOf(i));
            }
        }
        // No title, axis labels, legend, tooltips or URLs.
        JFreeChart chart = ChartFactory.createBarChart(null, null, null, data, PlotOrientation.VERTICAL, false, false, false);
        chart.setBackgroundPaint(ChartColours.transparent);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        // Together with the transparent chart background, only the bars are drawn.
        plot.setBackgroundAlpha(0f);
        plot.setOutlineVisible(false);
        plot.setRangeGridlinesVisible(false);
        plot.getDomainAxis().setVisible(false);
        plot.getRangeAxis().setVisible(false);
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setShadowVisible(false);
        renderer.setDrawBarOutline(true);
        renderer.setSeriesPaint(0, ChartColours.areaFill);
        renderer.setSeriesOutlinePaint(0, ChartColours.areaOutline);

        BufferedImage image = chart.createBufferedImage(width, height);
        if (out != null) {
            ChartUtilities.writeBufferedImageAsPNG(out, image);
        }
    }
}
