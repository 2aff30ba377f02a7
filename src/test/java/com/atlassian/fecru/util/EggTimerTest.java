/*
 * Tests EggTimer's expiry check against a clock the test controls. A subclass swaps the nanosecond
 * time source for a settable field, so each case fixes the start time, moves the clock by an exact
 * amount, and asserts what isTimeExpired reports before and after.
 */
package com.atlassian.fecru.util;

import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public class EggTimerTest
{
    /**
     * Every clock reading returns currentTime, so time moves only when the test calls
     * setCurrentTime.
     */
    private class TestableEggTimer extends EggTimer
    {
        public long currentTime;

        TestableEggTimer(long timeAmount, TimeUnit timeUnit, long currentTime)
        {
            super(timeAmount, timeUnit);
            this.currentTime = currentTime;
        }

        @Override
        protected long getCurrentNanoTime()
        {
            return currentTime;
        }

        public void setCurrentTime(long nanos)
        {
            currentTime = nanos;
        }
    }

    /**
     * Starts a timer at clock 0 with the given allowance and checks the expected state at once. It
     * then moves the clock forward by nanosToElase and checks again. The messages come from the
     * expected flag, e.g. "should have no time left" when expiry is expected.
     */
    private void testStartViaCtor(long timeAllowed, TimeUnit timeUnit, boolean shouldBeInitiallyExpired, long nanosToElase, boolean shouldExpire)
    {
        long time = 0;
        TestableEggTimer testable = new TestableEggTimer(timeAllowed, timeUnit, time);
        Assert.assertEquals(String.format("EggTimer should have%s time left", shouldBeInitiallyExpired ? " no" : ""), shouldBeInitiallyExpired, testable.isTimeExpired());
        testable.setCurrentTime(time += nanosToElase);
        Assert.assertEquals(String.format("EggTimer should have%s time left", shouldExpire ? " no" : ""), shouldExpire, testable.isTimeExpired());
    }


    @Test
    public void testNegativeAllowedTimeViaCtor()
    {
        testStartViaCtor(-1, TimeUnit.NANOSECONDS, true, 1, true);
    }

    @Test
    public void testZeroAllowedTimeViaCtor()
    {
        testStartViaCtor(0, TimeUnit.NANOSECONDS, true, 1, true);
    }

    @Test
    public void testPositiveAllowedTimeViaCtor()
    {
        // An allowance of 1 ns is not expired at the start but is expired once exactly 1 ns has
        // passed, so expiry is expected when elapsed time reaches the allowance, not only when it
        // exceeds it.
        testStartViaCtor(1, TimeUnit.NANOSECONDS, false, 1, true);
    }

    @Test
    public void testLargePositiveAllowedTimeViaCtor()
    {
        // 20,000,000 ns (20 ms) allowed with only 1 ns elapsed must still leave time.
        testStartViaCtor(20000000, TimeUnit.NANOSECONDS, false, 1 ,false);
    }

    @Test
    public void testWithLargeTimeUnits()
    {
        // Two seconds converts to 2,000,000,000 ns; one nanosecond short of that must leave time,
        // and one past it must not.
        testStartViaCtor(2, TimeUnit.SECONDS, false, TimeUnit.SECONDS.toNanos(2) - 1, false);
        testStartViaCtor(2, TimeUnit.SECONDS, false, TimeUnit.SECONDS.toNanos(2) + 1, true);
    }

    @Test
    public void testCallsToIsTimeExpiredAreIdempotent()
    {
        long timeAllowed = 1;
        long time = 0;
        TestableEggTimer testable = new TestableEggTimer(timeAllowed, TimeUnit.NANOSECONDS, time);
        Assert.assertEquals("EggTimer should have time left", false, testable.isTimeExpired());
        Assert.assertEquals("EggTimer should still have time left", false, testable.isTimeExpired());

        // Advancing by exactly the 1 ns allowance crosses the boundary; each pair of calls must
        // agree, so checking expiry must not change the result.
        time += timeAllowed;
        testable.setCurrentTime(time);
        Assert.assertEquals("EggTimer should have no time left", true, testable.isTimeExpired());
        Assert.assertEquals("EggTimer should still have no time left", true, testable.isTimeExpired());
    }

}
