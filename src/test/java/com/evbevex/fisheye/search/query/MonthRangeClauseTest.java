/*
 * Checks that a MonthRangeClause built from a month-and-year string and a zone offset spans that
 * whole local month, with getMinDate and getMaxDate giving epoch-millisecond bounds. Each test
 * converts both bounds to UTC ZonedDateTime values. It compares them with the first instant of the
 * month and with one millisecond before the next month begins, both taken in the given zone.
 */
package com.evbevex.fisheye.search.query;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public class MonthRangeClauseTest {

    /**
     * 999 milliseconds as nanoseconds, because ZonedDateTime.of takes nano-of-second; the range
     * ends at the last millisecond of the month.
     */
    private static final int MILLISECONDS_999 = (int) TimeUnit.MILLISECONDS.toNanos(999);

    @Test
    public void testWithDifferentTimeZone() throws Exception {
        // At UTC+8, 1 Feb 2014 00:00 local is 16:00 UTC on 31 Jan. The month ends on 28 Feb
        // because 2014 is not a leap year, and 23:59:59.999 local that day is 15:59:59.999 UTC.
        final MonthRangeClause monthRangeClause = new MonthRangeClause("Feb 2014", ZoneOffset.ofHours(8));

        final ZonedDateTime expectedStartRange = ZonedDateTime.of(2014, 1, 31, 16, 0, 0, 0, ZoneOffset.UTC);
        final ZonedDateTime expectedEndRange = ZonedDateTime.of(2014, 2, 28, 15, 59, 59, MILLISECONDS_999, ZoneOffset.UTC);
        final ZonedDateTime actualStartRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(monthRangeClause.getMinDate()), ZoneOffset.UTC);
        final ZonedDateTime actualEndRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(monthRangeClause.getMaxDate()), ZoneOffset.UTC);
        Assert.assertEquals(expectedStartRange, actualStartRange);
        Assert.assertEquals(expectedEndRange, actualEndRange);
    }

    @Test
    public void testWithUTC() throws Exception {
        // December checks the year boundary: the range must close at the end of 31 Dec 2015 rather
        // than roll into January 2016.
        final MonthRangeClause monthRangeClause = new MonthRangeClause("Dec 2015", ZoneOffset.UTC);

        final ZonedDateTime expectedStartRange = ZonedDateTime.of(2015, 12, 1, 0, 0, 0, 0, ZoneOffset.UTC);
        final ZonedDateTime expectedEndRange = ZonedDateTime.of(2015, 12, 31, 23, 59, 59, MILLISECONDS_999, ZoneOffset.UTC);
        final ZonedDateTime actualStartRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(monthRangeClause.getMinDate()), ZoneOffset.UTC);
        final ZonedDateTime actualEndRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(monthRangeClause.getMaxDate()), ZoneOffset.UTC);
        Assert.assertEquals(expectedStartRange, actualStartRange);
        Assert.assertEquals(expectedEndRange, actualEndRange);
    }
}
