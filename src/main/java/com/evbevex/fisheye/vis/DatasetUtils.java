/*
 * Reshapes JFreeChart XY series in place in the caller's array. buildSteps swaps each series for a
 * copy that draws a flat step before every change in y. rectangulariseData gives every series a
 * point at each x-value found in any series, and fills each new point with the y of the nearest
 * earlier point.
 */
package com.evbevex.fisheye.vis;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;

public class DatasetUtils {
    /**
     * For every item after the first, adds a point at that item's x with the previous item's y;
     * e.g. (1,5),(3,8) becomes (1,5),(3,5),(3,8). The copy keeps the source's key, auto-sort and
     * duplicate-x settings.
     */
    static void buildSteps(XYSeries[] seriess) {
        for (int i = 0; i < seriess.length; i++) {
            XYSeries xySeries = seriess[i];

            XYSeries newSeries = new XYSeries(xySeries.getKey(), xySeries.getAutoSort(), xySeries.getAllowDuplicateXValues());

            List items = xySeries.getItems();

            XYDataItem prevDataItem = null;

            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                XYDataItem xyDataItem = (XYDataItem) iterator.next();

                if (prevDataItem != null) {
                    XYDataItem item = new XYDataItem(xyDataItem.getX(), prevDataItem.getY());
                    newSeries.add(item);
                }

                newSeries.add(xyDataItem);

                prevDataItem = xyDataItem;
            }

            seriess[i] = newSeries;
        }
    }

    /**
     * A TreeSet holds the union of x-values in ascending order, so missing points are added left
     * to right and a later lookup can carry forward a point added earlier. E.g. A at x {1,4} and B
     * at x {2}: A gains x=2 with its y from x=1, and B gains x=1 with y 0 and x=4 with its y from
     * x=2.
     */
    static void rectangulariseData(XYSeries[] seriess) {
        // build up the set of x-values.

        Set domainSet = new TreeSet();

        for (int i = 0; i < seriess.length; i++) {
            XYSeries xySeries = seriess[i];

            List items = xySeries.getItems();

            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                XYDataItem xyDataItem = (XYDataItem) iterator.next();

                domainSet.add(xyDataItem.getX());
            }
        }

        // make sure every series has these x-values
        for (Iterator iterator = domainSet.iterator(); iterator.hasNext();) {
            Number number = (Number) iterator.next();

            for (int i = 0; i < seriess.length; i++) {
                XYSeries xySeries = seriess[i];

                int index = xySeries.indexOf(number);
                if (index < 0) {

                    XYDataItem prevDataItem = getItemBefore(xySeries, number);

                    xySeries.add(number, prevDataItem.getY());
                }
            }
        }
    }

    private static XYDataItem getItemBefore(XYSeries series, Number xvalue) {
        // probably not very efficient, but it'll work for now.

        int count = series.getItemCount();

        // Default used when no item lies at or before xvalue, so a series gains y 0 to the left of
        // its first point.
        XYDataItem beforeItem = new XYDataItem(0d, 0d);

        for (int i = count - 1; i >= 0; i--) {
            XYDataItem currItem = series.getDataItem(i);
            Number currX = currItem.getX();

            // Compares x truncated to long and takes the first match found scanning back from the
            // last item.
            if (currX.longValue() <= xvalue.longValue()) {
                beforeItem = currItem;

                break;
            }
        }

        return beforeItem;
    }
}
