/*
 * Checks the events published while the repository is scanned. The first full slurp gives none, an
 * incremental slurp that brings new commits gives three commit events and one scan processed
 * event, and repeating that same slurp gives none. A harness subclass registers the commit event
 * generator and a collector before the engine starts. The collector is read and cleared after each
 * step, so each step's events are checked on their own.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.event.DvcsCommitEventImpl;
import com.atlassian.fisheye.event.RepositoryScanProcessedEvent;
import com.atlassian.fisheye.rep.RepositoryEventCollector;
import com.evbevex.fisheye.rep.BranchChange;
import com.evbevex.fisheye.rep.Version;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class HgRepositoryScanProcessedEventTest extends HgTestBase
{
    /**
     * The harness subclass registers this on the publisher, and each getAndClearEvents call
     * empties it.
     */
    private RepositoryEventCollector eventCollector = new RepositoryEventCollector();

    @Override
    protected HgTestHarness createHgTestHarness()
    {
        return new HgTestHarness()
        {
            @Override
            protected void beforeEngineStarted()
            {
                super.beforeEngineStarted();
                registerCommitEventGenerator();
                getEventPublisher().register(eventCollector);
            }
        };
    }

    @Test
    public void testScanProcessedEvent() throws Exception
    {
        // Below version 1.7.5 the test returns at once and asserts nothing.
        if (testHarness.getVersion().compareTo(new Version("1.7.5")) < 0) {
            return;
        }

        slurpDump("scanprocessed-step1");
        List<Object> eventsAfterInitial = eventCollector.getAndClearEvents();

        slurpIncremental("scanprocessed-step2");
        List<Object> eventsAfterIncremental = eventCollector.getAndClearEvents();

        slurpIncremental("scanprocessed-step2");
        List<Object> eventsAfterSubsequent = eventCollector.getAndClearEvents();

        Assert.assertThat(eventsAfterInitial, Matchers.empty());
        // contains needs exactly these four events in this order: the three commit events, then
        // one scan processed event carrying the same three ids and the branch changes. The cast to
        // Object lets the varargs match List<Object>.
        Assert.assertThat(eventsAfterIncremental, Matchers.contains(
                (Object)new DvcsCommitEventImpl(testHarness.getRepoName(), "aefd7d126c9277e36ac720c6d1f797111cdf44d0", false),
                new DvcsCommitEventImpl(testHarness.getRepoName(), "d11816f08146f18e9dc2a3069c08385d80cf837d", false),
                new DvcsCommitEventImpl(testHarness.getRepoName(), "47e22867ae739eb7702df296c8fdcfdfb17b0252", false),
                new RepositoryScanProcessedEvent(testHarness.getRepoName(),
                        ImmutableSet.of("aefd7d126c9277e36ac720c6d1f797111cdf44d0", "d11816f08146f18e9dc2a3069c08385d80cf837d", "47e22867ae739eb7702df296c8fdcfdfb17b0252"),
                        ImmutableSet.of(
                                new BranchChange("branch1", BranchChange.ChangeType.MODIFIED),
                                new BranchChange("branch2", BranchChange.ChangeType.REMOVED),
                                new BranchChange("branch3", BranchChange.ChangeType.ADDED))
                )
        ));

        Assert.assertThat(eventsAfterSubsequent, Matchers.empty());
    }
}
