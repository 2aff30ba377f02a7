package com.evbevex.crucible.reports;

import java.text.DecimalFormat;

import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.axis.TickUnitSource;

/**
 * Whole-number tick units that are multiples of a given interval: interval, 2, 5 and 10 times it,
 * then the same times 10, and so on. Counts on an axis then never show fractions.
 */
public class IntervalTickUnitSource implements TickUnitSource {
    private static final int[] STEPS = {1, 2, 5};
    /**
     * No decimal places: tick labels are whole numbers.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("0");
    private final int interval;

    public IntervalTickUnitSource(int interval) {
        this.interval = interval;
    }

    public TickUnit getLargerTickUnit(TickUnit unit) {
        // Asking for size + 1 makes the result strictly larger than a whole-number unit. Example
        // with interval 1: unit 20 asks for 21 and gets 50.
        return getCeilingTickUnit(unit.getSize() + 1);
    }

    public TickUnit getCeilingTickUnit(TickUnit unit) {
        return getCeilingTickUnit(unit.getSize());
    }

    /**
     * Returns the smallest multiple of the sequence that is at least size. Example with interval
     * 3: the units run 3, 6, 15, 30, 60, 150, ...; size 7 gives 15.
     */
    public TickUnit getCeilingTickUnit(double size) {
        // scale is a long so that multiplying by 10 does not overflow int for large sizes.
        for (long scale = interval; ; scale *= 10) {
            for (int step : STEPS) {
                if (step * scale >= size) return new NumberTickUnit(step * scale, FORMAT);
            }
        }
    }
}
