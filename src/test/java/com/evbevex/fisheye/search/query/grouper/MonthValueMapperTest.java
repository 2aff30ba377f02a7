/*
 * Checks that MonthValueMapper turns a millisecond timestamp from a mocked Cu into the year and
 * month seen at a given zone offset. Each test stubs longAt with one UTC instant, builds a mapper
 * for an offset, and compares the YearMonth it returns.
 */
package com.evbevex.fisheye.search.query.grouper;

import com.infinitydb.Cu;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class MonthValueMapperTest
{
    private Cu cu;

    @Before
    public void setUp() throws Exception
    {
        cu = mock(Cu.class);
    }

    @Test
    public void test_UTC() throws Exception
    {
        mockInfinityDB(2015, 6, 29, 13, 23, 00);
        final MonthValueMapper valueMapper = new MonthValueMapper(ZoneOffset.UTC);
        final YearMonth groupValue = valueMapper.getGroupValue(cu, 0);

        assertEquals(YearMonth.of(2015, 6), groupValue);
    }


    @Test
    public void test_PST_when_is_not_day_difference() throws Exception
    {
        // At minus eight hours, 15:23 UTC on 1 January is 07:23 on that day, so the month stays
        // January 2015.
        mockInfinityDB(2015, 1, 1, 15, 23, 00);
        final MonthValueMapper valueMapper = new MonthValueMapper(ZoneOffset.ofHours(-8));
        final YearMonth groupValue = valueMapper.getGroupValue(cu, 0);

        assertEquals(YearMonth.of(2015, 1), groupValue);
    }

    @Test
    public void test_PST_when_is_day_difference() throws Exception
    {
        // At minus eight hours, 07:23 UTC on 1 January is 23:23 on 31 December, so both the month
        // and the year roll back to December 2014.
        mockInfinityDB(2015, 1, 1, 7, 23, 00);
        final MonthValueMapper valueMapper = new MonthValueMapper(ZoneOffset.ofHours(-8));
        final YearMonth groupValue = valueMapper.getGroupValue(cu, 0);

        assertEquals(YearMonth.of(2014, 12), groupValue);
    }


    /**
     * The fields are read as UTC and turned into epoch milliseconds. Because of anyInt, any index
     * passed to longAt gets this value.
     */
    private void mockInfinityDB(int year, int month, int dayOfMonth, int hour, int minute, int second)
    {
        final LocalDateTime localDateTime = LocalDateTime.of(year, month, dayOfMonth, hour, minute, second);
        when(cu.longAt(anyInt())).thenReturn(TimeUnit.SECONDS.toMillis(localDateTime.toEpochSecond(ZoneOffset.UTC)));
    }
}
