package com.evbevex.crucible.reports;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;

/**
 * A pie chart written as a PNG image.
 */
public class PieChart {
    public String getImageContentType() {
        return "image/png";
    }

    public JFreeChart createChart(String chartTitle, PieDataset data, boolean legend) {
        // Tooltips on, URLs off.
        JFreeChart chart = ChartFactory.createPieChart(chartTitle, data, legend, true, false);
        chart.setBackgroundPaint(Color.WHITE);
        chart.setAntiAlias(true);
        PiePlot plot = (PiePlot) chart.getPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setOutlineVisible(false);
        // Removes the section labels; slices are named only in the legend, when there is one.
        plot.setLabelGenerator(null);
        // No shadow under the pie.
        plot.setShadowPaint(null);
        return chart;
    }

    /**
     * Draws the image even when out is null but writes it only when out is given.
     */
    public void renderChart(OutputStream out, int width, int height, JFreeChart chart) throws IOException {
        BufferedImage image = chart.createBufferedImage(width, height);
        if (out != null) {
            ChartUtilities.writeBufferedImageAsPNG(out, image);
        }
    }
}
