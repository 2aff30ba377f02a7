/*
 * Checks that a DayRangeClause built from a day string and a zone offset spans that whole local
 * day, with getMinDate and getMaxDate giving epoch-millisecond bounds. Each test maps both bounds
 * back to UTC ZonedDateTime values. It compares them with local midnight and with the last
 * millisecond before the next local midnight.
 */
package com.evbevex.fisheye.search.query;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public class DayRangeClauseTest {

    /**
     * 999 milliseconds expressed as 999,000,000 nanoseconds, because ZonedDateTime.of takes a
     * nano-of-second argument; the expected end of each range is hh:59:59.999, the last instant
     * that epoch milliseconds can represent before the next day.
     */
    private static final int MILLISECONDS_999 = (int) TimeUnit.MILLISECONDS.toNanos(999);

    @Test
    public void testWithDifferentTimeZone() throws Exception {
        // At UTC+8, local midnight on 2 Feb 2014 is 16:00 UTC on 1 Feb, and 23:59:59.999 local on
        // 2 Feb is 15:59:59.999 UTC on the same day.
        final DayRangeClause dayRangeClause = new DayRangeClause("02 Feb 2014", ZoneOffset.ofHours(8));

        final ZonedDateTime expectedStartRange = ZonedDateTime.of(2014, 2, 1, 16, 0, 0, 0, ZoneOffset.UTC);
        final ZonedDateTime expectedEndRange = ZonedDateTime.of(2014, 2, 2, 15, 59, 59, MILLISECONDS_999, ZoneOffset.UTC);
        // Converting the millisecond bounds into UTC explicitly keeps the comparison independent
        // of the JVM default time zone.
        final ZonedDateTime actualStartRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(dayRangeClause.getMinDate()), ZoneOffset.UTC);
        final ZonedDateTime actualEndRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(dayRangeClause.getMaxDate()), ZoneOffset.UTC);
        Assert.assertEquals(expectedStartRange, actualStartRange);
        Assert.assertEquals(expectedEndRange, actualEndRange);
    }

    @Test
    public void testWithUTC() throws Exception {
        // 28 Feb 2014 is the last day of a non-leap February, so the range must end that same day
        // rather than spill into 1 March.
        final DayRangeClause dayRangeClause = new DayRangeClause("28 Feb 2014", ZoneOffset.UTC);

        final ZonedDateTime expectedStartRange = ZonedDateTime.of(2014, 2, 28, 0, 0, 0, 0, ZoneOffset.UTC);
        final ZonedDateTime expectedEndRange = ZonedDateTime.of(2014, 2, 28, 23, 59, 59, MILLISECONDS_999, ZoneOffset.UTC);
        final ZonedDateTime actualStartRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(dayRangeClause.getMinDate()), ZoneOffset.UTC);
        final ZonedDateTime actualEndRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(dayRangeClause.getMaxDate()), ZoneOffset.UTC);
        Assert.assertEquals(expectedStartRange, actualStartRange);
        Assert.assertEquals(expectedEndRange, actualEndRange);
    }
}
