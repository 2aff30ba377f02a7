/*
 * Checks that a MultiMonthRangeClause widens two LocalDate values to whole months. The start moves
 * back to the first of its month and the end forward to the last millisecond of its month, with
 * both bounds returned as epoch milliseconds.
 */
package com.evbevex.fisheye.search.query;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public class MultiMonthRangeClauseTest {

    private static final int MILLISECONDS_999 = (int) TimeUnit.MILLISECONDS.toNanos(999);

    @Test
    public void testWithUTC() throws Exception {
        // 30 Nov 2014 widens back to 1 Nov, and 14 Feb 2015 widens forward to 28 Feb 23:59:59.999,
        // since 2015 is not a leap year.
        final MultiMonthRangeClause multiMonthRangeClause = new MultiMonthRangeClause(LocalDate.of(2014,11,30), LocalDate.of(2015,02,14), ZoneOffset.UTC);

        final ZonedDateTime expectedStartRange = ZonedDateTime.of(2014, 11, 1, 0, 0, 0, 0, ZoneOffset.UTC);
        final ZonedDateTime expectedEndRange = ZonedDateTime.of(2015, 2, 28, 23, 59, 59, MILLISECONDS_999, ZoneOffset.UTC);
        final ZonedDateTime actualStartRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(multiMonthRangeClause.getMinDate()), ZoneOffset.UTC);
        final ZonedDateTime actualEndRange = ZonedDateTime.ofInstant(Instant.ofEpochMilli(multiMonthRangeClause.getMaxDate()), ZoneOffset.UTC);
        Assert.assertEquals(expectedStartRange, actualStartRange);
        Assert.assertEquals(expectedEndRange, actualEndRange);
    }
}
