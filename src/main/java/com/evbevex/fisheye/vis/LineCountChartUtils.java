/*
 * Holds the colour palettes and the render step shared by the chart classes. renderChart draws a
 * chart to an image and hands the filled ChartRenderingInfo to the graph object.
 * renderAndWriteChart can also stream that image as PNG, matching getImageContentType.
 */
package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.bucket.CalculatedBucketGraph;

import java.awt.Color;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class LineCountChartUtils {
    static final Color GRIDLINES = Color.LIGHT_GRAY;
    static final Color AXIS_LABELS = Color.GRAY;
    /**
     * Dark and light pair for single-series charts: dark for outlines and bars, light for area
     * fill.
     */
    private static final Color TOPLINE_DARK = new Color(0x0C87C9);
    private static final Color TOPLINE_LIGHT = new Color(0xE6F2FA);

    private static final Color[] LINE_COLOURS_PIE = {
            new Color(0x478ec7),
            new Color(0x769810),
            new Color(0xd8561f),
            new Color(0xd7e52e),
            new Color(0x0c4383),
            new Color(0x5fbe41),
            new Color(0xF5832b),
            new Color(0xedef00),
            new Color(0x0C87C9),
            new Color(0xad2a15)
    };
    private static final Color[] LINE_COLOURS_XY = {
            new Color(0xd7561f),
            new Color(0x478ec7),
            new Color(0x769810),
            new Color(0xdee439),
            new Color(0x5fbe41),
            new Color(0x0c4383),
            new Color(0xF5832b),
            new Color(0xedef00),
            new Color(0x0C87C9),
            new Color(0xad2a15),
            new Color(0xE6F2FA),
            new Color(0xaebf47)
    };

    public LineCountChartUtils() {
    }

    public static String getImageContentType(){
        return "image/png";
     }

    static Paint getXYColour(int i) {
        // The index wraps modulo the palette size, so series 12 reuses colour 0; a negative index
        // throws ArrayIndexOutOfBoundsException.
        return LINE_COLOURS_XY[i%LINE_COLOURS_XY.length];
    }

    static Paint getToplineColourDark() {
        return TOPLINE_DARK;
    }

    static Paint getToplineColourLight() {
        return TOPLINE_LIGHT;
    }

    static Paint getPieColour(int i) {
        return LINE_COLOURS_PIE[i%LINE_COLOURS_PIE.length];
    }


    static BufferedImage renderAndWriteChart(JFreeChart chart, CalculatedBucketGraph graphs,
                                             OutputStream out, int w, int h) throws IOException {
        // Returns the image even when out is null, in which case nothing is written.
        BufferedImage image = renderChart(chart, graphs, w, h);
        if (out != null)
            ChartUtilities.writeBufferedImageAsPNG(out, image);
        return image;
    }

    static BufferedImage renderChart(JFreeChart chart, CalculatedBucketGraph graphs, int w, int h) {
        // Rendering fills info with the chart's entity areas and their tooltips and URLs; storing
        // it on graphs lets callers read those areas after the image is made.
        ChartRenderingInfo info = new ChartRenderingInfo();
        BufferedImage image = chart.createBufferedImage(w, h, info);
        graphs.setChartRenderingInfo(info);
        return image;
    }

}
