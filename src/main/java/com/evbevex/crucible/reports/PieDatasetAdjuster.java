package com.evbevex.crucible.reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * Keeps a pie readable: the largest segments stay, at most maxSegments of them and none below
 * minPercent of the total; the rest are summed into one "Other" segment.
 */
public class PieDatasetAdjuster {
    public static final String OTHER = "Other";

    public static DefaultPieDataset adjustPieDataset(PieDataset data, int maxSegments, double minPercent) {
        // Sum of all values; missing values count as 0.
        double total = 0;
        List<Comparable> keys = new ArrayList<Comparable>();
        for (Object key : data.getKeys()) {
            keys.add((Comparable) key);
            total += value(data, (Comparable) key);
        }
        final PieDataset source = data;
        // Largest value first, so segments below minPercent come at the end and all go to "Other".
        Collections.sort(keys, new Comparator<Comparable>() {
            public int compare(Comparable a, Comparable b) {
                return Double.compare(value(source, b), value(source, a));
            }
        });

        DefaultPieDataset result = new DefaultPieDataset();
        double other = 0;
        boolean anyOther = false;
        for (Comparable key : keys) {
            double v = value(data, key);
            // one slot is kept for "Other" when anything has to be merged
            boolean room = result.getItemCount() < maxSegments - 1 || (result.getItemCount() == maxSegments - 1 && keys.size() <= maxSegments);
            // minPercent is on a 0 to 100 scale: a value of 3 out of 60 is 5 percent. A zero total
            // is not divided by, and every key within room is kept.
            if (room && (total == 0 || v * 100 / total >= minPercent)) {
                result.setValue(key, v);
            } else {
                other += v;
                anyOther = true;
            }
        }
        if (anyOther) {
            // If the source already has a key named "Other" and it was kept, the merged values are
            // added to it instead of replacing it.
            result.setValue(OTHER, result.getIndex(OTHER) >= 0 ? result.getValue(OTHER).doubleValue() + other : other);
        }
        return result;
    }

    private static double value(PieDataset data, Comparable key) {
        Number n = data.getValue(key);
        // A null value counts as 0 both in the total and when sorting.
        return n == null ? 0 : n.doubleValue();
    }
}
