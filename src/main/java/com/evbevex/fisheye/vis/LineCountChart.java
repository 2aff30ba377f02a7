/*
 * Builds JFreeChart images that pair a line-count plot with a commit-count plot over one shared
 * date axis. A caller passes bucketed graph data to renderPathHistoryImage. It asks the subclass
 * hooks createLineCountPlot and createCommitHistoryPlot for the two plots, stacks them in
 * createComboChart, and renders the result through LineCountChartUtils. The helpers here give
 * subclasses a common plot style, a range axis and engineering tick units. A date-range marker
 * stored by addDateRangeMarker is shared state: addDomainMarker adds it only to plots built after
 * it is set.
 */
package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.bucket.CalculatedBucketGraphXY;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.util.LargeNumberFormatter;
import com.evbevex.fisheye.web.UserProfile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

public abstract class LineCountChart {
    /**
     * Optional highlight band, null until addDateRangeMarker runs; each later call replaces it.
     * The same marker object is added to every plot built afterwards.
     */
    private Marker mMarker = null;
    /**
     * Full ladder of 1, 2 and 5 steps per decade, built once per instance and searched by
     * getEngineeringTickUnits.
     */
    private final TickUnitSource TICK_UNITS = createEngineeringTickUnits();

   /**
    * Tick counts passed to createXYPlot: 6 for full line-count plots, 4 for revision-count and
    * mini plots.
    */
   static final int NUM_TICKS_LINECOUNT = 6;
    static final int NUM_TICKS_REVCOUNT = 4;
   static final int NUM_TICKS_LINECOUNT_MINI = 4;

    public LineCountChart() {}

    /**
     * Both subclasses build these plots with a null domain axis, because createComboChart supplies
     * the shared date axis.
     */
    abstract XYPlot createLineCountPlot(XYSeriesCollection lineHistory, boolean isMiniChart);
    abstract XYPlot createCommitHistoryPlot(XYDataset commitHistory, boolean isMiniChart, boolean visibleInLegend);

    void addDomainMarker(XYPlot plot) {
        if (mMarker != null) plot.addDomainMarker(mMarker, Layer.FOREGROUND);
    }

    public BufferedImage renderPathHistoryImage(CalculatedBucketGraphXY graphs, int w, int h,
                                                XYURLGenerator urlGenerator, TimeZone timezone, boolean isMiniChart)
    {
        // With no graph data, an empty transparent image of the requested size is returned and no
        // chart is built, so graphs gets no rendering info on this path.
        if (graphs.noGraphData()) {
            return new BufferedImage(w,h, BufferedImage.TYPE_INT_ARGB);
        }
        JFreeChart chart = createLineCommitHistoryChart(graphs, urlGenerator, timezone, isMiniChart);
        return LineCountChartUtils.renderChart(chart, graphs, w, h);
    }

    JFreeChart createLineCommitHistoryChart(CalculatedBucketGraphXY graphs,
                                            XYURLGenerator urlGenerator,
                                            TimeZone timezone,
                                            boolean isMiniChart)
    {

        XYPlot lcPlot = createLineCountPlot(graphs.getLinecountCollection(), isMiniChart);
        XYPlot volPlot;
        // Mini charts take the plain revision-count collection and full charts take the data for
        // stacked bars; each subclass picks a matching bar renderer from the same isMiniChart
        // flag.
        if (isMiniChart) volPlot = createCommitHistoryPlot(graphs.getRevisioncountCollection(), isMiniChart, true);
        else volPlot = createCommitHistoryPlot(graphs.getRevcountForStack(), isMiniChart, true);

        return createComboChart(urlGenerator, graphs, lcPlot, volPlot, isMiniChart, timezone);
    }


    void setRange(DateAxis domainAxis, CalculatedBucketGraphXY graphs) {
        // Pins the date axis to the graph's own start and end dates.
        domainAxis.setMinimumDate(graphs.getStartDate());
        domainAxis.setMaximumDate(graphs.getEndDate());
    }

    //common date axis
    JFreeChart createComboChart(XYURLGenerator urlGenerator,
            CalculatedBucketGraphXY graphs,
            XYPlot lcPlot,
            XYPlot volPlot,
            boolean isMiniChart,
            TimeZone timezone)
    {
        // One date axis serves both plots, and subplots built with a null domain axis use it.
        DateAxis domainAxis = createDateAxis(timezone, graphs, isMiniChart);

        CombinedDomainXYPlot comboPlot = new CombinedDomainXYPlot(domainAxis);
        // Space between the two stacked plots, slightly tighter for mini charts.
        if (isMiniChart) comboPlot.setGap(8);
        else comboPlot.setGap(10);
        // Zero baselines are drawn on both plots so counts read against an explicit zero line.
        lcPlot.setRangeZeroBaselineVisible(true);
        volPlot.setRangeZeroBaselineVisible(true);

        comboPlot.add(lcPlot, 3); // area chart gets 3 times the weight.
        comboPlot.add(volPlot, 1);
        comboPlot.setOrientation(PlotOrientation.VERTICAL);

        JFreeChart chart = new JFreeChart(comboPlot);
        // Insets run top, left, bottom, right, which leaves 15 extra on the right.
        chart.setPadding(new RectangleInsets(1,1,1,15));
        chart.setBackgroundPaint(Color.white);

        // A new JFreeChart has a legend by default, so hiding it means removing it. When the
        // legend is shown, it sits centred below the plots with no frame and a top margin of 15.
        if (!graphs.isShowLegend()) {
        chart.removeLegend();
        } else {
          chart.getLegend().setPosition(RectangleEdge.BOTTOM);
          chart.getLegend().setVerticalAlignment(VerticalAlignment.CENTER);
          chart.getLegend().setFrame(BlockBorder.NONE);
          chart.getLegend().setMargin(15,0,0,0);
        }

        // tooltip generators
        volPlot.getRenderer().setBaseToolTipGenerator(ImageMapUtils.getXYToolTipGeneratorCustom(graphs));
        volPlot.getRenderer().setURLGenerator(urlGenerator);
        lcPlot.getRenderer().setBaseToolTipGenerator(
                ImageMapUtils.getXYToolTipGenerator("{2} - {1} {0}"));
        lcPlot.getRenderer().setURLGenerator(urlGenerator);
        return chart;
    }

    boolean isVisibleInLegend(CalculatedBucketGraphXY graphs, boolean isMiniChart) {
        return !isMiniChart && graphs.isShowLegend();
    }

    /**
     * Applies the shared look to any plot: white background, no outline, dotted horizontal
     * gridlines only, and the range axis on the right. A null rangeAxis skips tick setup;
     * otherwise numTicks candidate steps are derived from the axis upper bound.
     */
    XYPlot createXYPlot(XYDataset data,
                ValueAxis domainAxis,
                ValueAxis rangeAxis,
                XYItemRenderer renderer, int numTicks)
     {
         XYPlot plot = new XYPlot(data, domainAxis, rangeAxis, renderer);
         plot.setForegroundAlpha(1.0f);

         plot.setBackgroundPaint(Color.white);
         plot.setOutlineVisible(false);
         plot.setRangeGridlinePaint(LineCountChartUtils.GRIDLINES);
         plot.setDomainGridlinesVisible(false);
         // The 0.5 dash-and-gap pattern draws the gridlines as fine dots.
         plot.setRangeGridlineStroke(new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1.0f,
                 new float[]{.5f,.5f}, 0.5f));
         plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);


         // range for y axis always whole numbers.
         if (rangeAxis != null) {
             rangeAxis.setStandardTickUnits(getEngineeringTickUnits(rangeAxis.getUpperBound(), numTicks));
         }

         return plot;
     }

    ValueAxis createValueAxis() {
        ValueAxis rangeAxis = new NumberAxis();

        rangeAxis.setAutoRange(true);
        // Auto range spans at least 2 units, so a flat or all-zero series does not collapse the
        // axis.
        rangeAxis.setAutoRangeMinimumSize(2, true);
        rangeAxis.setTickMarksVisible(false);
        rangeAxis.setTickLabelPaint(LineCountChartUtils.AXIS_LABELS);
        rangeAxis.setAxisLineVisible(false);

        return rangeAxis;
    }

    /**
     * Ladder 1, 2, 5, 10, 20, 50 and so on, multiplying the decade by 10 while it stays below
     * Double.MAX_VALUE; the smallest step is 1.
     */
    private TickUnitSource createEngineeringTickUnits() {
        TickUnits units = new TickUnits();
        for (double i = 1; i < Double.MAX_VALUE; i*=10) {
            units.add(new EngineeringNumberTickUnit(i));
            units.add(new EngineeringNumberTickUnit(2*i));
            units.add(new EngineeringNumberTickUnit(5*i));
        }
        return units;
    }
    /**
     * For each multiple k of maxValue/numTicks, with k from 1 to numTicks, takes the smallest
     * ladder step at least that large. Example: maxValue 100 and numTicks 6 give multiples 16.67,
     * 33.3, 50, 66.7, 83.3 and 100. These map to 20, 50, 50, 100, 100 and 100, so the axis can
     * only pick 20, 50 or 100. A maxValue of 0 leaves only step 1.
     */
    TickUnitSource getEngineeringTickUnits(double maxValue, int numTicks) {
        TickUnits units = new TickUnits();
        double baseValue = maxValue/numTicks;
        createEngineeringTickUnits().getCeilingTickUnit(baseValue);
        for (int i=0;i<  numTicks ;i++)  {
            units.add(TICK_UNITS.getCeilingTickUnit(baseValue*(i+1)));
        }
        return units;
    }


     /**
      * Tick labels follow the given time zone, and the grey labels match the range axes.
      */
     DateAxis createDateAxis(TimeZone timezone, CalculatedBucketGraphXY graph, boolean isMiniChart) {
         DateAxis domainAxis;
         domainAxis = new DateAxis();


         domainAxis.setLowerMargin(0.1);
         domainAxis.setUpperMargin(0.1);
         domainAxis.setAutoRange(true);
         domainAxis.setAutoTickUnitSelection(true);
         // Passing false as the last argument keeps automatic tick selection on after this unit is
         // set.
         domainAxis.setTickUnit(new DateTickUnit(DateTickUnit.DAY, 4), true, false); //At least four
         domainAxis.setTickLabelPaint(LineCountChartUtils.AXIS_LABELS);
         domainAxis.setTimeZone(timezone);
         // Runs after the auto-range settings, so the graph's start and end dates set the bounds.
         setRange(domainAxis, graph);
         // Full charts hide the date axis line and tick marks; mini charts keep them.
         if (!isMiniChart) {
             domainAxis.setAxisLineVisible(false);
             domainAxis.setTickMarksVisible(false);
         }

         return domainAxis;
     }
     /**
      * Tick unit whose labels go through LargeNumberFormatter. The instance initializer gives df
      * the pattern 0.###, and the two-argument constructor replaces it.
      */
     public static class EngineeringNumberTickUnit extends NumberTickUnit  {
         DecimalFormat df;
         {
             df= new DecimalFormat("0.###");
         }

         public EngineeringNumberTickUnit(double v) {
             super(v);
         }
       public EngineeringNumberTickUnit(double v, DecimalFormat numberFormat) {
           super(v);
           df = numberFormat;
       }
       public String valueToString(double value) {
           return LargeNumberFormatter.formatValue(df, value);
       }
    }

    /**
     * Starts from the application's default time zone and switches to the signed-in user's
     * effective profile time zone when one is set. A null request, no current user, a null
     * preference, or a DbException while loading the profile all keep the default.
     */
    public static TimeZone getGraphTimeZone(HttpServletRequest req) {
        TimeZone tz = AppConfig.getsConfig().getTimezone();
        if (req!=null) {
            UserLogin user = AppConfig.getsConfig().getUserManager().getCurrentUser(req);
            if (user!=null) {
                try {
                    UserProfile up = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                    String preferedTZ = up.getEffectiveTimezone();
                    if (preferedTZ != null) {
                        // TimeZone.getTimeZone maps an unrecognised ID to GMT rather than failing.
                        tz = TimeZone.getTimeZone(preferedTZ);
                    }
                }
                catch (DbException e) {
                }
            }
        }
        return tz;

    }

    public void addDateRangeMarker(long d1, long d2, Color colour) {
        // Band from d1 to d2 on the date axis, with one colour for fill and 1-wide outline at full
        // opacity; it is drawn in the foreground of plots built afterwards.
        mMarker = new IntervalMarker(d1, d2, colour, new BasicStroke(1.0f), colour, new BasicStroke(1.0f), 1);

    }
}
