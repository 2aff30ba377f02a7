/*
 * Tests DefaultPermaIdCacheManager's per-project review numbering. The first request for a project
 * reads the highest stored number from the DAO, where null means none; later requests count up
 * from a cached value without reading the DAO again. removePermaIdFromCache drops one project's
 * entry, so its next request reads the DAO again. A concurrency test checks that ten simultaneous
 * first requests each get a distinct number from a single DAO read.
 */
package com.evbevex.crucible.model.managers.impl;

import com.evbevex.crucible.model.dao.ReviewPermaIdDAO;
import com.google.common.base.Function;
import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Range;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import static com.google.common.base.Throwables.propagate;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Lists.transform;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class PermaIdCacheTest {

    private DefaultPermaIdCacheManager permaIdCacheManager;
    private ReviewPermaIdDAO reviewPermaIdDAOMock;

    @Before
    public void setUp() throws Exception {
        reviewPermaIdDAOMock = mock(ReviewPermaIdDAO.class);
        permaIdCacheManager = new DefaultPermaIdCacheManager(reviewPermaIdDAOMock);
    }

    @Test
    public void testGetNextPermaIdValueNotFoundInDB() throws Exception {

        // A null maximum makes numbering start at 1, giving 1 and then 2 for each project
        // independently.
        when(reviewPermaIdDAOMock.getMaxNumberForProject("projectA")).thenReturn(null);
        when(reviewPermaIdDAOMock.getMaxNumberForProject("projectB")).thenReturn(null);

        assertThat(permaIdCacheManager.getNextPermaId("projectA"), equalTo(1));
        assertThat(permaIdCacheManager.getNextPermaId("projectA"), equalTo(2));
        assertThat(permaIdCacheManager.getNextPermaId("projectB"), equalTo(1));
        assertThat(permaIdCacheManager.getNextPermaId("projectB"), equalTo(2));

        // A single DAO read per project proves the second number came from the cache.
        verify(reviewPermaIdDAOMock, times(1)).getMaxNumberForProject("projectA");
        verify(reviewPermaIdDAOMock, times(1)).getMaxNumberForProject("projectB");
    }

    @Test
    public void testGetNextPermaIdValueFoundInDB() throws Exception {

        // Numbers continue from the stored maximum: 5 gives 6 then 7, and 10 gives 11 then 12.
        when(reviewPermaIdDAOMock.getMaxNumberForProject("projectA")).thenReturn(5);
        when(reviewPermaIdDAOMock.getMaxNumberForProject("projectB")).thenReturn(10);

        assertThat(permaIdCacheManager.getNextPermaId("projectA"), equalTo(6));
        assertThat(permaIdCacheManager.getNextPermaId("projectA"), equalTo(7));
        assertThat(permaIdCacheManager.getNextPermaId("projectB"), equalTo(11));
        assertThat(permaIdCacheManager.getNextPermaId("projectB"), equalTo(12));

        verify(reviewPermaIdDAOMock, times(1)).getMaxNumberForProject("projectA");
        verify(reviewPermaIdDAOMock, times(1)).getMaxNumberForProject("projectB");
    }

    @Test
    public void testRemovePermaIdFromCache() throws Exception {
        when(reviewPermaIdDAOMock.getMaxNumberForProject("projectA")).thenReturn(5);
        when(reviewPermaIdDAOMock.getMaxNumberForProject("projectB")).thenReturn(10);

        permaIdCacheManager.getNextPermaId("projectA");
        permaIdCacheManager.getNextPermaId("projectB");

        // Only projectB's entry is dropped, so projectA is still read once while projectB is read
        // a second time on its next request.
        permaIdCacheManager.removePermaIdFromCache("projectB");
        permaIdCacheManager.getNextPermaId("projectA");
        permaIdCacheManager.getNextPermaId("projectB");
        permaIdCacheManager.getNextPermaId("projectA");
        permaIdCacheManager.getNextPermaId("projectB");

        verify(reviewPermaIdDAOMock, times(1)).getMaxNumberForProject("projectA");
        verify(reviewPermaIdDAOMock, times(2)).getMaxNumberForProject("projectB");
    }

     /**
      * Each task counts down the latch before requesting a number, marking that its thread has
      * started.
      */
     private Callable<Integer> createTaskGettingNextPermId(final CountDownLatch clientsStartedSignal, final String projectKey)
    {
        return new Callable<Integer>() {
            @Override
            public Integer call() {
                clientsStartedSignal.countDown();
                int nextId = permaIdCacheManager.getNextPermaId(projectKey);
                return nextId;
            }
        };
    }

    @Test
    public void testConcurrentProjectKeyGen() throws Exception
    {
        final int numberOfConcurrentClients = 10;
        final CountDownLatch clientsStartedSignal = new CountDownLatch(numberOfConcurrentClients);
        final CountDownLatch startTestSignal = new CountDownLatch(1);
        final int idInDB = 5;
        // The stubbed DAO read blocks until the main thread has submitted every task and all ten
        // tasks have started. Every client is therefore asking for a number while the first read
        // is still pending.
        when(reviewPermaIdDAOMock.getMaxNumberForProject("projectA")).thenAnswer(
                new Answer<Integer>() {
                    @Override
                    public Integer answer(final InvocationOnMock invocation) throws Throwable {
                        startTestSignal.await();
                        clientsStartedSignal.await();
                        return idInDB;
                    }
                });

        // The pool needs one thread per client. With fewer threads the latch could never reach
        // zero while the blocked DAO read held a thread, and the test would hang.
        final ExecutorService executorService = Executors.newFixedThreadPool(numberOfConcurrentClients);

        final List<Future<Integer>> taskResults = newArrayList();

        for (int i = 0; i < numberOfConcurrentClients; i++) {
            taskResults.add(executorService.submit(createTaskGettingNextPermId(clientsStartedSignal, "projectA")));
        }

        // Released only after all ten submissions, so the DAO answer cannot return before every
        // task is queued.
        startTestSignal.countDown();

        // Lists.transform is lazy, so each Future is resolved when the matcher iterates the list.
        // A failure inside a task is rethrown unchecked through propagate.
        final List<Integer> results = transform(taskResults, new Function<Future<Integer>, Integer>() {
            @Override
            public Integer apply(Future<Integer> taskResult) {
                try {
                    return taskResult.get();
                } catch (Exception e) {
                    throw propagate(e);
                }
            }
        });

        // openClosed(5, 15) holds 6 through 15, one distinct number per client above the stored
        // maximum.
        final Set<Integer> expectedValues = ContiguousSet.create(Range.openClosed(idInDB, idInDB + numberOfConcurrentClients), DiscreteDomain.integers());

        assertThat(results, containsInAnyOrder(expectedValues.toArray()));

        // Ten concurrent first requests must still produce exactly one DAO read.
        verify(reviewPermaIdDAOMock, times(1)).getMaxNumberForProject("projectA");
    }
}
