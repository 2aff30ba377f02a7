/*
 * Checks that a MultiDayRangeClause built from two LocalDate values covers every day from the
 * first to the second inclusive, across a year boundary. The epoch-millisecond bounds are
 * converted to UTC and compared with the start of the first day and the last millisecond of the
 * second.
 */
package com.evbevex.fisheye.search.query;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public class MultiDayRangeClauseTest {

    private static final int MILLISECONDS_999 = (int) TimeUnit.MILLISECONDS.toNanos(999);

    @Test
    public void testWithUTC() throws Exception {
        // The literal 02 is octal in Java but still equals 2; 08 or 09 written this way would not
        // compile.
        final MultiDayRangeClause multiDayRangeClause = new MultiDayRangeClause(LocalDate.of(2014,11,30), LocalDate.of(2015,02,14), ZoneOffset.UTC);

        final ZonedDateTime expectedStartRange = ZonedDateTime.of(2014, 11, 30, 0, 0, 0, 0, ZoneOffset.UTC);
        final ZonedDateTime expectedEndRange = ZonedDateTime.of(2015, 2, 14, 23, 59, 59, MILLISECONDS_999, ZoneOffset.UTC);
        final ZonedDateTime actualStartRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(multiDayRangeClause.getMinDate()), ZoneOffset.UTC);
        final ZonedDateTime actualEndRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(multiDayRangeClause.getMaxDate()), ZoneOffset.UTC);
        Assert.assertEquals(expectedStartRange, actualStartRange);
        Assert.assertEquals(expectedEndRange, actualEndRange);
    }
}
