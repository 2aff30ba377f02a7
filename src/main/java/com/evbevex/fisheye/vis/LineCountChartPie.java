/*
 * Renders a pie chart of the graph's pie data through the same image path as the XY charts. Slices
 * get palette colours by index, white 3-wide borders and no shadow or slice labels. Key, value and
 * percentage appear in a frameless legend to the right.
 */
package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.bucket.CalculatedBucketGraphPie;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class LineCountChartPie {
    public BufferedImage renderPathHistoryImage(CalculatedBucketGraphPie graphs, int w, int h) {
        // The chart is built and rendered from whatever the pie data holds, and the rendering info
        // is stored on graphs.
        JFreeChart chart = createLineCommitHistoryChartPie(graphs);
        return LineCountChartUtils.renderChart(chart, graphs, w, h);
    }

    private JFreeChart createLineCommitHistoryChartPie(CalculatedBucketGraphPie graphs) {
        PiePlot plot = createPiePlot(graphs.getPieData());
        plot.setOutlineVisible(false);

        JFreeChart chart = new JFreeChart(plot);
        chart.setPadding(new RectangleInsets(1,1,1,15));
        chart.setBackgroundPaint(Color.white);
        // A new JFreeChart has a legend by default; here it is moved to the right and unframed.
        chart.getLegend().setPosition(RectangleEdge.RIGHT);
        chart.setBorderVisible(false);
        chart.setBorderPaint(Color.white);
          chart.getLegend().setFrame(BlockBorder.NONE);
        return chart;
    }

    private PiePlot createPiePlot(PieDataset pieData) {
        PiePlot plot = new PiePlot(pieData);

        plot.setBaseSectionOutlinePaint(Color.WHITE);
        plot.setBaseSectionOutlineStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

        for (int i=0;i<pieData.getItemCount();i++) {
            // Colours are keyed by section key and wrap after ten slices, so the eleventh slice
            // reuses the first colour.
            plot.setSectionPaint(pieData.getKey(i), LineCountChartUtils.getPieColour(i));
        }

        plot.setShadowPaint(null);

        // A null label generator removes labels beside slices, and legend entries read key (value
        // - percentage).
        plot.setLabelGenerator(null);
        plot.setLegendItemShape(new Rectangle(22, 22));
        plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0} ({1} - {2})"));
        return plot;
    }



}
