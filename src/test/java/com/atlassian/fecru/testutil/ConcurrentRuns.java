/*
 * Runs one Callable many times on a fixed thread pool, holding every task on a latch until all are
 * submitted so they start together. Each outcome becomes a success or error Result, with an
 * ExecutionException unwrapped to its cause. RunResults classifies the errors with a predicate of
 * expected exceptions, any unexpected ones are thrown together as an AggregatedException, and the
 * pool is shut down on every path.
 */
package com.atlassian.fecru.testutil;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ConcurrentRuns
{
    @SafeVarargs
    public static <T> RunResults<T> run(
            final Callable<T> operation,
            int numThreads, int numExecutions,
            Class<? extends Throwable>... expectedExceptionClasses) throws Exception
    {
        // The classes become one predicate matching an instance of any listed class; with no
        // classes, Guava's Predicates.or of nothing is always false, so every error counts as
        // unexpected.
        return run(operation, numThreads, numExecutions, createIsExpectedException(expectedExceptionClasses));
    }

    private static Predicate<? super Throwable> createIsExpectedException(
            @SuppressWarnings("unchecked") Class<? extends Throwable>... expectedExceptionClasses)
    {
        return Predicates.or(Iterables.transform(Arrays.asList(expectedExceptionClasses), CLASS_TO_INSTANCEOF_PREDICATE));
    }

    public static <T> RunResults<T> run(
            final Callable<T> operation,
            int numThreads, int numExecutions,
            Predicate<? super Throwable> isExpectedException) throws Exception
    {
        ExecutorService executorService = Executors.newFixedThreadPool(numThreads);
        try {
            final List<Future<T>> futureResults = Lists.newArrayListWithCapacity(numExecutions);
            // At most numThreads tasks run at once; when numExecutions is larger, the extra tasks
            // wait in the pool's queue.
            final CountDownLatch latch = new CountDownLatch(1);
            for (int i=0; i<numExecutions; i++) {
                Future<T> futureResult = executorService.submit(() -> {
                    latch.await();
                    return operation.call();
                });
                futureResults.add(futureResult);
            }
            // Released only after the loop, so no task starts before every submission is queued.
            latch.countDown();
            // copyOf forces the lazy transform now, so each future is awaited exactly once before
            // the pool is shut down.
            final Iterable<Result<T>> results = ImmutableList.copyOf(Iterables.transform(futureResults,
                    future -> {
                        try {
                            // Each get waits up to 30 seconds on its own; a timeout or interrupt
                            // falls into the generic catch and becomes an error result.
                            return Result.success(future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS));
                        } catch (ExecutionException e) {
                            return Result.error(e.getCause());
                        } catch (Exception e) {
                            return Result.error(e);
                        }
                    }));
            final RunResults<T> runResults = new RunResults<>(results, isExpectedException);
            Iterable<? extends Throwable> unexpectedExceptions = runResults.getUnexpectedErrors();
            if (!Iterables.isEmpty(unexpectedExceptions))
            {
                throw new AggregatedException("", unexpectedExceptions);
            }
            return runResults;
        } finally {
            // shutdownNow interrupts tasks still running, for example after a timeout.
            executorService.shutdownNow();
        }
    }

    /**
     * Timeout for worker threads.
     *
     * If an operation deadlocks, this causes the test to time out and report as a failure
     * (rather than blocking forever).
     */
    private static final int TIMEOUT_SECONDS = 30;
    private static final Function<Class<?>, Predicate<Object>> CLASS_TO_INSTANCEOF_PREDICATE = new Function<Class<?>, Predicate<Object>>()
    {

        @Override
        public Predicate<Object> apply(Class<?> clazz)
        {
            // The unchecked cast lets Predicates.instanceOf accept a wildcard class.
            return Predicates.instanceOf((Class<Object>) clazz);
        }
    };
}
