/*
 * Drives AsyncGlobalPermissionCache through its load, read and invalidate cycle using a loader
 * that the test controls step by step. Each loader run counts itself and signals
 * cacheLoaderCalled. It then blocks on cacheLoaderFinished until the test releases it, and returns
 * whatever cacheLoaderReturnValue holds at that moment. The tests require four things: reads block
 * only until the first load, later reloads run in the background while old values stay visible, a
 * burst of invalidations collapses into one more reload, and a failed load keeps the old values.
 */
package com.atlassian.fisheye.user.permissions.cache;

import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.atlassian.util.concurrent.BooleanLatch;
import com.atlassian.util.concurrent.ReusableLatch;
import com.evbevex.fisheye.util.Poller;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;

public class AsyncGlobalPermissionCacheTest
{
    private static final String[] ONE_USER = {"user1"};
    private static final String[] TWO_USERS = {"user1", "user2"};
    private static final String[] THREE_USERS = {"user1", "user2", "user3"};
    private static final GlobalPermissionType FISHEYE_USER = GlobalPermissionType.FISHEYE_USER;
    private static final ImmutableSetMultimap<GlobalPermissionType, String> MAP_OF_ONE_USER = ImmutableSetMultimap.of(FISHEYE_USER, "user1");
    private static final ImmutableSetMultimap<GlobalPermissionType, String> MAP_OF_TWO_USERS = ImmutableSetMultimap.of(FISHEYE_USER, "user1", FISHEYE_USER, "user2");
    private static final ImmutableSetMultimap<GlobalPermissionType, String> MAP_OF_THREE_USERS = ImmutableSetMultimap.of(FISHEYE_USER, "user1", FISHEYE_USER, "user2", FISHEYE_USER, "user3");
    private static final GlobalPermissionType CRUCIBLE_USER = GlobalPermissionType.CRUCIBLE_USER;

    /**
     * Single thread used only to call getUsersWithPermission off the test thread, so the test can
     * see that call still blocked.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private AsyncGlobalPermissionCache asyncGlobalPermissionCache;
    private SetMultimap<GlobalPermissionType, String> cacheLoaderReturnValue;
    /**
     * Both latches are reusable: each release is consumed by one await, so the same pair gates
     * every successive loader run, not just the first.
     */
    private ReusableLatch cacheLoaderCalled = new BooleanLatch();
    private ReusableLatch cacheLoaderFinished = new BooleanLatch();
    private AtomicInteger loaderCallCount = new AtomicInteger();

    @Before
    public void setUp() throws Exception
    {
        GlobalPermissionCacheLoader globalPermissionCacheLoader = key -> {
            loaderCallCount.incrementAndGet();
            cacheLoaderCalled.release();
            // The cache's loading thread parks here, so the return value is read only after the
            // test has set cacheLoaderReturnValue and released this latch.
            cacheLoaderFinished.await();
            // When the value is null, Optional.get throws NoSuchElementException, which is how
            // oldCacheIsKeptOnExceptionFromCacheLoader makes a load fail.
            return Optional.ofNullable(cacheLoaderReturnValue)
                    .get();
        };

        asyncGlobalPermissionCache = new AsyncGlobalPermissionCache(globalPermissionCacheLoader);

        // The first load starts here but stays parked on cacheLoaderFinished, so every test begins
        // with a load in flight that it must release itself.
        asyncGlobalPermissionCache.scheduleFirstCacheLoad();
    }

    @After
    public void tearDown() throws Exception
    {
        asyncGlobalPermissionCache.shutDownExecutor();
        executorService.shutdownNow();
    }

    @Test
    public void getUsersWithPermissionIsBlockingBeforeFirstCacheLoad() throws Exception
    {
        cacheLoaderReturnValue = MAP_OF_ONE_USER;

        Future<Set<String>> fishEyeUsersFuture = executorService.submit(() -> asyncGlobalPermissionCache.getUsersWithPermission(FISHEYE_USER));

        // Once the loader has been entered and is still parked, the pending read can only be
        // waiting on that unfinished first load.
        cacheLoaderCalled.await();

        assertThat("getUsersWithPermission does not return until first loading is complete", fishEyeUsersFuture.isDone(), is(false));

        cacheLoaderFinished.release();

        assertThat(fishEyeUsersFuture.get(), contains(ONE_USER));
    }

    @Test
    public void cacheLoaderIsNotCalledWithoutInvalidation() throws Exception
    {
        // Both permission types come from one load, so the CRUCIBLE_USER read must be answered
        // from the same map and the count stays at 1.
        cacheLoaderReturnValue = ImmutableSetMultimap.of(FISHEYE_USER, "user1", CRUCIBLE_USER, "user2");
        cacheLoaderFinished.release();

        assertThat(asyncGlobalPermissionCache.getUsersWithPermission(FISHEYE_USER), contains(ONE_USER));
        assertThat(loaderCallCount.get(), is(1));

        assertThat(asyncGlobalPermissionCache.getUsersWithPermission(CRUCIBLE_USER), contains("user2"));
        assertThat("Loader was not called on subsequent call to getUsersWithPermission", loaderCallCount.get(), is(1));
    }

    @Test
    public void cacheReloadingDoesNotBlockGettingValuesFromCache() throws Exception
    {
        completeInitialLoading();
        cacheLoaderReturnValue = MAP_OF_TWO_USERS;
        asyncGlobalPermissionCache.invalidateAll();

        assertThat("Until loader returns new cache, old values are returned", asyncGlobalPermissionCache.getUsersWithPermission(FISHEYE_USER), contains(ONE_USER));

        cacheLoaderFinished.release();
        // Polling is needed because the reload completes on the cache's own thread and gives the
        // test no signal when the new map is in place.
        Poller.waitUntil(
                "New cache value is eventually loaded",
                () -> asyncGlobalPermissionCache.getUsersWithPermission(FISHEYE_USER),
                result -> ImmutableSet.copyOf(TWO_USERS).equals(result),
                10000
        );

        assertThat(loaderCallCount.get(), is(2));
    }


    @Test
    public void multipleInvalidationsCauseAtMaximumTwoReloads() throws Exception
    {
        completeInitialLoading();
        cacheLoaderReturnValue = MAP_OF_TWO_USERS;
        asyncGlobalPermissionCache.invalidateAll();
        // Ensures the first reload is already running, so all 100 invalidations arrive while it is
        // blocked.
        cacheLoaderCalled.await();

        IntStream.range(0, 100).forEach(i -> asyncGlobalPermissionCache.invalidateAll());
        cacheLoaderFinished.release();
        // A second loader run must begin after the first finishes; the test hangs here if the
        // burst triggered no further reload.
        cacheLoaderCalled.await();

        // The second reload is parked on cacheLoaderFinished, so the value seen is exactly the
        // first reload's two users.
        assertThat("First reload was not cancelled half way through by subsequent invalidations", asyncGlobalPermissionCache.getUsersWithPermission(FISHEYE_USER), contains(TWO_USERS));

        cacheLoaderReturnValue = MAP_OF_THREE_USERS;
        cacheLoaderFinished.release();
        Poller.waitUntil(
                "Second reload eventually takes effect",
                () -> asyncGlobalPermissionCache.getUsersWithPermission(FISHEYE_USER),
                result -> ImmutableSet.copyOf(THREE_USERS).equals(result),
                10000
        );

        // Three runs: the initial load, the first reload, and a single reload standing for all 100
        // invalidations.
        assertThat(loaderCallCount.get(), is(3));
    }


    @Test
    public void oldCacheIsKeptOnExceptionFromCacheLoader() throws Exception
    {
        completeInitialLoading();
        cacheLoaderReturnValue = null;
        asyncGlobalPermissionCache.invalidateAll();
        cacheLoaderFinished.release();
        // Without this wait the assertion could pass merely because the failing reload had not run
        // yet.
        waitForRunningTaskToComplete();

        assertThat(asyncGlobalPermissionCache.getUsersWithPermission(FISHEYE_USER), contains(ONE_USER));
    }

    /**
     * Releases the load begun in setUp with one user; cacheLoaderReturnValue must be set before
     * the release because the loader reads it only after its await.
     */
    private void completeInitialLoading() throws InterruptedException
    {
        cacheLoaderReturnValue = MAP_OF_ONE_USER;
        cacheLoaderCalled.await();
        cacheLoaderFinished.release();
        assertThat(asyncGlobalPermissionCache.getUsersWithPermission(FISHEYE_USER), contains(ONE_USER));
        assertThat(loaderCallCount.get(), is(1));
    }

    private void waitForRunningTaskToComplete() throws Exception {
        //submit an empty task and wait for it to complete
        //due to single thread in the executor this guarantees that previous tasks
        //have completed
        asyncGlobalPermissionCache.executorService.submit(() -> {}).get();
    }
}
