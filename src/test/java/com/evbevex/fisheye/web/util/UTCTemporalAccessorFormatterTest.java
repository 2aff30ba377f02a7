/*
 * Checks that the UTC formatter prints each temporal type at its own precision. Values with a time
 * print as day, short month, year and 12-hour time without seconds; a LocalDate has no time part,
 * and a YearMonth gives just month and year. Zoned values and instants are shifted to UTC first,
 * while a LocalDateTime is printed as given.
 */
package com.evbevex.fisheye.web.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAccessor;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class UTCTemporalAccessorFormatterTest
{
    private TemporalAccessorFormatter formatter;

    @Before
    public void setUp() throws Exception
    {
        formatter = new UTCTemporalAccessorFormatter();
    }

    @Test
    public void formatZonedDateTimeDateInUTC() throws Exception
    {
        // 08:39 at +02:00 is 06:39 UTC, hence 06:39AM; the 16 seconds do not appear.
        TemporalAccessor temporalAccessor = ZonedDateTime.of(2016, 11, 24, 8, 39, 16, 0, ZoneOffset.ofHours(2));
        String formattedString = formatter.formatDate(temporalAccessor);

        Assert.assertEquals("24 Nov 2016 06:39AM", formattedString);
    }

    @Test
    public void formatLocalDateTimeInUTC() throws Exception
    {
        // No zone is attached, so the wall-clock 08:39 is kept unshifted.
        TemporalAccessor temporalAccessor = LocalDateTime.of(2016, 11, 24, 8, 39, 16);
        String formattedString = formatter.formatDate(temporalAccessor);

        Assert.assertEquals("24 Nov 2016 08:39AM", formattedString);
    }

    @Test
    public void formatLocalDateInUTC() throws Exception
    {
        TemporalAccessor temporalAccessor = LocalDate.of(2016, 11, 24);
        String formattedString = formatter.formatDate(temporalAccessor);

        Assert.assertEquals("24 Nov 2016", formattedString);
    }

    @Test
    public void formatYearMonthInUTC() throws Exception
    {
        TemporalAccessor temporalAccessor = YearMonth.of(2016, 11);
        String formattedString = formatter.formatDate(temporalAccessor);

        Assert.assertEquals("Nov 2016", formattedString);
    }

    @Test
    public void formatInstantInUTC() throws Exception
    {
        // This is the same moment as the zoned case, so the instant gives the same UTC text.
        TemporalAccessor temporalAccessor = ZonedDateTime.of(2016, 11, 24, 8, 39, 16, 0, ZoneOffset.ofHours(2)).toInstant();
        String formattedString = formatter.formatDate(temporalAccessor);

        Assert.assertEquals("24 Nov 2016 06:39AM", formattedString);
    }

}
