/*
 * Checks the formatter that takes its zone from the effective user. A mocked provider always
 * reports PST. Values carrying an offset, and instants, are converted into that zone. Local
 * date-times, dates and year-months print as given, in the same day, short month, year and 12-hour
 * shape as the UTC formatter.
 */
package com.evbevex.fisheye.web.util;

import com.atlassian.fecru.user.EffectiveUserProvider;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAccessor;
import java.util.TimeZone;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class UserTimeZoneTemporalAccessorFormatterTest
{
    private EffectiveUserProvider effectiveUserProviderMock;
    private TemporalAccessorFormatter formatter;

    @Before
    public void setUp() throws Exception
    {
        effectiveUserProviderMock = Mockito.mock(EffectiveUserProvider.class);
        // TimeZone.getTimeZone("PST") resolves to the Pacific zone, eight hours behind UTC in late
        // November.
        Mockito.when(effectiveUserProviderMock.getEffectiveTimezone()).thenReturn(TimeZone.getTimeZone("PST"));
        formatter = new UserTimeZoneTemporalAccessorFormatter(effectiveUserProviderMock);
    }

    @Test
    public void formatZonedDateTimeDateInUserZone() throws Exception
    {
        // 08:39 at +02:00 is 06:39 UTC, and eight hours earlier is 22:39 on the previous day, so
        // the date rolls back to 23 Nov.
        TemporalAccessor temporalAccessor = ZonedDateTime.of(2016, 11, 24, 8, 39, 16, 0, ZoneOffset.ofHours(2));
        String formattedString = formatter.formatDate(temporalAccessor);

        Assert.assertEquals("23 Nov 2016 10:39PM", formattedString);
    }

    @Test
    public void formatLocalDateTimeInUserZone() throws Exception
    {
        // A LocalDateTime has no zone to convert from, so the user's zone leaves 08:39 unchanged.
        TemporalAccessor temporalAccessor = LocalDateTime.of(2016, 11, 24, 8, 39, 16);
        String formattedString = formatter.formatDate(temporalAccessor);

        Assert.assertEquals("24 Nov 2016 08:39AM", formattedString);
    }

    @Test
    public void formatLocalDateInUserZone() throws Exception
    {
        TemporalAccessor temporalAccessor = LocalDate.of(2016, 11, 24);
        String formattedString = formatter.formatDate(temporalAccessor);

        Assert.assertEquals("24 Nov 2016", formattedString);
    }

    @Test
    public void formatYearMonthInUserZone() throws Exception
    {
        TemporalAccessor temporalAccessor = YearMonth.of(2016, 11);
        String formattedString = formatter.formatDate(temporalAccessor);

        Assert.assertEquals("Nov 2016", formattedString);
    }

    @Test
    public void formatInstantInUserZone() throws Exception
    {
        // The instant is built at -08:00, matching PST in November, so converting to the user zone
        // restores the 08:39 wall time.
        TemporalAccessor temporalAccessor = ZonedDateTime.of(2016, 11, 24, 8, 39, 16, 0, ZoneOffset.ofHours(-8)).toInstant();
        String formattedString = formatter.formatDate(temporalAccessor);

        Assert.assertEquals("24 Nov 2016 08:39AM", formattedString);
    }

}
