/*
 * Repeatedly calls a supplier and tests each value with a predicate until one passes, then returns
 * that value. If the timeout passes first, it throws an AssertionError instead. The static methods
 * build a one-shot instance with a fixed 100 ms poll interval and run its private loop. The
 * Boolean overload uses the supplied value itself as the test.
 */
package com.evbevex.fisheye.util;

import java.util.function.Predicate;
import java.util.function.Supplier;

public class Poller<T>
{
    private final String description;
    private final Supplier<T> valueSupplier;
    private final Predicate<T> valueTester;
    private final int timeoutInMillis;
    private final int pollIntervalInMillis;

    private Poller(final String description, final Supplier<T> valueSupplier, final Predicate<T> valueTester,
                   final int timeoutInMillis, final int pollIntervalInMillis)
    {
        this.description = description;
        this.valueSupplier = valueSupplier;
        this.valueTester = valueTester;
        this.timeoutInMillis = timeoutInMillis;
        this.pollIntervalInMillis = pollIntervalInMillis;
    }

    /**
     * The timeout is checked only after a failed test, so the supplier always runs at least once.
     * A value that passes on the call made just past the deadline is still returned.
     */
    private T waitUntil()
    {
        final long startTimestamp = System.currentTimeMillis();
        while (true)
        {
            final T value = valueSupplier.get();
            if (valueTester.test(value))
            {
                return value;
            }
            else if (startTimestamp + timeoutInMillis < System.currentTimeMillis())
            {
                // A null description leaves only the timeout text, for example "Timed out waiting
                // 500ms".
                throw new AssertionError((description != null ? description + ". " : "")
                        + "Timed out waiting " + timeoutInMillis + "ms");
            }
            else
            {
                try
                {
                    Thread.sleep(pollIntervalInMillis);
                }
                catch (InterruptedException e)
                {
                    // An interrupt during the sleep ends polling and surfaces as an unchecked
                    // RuntimeException wrapping the InterruptedException.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static <T> T waitUntil(final String name, final Supplier<T> valueSupplier, final Predicate<T> valueTester, final int timeoutInMillis)
    {
        return new Poller<T>(name, valueSupplier, valueTester, timeoutInMillis, 100).waitUntil();
    }

    public static void waitUntil(final String name, final Supplier<Boolean> testSupplier, final int timeoutInMillis)
    {
        // The predicate unboxes each Boolean, so a null from the supplier throws
        // NullPointerException rather than counting as false.
        waitUntil(name, testSupplier, b -> b, timeoutInMillis);
    }
}
