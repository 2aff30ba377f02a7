/*
 * Checks the executor from FishEyeEventExecutorFactory in three ways: its threads carry a fixed
 * name prefix, a task the full one-thread pool cannot take runs on the caller's thread, and
 * shutdown stops the pool. Every test builds the factory through createInstance, which calls
 * initialize before getExecutor is used. Pool tasks pass their thread name back through an
 * AtomicReference, and a CountDownLatch makes the test thread wait until the task has run.
 */
package com.atlassian.fisheye.event;

import com.atlassian.event.config.EventThreadPoolConfiguration;
import com.atlassian.event.internal.EventThreadPoolConfigurationImpl;
import com.atlassian.event.spi.EventExecutorFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.hamcrest.core.Is;
import org.hamcrest.core.StringStartsWith;
import org.junit.Assert;
import org.junit.Test;

public class FishEyeEventExecutorFactoryTest
{
    private EventExecutorFactory eventExecutorFactory;

    @Test
    public void shouldAdhereToThreadNamingPattern() throws Exception
    {
        // given
        eventExecutorFactory = createInstance();

        // when
        Executor executor = eventExecutorFactory.getExecutor();

        // then
        String actualThreadName = extractThreadNameFromRunningThread(executor);
        // Only the prefix is checked, so any suffix the pool adds per thread can vary.
        Assert.assertThat(actualThreadName, StringStartsWith.startsWith("FECRU-EventThread"));
    }

    @Test
    public void shouldRunInSameThreadOnRejectExecutionPolicy() throws Exception
    {
        // given
        EventThreadPoolConfiguration conf = createConfWithOneThreadCapacity();
        // Both pool sizes are 1, so a single blocked task occupies the whole pool.
        EventExecutorFactory f = createInstance(conf);
        CountDownLatch latch = new CountDownLatch(1);

        // The first task parks the only pool thread on the latch, so the second submission cannot
        // run in the pool. It passes only if the second task runs on the calling thread; if it
        // were queued, extractThreadNameFromRunningThread would wait forever.
        try {
            // when
            threadWaitingOnLatch(f.getExecutor(), latch);
            String threadName = submitAnotherTask(f.getExecutor());

            // then
            Assert.assertEquals(Thread.currentThread().getName(), threadName);
        } finally {
            // Counting down in finally frees the parked pool thread even when the assertion fails.
            latch.countDown();
        }
    }

    @Test
    public void shouldMakeExecutorShutdownOnDestroy() throws Exception {
        //given
        FishEyeEventExecutorFactory factory = createInstance();
        // The cast relies on getExecutor returning a ThreadPoolExecutor; any other type throws
        // ClassCastException here.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) factory.getExecutor();
        // when
        factory.shutdown();
        // then
        Assert.assertThat(executor.isShutdown(), Is.is(true));
    }

    /**
     * Same capture as extractThreadNameFromRunningThread, named for its role as the second
     * submission.
     */
    private String submitAnotherTask(Executor executor) throws InterruptedException
    {
        return extractThreadNameFromRunningThread(executor);
    }

    private EventThreadPoolConfigurationImpl createConfWithOneThreadCapacity()
    {
        // Only the two pool sizes are overridden; every other setting keeps the default from
        // EventThreadPoolConfigurationImpl.
        return new EventThreadPoolConfigurationImpl() {
            @Override
            public int getCorePoolSize()
            {
                return 1;
            }

            @Override
            public int getMaximumPoolSize()
            {
                return 1;
            }
        };
    }

    private void threadWaitingOnLatch(Executor executor, final CountDownLatch latch)
    {
        executor.execute(() ->
        {
            try
            {
                // Blocks the pool thread until the test counts down. On interrupt, the flag is
                // restored so the thread can end.
                latch.await();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        });
    }

    private String extractThreadNameFromRunningThread(Executor executor) throws InterruptedException
    {
        CountDownLatch latch = new CountDownLatch(1);
        // The AtomicReference makes the name set on the pool thread visible to the waiting caller.
        final AtomicReference<String> threadName = new AtomicReference<String>();

        executor.execute(() ->
        {
            threadName.set(Thread.currentThread().getName());
            latch.countDown();
        });

        // The caller waits until the task has run, so the value read below is already set.
        latch.await();

        return threadName.get();
    }

    private FishEyeEventExecutorFactory createInstance(EventThreadPoolConfiguration configuration)
    {
        FishEyeEventExecutorFactory f = new FishEyeEventExecutorFactory(configuration);
        // initialize is called before the factory is returned, so getExecutor is never used on an
        // uninitialized factory.
        f.initialize();
        return f;
    }

    private FishEyeEventExecutorFactory createInstance()
    {
        return createInstance(new EventThreadPoolConfigurationImpl());
    }

}
