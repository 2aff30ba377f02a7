package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.bucket.CalculatedBucketGraph;
import com.evbevex.fisheye.bucket.CalculatedBucketGraphXY;

import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.imagemap.StandardToolTipTagFragmentGenerator;
import org.jfree.chart.imagemap.StandardURLTagFragmentGenerator;
import org.jfree.chart.imagemap.ToolTipTagFragmentGenerator;
import org.jfree.chart.imagemap.URLTagFragmentGenerator;
import org.jfree.chart.labels.CustomXYToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.util.StringUtils;

/**
 * Purpose is to reduce how many lines of code are required to generate an an image map that is tooltip-enabled
 * and has a single tooltip for the graph
 */
public class ImageMapUtils {

    /**
     * Dates in tooltips are fixed to yyyy-MM-dd in the US locale, so they do not depend on the
     * server's default locale.
     */
    public static XYToolTipGenerator getXYToolTipGenerator(String format) {


        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        return new StandardXYToolTipGenerator(format, dateFormat, NumberFormat.getInstance());
    }

    public static XYToolTipGenerator getXYToolTipGeneratorCustom(CalculatedBucketGraph graph) {

        new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        CustomXYToolTipGenerator result = new CustomXYToolTipGenerator();

        result.addToolTipSeries(graph.getRevcountTooltips());

        return result;
    }

    public static String getImageMapForSubplots(String name, CalculatedBucketGraphXY graphs) {

        return getImageMapForSubplots(name, graphs, new StandardToolTipTagFragmentGenerator(), new StandardURLTagFragmentGenerator());

    }

    public static String getImageMapForSubplots_old(String name, ChartRenderingInfo info) {

        return getImageMapForSubplots_old(name, info, new StandardToolTipTagFragmentGenerator(), new StandardURLTagFragmentGenerator());

    }

    /**
     * This is a variant of the org.jfree.chart.imagemap.ImageMapUtilities method that looks in all subplots.
     * The JFreeChart method only looks in the plot Info, not the subplot info.
     */
    public static String getImageMapForSubplots_old(String name, ChartRenderingInfo info, ToolTipTagFragmentGenerator toolTipTagFragmentGenerator,
                                                    URLTagFragmentGenerator urlTagFragmentGenerator) {


        StringBuffer sb = beginImageMap(name);

        EntityCollection entities = info.getEntityCollection();
        if (entities != null) {
            int count = entities.getEntityCount();
            // Entities are taken to be stored subplot by subplot in order. Walking backwards
            // therefore starts in the last subplot.
            int subPlotCount = info.getPlotInfo().getSubplotCount();
            int subPlotIndex = subPlotCount - 1;
            XYItemEntity nextEntity = null;
            // need to work through the list backwards, since the ultimate
            // tooltip is supposed to be the one that gets displayed if
            // there are multiple tooltips in the same spot
            // if there's several subplots, we need to remember that when we advance subplot, we
            // want to ignore the last entity
            for (int i = count - 1; i >= 0 && subPlotIndex >= 0; i--) {
                XYItemEntity entity = (XYItemEntity) entities.getEntity(i);
                if (entity.getToolTipText() != null || entity.getURLText() != null) {
                    // An entity with item index 0 is the first point of its series. Reaching it
                    // means the current subplot is finished. After it is emitted, the walk moves
                    // to the previous subplot and forgets the neighbour to the right.
                    ChartEntity prevEntity = entity.getItem() > 0 ? entities.getEntity(i - 1)
                            : null;

                    String area = getAreaTagSnappedToClosestX(subPlotIndex, prevEntity, entity, nextEntity, info, toolTipTagFragmentGenerator, urlTagFragmentGenerator);
                    if (area.length() > 0) {
                        sb.append(area);
                        sb.append(StringUtils.getLineSeparator());
                    }
                    nextEntity = entity;
                    if (prevEntity == null){
                        subPlotIndex--;
                        nextEntity = null;
                    }
                }
            }
        }

        return endImageMap(sb);
    }

    /**
     * Builds one full-height rectangle every 2 pixels across the first subplot's data area. Each
     * rectangle links to the date that its left edge maps to, by linear interpolation between the
     * graph's start and end dates. For example, with x from 100 to 300 and dates 0 to 1000, x =
     * 150 gives a ratio of 0.25 and a date of 250.
     */
    public static String getImageMapForSubplots(String name, CalculatedBucketGraphXY graphs, ToolTipTagFragmentGenerator toolTipTagFragmentGenerator,
                                                    URLTagFragmentGenerator urlTagFragmentGenerator) {
        // we dont' want 1 rectangle per pixel, but instead, yank one date per block of pixels
        final int rectWidth = 2;
        ChartRenderingInfo info = graphs.getChartRenderingInfo();

        final int minX = (int)Math.floor(info.getPlotInfo().getSubplotInfo(0).getDataArea().getMinX());
        final int maxX = (int)Math.ceil(info.getPlotInfo().getSubplotInfo(0).getDataArea().getMaxX());

        final long minDate = graphs.getStartDate().getTime();
        final long maxDate = graphs.getEndDate().getTime();
        StringBuffer sb = beginImageMap(name);

        final int y1 = (int) info.getPlotInfo().getPlotArea().getMinY();
        final int y2 = (int) info.getPlotInfo().getPlotArea().getMaxY();

        for (int x = minX; x < maxX; x += rectWidth) {
            // normalize x to 0-1
            double ratio = (double)(x - minX) / (maxX - minX);

            // now expand to our image as percentage of the whole
            long date = Math.round(minDate + (maxDate - minDate) * ratio);

            sb.append(getImageMapElement(x, y1, y2, date, rectWidth));
            sb.append(StringUtils.getLineSeparator());
        }

        return endImageMap(sb);
    }

    private static String endImageMap(StringBuffer sb) {
        sb.append("</map>");
        return sb.toString();
    }

    private static StringBuffer beginImageMap(String name) {
        StringBuffer sb = new StringBuffer();
        // The name is inserted into id and name unescaped.
        sb.append("<map id=\"").append(name).append("\" name=\"").append(name).append("\">");
        sb.append(StringUtils.getLineSeparator());
        return sb;
    }

    private static String getImageMapElement(int x, int y1, int y2, long date, int width) {
        StringBuffer tag = new StringBuffer();
        final int x2 = x + width;

        String coords = x + "," + y1 + "," + x2 + "," + y2;

        tag.append("<area shape=\"").append("rect").append("\" coords=\"").append(coords).append(
                "\"");

        // No space is written before href, so it directly follows the closing quote of coords.
        tag.append("href=\"?todate="+date+"\"");
        tag.append("/>");

        return tag.toString();
    }

    /**
     * Builds an area spanning the full plot height. It is bounded horizontally halfway to the
     * neighbouring points, so hovering anywhere in a column picks the nearest point. Returns an
     * empty string when the entity has no rectangular area or has neither a URL nor a tooltip.
     */
    private static String getAreaTagSnappedToClosestX(final int subPlotIndex, final ChartEntity prevEntity,
                                                      final XYItemEntity entity, final XYItemEntity nextEntity,
                                                      final ChartRenderingInfo info,
                                                      final ToolTipTagFragmentGenerator toolTipTagFragmentGenerator,
                                                      final URLTagFragmentGenerator urlTagFragmentGenerator) {
        StringBuffer tag = new StringBuffer();

        boolean hasURL = entity.getURLText() != null && !entity.getURLText().equals(
                "");
        boolean hasToolTip = entity.getToolTipText() != null
                && !entity.getToolTipText().equals("");
        // we must check the entity area before using it, because there
        // is a bug in JFreeChart where it only stores the y-coordinate
        // in the area
        if (entity.getArea() instanceof Rectangle2D && (hasURL || hasToolTip)) {
            Rectangle2D shape = (Rectangle2D) entity.getArea();

            // A negative subplot index falls back to the main plot info.
            PlotRenderingInfo plotinfo = subPlotIndex >= 0 ? info.getPlotInfo().getSubplotInfo(subPlotIndex) : info.getPlotInfo() ;

            int prevX;
            int nextX;
            if (prevEntity != null && nextEntity != null) {
                // if both prev and next entity exist,
                // then set the other two coordinates to be
                // half-way to the closest neighbour
                Rectangle2D prevShape = (Rectangle2D) prevEntity.getArea();
                Rectangle2D nextShape = (Rectangle2D) nextEntity.getArea();

                prevX = (int) shape.getX()
                        - calculateHalfDistanceTo(prevShape, shape);
                nextX = (int) shape.getX()
                        + calculateHalfDistanceTo(shape, nextShape);
            }
            else if (prevEntity != null) {
                // if the prev entity exists, then set the final coordinate to
                // be the right most coordinate of the data area
                Rectangle2D prevShape = (Rectangle2D) prevEntity.getArea();
                nextX = (int) plotinfo.getDataArea().getX()
                        + (int) plotinfo.getDataArea().getWidth();
                prevX = (int) shape.getX()
                        - calculateHalfDistanceTo(prevShape, shape);
            }
            else if (nextEntity != null) {
                // if the next entity exists, set the first coordinate to the
                // left-most coordinate of the data area

                Rectangle2D nextShape = (Rectangle2D) nextEntity.getArea();
                nextX = (int) shape.getX()
                        + calculateHalfDistanceTo(shape, nextShape);
                // With no previous point, the area extends left to the edge of the data area.
                prevX = (int) plotinfo.getDataArea().getX();
            }
            else {
                // otherwise collapse the area to zero
                prevX = 0;
                nextX = 0;
            }
            int x1 = prevX;
            int y1 = (int) plotinfo.getPlotArea().getY();
            int x2 = nextX;
            int y2 = y1 + (int) plotinfo.getPlotArea().getHeight();

            // X is itemX - halfway to prev, unless there is no prev
            // X2 is itemX + halfway to next, unless there is no next
            // Y1 is y_min of graph
            // Y2 is y_max of graph

            String coords = x1 + "," + y1 + "," + x2 + "," + y2;
            tag.append("<area shape=\"").append(entity.getShapeType()).append(
                    "\" coords=\"").append(coords).append("\"");
            if (hasToolTip) {
                tag.append(toolTipTagFragmentGenerator.generateToolTipFragment(
                        entity.getToolTipText()));
            }
            if (hasURL) {
                tag.append(urlTagFragmentGenerator.generateURLFragment(
                        entity.getURLText()));
            }
            if (!hasToolTip) {
                // need to insert an empty ALT attribute to keep IE happy
                tag.append(" alt=\"\"");
            }
            tag.append("/>");
        }
        return tag.toString();
    }

    /**
     * This rounds the right shape up and the left shape down before halving. For example, 10.7 to
     * 20.2 gives (21 - 10) / 2 = 5, using integer division.
     */
    private static int calculateHalfDistanceTo(Rectangle2D fromShape,
                                               Rectangle2D toShape) {

        return ((int) Math.ceil(toShape.getX()) - (int) Math.floor(
                fromShape.getX())) / 2;
    }

}
