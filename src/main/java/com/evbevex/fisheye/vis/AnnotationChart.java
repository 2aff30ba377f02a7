/*
 * Builds JFreeChart charts for annotation data (a 3D author pie chart, a plain age bar chart and
 * an author-by-age stacked bar chart) and renders them as PNG images. Colours come from the
 * colours.properties resource, which is loaded once into COLOR_PROPS when the class initialises
 * and looked up by keys of the form .annotAuth<n> or .annotAge<n>. Both bar charts pass through
 * configureBarChart for shared axis, label and tooltip settings, and createAgeBlameHistogram then
 * overrides some of those settings, so that order must be kept. The render methods draw to an
 * in-memory image, fill a ChartRenderingInfo with what was drawn, and write PNG only when a stream
 * is given.
 */
package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.logging.Logs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.TextAnchor;
import org.jfree.util.SortOrder;

/**
 * Produces the annotation charts: an author pie chart and age histograms.
 */
public class AnnotationChart {
    private static final Properties COLOR_PROPS = new Properties();
    static {
        // A failed load is logged and leaves COLOR_PROPS empty or partly filled, in which case
        // getItemPaintFromProps returns null for the missing keys.
        try {
            // The resource name is resolved relative to LineCountChart's package, not this
            // class's.
            COLOR_PROPS.load(LineCountChart.class.getResourceAsStream("colours.properties"));
        } catch (IOException e) {
            Logs.APP_LOG.error(e.getMessage(), e);
        }
    }

    public String getImageContentType() {
        return "image/png";
    }

    /**
     * Render a chart.
     *
     * @param chart  chart to render.
     * @param w         pixel width of chart.
     * @param h         pixel height of chart.
     * @param out       output stream to write the image to, may be null.
     * @exception java.io.IOException if writing to output stream fails.
     */
    public ChartRenderingInfo renderAgeHistogram(JFreeChart chart, int w, int h, OutputStream out) throws IOException {
        // The ChartRenderingInfo is filled while drawing, so it is returned even when out is null
        // and no image is written.
        ChartRenderingInfo info = new ChartRenderingInfo();
        BufferedImage image = chart.createBufferedImage(w, h, info);
        if (out != null)
            ChartUtilities.writeBufferedImageAsPNG(out, image);
        return info;
    }


    public JFreeChart createAgeBlameHistogram(CategoryDataset dataset, AnnotationColourer colourer) {
        // Vertical stacked bars with age periods as categories and "loc" as the value label; the
        // flags turn the legend off, tooltips on and URLs off.
        JFreeChart chart = ChartFactory.createStackedBarChart("", "age", "loc", dataset, PlotOrientation.VERTICAL, false, true, false);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();

        ExtendedStackedBarRenderer renderer = new ExtendedStackedBarRenderer() {
            public Paint getItemOutlinePaint(int row, int column) {
                // Zero-valued items get a white outline, so empty stack segments, such as a zero
                // placeholder column, draw no visible border on the white background.
                return dataset.getValue(row, column).intValue() > 0 ? super.getItemOutlinePaint(row, column) : Color.WHITE;
            }
        };

        // align the series with those of the pie chart colouring.
        plot.setColumnRenderingOrder(SortOrder.ASCENDING);
        // Each row key is an author, and its paint comes from .annotAuth plus the author's
        // position from the colourer, the same key family createBlameChart uses by pie item index.
        // The cast means any colourer other than AgeBlameColourer throws ClassCastException.
        for (int i = 0; i < dataset.getRowCount();  i++) {
            String author = (String) dataset.getRowKey(i);
            int seriesIndex =  ((AgeBlameColourer)colourer).authPosition(author);
            final Paint itemPaint = getItemPaintFromProps(".annotAuth" + seriesIndex);
            renderer.setSeriesPaint(i, itemPaint);
        }

        configureBarChart(chart, renderer, plot);
        // configureBarChart switches item labels on, so this call must come after it to hide them
        // again.
        renderer.setBaseItemLabelsVisible(false);

        // Replaces the tooltip generator set by configureBarChart with one that gives empty
        // tooltips for zero values.
        CategoryToolTipGenerator generator = new AgeBlameToolTipGenerator();
        renderer.setBaseToolTipGenerator(generator);

        // Caps each bar at 10% of the available axis space.
        renderer.setMaximumBarWidth(0.1);
        plot.setRenderer(renderer);

        return chart;
    }


    /**
     * Creates a 2D histogram using bars to represent age groups.
     */
    public JFreeChart createAgeHistogram(XYDataset dataset, AnnotationColourer data) {
        DefaultCategoryDataset barData = new DefaultCategoryDataset();
        // todo: refactor createBarChart to work with XYDataSets ?
        List legend = data.getLegend();
        // Each legend entry becomes one category under a single blank series, with its lines of
        // code as the bar height.
        for (Iterator iterator = legend.iterator(); iterator.hasNext();) {
            LegendValue val = (LegendValue) iterator.next();
            barData.addValue(val.getLinesOfCode(), "",  val.getName());
        }

        JFreeChart chart = ChartFactory.createBarChart(null, "age", "loc", barData, PlotOrientation.VERTICAL, false, true, false);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();

        final AnnotationColourer data1 = data;
        BarRenderer renderer = new BarRenderer() {

           public Paint getItemPaint(int row, int column) {
               // The colour is chosen per column, that is per age category, through the colourer's
               // legend style key; a missing or undecodable property falls back to the renderer's
               // usual paint.
               String key = ".annotAge" +  data1.getLegendStyleKey(column);
               final Paint itemPaint = getItemPaintFromProps(key);
               return itemPaint == null ?
                       super.getItemPaint(row, column) : itemPaint;
           }
        };
        configureBarChart(chart, renderer, plot);

        renderer.setDrawBarOutline(true);
        renderer.setMaximumBarWidth(0.1);

        plot.setRenderer(renderer);

        return chart;
    }

    private void configureBarChart(JFreeChart chart, CategoryItemRenderer renderer, CategoryPlot plot) {
        chart.setBackgroundPaint(Color.white);
        chart.setBorderVisible(false);

        // A new domain axis with a 1% margin at each end, wrapping long category labels over at
        // most three lines.
        CategoryAxis domainAxis = new CategoryAxis();
        domainAxis.setLowerMargin(0.01);
        domainAxis.setUpperMargin(0.01);
        domainAxis.setMaximumCategoryLabelLines(3);

        // render the labels on the bars
        renderer.setBaseItemLabelsVisible(true);
        renderer.setSeriesItemLabelsVisible(0, true);
        // Labels for positive bars sit just above the bar top (OUTSIDE12), centred on it.
        renderer.setBasePositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER));
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());

        // add tooltips to the bars
        StandardCategoryToolTipGenerator generator = new StandardCategoryToolTipGenerator("{1}, {2}", NumberFormat.getInstance());
        renderer.setBaseToolTipGenerator(generator);

        plot.setDomainAxis(0, domainAxis, true);
        plot.getDomainAxis().setVisible(true);
        // The value axis is hidden, yet its 20% upper margin still leaves headroom for the labels
        // above the tallest bar.
        plot.getRangeAxis().setVisible(false);
        plot.getRangeAxis().setUpperMargin(0.2);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        plot.setOutlinePaint(Color.white);
    }

    public ChartRenderingInfo renderAuthorPieChart(PieDataset dataset, int w, int h, OutputStream out) throws IOException {
        // Builds a fresh pie chart on each call, then renders it the same way as
        // renderAgeHistogram.
        final JFreeChart chart = createBlameChart(dataset);

        ChartRenderingInfo info = new ChartRenderingInfo();
        BufferedImage image = chart.createBufferedImage(w, h, info);
        if (out != null)
            ChartUtilities.writeBufferedImageAsPNG(out, image);
        return info;
    }

    public JFreeChart createBlameChart(PieDataset dataset) {
        JFreeChart chart = ChartFactory.createPieChart3D(null, dataset, false, true, false);
        chart.setBorderVisible(false);
        chart.setBorderPaint(Color.white);
        chart.setBorderStroke(null);
        chart.setBackgroundPaint(Color.white);

        PiePlot plot = (PiePlot) chart.getPlot();
        plot.setLabelFont(new Font("SansSerif", Font.PLAIN, 12));
        plot.setNoDataMessage("No data available");
        plot.setCircular(true);
        plot.setLabelGap(0.04);
        // Zero and null slices are left out of the pie, so authors with no lines get neither a
        // section nor a label.
        plot.setIgnoreZeroValues(true);
        plot.setIgnoreNullValues(true);
        plot.setOutlinePaint(Color.white);
        plot.setOutlineStroke(null);
        plot.setBackgroundPaint(Color.white);

        // this stuff is all about tooltips
        plot.setToolTipGenerator(
            new StandardPieToolTipGenerator("{0} {1} ({2})")
        );
        // {0} is the section key and {2} its percentage, so labels show name and share, while the
        // tooltip set above also carries the raw value {1}.
        plot.setLabelGenerator(
            new StandardPieSectionLabelGenerator("{0} {2}")
        );
        plot.setLabelBackgroundPaint(Color.white);
        plot.setLabelOutlinePaint(Color.gray.brighter());
        plot.setLabelShadowPaint(Color.white);
        plot.setLabelLinkPaint(Color.gray.brighter());

        // Section i takes .annotAuth<i>; when that key is absent or does not decode, the section
        // keeps the plot's default colour.
        for (int i = 0; i < dataset.getItemCount(); i++) {
            final Paint itemPaint = getItemPaintFromProps(".annotAuth" + i);
            if (itemPaint != null)
                plot.setSectionPaint(dataset.getKey(i),  itemPaint);
        }
        return chart;
    }

    /**
     * @return  Paint object in props, or null if no such key exists or its value is not a valid colour.
     */
    private Paint getItemPaintFromProps(String key)  {
        try {
            final Object prop = COLOR_PROPS.get(key);
            if (prop == null)
                return null;

            // Property values are hex digits without a prefix, so ff0000 becomes 0xff0000, pure
            // red; bad digits raise NumberFormatException, which is logged and turned into null.
            return Color.decode("0x" + prop);
        } catch (NumberFormatException e) {
            Logs.APP_LOG.warn(e.getMessage());
            return null;
        }
    }

    private static class AgeBlameToolTipGenerator extends StandardCategoryToolTipGenerator {
        public AgeBlameToolTipGenerator() {
            super("{0}, {2}", NumberFormat.getInstance());
        }

        public String generateToolTip(CategoryDataset dataset, int row, int column) {
            Number value = dataset.getValue(row, column);
            // A null value becomes -1, so like zero it yields an empty tooltip; only positive
            // values get the series-and-value text.
            int val = value != null ? value.intValue() : -1;
            return val > 0 ? super.generateToolTip(dataset, row, column) : "";
        }
    }
}
