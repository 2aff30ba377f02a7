/*
 * Checks that AgeLogScale, built over the range from epoch 0 to the UTC start of 2000, maps
 * indices to increasing dates and dates back to indices. The endpoints must map exactly onto each
 * other. The middle is skewed both ways: the middle index lands past the midpoint date, and the
 * midpoint date maps below the middle index. The round trip only has to preserve order.
 */
package com.evbevex.fisheye.util;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class AgeLogScaleTest
{
    private long max;
    private long min;
    private AgeLogScale logScale;

    @Before
    public void setUp() throws Exception
    {
        min = 0;

        final Calendar c = Calendar.getInstance();

        // clear() zeroes every field, so with month 0 (January) max is exactly midnight UTC on 1
        // January 2000.
        c.clear();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.set(2000, 0, 1);
        max = c.getTimeInMillis();

        logScale = new AgeLogScale(min, max);
    }

    @Test
    public void testDateOfIndex() throws Exception
    {
        final int start = 0;
        final int total = 10;
        long lastDate = -1;

        // The loop runs up to and including total, giving 11 dates for total 10, and each must be
        // strictly later than the one before.
        for (int i = start; i <= total; i++)
        {
            final long dateOfIndex = logScale.dateOfIndex(i, total);

            if (lastDate != -1)
            {
                Assert.assertTrue(dateOfIndex > lastDate);
            }

            lastDate = dateOfIndex;
        }

        Assert.assertEquals(logScale.dateOfIndex(start, total), min);

        // the log scale puts the middle index into the second half of the range
        final long mid = logScale.dateOfIndex(total / 2, total);

        Assert.assertTrue(mid > ((max - min) / 2));

        Assert.assertEquals(logScale.dateOfIndex(total, total), max);
    }

    @Test
    public void testIndexOfDate() throws Exception
    {
        final int start = 0;
        final int total = 10;
        int lastIndex = -1;

        // Converting each date back to an index only has to be non-decreasing, so the inverse may
        // round and need not return i exactly.
        for (int i = start; i < total; i++)
        {
            final long dateOfIndex = logScale.dateOfIndex(i, total);

            final int indexOfDate = logScale.indexOfDate(dateOfIndex, start, total);

            Assert.assertTrue(indexOfDate >= lastIndex);

            lastIndex = indexOfDate;
        }

        final int startIndex = logScale.indexOfDate(min, start, total);

        Assert.assertEquals(startIndex, start);

        final long middle = min + ((max - min) / 2);

        final int middleIndex = logScale.indexOfDate(middle, start, total);

        // With total 10, the midpoint date must map to an index of at most 4.
        Assert.assertTrue(middleIndex < (total / 2));

        final int endIndex = logScale.indexOfDate(max, start, total);

        // The last date maps back to total itself, not total - 1, so the index range is inclusive.
        Assert.assertEquals(endIndex, total);
    }
}
