/*
 * Parses ISO 8601-style date strings with one regex and writes dates in two fixed UTC text
 * formats. The parser accepts two- or four-digit years, optional dashes and colons, an optional
 * time with a fraction, and an optional Z or ±hh[:mm] offset. Missing parts default to midnight
 * and GMT.
 */
package com.evbevex.fisheye.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ISO8601DateHelper {

    /**
     * In order, the groups are: year (group 1), the last two digits of a four-digit year (2),
     * month (3) and day (4). Group 5 is the optional time, with hh, mm and ss in 6–8. Group 9 is
     * the fraction with its dot and group 10 its digits. Group 11 is the zone, 12 the numeric
     * offset, 13 its sign, and 14 and 16 its hours and minutes.
     */
    private static final Pattern PARSER = Pattern.compile("(\\d\\d(\\d\\d)?)-?(\\d\\d)-?(\\d\\d)([T ](\\d\\d):?(\\d\\d):?(\\d\\d)(\\.(\\d+))?)?(Z|((\\+|-)?(\\d\\d)(:?(\\d\\d))?))?$", Pattern.CASE_INSENSITIVE);

    /**
     * For example, "2004-07-15T10:20:30.5+05:30" gives 10:20:30.500 in GMT+05:30. Month and day
     * are not range-checked here; the lenient calendar rolls them over.
     */
    public static Date parse(String s) throws InvalidDateException {
        Matcher m = PARSER.matcher(s);
        if (!m.matches())
            throw new InvalidDateException("date did not match pattern");

        int year = Integer.parseInt(m.group(1));
        if (m.group(2) == null)
            year += 1900; // two-digit years are taken as 19xx
        int month = Integer.parseInt(m.group(3));
        int day = Integer.parseInt(m.group(4));
        int hour = 0;
        int min = 0;
        int sec = 0;
        if (m.group(5) != null) {
            hour = Integer.parseInt(m.group(6));
            min = Integer.parseInt(m.group(7));
            sec = Integer.parseInt(m.group(8));
        }

        int msec = 0;
        if (m.group(9) != null) {
            // Group 9 keeps its leading dot, so ".5" parses as 0.5, giving 500 ms. Digits past the
            // third are truncated.
            float secFrac = Float.parseFloat(m.group(9));
            msec = (int) (secFrac * 1000);
        }

        TimeZone tz = TimeZone.getTimeZone("GMT");
        if (m.group(12) != null) {
            // "Z" matches group 11 but not 12, so it keeps GMT. An offset with no sign counts as
            // positive.
            boolean plus = m.group(13) == null || m.group(13).equals("+");
            String tzhh = m.group(14);
            String tzmm = m.group(16);
            if (tzmm == null)
                tzmm = "00";
            tz = TimeZone.getTimeZone("GMT" + (plus ? "+" : "-") + tzhh + ":" + tzmm);
        }

        GregorianCalendar cal = new GregorianCalendar(tz);
        // Clearing first stops fields of the current time, milliseconds especially, leaking into
        // the result.
        cal.clear();
        cal.set(year, month - 1, day, hour, min, sec);
        cal.set(Calendar.MILLISECOND, msec);
        return cal.getTime();
    }

    public static String toIsoDate(Date date) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        StringBuffer buffer = new StringBuffer();
        buffer.append(calendar.get(Calendar.YEAR));
        buffer.append("-");
        buffer.append(twoDigit(calendar.get(Calendar.MONTH) + 1));
        buffer.append("-");
        buffer.append(twoDigit(calendar.get(Calendar.DAY_OF_MONTH)));
        buffer.append("T");
        buffer.append(twoDigit(calendar.get(Calendar.HOUR_OF_DAY)));
        buffer.append(":");
        buffer.append(twoDigit(calendar.get(Calendar.MINUTE)));
        buffer.append(":");
        buffer.append(twoDigit(calendar.get(Calendar.SECOND)));
        buffer.append(".");
        // Only hundredths are written; for example 457 ms becomes ".45".
        buffer.append(twoDigit(calendar.get(Calendar.MILLISECOND)/10));
        buffer.append("Z");
        return buffer.toString();
    }

    public static String toIsoDate(long date) {
        return toIsoDate(new Date(date));
    }

    /**
     * Pads only 0–9; values of 100 or more, or negative values, are returned as they are.
     */
    private static String twoDigit(int i) {
        if (i >= 0 && i < 10)
            return "0" + String.valueOf(i);
        return String.valueOf(i);
    }
    /**
     * Compact basic form, e.g. "20040715T10:20:30", in UTC with no fraction or zone suffix.
     */
    public static String toXmlRpcDate(Date date) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        StringBuffer buffer = new StringBuffer();
        buffer.append(calendar.get(Calendar.YEAR));
        buffer.append(twoDigit(calendar.get(Calendar.MONTH) + 1));
        buffer.append(twoDigit(calendar.get(Calendar.DAY_OF_MONTH)));
        buffer.append("T");
        buffer.append(twoDigit(calendar.get(Calendar.HOUR_OF_DAY)));
        buffer.append(":");
        buffer.append(twoDigit(calendar.get(Calendar.MINUTE)));
        buffer.append(":");
        buffer.append(twoDigit(calendar.get(Calendar.SECOND)));
        return buffer.toString();
    }
    public static String toXmlRpcDate(long date) {
        return toXmlRpcDate(new Date(date));
    }

    /**
     * Thrown by parse when the whole string does not match the pattern.
     */
    public static class InvalidDateException extends Exception {
        public InvalidDateException(String s) {
            super(s);
        }
    }
}
