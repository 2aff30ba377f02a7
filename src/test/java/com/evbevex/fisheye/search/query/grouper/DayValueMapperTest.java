/*
 * Checks that DayValueMapper turns a millisecond timestamp read from a mocked Cu into the calendar
 * date seen at a given zone offset. Each test stubs longAt with one UTC instant, builds a mapper
 * for an offset, and compares the LocalDate that getGroupValue returns.
 */
package com.evbevex.fisheye.search.query.grouper;

import com.infinitydb.Cu;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class DayValueMapperTest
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
        mockInfinityDB(2015, 3, 29, 15, 00, 00);
        final DayValueMapper dayValueMapper = new DayValueMapper(ZoneOffset.UTC);
        final LocalDate groupValue = dayValueMapper.getGroupValue(cu, 0);

        assertEquals(LocalDate.of(2015, 3, 29), groupValue);
    }

    @Test
    public void test_PSTwhen_is_day_difference() throws Exception
    {
        // At minus eight hours, 07:00 UTC on the 29th is 23:00 on the 28th, so the date falls back
        // one day.
        mockInfinityDB(2015, 3, 29, 7, 00, 00);
        final DayValueMapper dayValueMapper = new DayValueMapper(ZoneOffset.ofHours(-8));
        final LocalDate groupValue = dayValueMapper.getGroupValue(cu, 0);

        assertEquals(LocalDate.of(2015, 3, 28), groupValue);
    }

    @Test
    public void test_PSTwhen_is_not_day_difference() throws Exception
    {
        // At minus eight hours, 15:00 UTC is 07:00 on the same day, so the date stays the 29th.
        mockInfinityDB(2015, 3, 29, 15, 00, 00);
        final DayValueMapper dayValueMapper = new DayValueMapper(ZoneOffset.ofHours(-8));
        final LocalDate groupValue = dayValueMapper.getGroupValue(cu, 0);

        assertEquals(LocalDate.of(2015, 3, 29), groupValue);
    }


    /**
     * The fields are taken as UTC wall-clock time and turned into epoch milliseconds. Because of
     * anyInt, the stub answers for whatever index getGroupValue passes, so the 0 used in the tests
     * is never checked.
     */
    private void mockInfinityDB(int year, int month, int dayOfMonth, int hour, int minute, int second)
    {
        final LocalDateTime localDateTime = LocalDateTime.of(year, month, dayOfMonth, hour, minute, second);
        when(cu.longAt(anyInt())).thenReturn(TimeUnit.SECONDS.toMillis(localDateTime.toEpochSecond(ZoneOffset.UTC)));
    }
}
