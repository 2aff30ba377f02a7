/*
 * Draws line counts as stacked filled areas and commits as bars. A single series gets a topline
 * look, with a light fill and dark outline, and its full-size bars take the dark topline colour.
 * Several series are stacked in palette colours, and their areas stay out of the legend. Both
 * plots add the shared date-range marker and leave the domain axis to the combined chart.
 */
package com.evbevex.fisheye.vis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer2;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

public class LineCountChartArea extends LineCountChart {

     /**
      * Zero or one series counts as the single-series case.
      */
     private boolean useToplineRenderer(int seriesCount) {
        return seriesCount < 2;
    }

     XYPlot createLineCountPlot(XYSeriesCollection lineHistory, boolean isMiniChart) {

        // first stage, copy the xy collection into a table dataset
        DefaultTableXYDataset dataset = new DefaultTableXYDataset();
        // The stacked area renderer reads a table dataset, so every series from the collection is
        // added to one.
        for (int i=0;i< lineHistory.getSeriesCount();i++) {
            dataset.addSeries(lineHistory.getSeries(i));
        }
        StackedXYAreaRenderer2 renderer;
        if (useToplineRenderer(lineHistory.getSeriesCount())) {
            StackedXYAreaRenderer2 rendererTopline = new StackedXYAreaRenderer2TopLine();
            for (int i=0;i< lineHistory.getSeriesCount();i++) {
                rendererTopline.setSeriesPaint(i, LineCountChartUtils.getToplineColourLight());
                rendererTopline.setSeriesOutlinePaint(i, LineCountChartUtils.getToplineColourDark());
                rendererTopline.setSeriesOutlineStroke(i, new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
                rendererTopline.setSeriesVisibleInLegend(i, true);
            }
            renderer = rendererTopline;
        } else {

            renderer = new StackedXYAreaRenderer2();
            renderer.setBaseSeriesVisibleInLegend(false);
            for (int i=0;i< lineHistory.getSeriesCount();i++) {
                renderer.setSeriesPaint(i, LineCountChartUtils.getXYColour(i));
            }
        }
        // 20 by 20 legend square centred on the shape's origin.
        renderer.setLegendArea( new Rectangle(-10,-10,20,20)) ;


        XYPlot lcPlot = createXYPlot(dataset, null, createValueAxis(), renderer, NUM_TICKS_LINECOUNT);
        addDomainMarker(lcPlot);
        // Tick steps come from the range axis upper bound with the six-tick count, for mini charts
        // as well.
        lcPlot.getRangeAxis().setStandardTickUnits(
                getEngineeringTickUnits(lcPlot.getRangeAxis().getUpperBound(),NUM_TICKS_LINECOUNT));
        return lcPlot;
    }

     XYPlot createCommitHistoryPlot(XYDataset commitHistory, boolean isMiniChart, boolean visibleInLegend) {
        //path revision count graph
        XYPlot volPlot;
        ValueAxis volRangeAxis = createValueAxis();
        if (isMiniChart) {
            // Mini charts use plain bars, dark blue for series 0, with the range axis on the left
            // and 4 tick steps.
            XYBarRenderer volRenderer = new XYBarRenderer();
            volRenderer.setSeriesPaint(0, Color.blue.darker());
            volRenderer.setLegendBar(new Rectangle(20, 20));
            volPlot = createXYPlot(commitHistory , null,volRangeAxis , volRenderer, NUM_TICKS_LINECOUNT_MINI);
            volPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        }
        else {
            StackedXYBarRenderer volRenderer = new StackedXYBarRenderer();

            // Zero margin lets each bar fill its whole x interval, with no gaps.
            volRenderer.setMargin(0);
            volRenderer.setLegendBar(new Rectangle(20, 20));
            // With one series, the bars take the dark topline colour and stay out of the legend.
            // Otherwise each series takes the XY palette, and the legend follows visibleInLegend.
            if (useToplineRenderer(commitHistory.getSeriesCount())) {      // use one series
                volRenderer.setSeriesPaint(0, LineCountChartUtils.getToplineColourDark());
                volRenderer.setBaseSeriesVisibleInLegend(false);
             }
            else {
              volRenderer.setBaseSeriesVisibleInLegend(visibleInLegend);
              for (int i=0;i< commitHistory.getSeriesCount();i++) {
                  volRenderer.setSeriesPaint(i,LineCountChartUtils.getXYColour(i));
              }
           }
            volPlot = createXYPlot(commitHistory , null,volRangeAxis , volRenderer, NUM_TICKS_REVCOUNT);
        }
         addDomainMarker(volPlot);
        return volPlot;
    }

}
