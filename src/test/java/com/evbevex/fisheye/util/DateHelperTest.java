/*
 * Exercises DateHelper as a JUnit 3 TestCase: exact and fuzzy age text, fuzzy date and time text,
 * start and end of day, calendar rounding, interval and day-relation checks, same-year checks,
 * half-hour rounding, GMT formatting, and parsing and formatting of minute durations. Most cases
 * build fixed instants with getMillis in GMT and pass them to assert helpers that default to GMT
 * and Locale.US. The helper overloads that take a bare age subtract it from the current clock, so
 * only the offset affects their result. A hamcrest matcher wraps duration parsing so that a failed
 * match also reports the value that was parsed.
 */
package com.evbevex.fisheye.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import junit.framework.TestCase;

import org.hamcrest.CoreMatchers;
import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;
import org.junit.Assert;

/**
 * The suppression lets expressions such as 1 * second stay written out, so each expectation reads
 * as a count of units.
 */
@SuppressWarnings({"UnnecessaryUnitConversion"})
public class DateHelperTest extends TestCase {
    // Millisecond unit constants; each one is built from the previous one, so a change to one
    // carries through to all the larger ones.
    private static final long second = 1000;
    private static final long minute = second * 60;
    private static final long hour = minute * 60;
    private static final long day = hour * 24;
    // A year is taken as 366 days, so a month is 366 / 12 = 30.5 days, which is 2,635,200,000 ms;
    // the expected texts below depend on this month length.
    private static final long year = 366 * day;
    private static final long month = year / 12;

    // Checks exact age text against fixed offsets from now. The assertions show that units stay in
    // months up to 23 months, switch to years at 24, and show at most two parts.
    public void testAgeCalcs() {
        assertAge("1 second", 1 * second);
        assertAge("3 seconds", 3 * second);
        assertAge("60 seconds", 60 * second);
        assertAge("4 minutes", 4 * minute);
        assertAge("60 minutes", 60 * minute);
        assertAge("5 hours", 5 * hour);
        // One month here is 30.5 days, and the expected "30 days" shows that the half day is
        // dropped rather than rounded.
        assertAge("30 days", 1 * month);

        assertAge("2 months", 2 * month);
        // 2 * month + day is 62 days, reported as two months plus the one remaining day.
        assertAge("2 months and 1 day", 2 * month + day);
        assertAge("2 months and 2 days", 2 * month + 2 * day);
        assertAge("2 months and 29 days", 2 * month + 29 * day);

        // 12 months is 366 days, yet the expected text stays in months; 13, 14 and 23 months below
        // do the same.
        assertAge("12 months", 12 * month);
        assertAge("2 years", 24 * month);
        assertAge("3 years", 36 * month);
        assertAge("4 years", 48 * month);

        assertAge("13 months", 13 * month);
        assertAge("14 months", 14 * month);

        assertAge("23 months", 23 * month);
        // 24 * month + day is 733 days; the extra day does not appear once the age is counted in
        // years.
        assertAge("2 years", 24 * month + day);

        assertAge("2 years and 1 month", 25 * month);
        // 42 months plus a day gives 3 years and 6 months; the day part is dropped when years and
        // months are shown.
        assertAge("3 years and 6 months", 42 * month + day);
        assertAge("4 years and 11 months", 59 * month + day);

    }

    // Builds 11 November 2006 12:13:14.015 in the default zone (MONTH is zero-based, so 10 is
    // November) and expects the same date at 23:59:59.999. Every field from YEAR down to
    // MILLISECOND is set, so the current time does not leak into the instant.
    public void testEndOfDay() {
        Calendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.set(Calendar.YEAR, 2006);
        cal.set(Calendar.MONTH, 10);
        cal.set(Calendar.DATE, 11);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 13);
        cal.set(Calendar.SECOND, 14);
        cal.set(Calendar.MILLISECOND, 15);

        Date eod = DateHelper.getEndOfDay(cal.getTime(), TimeZone.getDefault());
        // The same calendar is reused to read the result's fields back in the default zone; the
        // getMaximum values for a GregorianCalendar are 23, 59, 59 and 999.
        cal.setTime(eod);
        assertEquals(cal.get(Calendar.YEAR), 2006);
        assertEquals(cal.get(Calendar.MONTH), 10);
        assertEquals(cal.get(Calendar.DATE), 11);
        assertEquals(cal.get(Calendar.HOUR_OF_DAY), cal.getMaximum(Calendar.HOUR_OF_DAY));
        assertEquals(cal.get(Calendar.MINUTE), cal.getMaximum(Calendar.MINUTE));
        assertEquals(cal.get(Calendar.SECOND), cal.getMaximum(Calendar.SECOND));
        assertEquals(cal.get(Calendar.MILLISECOND), cal.getMaximum(Calendar.MILLISECOND));
    }

    // Mirror of the end-of-day test; the getMinimum values all read 0, so the expected result is
    // midnight of the same date.
    public void testStartOfDay() {
        Calendar cal = new GregorianCalendar(TimeZone.getDefault());
        cal.set(Calendar.YEAR, 2006);
        cal.set(Calendar.MONTH, 10);
        cal.set(Calendar.DATE, 11);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 13);
        cal.set(Calendar.SECOND, 14);
        cal.set(Calendar.MILLISECOND, 15);

        Date sod = DateHelper.getStartOfDay(cal.getTime(), TimeZone.getDefault());
        cal.setTime(sod);
        assertEquals(cal.get(Calendar.YEAR), 2006);
        assertEquals(cal.get(Calendar.MONTH), 10);
        assertEquals(cal.get(Calendar.DATE), 11);
        assertEquals(cal.get(Calendar.HOUR_OF_DAY), cal.getMinimum(Calendar.HOUR_OF_DAY));
        assertEquals(cal.get(Calendar.MINUTE), cal.getMinimum(Calendar.MINUTE));
        assertEquals(cal.get(Calendar.SECOND), cal.getMinimum(Calendar.SECOND));
        assertEquals(cal.get(Calendar.MILLISECOND), cal.getMinimum(Calendar.MILLISECOND));
    }

    // Both instants are passed explicitly, so the real clock moves both ends together and only the
    // age difference matters.
    private void assertAge(String expected, long age) {
        long now = System.currentTimeMillis();
        long birth = now - age;
        assertEquals(expected, DateHelper.age(birth, now));
    }


    // Checks fuzzy age buckets. Under 60 s reads "a few seconds", 60 to 599 s reads "a few
    // minutes", and from 601 s minutes are counted. Hours, days and weeks truncate, with a few
    // minutes of slack at the edges.
    public void testFuzzyAgeCalcs() {
        // special things here
        assertFuzzyAge("a few seconds", -5 * 1000); // future!
        // A negative age puts birth after now; the expected text is the same as for the matching
        // positive offset (9 minutes is 540 s, inside the few-minutes range).
        assertFuzzyAge("a few minutes", -9 * 60 * 1000); // more future!

        assertFuzzyAge("a few seconds", 1 * 1000);
        assertFuzzyAge("a few seconds", 59 * 1000);
        assertFuzzyAge("a few minutes", 60 * 1000);
        assertFuzzyAge("a few minutes", 599 * 1000);
        // 601 s is just over ten minutes and switches to a counted "10 mins"; exactly 600 s is not
        // tested.
        assertFuzzyAge("10 mins", 601 * 1000);
        assertFuzzyAge("59 mins", 3599 * 1000); // hmm, not rounded to "an hour" yet

        // MONTH 3 is April; 15:10 to 16:09 is 59 minutes, so the count stays in minutes.
        assertFuzzyAge("59 mins", getMillis(2011, 3, 27, 15, 10), getMillis(2011, 3, 27, 16, 9)); // still
        assertFuzzyAge("1 hour", getMillis(2011, 3, 27, 15, 10), getMillis(2011, 3, 27, 16, 10));
        // 13:11 to 16:10 is 2 h 59 min, which truncates to 2 hours.
        assertFuzzyAge("2 hours", getMillis(2011, 3, 27, 13, 11), getMillis(2011, 3, 27, 16, 10)); // wiggle
        // 13:09 to 16:10 is 3 h 1 min, giving 3 hours.
        assertFuzzyAge("3 hours", getMillis(2011, 3, 27, 13, 9), getMillis(2011, 3, 27, 16, 10)); // 11 min wiggle
        assertFuzzyAge("23 hours", getMillis(2005, 5, 5, 0, 0), getMillis(2005, 5, 5, 23, 59));
        // Exactly 24 hours is still counted in hours, not as a day.
        assertFuzzyAge("24 hours", getMillis(2005, 5, 4, 23, 59), getMillis(2005, 5, 5, 23, 59)); // still
        // The French locale gives the same English text, so fuzzy age words do not follow the
        // locale.
        assertFuzzyAge("24 hours", getMillis(2005, 5, 4, 23, 59), getMillis(2005, 5, 5, 23, 59), TimeZone.getTimeZone("GMT"), Locale.FRANCE); // same thing
        assertFuzzyAge("4 days", getMillis(2009, 3, 10, 12, 0), getMillis(2009, 3, 14, 12, 0)); // still
        assertFuzzyAge("4 days", getMillis(2009, 3, 10, 12, 0), getMillis(2009, 3, 14, 12, 0), TimeZone.getTimeZone("GMT"), Locale.FRANCE); // still
        assertFuzzyAge("7 days", getMillis(2009, 3, 7, 12, 0), getMillis(2009, 3, 14, 12, 0)); // yay round to week
        // 6 April 12:00 to 14 April 09:00 is 7 days 21 hours, which still reads as 7 days.
        assertFuzzyAge("7 days", getMillis(2009, 3, 6, 12, 0), getMillis(2009, 3, 14, 9, 0)); // wiggle
        // 6 March 12:00 to 14 April 09:00 is 38 days 21 hours (March has 31 days), about 5.5
        // weeks, which truncates to 5 weeks.
        assertFuzzyAge("5 weeks", getMillis(2009, 2, 6, 12, 0), getMillis(2009, 3, 14, 9, 0));
        // 6 February to 14 April 2009 is 66 days 21 hours (February 2009 has 28 days), about 9.6
        // weeks, which truncates to 9 weeks.
        assertFuzzyAge("9 weeks", getMillis(2009, 1, 6, 12, 0), getMillis(2009, 3, 14, 9, 0));
        // 6 January to 14 April is 97 days 21 hours, which the text gives as 3 months.
        assertFuzzyAge("3 months", getMillis(2009, 0, 6, 12, 0), getMillis(2009, 3, 14, 9, 0)); // rounds to 3months
        assertFuzzyAge("3 months", getMillis(2009, 0, 1, 0, 0), getMillis(2009, 3, 14, 9, 0)); // ok never goes to 0 months
        // 31 December 2008 23:59 to 14 April 2009 09:00 is 103 days 9 hours 1 minute and still
        // gives 3 months.
        assertFuzzyAge("3 months", getMillis(2008, 11, 31, 23, 59), getMillis(2009, 3, 14, 9, 0)); // ok never goes to 0 months
    }

    // Checks fuzzy date text for future and past instants. Birth is the described instant and now
    // is the reference; MONTH 7 is August.
    public void testFuzzyDateCalcs() {
        // special things here
        assertFuzzyDate("in a few minutes", -5 * 60 * 1000);

        // in quite a few minutes
        assertFuzzyDate("at 11:59 PM", getMillis(2011, 7, 12, 23, 59), getMillis(2011, 7, 12, 11, 59));
        // Birth is one day after now, so future dates on the next calendar day read "at <time>
        // tomorrow".
        assertFuzzyDate("at 11:59 PM tomorrow", getMillis(2011, 7, 13, 23, 59), getMillis(2011, 7, 12, 23, 59));
        // With Locale.FRANCE only the clock format changes to 24-hour; the word "tomorrow" stays
        // in English.
        assertFuzzyDate("at 23:59 tomorrow", getMillis(2011, 7, 13, 23, 59), getMillis(2011, 7, 12, 23, 59), TimeZone.getTimeZone("GMT"), Locale.FRANCE); // same thing
        // 18 August 2011 is a Thursday, six days ahead, and is shown by weekday name alone.
        assertFuzzyDate("Thursday", getMillis(2011, 7, 18, 23, 59), getMillis(2011, 7, 12, 23, 59));
        // 19 August is seven days ahead, which switches to a month-and-day form.
        assertFuzzyDate("Aug 19", getMillis(2011, 7, 19, 23, 59), getMillis(2011, 7, 12, 23, 59));
        // A later month of the same year shows only the month name.
        assertFuzzyDate("December", getMillis(2011, 11, 19, 23, 59), getMillis(2011, 7, 12, 23, 59));
        // A date in the next year shows the short month and the year.
        assertFuzzyDate("Dec 2012", getMillis(2012, 11, 19, 23, 59), getMillis(2011, 7, 12, 23, 59));

        // in a moment
        assertFuzzyDate("a moment ago", 1 * 1000);
        // Under a minute in the past reads "a moment ago"; from 60 s it becomes "just now".
        assertFuzzyDate("a moment ago", 59 * 1000);
        assertFuzzyDate("just now", 60 * 1000);

        // 599 s, almost ten minutes, still reads "just now".
        assertFuzzyDate("just now", 599 * 1000);

        // same day
        assertFuzzyDate("12:00 AM", getMillis(2005, 5, 5, 0, 0), getMillis(2005, 5, 5, 23, 59));

        // yesterday
        assertFuzzyDate("11:59 PM yesterday", getMillis(2005, 5, 4, 23, 59), getMillis(2005, 5, 5, 23, 59));
        // The French locale again changes only the clock format; "yesterday" stays in English.
        assertFuzzyDate("23:59 yesterday", getMillis(2005, 5, 4, 23, 59), getMillis(2005, 5, 5, 23, 59), TimeZone.getTimeZone("GMT"), Locale.FRANCE); // same thing

        // within the last week
        assertFuzzyDate("last Friday", getMillis(2009, 3, 10, 12, 0), getMillis(2009, 3, 14, 12, 0));
        // 10 April 2009 is a Friday; the weekday name follows the locale while the word "last"
        // stays in English.
        assertFuzzyDate("last vendredi", getMillis(2009, 3, 10, 12, 0), getMillis(2009, 3, 14, 12, 0), TimeZone.getTimeZone("GMT"), Locale.FRANCE);
        // 7 April 2009 is a Tuesday exactly seven days before 14 April and still counts as "last
        // Tuesday".
        assertFuzzyDate("last Tuesday", getMillis(2009, 3, 7, 12, 0), getMillis(2009, 3, 14, 12, 0));

        // Within this calendar year
        assertFuzzyDate("Apr 6", getMillis(2009, 3, 6, 12, 0), getMillis(2009, 3, 14, 9, 0));
        // 6 April (7 days 21 hours back) and 6 March both show month and day, while February and
        // January below show only the month name.
        assertFuzzyDate("Mar 6", getMillis(2009, 2, 6, 12, 0), getMillis(2009, 3, 14, 9, 0));
        assertFuzzyDate("February", getMillis(2009, 1, 6, 12, 0), getMillis(2009, 3, 14, 9, 0));
        assertFuzzyDate("January", getMillis(2009, 0, 6, 12, 0), getMillis(2009, 3, 14, 9, 0));
        assertFuzzyDate("January", getMillis(2009, 0, 1, 0, 0), getMillis(2009, 3, 14, 9, 0));

        // For more than a year ago
        assertFuzzyDate("Dec 2008", getMillis(2008, 11, 31, 23, 59), getMillis(2009, 3, 14, 9, 0));
    }


    // Builds an instant in GMT; month is zero-based as in Calendar. The six-argument set does not
    // touch milliseconds, so they are set separately; otherwise the millisecond at which the
    // calendar was created would leak into the result.
    private long getMillis(int year, int month, int day, int hour, int min, int sec, int millis) {
        Calendar cal = new GregorianCalendar(gmt());
        cal.set(year, month, day, hour, min, sec);
        cal.set(Calendar.MILLISECOND, millis);
        return cal.getTimeInMillis();
    }

    // Shorthand with seconds and milliseconds set to zero.
    private long getMillis(int year, int month, int day, int hour, int min) {
        return getMillis(year, month, day, hour, min, 0, 0);
    }

    // GMT is used for all fixed instants and as the default zone of the fuzzy assert helpers.
    private TimeZone gmt() {
        return TimeZone.getTimeZone("GMT");
    }


    // Defaults to GMT and Locale.US, which the expected English 12-hour texts rely on.
    private void assertFuzzyAge(String expected, long birth, long now) {
        assertFuzzyAge(expected, birth, now, gmt(), Locale.US);
    }

    private void assertFuzzyAge(String expected, long birth, long now, TimeZone tz, Locale loc) {
        assertEquals(expected, DateHelper.fuzzyAge(birth, now, tz, loc));
    }

    // Clock-based variant: a negative age yields a birth after now.
    private void assertFuzzyAge(String expected, long age) {
        long now = System.currentTimeMillis();
        long birth = now - age;
        assertFuzzyAge(expected, birth, now);
    }

    // Defaults to GMT and Locale.US, the same as the fuzzy age helper.
    private void assertFuzzyDate(String expected, long birth, long now) {
        assertFuzzyDate(expected, birth, now, gmt(), Locale.US);
    }

    private void assertFuzzyDate(String expected, long birth, long now, TimeZone tz, Locale loc) {
        assertEquals(expected, DateHelper.fuzzyDate(birth, now, tz, loc));
    }

    // Clock-based variant; a negative age describes a future instant.
    private void assertFuzzyDate(String expected, long age) {
        long now = System.currentTimeMillis();
        long birth = now - age;
        assertFuzzyDate(expected, birth, now);
    }

    // XXX should add some tests for culture in different locales

    public void testRoundDownToNearest() {
        // Default zone and current time. set() fixes fields down to seconds, but milliseconds keep
        // their current value, so the first round-down has something to clear.
        Calendar test = new GregorianCalendar();
        test.set(2006, Calendar.JUNE, 25, 14, 52, 13);

        Calendar exp = new GregorianCalendar();
        // exp starts as a copy of test and, at each step, clears one more field by hand; test is
        // rounded cumulatively, so each step builds on the previous one.
        exp.setTimeInMillis(test.getTimeInMillis());

        DateHelper.roundDownToNearest(test, Calendar.SECOND);
        exp.set(Calendar.MILLISECOND, 0);
        assertEquals(exp.getTimeInMillis(), test.getTimeInMillis());

        DateHelper.roundDownToNearest(test, Calendar.MINUTE);
        exp.set(Calendar.SECOND, 0);
        assertEquals(exp.getTimeInMillis(), test.getTimeInMillis());

        // Rounding to Calendar.HOUR is expected to clear minutes only, since seconds and
        // milliseconds are already zero.
        DateHelper.roundDownToNearest(test, Calendar.HOUR);
        exp.set(Calendar.MINUTE, 0);
        assertEquals(exp.getTimeInMillis(), test.getTimeInMillis());

        DateHelper.roundDownToNearest(test, Calendar.DATE);
        exp.set(Calendar.HOUR_OF_DAY, 0);
        assertEquals(exp.getTimeInMillis(), test.getTimeInMillis());

        DateHelper.roundDownToNearest(test, Calendar.WEEK_OF_YEAR);
        // 25 June 2006 is a Sunday, and GregorianCalendar's minimum DAY_OF_WEEK is SUNDAY, so this
        // step leaves the date unchanged whether the locale's week starts on Sunday or on Monday.
        exp.set(Calendar.DAY_OF_WEEK, exp.getMinimum(Calendar.DAY_OF_WEEK));
        assertEquals(exp.getTimeInMillis(), test.getTimeInMillis());

        DateHelper.roundDownToNearest(test, Calendar.MONTH);
        exp.set(Calendar.DATE, 1);
        assertEquals(exp.getTimeInMillis(), test.getTimeInMillis());

        DateHelper.roundDownToNearest(test, Calendar.YEAR);
        exp.set(Calendar.DAY_OF_YEAR, 1);
        assertEquals(exp.getTimeInMillis(), test.getTimeInMillis());

        // Final absolute check that the chain of round-downs ends at midnight on 1 January 2006.
        exp.set(2006, Calendar.JANUARY, 1, 0, 0, 0);
        assertEquals(exp.getTimeInMillis(), test.getTimeInMillis());
    }

    // tenOhOne is 12 January 2005 10:01 GMT. A zero amount is expected to hold when both instants
    // share the given unit; a positive amount is expected to hold when the gap is within that many
    // units.
    public void testWithinInterval() {
        // cache a long
        long tenOhOne = getMillis(2005, 0, 12, 10, 1);

        // the same time is within every interval
        assertTrue(DateHelper.withinInterval(0, Calendar.SECOND, tenOhOne, tenOhOne, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.MINUTE, tenOhOne, tenOhOne, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.HOUR, tenOhOne, tenOhOne, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.DAY_OF_WEEK, tenOhOne, tenOhOne, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.DATE, tenOhOne, tenOhOne, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.DAY_OF_YEAR, tenOhOne, tenOhOne, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.WEEK_OF_MONTH, tenOhOne, tenOhOne, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.WEEK_OF_YEAR, tenOhOne, tenOhOne, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.MONTH, tenOhOne, tenOhOne, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.YEAR, tenOhOne, tenOhOne, gmt()));


        // With equal instants any positive amount also holds.
        assertTrue(DateHelper.withinInterval(1, Calendar.SECOND, tenOhOne, tenOhOne, gmt()));
        assertTrue(DateHelper.withinInterval(6000, Calendar.SECOND, tenOhOne, tenOhOne, gmt()));

        // now the same hour, diff minute
        long oneToEleven = getMillis(2005, 0, 12, 10, 59);
        // 10:01 and 10:59 are 58 minutes (3480 s) apart, so 0 or 1 second fails and 3600 seconds
        // holds.
        assertFalse(DateHelper.withinInterval(0, Calendar.SECOND, tenOhOne, oneToEleven, gmt()));
        assertFalse(DateHelper.withinInterval(1, Calendar.SECOND, tenOhOne, oneToEleven, gmt()));
        assertTrue(DateHelper.withinInterval(3600, Calendar.SECOND, tenOhOne, oneToEleven, gmt()));
        assertFalse(DateHelper.withinInterval(0, Calendar.MINUTE, tenOhOne, oneToEleven, gmt()));
        assertFalse(DateHelper.withinInterval(1, Calendar.MINUTE, tenOhOne, oneToEleven, gmt()));
        assertTrue(DateHelper.withinInterval(60, Calendar.MINUTE, tenOhOne, oneToEleven, gmt()));
        // Both instants fall in the 10 o'clock hour of the same day, so a zero amount of hour and
        // every coarser field holds.
        assertTrue(DateHelper.withinInterval(0, Calendar.HOUR, tenOhOne, oneToEleven, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.DAY_OF_WEEK, tenOhOne, oneToEleven, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.DATE, tenOhOne, oneToEleven, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.DAY_OF_YEAR, tenOhOne, oneToEleven, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.WEEK_OF_MONTH, tenOhOne, oneToEleven, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.WEEK_OF_YEAR, tenOhOne, oneToEleven, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.MONTH, tenOhOne, oneToEleven, gmt()));
        assertTrue(DateHelper.withinInterval(0, Calendar.YEAR, tenOhOne, oneToEleven, gmt()));

        // now diff year
        long tenOhOne2006 = getMillis(2006, 0, 12, 10, 1);
        // 12 January 2005 to 12 January 2006 is 365 days; 11 months is too short and 12 months or
        // 1 year holds.
        assertFalse(DateHelper.withinInterval(0, Calendar.SECOND, tenOhOne, tenOhOne2006, gmt()));
        assertFalse(DateHelper.withinInterval(0, Calendar.MINUTE, tenOhOne, tenOhOne2006, gmt()));
        assertFalse(DateHelper.withinInterval(0, Calendar.HOUR, tenOhOne, tenOhOne2006, gmt()));
        assertFalse(DateHelper.withinInterval(0, Calendar.DAY_OF_WEEK, tenOhOne, tenOhOne2006, gmt()));
        assertFalse(DateHelper.withinInterval(0, Calendar.DATE, tenOhOne, tenOhOne2006, gmt()));
        assertFalse(DateHelper.withinInterval(0, Calendar.DAY_OF_YEAR, tenOhOne, tenOhOne2006, gmt()));
        assertFalse(DateHelper.withinInterval(0, Calendar.WEEK_OF_MONTH, tenOhOne, tenOhOne2006, gmt()));
        assertFalse(DateHelper.withinInterval(0, Calendar.WEEK_OF_YEAR, tenOhOne, tenOhOne2006, gmt()));
        assertFalse(DateHelper.withinInterval(0, Calendar.MONTH, tenOhOne, tenOhOne2006, gmt()));
        assertFalse(DateHelper.withinInterval(11, Calendar.MONTH, tenOhOne, tenOhOne2006, gmt()));
        assertTrue(DateHelper.withinInterval(12, Calendar.MONTH, tenOhOne, tenOhOne2006, gmt()));
        assertFalse(DateHelper.withinInterval(0, Calendar.YEAR, tenOhOne, tenOhOne2006, gmt()));
        assertTrue(DateHelper.withinInterval(1, Calendar.YEAR, tenOhOne, tenOhOne2006, gmt()));
    }

    // 10 March and 10 February 2015; only checks that swapping the two instants gives the same
    // answer, not what that answer is.
    public void testWithinIntervalWithSwappedTimestamps() {
        long start = getMillis(2015, 2, 10, 0, 0);
        long end   = getMillis(2015, 1, 10, 0, 0);
        assertEquals(DateHelper.withinInterval(0, Calendar.MONTH, start, end, gmt()),
                DateHelper.withinInterval(0, Calendar.MONTH, end, start, gmt()));
        assertEquals(DateHelper.withinInterval(0, Calendar.YEAR, start, end, gmt()),
                DateHelper.withinInterval(0, Calendar.YEAR, end, start, gmt()));
    }

    // The calendar keeps the current millisecond, but the expected text has no milliseconds, so it
    // does not matter.
    public void testToGmtString() {
        Calendar cal = new GregorianCalendar(gmt());
        cal.set(2008, Calendar.JANUARY, 3, 13, 27, 58);
        assertEquals("3 Jan 2008 13:27:58 GMT", DateHelper.toGmtString(cal.getTime()));

        // A null date is expected to raise NullPointerException; fail only runs if no exception
        // escapes.
        try {
            DateHelper.toGmtString(null);
            fail("[" + NullPointerException.class + "] should have been thrown");
        } catch (NullPointerException e) {
            // pass
        }
    }

    // today is 24 January 00:11 UTC, and the second instant is 16 minutes earlier, 23 January
    // 23:55 UTC. In GMT+11 both fall on 24 January (TODAY); in GMT they straddle midnight
    // (YESTERDAY).
    public void testDayRelation() throws Exception {
        Date today = ISO8601DateHelper.parseAsUTC("2009-01-24T11:11:00+11:00");
        Date todayMinusHour = ISO8601DateHelper.parseAsUTC("2009-01-24T10:55:00+11:00");
        Date daysAgo = ISO8601DateHelper.parseAsUTC("2009-01-20T10:55:00+11:00");
        Date daysBefore = ISO8601DateHelper.parseAsUTC("2009-01-31T10:55:00+11:00");
        TimeZone here = TimeZone.getTimeZone("GMT+11:00");

        assertEquals(DateHelper.Relation.TODAY, DateHelper.getDayRelation(today, todayMinusHour, here));
        assertEquals(DateHelper.Relation.YESTERDAY, DateHelper.getDayRelation(today, todayMinusHour, gmt()));

        assertEquals(DateHelper.Relation.NEITHER, DateHelper.getDayRelation(today, daysAgo, here));
        assertEquals(DateHelper.Relation.NEITHER, DateHelper.getDayRelation(today, daysAgo, gmt()));

        // 31 January is after today; a later date is expected to give NEITHER, not a relation.
        assertEquals(DateHelper.Relation.NEITHER, DateHelper.getDayRelation(today, daysBefore, here));
        assertEquals(DateHelper.Relation.NEITHER, DateHelper.getDayRelation(today, daysBefore, gmt()));
    }

    // now is 09:10 on 24 December 2010 in GMT+11. Gaps of 1 s, 61 s and 119 s all read "1 min
    // ago", so anything under two minutes rounds to one.
    public void testFuzzyTime() throws Exception {
        Date now = ISO8601DateHelper.parseAsUTC("2010-12-24T09:10:00+11:00");
        Date underOneMinAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T09:09:59+11:00");
        Date oneMinAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T09:08:59+11:00");
        Date almost2MinAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T09:08:01+11:00");

        Date tenMinAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T09:00:00+11:00");

        // 08:09 is 61 minutes back and 04:09 is 5 h 1 min back; both truncate to whole hours.
        Date oneHourAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T08:09:00+11:00");
        Date fiveHourAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T04:09:00+11:00");

        // Instants on the previous calendar day show the clock time with am/pm in lower case;
        // 23:59:59 is only 9 h 10 min back, so the calendar day decides this, not the elapsed
        // hours.
        Date yesterday = ISO8601DateHelper.parseAsUTC("2010-12-23T23:59:59+11:00");
        Date yesterdayMorn = ISO8601DateHelper.parseAsUTC("2010-12-23T09:00:00+11:00");
        TimeZone here = TimeZone.getTimeZone("GMT+11:00");

        // moments
        assertEquals("1 min ago", DateHelper.fuzzyTime(underOneMinAgo, now, here, Locale.US));
        assertEquals("1 min ago", DateHelper.fuzzyTime(oneMinAgo, now, here, Locale.US));
        assertEquals("1 min ago", DateHelper.fuzzyTime(almost2MinAgo, now, here, Locale.US));

        // using mins
        assertEquals("10 mins ago", DateHelper.fuzzyTime(tenMinAgo, now, here, Locale.US));

        // using hours
        assertEquals("1 hr ago", DateHelper.fuzzyTime(oneHourAgo, now, here, Locale.US));
        assertEquals("5 hrs ago", DateHelper.fuzzyTime(fiveHourAgo, now, here, Locale.US));

        // yesterday
        assertEquals("11:59 pm", DateHelper.fuzzyTime(yesterday, now, here, Locale.US));
        assertEquals("9:00 am", DateHelper.fuzzyTime(yesterdayMorn, now, here, Locale.US));
    }

    public void testFuzzyTimeCustom() throws Exception {
        // SimpleDateFormat pattern: 'at' is a quoted literal. Only the clock-time results use it;
        // relative texts are unchanged.
        String customFormat = "'at' h:mm a";

        Date now = ISO8601DateHelper.parseAsUTC("2010-12-24T09:10:00+11:00");
        Date underOneMinAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T09:09:59+11:00");
        Date oneMinAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T09:08:59+11:00");
        Date almost2MinAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T09:08:01+11:00");

        Date tenMinAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T09:00:00+11:00");

        Date oneHourAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T08:09:00+11:00");
        Date fiveHourAgo = ISO8601DateHelper.parseAsUTC("2010-12-24T04:09:00+11:00");

        Date yesterday = ISO8601DateHelper.parseAsUTC("2010-12-23T23:59:59+11:00");
        Date yesterdayMorn = ISO8601DateHelper.parseAsUTC("2010-12-23T09:00:00+11:00");
        TimeZone here = TimeZone.getTimeZone("GMT+11:00");

        // moments
        assertEquals("1 min ago", DateHelper.fuzzyTime(underOneMinAgo, now, here, Locale.US, customFormat));
        assertEquals("1 min ago", DateHelper.fuzzyTime(oneMinAgo, now, here, Locale.US, customFormat));
        assertEquals("1 min ago", DateHelper.fuzzyTime(almost2MinAgo, now, here, Locale.US, customFormat));

        // using mins
        assertEquals("10 mins ago", DateHelper.fuzzyTime(tenMinAgo, now, here, Locale.US, customFormat));

        // using hours
        assertEquals("1 hr ago", DateHelper.fuzzyTime(oneHourAgo, now, here, Locale.US, customFormat));
        assertEquals("5 hrs ago", DateHelper.fuzzyTime(fiveHourAgo, now, here, Locale.US, customFormat));

        // yesterday
        assertEquals("at 11:59 pm", DateHelper.fuzzyTime(yesterday, now, here, Locale.US, customFormat));
        assertEquals("at 9:00 am", DateHelper.fuzzyTime(yesterdayMorn, now, here, Locale.US, customFormat));
    }

    public void testParseDurationNoUnits() {
        // A bare number is read as minutes; zero is allowed.
        assertMinutesParse("no unit means minutes", 0, "0");
        assertMinutesParse("no unit means minutes", 42, "42");
        // Several bare numbers are added: 1 + 2 + 3 = 6.
        assertMinutesParse("no unit means minutes, several values added up", 6, "1 2 3");
    }

    public void testParseDurationWithUnits() {
        assertMinutesParse("m means minutes", 0, "0m");
        assertMinutesParse("m means minutes", 42, "42m");
        assertMinutesParse("m means minutes, several values added up", 6, "1m 2m 3m");
        // 1h 30m is 60 + 30 = 90 minutes.
        assertMinutesParse("different units added up", 90, "1h 30m");
    }

    public void testParseDurationInvalidUnits() {
        // Unparsable input is expected to give null rather than zero or an exception.
        assertMinutesDoNotParse("empty string", "");
        assertMinutesDoNotParse("x is not valid unit", "42x");
        assertMinutesDoNotParse("x is not valid unit", "1x 30m");
        // Seconds are not a unit, and one bad part rejects the whole text even when another part
        // is valid.
        assertMinutesDoNotParse("s is not valid unit", "1s 30m");
    }

    public void testParseDurationNegativeValues() {
        assertMinutesDoNotParse("negative value", "-42");
        assertMinutesDoNotParse("negative value", "-42m");
        assertMinutesDoNotParse("negative value", "-1h 30m");
        // A negative value in any part rejects the whole text.
        assertMinutesDoNotParse("negative value", "1h -30m");
    }

    public void testParseDurationWithExtraText() {
        // Words without numbers before and after the value are ignored.
        assertMinutesParse("first unit must be valid", 42, "abc 42m xyz");
        assertMinutesParse("extra text ignored", 90, "1 hour and 30 minutes");
        // Full plural words are accepted: 2 * 60 + 3 = 123.
        assertMinutesParse("units may be plural", 123, "2 hours and 3 minutes");
    }

    public void testParseDurationUnitPrefixes() {
        String unitLongName = "minutes";
        // Tries every prefix of "minutes" from "m" to the full word, each glued to 42 with no
        // space, and expects 42 each time.
        for (int i = 1; i <= unitLongName.length(); i++) {
            assertMinutesParse("units may be abbreviated", 42, String.format("42%s", unitLongName.substring(0, i)));
        }
    }

    private static void assertMinutesParse(String msg, long expected, String durationText) {
        // Runs the parse through the custom matcher so a failure message shows the value actually
        // parsed.
        Assert.assertThat(msg, durationText, isDurationMinutes(CoreMatchers.equalTo(expected)));
    }

    private static void assertMinutesDoNotParse(String msg, String durationText) {
        // nullValue(Long.class) expresses that the text must not parse.
        Assert.assertThat(msg, durationText, isDurationMinutes(CoreMatchers.nullValue(Long.class)));
    }

    private static Matcher<String> isDurationMinutes(final Matcher<? super Long> objectMatcher) {
        return new TypeSafeMatcher<String>() {
            // Holds the last parsed value so describeTo can report it. It is set in matchesSafely,
            // which assertThat calls before it builds a failure description.
            Long durationMinutes;

            // TypeSafeMatcher calls this only for non-null Strings.
            @Override
            protected boolean matchesSafely(String durationText) {
                durationMinutes = DateHelper.getDurationMinutes(durationText);
                return objectMatcher.matches(durationMinutes);
            }

            @Override
            public void describeTo(Description description) {
                description.appendText("duration minutes: ")
                        .appendDescriptionOf(objectMatcher)
                        .appendText(" but got: ")
                        .appendValue(durationMinutes);
            }
        };
    }

    public void testFormatDuration() {
        // Output uses h and m units; zero minutes prints as "0m".
        assertDurationFormats("0m", 0);
        assertDurationFormats("42m", 42);
        assertDurationFormats("1h 30m", 90);
    }

    public void testFormatDurationNegativeClipsToZero() {
        // Negative input is expected to print as zero minutes.
        assertDurationFormats("0m", -42);
    }

    public void testFormatDurationDaysAndWeeksRemainInHours() {
        // Whole hours drop the minutes part, and no day or week unit is used: 1440 is 24h and
        // 10080 is 168h.
        assertDurationFormats("8h", 480);
        assertDurationFormats("24h", 1440);
        assertDurationFormats("168h", 10080);
    }

    private void assertDurationFormats(String expectedDurationText, long minutes) {
        assertEquals(expectedDurationText, DateHelper.formatDurationMinutes(minutes));
    }

    // The calendars keep the current time of day; only year, month and date are set.
    public void testSameYear() throws Exception {
        TimeZone tz = TimeZone.getDefault();

        Calendar cal1 = new GregorianCalendar(tz);
        cal1.set(Calendar.YEAR, 2011);
        cal1.set(Calendar.MONTH, Calendar.FEBRUARY);
        cal1.set(Calendar.DATE, 20);

        Calendar cal2 = new GregorianCalendar(tz);
        cal2.set(Calendar.YEAR, 2011);
        cal2.set(Calendar.MONTH, Calendar.FEBRUARY);
        cal2.set(Calendar.DATE, 20);

        assertTrue("Same years should evaluate to true", DateHelper.isSameYear(cal1.getTime(), cal2.getTime(), tz));

        cal2.set(Calendar.YEAR, 2010);
        cal2.set(Calendar.MONTH, Calendar.MARCH);
        cal2.set(Calendar.DATE, 20);
        assertFalse("Within 12 months but different years should evaluate to false", DateHelper.isSameYear(cal1.getTime(), cal2.getTime(), tz));

        cal2.set(Calendar.YEAR, 2009);
        // MONTH 12 is past December; the lenient calendar rolls it into January 2010, which is
        // still a different year from 2011.
        cal2.set(Calendar.MONTH, 12);
        cal2.set(Calendar.DATE, 20);
        assertFalse("Different years should evaluate to false", DateHelper.isSameYear(cal1.getTime(), cal2.getTime(), tz));

        cal2.set(Calendar.YEAR, 1985);
        cal2.set(Calendar.MONTH, Calendar.MARCH);
        cal2.set(Calendar.DATE, 5);
        assertFalse("A long time ago should evaluate to false", DateHelper.isSameYear(cal1.getTime(), cal2.getTime(), tz));
    }

    // Instants are built in GMT. Ties round up: 1:15 goes to 1:30 and 1:45 to 2:00, while 1:14
    // goes down and 1:30:30.333 drops its seconds.
    public void testGetNearestHalfHour() throws Exception {
        assertEquals("Jan 1, 2011 1am's nearest half hour should be itself", new Date(getMillis(2011, 0, 1, 1, 0, 0, 0)),
                DateHelper.getNearestHalfHour(new Date(getMillis(2011, 0, 1, 1, 0, 0, 0))));
        assertEquals("Jan 1, 2011 1:30am's nearest half hour should be itself", new Date(getMillis(2011, 0, 1, 1, 30, 0, 0)),
                DateHelper.getNearestHalfHour(new Date(getMillis(2011, 0, 1, 1, 30, 0, 0))));
        assertEquals("Jan 1, 2011 1:30:30.333am's nearest half hour should be 1:30am", new Date(getMillis(2011, 0, 1, 1, 30, 0, 0)),
                DateHelper.getNearestHalfHour(new Date(getMillis(2011, 0, 1, 1, 30, 30, 333))));
        assertEquals("Jan 1, 2011 1:15am's nearest half hour should be 1:30am", new Date(getMillis(2011, 0, 1, 1, 30, 0, 0)),
                DateHelper.getNearestHalfHour(new Date(getMillis(2011, 0, 1, 1, 15, 0, 0))));
        assertEquals("Jan 1, 2011 1:45am's nearest half hour should be 2:00am", new Date(getMillis(2011, 0, 1, 2, 0, 0, 0)),
                DateHelper.getNearestHalfHour(new Date(getMillis(2011, 0, 1, 1, 45, 0, 0))));
        assertEquals("Jan 1, 2011 1:14am's nearest half hour should be 1:00am", new Date(getMillis(2011, 0, 1, 1, 0, 0, 0)),
                DateHelper.getNearestHalfHour(new Date(getMillis(2011, 0, 1, 1, 14, 0, 0))));
        // Rounding up from 23:45 on 31 December carries into midnight of the next day and year.
        assertEquals("Dec 31, 2010 11:45pm's nearest half hour should be Jan 1, 2011 12am", new Date(getMillis(2011, 0, 1, 0, 0, 0, 0)),
                DateHelper.getNearestHalfHour(new Date(getMillis(2010, 11, 31, 23, 45, 0, 0))));
    }
}
