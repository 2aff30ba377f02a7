package com.evbevex.fisheye.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A length of time written as a number and a unit, e.g. "30 seconds", "5 mins", "6 months". A
 * month counts as 30 days, a year as 365.
 */
public class Interval {
    private static final Pattern FORMAT = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?)\\s*([a-zA-Z]+)\\s*");

    private final long mMillis;
    private final String mNumber;
    private final String mUnit;

    /**
     * @throws NumberFormatException when s is not a number followed by a known unit
     */
    public Interval(String s) {
        Matcher m = FORMAT.matcher(s);
        if (!m.matches()) {
            throw new NumberFormatException(s);
        }
        mNumber = m.group(1);
        mUnit = m.group(2);
        double value = Double.parseDouble(m.group(1));
        mMillis = (long) (value * unitMillis(m.group(2).toLowerCase(Locale.US), s));
    }

    private static long unitMillis(String unit, String s) {
        final long second = 1000L;
        final long day = 24 * 60 * 60 * second;
        if (unit.equals("ms") || unit.startsWith("milli")) return 1;
        if (unit.equals("s") || unit.startsWith("sec")) return second;
        if (unit.equals("m") || unit.startsWith("min")) return 60 * second;
        if (unit.equals("h") || unit.startsWith("hr") || unit.startsWith("hour")) return 60 * 60 * second;
        if (unit.equals("d") || unit.startsWith("day")) return day;
        if (unit.equals("w") || unit.startsWith("week")) return 7 * day;
        if (unit.startsWith("month")) return 30 * day;
        if (unit.equals("y") || unit.startsWith("year")) return 365 * day;
        throw new NumberFormatException(s);
    }

    public long getValueInMillis() {
        return mMillis;
    }

    /** as written, e.g. "6 months" */
    public String toString() {
        return toString(false);
    }

    /** compact leaves out the space ("6months"), for URLs; both forms parse back */
    public String toString(boolean compact) {
        return mNumber + (compact ? "" : " ") + mUnit;
    }
}
