/*
 * Date and time helpers built on GregorianCalendar. age renders the gap between two millisecond
 * times as text in the largest fitting unit. Another set of methods converts times to and from a
 * six-int year, month, day, hour, minute, second array in GMT, with months running 1 to 12. The
 * rest parse query-language date strings through the lexer, snap dates to the start or end of a
 * day in a given zone, and format GMT strings.
 */
package com.evbevex.fisheye.util;

import antlr.Token;
import antlr.TokenStreamException;

import com.evbevex.fisheye.cvsrep.search.query.QueryLangLexer;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    public static final TimeZone GMT = TimeZone.getTimeZone("GMT+0");

    /**
     * Sorted zone IDs, kept in sorted order by the LinkedHashSet; filled once in the static block.
     */
    public static LinkedHashSet AVAILABLE_TIMEZONE_IDS =
            new LinkedHashSet();

    /**
     * Shared by every caller; toGmtString locks it because SimpleDateFormat is not thread-safe.
     */
    private static final SimpleDateFormat standardGmtDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
    static {
        String[] ids = TimeZone.getAvailableIDs();
        Arrays.sort(ids);
        AVAILABLE_TIMEZONE_IDS.addAll(
                Arrays.asList(ids));
        standardGmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Returns the age (absolute) of two dates in a human-readable format
     */
    public static String age(long birth, long now) {
        // Swapping makes the result the absolute gap, so argument order does not matter.
        if (now < birth) {
            long tmp = now;
            now = birth;
            birth = tmp;
        }

        final long dSecs = (now - birth) / 1000;
        // Each unit is used until it reaches twice or three times the next unit. For example 90 s
        // gives "90 seconds", and 9000 s gives 150 minutes, then "2 hours".
        if (dSecs < 120) {
            return durationToString(dSecs, "second");
        }

        final long dMins = dSecs / 60;
        if (dMins < 120) {
            return durationToString(dMins, "minute");
        }

        final long dHours = dMins / 60;
        if (dHours < 72) {
            return durationToString(dHours, "hour");
        }

        final long dDays = dHours / 24;
        if (dDays < 60) {
            return durationToString(dDays, "day");
        }

        // Uses the mean Gregorian year length; for 100 days, dYears is about 0.2738 and dMonths
        // about 3.285.
        double dYears = (dDays / 365.242199);
        double dMonths = (dYears * 12);

        if (dMonths < 6) {
            // The fractional month is turned into days using the mean month length. For 100 days
            // that is 0.285 × 30.437 ≈ 8.69, giving "3 months 8 days". With a zero remainder it
            // falls through to months only.
            long dDaysRemainder = (long) ((dMonths - ((long) dMonths)) * 30.4368499);
            if (dDaysRemainder != 0)
                return durationToString((long) dMonths, "month") + " " + durationToString(dDaysRemainder, "day");
        }

        if (dMonths < 24) {
            return durationToString((long) dMonths, "month");
        }

        // For 1000 days, dMonths is about 32.86, 32 % 12 = 8, and dYears is 2, giving "2 years 8
        // months".
        long dMonthsRemainder = ((long) dMonths) % 12;
        if (dMonthsRemainder == 0) {
            return durationToString((long) dYears, "year");
        }

        return durationToString((long) dYears, "year") + " " + durationToString(dMonthsRemainder, "month");
    }
    /**
     * Adds a plural "s" for every count except exactly 1, including 0.
     */
    private static String durationToString(long dur, String unit) {
        if (dur == 1)
            return dur + " " + unit;
        return dur + " " + unit + "s";
    }

    // methods after this point help using an int array as a representation of a time
    public static int[] timeToComponents(long time) {
        final GregorianCalendar date = new GregorianCalendar(GMT);
        date.setTimeInMillis(time);
        // our months appear in the range [1,12], whereas calendar
        // gives back zero-based months. This function returns a
        // pseudo GregorianCalendar
        final int []components =  {
            date.get(Calendar.YEAR),
            date.get(Calendar.MONTH) + 1,
            date.get(Calendar.DAY_OF_MONTH),
            date.get(Calendar.HOUR_OF_DAY),
            date.get(Calendar.MINUTE),
            date.get(Calendar.SECOND)
        };

        return components;
    }

    /**
     * Given the an encoded time, return the
     * corresponding long value.
     *
     * Assumes GMT.
     */
    public static long componentsToTime(final int components[]) {
        return componentsToTime(components[0],
            components[1],
            components[2],
            components[3],
            components[4],
            components[5]);
    }

    /**
     * Given the encoded time (read: 6-tuple)
     * return the corresponding long value
     *
     * Assumes GMT
     */
    public static long componentsToTime(final int y, final int mon, final int day,
            final int hh, final int mm, final int ss) {
        return componentsToTime(y,mon,day,hh,mm,ss,GMT);
    }

    public static long componentsToTime(final int y, final int mon, final int day,
                                 final int hh, final int mm, final int ss,
                                 final TimeZone tz) {

        final GregorianCalendar date = new GregorianCalendar(tz);
        date.set(Calendar.MILLISECOND,0);
        // The month is converted from 1–12 to Calendar's zero-based month. MILLISECOND was cleared
        // beforehand because this six-argument set leaves it as the current time's value.
        date.set(y, mon - 1, day, hh, mm, ss);
        final long ms = date.getTimeInMillis();
        // NB: reduce resolution to seconds
        return (ms / 1000) * 1000; 
    }


    public static Long parseDate(String date, long now, TimeZone tz) {
        if (date == null || date.length() == 0) {
            return null;
        }
        // The lexer resolves relative dates against the given now and time zone, so both must be
        // set before the first nextToken.
        QueryLangLexer lexer = new QueryLangLexer(new StringReader(date));
        lexer.now = now;
        lexer.timezone = tz;
        Token token;
        try {
            token = lexer.nextToken();
        } catch (TokenStreamException e) {
            return null;
        }
        // Only the first token is inspected. Any other token type, or trailing text after a date,
        // is never examined, and a non-matching type returns null.
        if (token.getType() != 75) {
            return null;
        }
        QueryLangLexer.DateToken dt = (QueryLangLexer.DateToken) token;
        return dt.date;
    }

    public static GregorianCalendar timeAsCalendar(long date, TimeZone tz) {
        GregorianCalendar cal = new GregorianCalendar(tz);
        cal.setTimeInMillis(date);
        return cal;        
    }

    /**
     * Given a date, turn time components into a representation
     * for the end of the day.
     */
    public static Date getEndOfDay(Date day, TimeZone tz) {
        Calendar cal = new GregorianCalendar(tz);
        cal.setTime(day);
        // getMaximum gives 23:59:59.999 on the same calendar day in tz.
        cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));

        return cal.getTime();
    }

    /**
     * Given a date, turn the time components into a representation
     * for the start of the day.
     */
    public static Date getStartOfDay(Date day, TimeZone tz) {
        Calendar cal = new GregorianCalendar(tz);
        cal.setTime(day);
        cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));

        return cal.getTime();
    }

    public static String toGmtString(Date date){
        synchronized (standardGmtDateFormat) {
            return standardGmtDateFormat.format(date);
        }
        
    }

    public static GregorianCalendar getStartOfTodayAsCalendar(TimeZone tz) {
        // Starts from the current instant in tz and zeroes the time fields, giving today's
        // midnight in that zone.
        GregorianCalendar cal = new GregorianCalendar(tz);
        cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));

        return cal;
    
    }


}
