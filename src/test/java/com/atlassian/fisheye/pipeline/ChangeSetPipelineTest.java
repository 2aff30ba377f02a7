/*
 * Tests DefaultChangeSetPipeline in three ways: rejected registrations and premature start-ups,
 * the startup and shutdown life cycle, and a full run. In the full run, 1000 changeset entries
 * flow through partitioned queues kept in a temporary directory. Each non-DONE phase gets a
 * processor that fails at random, checks that the entry is in its own phase, moves it to the next
 * phase and counts down a shared latch. The test then waits on the latch and checks that no
 * out-of-order step was seen, that every entry reached DONE and that queue depths drain to zero.
 */
package com.atlassian.fisheye.pipeline;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.util.ListIterable;
import com.atlassian.fisheye.event.RepositoryStartingEventImpl;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.ChangeSetIndexingState;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DummyRevisionCache;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.support.ThreadDumpHelper;
import com.evbevex.fisheye.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class ChangeSetPipelineTest 
{
    /**
     * Mocked queue used by the two tests that need no real queueing.
     */
    @Mock
    private ChangeSetPhaseQueues mockQueue;
    
    @Mock
    private PhaseProcessor mockProcessor;
    
    @Mock
    private EventPublisher mockEventPublisher;

    @Mock
    private RepositoryManager repositoryManager;

    @Mock
    private RepositoryHandle repositoryHandle;

    /**
     * Built anew by each test; the full run's finally block dumps and shuts down whatever is held
     * here.
     */
    private DefaultChangeSetPipeline pipeline;

    /**
     * Verify that invalid phase processor registrations and premature startups are rejected.
     */
    @Test
    public void testPhaseProcessorRegistration()
    {
        // With nothing registered, the first startup must throw IllegalStateException; each empty
        // catch below marks an expected exception.
        pipeline = new DefaultChangeSetPipeline(mockQueue, mockEventPublisher);

        // Startup is only allowed once all phase processors have been registered
        try
        {
               pipeline.startup(repositoryManager);
            Assert.fail("Startup is not allowed without phase processors");
        }
        catch (IllegalStateException e)
        {
        }

        // Verify that you cannot register processors against the DONE phase
        try
        {
            // Registering a processor against DONE must throw IllegalArgumentException.
            pipeline.registerPhaseProcessor(PipelinePhase.DONE, mockProcessor, 1);
            Assert.fail("Phase processor not allowed for the DONE phase");
        }
        catch (IllegalArgumentException e) 
        {
        }

        // Verify that duplicates are not allowed
        try
        {
            // The first registration is expected to succeed and the second, identical one to
            // throw.
            pipeline.registerPhaseProcessor(PipelinePhase.first(), mockProcessor, 1);
               pipeline.registerPhaseProcessor(PipelinePhase.first(), mockProcessor, 1);
            Assert.fail("Duplicate phase processors are not allowed");
        }
        catch (IllegalArgumentException e)
        {
        }

        // Verify that startup is rejected with an insufficient number of phase processors
        try
        {
            // A single processor for the first phase must still not be enough to start.
            pipeline.startup(repositoryManager);
            Assert.fail("Startup is not allowed without sufficient phase processors");
        }
        catch (IllegalStateException e)
        {
        }
    }

    @Test
    public void testLifeCycle() throws Exception
    {
        pipeline = new DefaultChangeSetPipeline(mockQueue, mockEventPublisher);

        // Make queue.take() and the processor return values
        Mockito.when(mockQueue.take(Matchers.anyString(), Matchers.<PipelinePhase>any())).thenReturn(
                new ChangeSetEntry("rep", 1, "ABC123"));
        // Every take returns the same entry and every processing call succeeds, so any worker
        // threads started always have work that does not fail.
        Mockito.when(mockProcessor.processChangesetEntry(Matchers.any(ChangeSetEntry.class))).thenReturn(true);

        // Register processors except for DONE
        for (PipelinePhase phase : PipelinePhase.values())
        {
            // Every phase except DONE gets the same mock processor, so the registration check in
            // startup passes.
            if (phase != PipelinePhase.DONE)
            {
                this.pipeline.registerPhaseProcessor(phase, this.mockProcessor, 1);
            }
        }

        // Must be startup before you can shutdown
        try
        {
            // Shutdown before any startup must throw.
            pipeline.shutdown();
            Assert.fail("Shutdown is not allowed before startup");
        }
        catch (IllegalStateException e)
        {
        }

        // The finally block stops the started pipeline even if the nested startup check fails, so
        // its threads do not outlive the test.
        try
        {
            pipeline.startup(repositoryManager);

            // Verify that you cannot startup while already running
            try
            {
                pipeline.startup(repositoryManager);
                Assert.fail("Startup is not allowed when already started");
            }
            catch (IllegalStateException e)
            {
            }
        }
        finally
        {
            pipeline.shutdown();
        }
    }

    /**
     * Stub cache handed to the mocked engine; lookups through it return no changesets in any
     * indexing state and no file revisions.
     */
    private RevisionCache revCache = new DummyRevisionCache()
    {
        @Override
        public ListIterable<ChangeSet> getChangeSetsInState(ChangeSetIndexingState state)
        {
            return ListIterable.UTILS.emptyListIterable();
        }

        @Override
        public FileRevision findFileRevision(Path path, String revision) throws DbException
        {
            return null;
        }
    };

    /**
     * Simulate the processing of a stream of changesets by injecting them into a
     * pipeline live with processors.  All the processors do is update a small state
     * machine element (i.e. advance the phase) and ensure that the correct sequence
     * of states is encountered. This is a light-weight simulation of the actual
     * changeset processing.
     */
    @Test
    public void testFullPipelineRun() throws IOException, InterruptedException, RepositoryHandle.StateException
    {
        int numChangeSets = 1000;

        String repoName = "test";
        File tmpDir = File.createTempFile("pipeline", "tmp");

        try
        {
            // The temporary file is deleted and recreated as a directory with the same name, which
            // the partitioned queues then use; both calls must succeed.
            Assert.assertTrue(tmpDir.delete() && tmpDir.mkdir());

            pipeline = new DefaultChangeSetPipeline(new PartitionedChangeSetPhaseQueues(tmpDir), mockEventPublisher);

            // Holds each entry's current phase; processors on several threads read it and advance
            // it.
            final ConcurrentMap<ChangeSetEntry, PipelinePhase> changesets = new ConcurrentHashMap<ChangeSetEntry, PipelinePhase>();

            // DONE has no processor, so each entry is processed once per other phase; with three
            // phases including DONE, this would be 1000 × 2 = 2000 calls.
            int expectedProcessInvocations = numChangeSets * (PipelinePhase.values().length - 1);

            final CountDownLatch csLatch = new CountDownLatch(expectedProcessInvocations);

            // About a quarter of processing calls throw before touching the map or the latch, so
            // the latch only reaches zero if failed entries are processed again.
            final float errorRate = 0.25f;

            final List<String> errors = new LinkedList<String>();

            for (final PipelinePhase phase : PipelinePhase.values())
            {
                if (phase == PipelinePhase.DONE)
                    continue;

                PhaseProcessor proc = new PhaseProcessor()
                {
                    @Override
                    public boolean processChangesetEntry(final ChangeSetEntry entry) throws Exception
                    {
                        if (Math.random() < errorRate)
                        {
                            System.out.println("Simulating error in processor");
                            throw new RuntimeException("Simulated transient failure");
                        }

                        // Simulate processing time and allow other threads to interject
                        Thread.sleep((int) (Math.random() * 100.0));

                        System.out.println(Thread.currentThread().getName() + " csid " + entry.getId() + " processing " + phase + ", next = " + phase.next());

                        // An entry found in any other phase means it was processed out of order or
                        // twice. It is recorded and not advanced, so it cannot reach DONE and the
                        // final phase check also fails.
                        if (changesets.get(entry) != phase)
                        {
                            errors.add("processor for phase " + phase + " found changeset " + entry.getId() + " in phase " + changesets.get(entry));
                        }
                        else
                        {
                            changesets.put(entry, phase.next());
                        }

                        // Counted for mismatches as well, so the latch tracks calls that returned,
                        // not correct steps.
                        csLatch.countDown();

                        return true;
                    }
                };

                // Each phase's processor is registered with 8, against 1 in the other tests.
                pipeline.registerPhaseProcessor(phase, proc, 8);
            }

            // The mocked engine hands out revCache, and the handle returned for any repository
            // name is pipelined and gives that engine.
            RepositoryEngine repositoryEngine = Mockito.mock(RepositoryEngine.class);
            Mockito.when(repositoryEngine.getRevisionCache()).thenReturn(revCache);
            Mockito.when(repositoryHandle.acquireEngine()).thenReturn(repositoryEngine);
            Mockito.when(repositoryHandle.isPipelined()).thenReturn(true);

            Mockito.when(repositoryManager.getRepository(Matchers.anyString())).thenReturn(repositoryHandle);

            // Startup and the repository-starting event for "test" both come before any put; every
            // entry below uses that same repository name.
            pipeline.startup(repositoryManager);
            pipeline.onRepositoryStarting(new RepositoryStartingEventImpl("test", false));

            for (int i = 0; i < numChangeSets; i++)
            {
                // The entry id is the loop index as a string, so the 1000 entries differ by id.
                ChangeSetEntry cs = new ChangeSetEntry("test", System.currentTimeMillis(), "" + i);

                // The map is set to the first phase before the put, so the first processor never
                // sees an entry the map does not yet hold.
                changesets.put(cs, PipelinePhase.first());

                pipeline.put(cs);
                // The 10 ms pause spreads the puts over about ten seconds, so processing overlaps
                // with arrival.
                Thread.sleep(10);
            }

            // Five minutes bounds the wait for all expected calls. On timeout, a thread dump is
            // logged and the failure reports how many calls were counted.
            boolean processedOk = csLatch.await(5, TimeUnit.MINUTES);

            if (!processedOk)
            {
                StringBuilder threadDump = new StringBuilder();
                ThreadDumpHelper.getThreadDump(threadDump);
                Logs.APP_LOG.error("Dumping threads: ");
                Logs.APP_LOG.error(threadDump);

                Assert.fail("Expected " + expectedProcessInvocations + " process invocations, got " + (expectedProcessInvocations - csLatch.getCount()));
            }

            // Mismatches are printed first and then asserted empty, so the failure shows them.
            if (errors.size() > 0)
            {
                for (String error : errors)
                {
                    System.err.println(error);
                }

                Assert.assertThat("Errors detected in pipeline processing", errors, org.hamcrest.Matchers.<String>empty());
            }

            // Every entry must have advanced through all phases to DONE.
            for (PipelinePhase phase : changesets.values())
            {
                Assert.assertEquals(phase, PipelinePhase.DONE);
            }

            Map<PipelinePhase, AtomicInteger> queueDepths = pipeline.getQueueDepths();

            // Allow for a bit of time for final queue entries to be cleaned up
            boolean queueDepthsZeroed = false;

            // Depths may lag the last processing call, so they are polled up to 20 times, 10 ms
            // apart, about 200 ms in all. Any non-DONE phase above zero breaks the scan and waits
            // again.
            for (int i = 0; i < 20; i++)
            {
                queueDepthsZeroed = true;

                for (PipelinePhase phase : PipelinePhase.values())
                {
                    if (phase != PipelinePhase.DONE)
                    {
                        if (queueDepths.get(phase).intValue() > 0)
                        {
                            queueDepthsZeroed = false;
                            break;
                        }
                    }
                }

                if (queueDepthsZeroed)
                    break;

                // Give other actors a chance to finish their work
                Thread.sleep(10);
            }

            Assert.assertTrue("Queues depths never reached zero", queueDepthsZeroed);
        }
        finally
        {
            if (pipeline != null)
            {
                // The pipeline state is dumped before shutdown on success or failure, and the
                // temporary directory is removed afterwards.
                pipeline.dumpPipelineState();

                pipeline.shutdown();
            }

            FileUtils.deleteTree(tmpDir);
        }
    }
}
