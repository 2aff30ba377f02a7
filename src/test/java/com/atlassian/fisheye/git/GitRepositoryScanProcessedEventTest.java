/*
 * Checks which events the Git indexer publishes across one initial and two incremental slurps. A
 * custom harness registers the commit event generator and an event collector before the engine
 * starts. Events are then drained after each stage: none after the initial slurp, one commit event
 * followed by a scan-processed summary after switching to step2, and none when step2 is slurped
 * again.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fisheye.event.DvcsCommitEventImpl;
import com.atlassian.fisheye.event.RepositoryScanProcessedEvent;
import com.atlassian.fisheye.rep.RepositoryEventCollector;
import com.evbevex.fisheye.rep.BranchChange;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.List;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class GitRepositoryScanProcessedEventTest extends GitTestBase
{
    /**
     * Collects published events; getAndClearEvents empties it, so each stage's list holds only
     * that stage's events.
     */
    private RepositoryEventCollector eventCollector = new RepositoryEventCollector();

    public GitRepositoryScanProcessedEventTest()
    {
        super("scanprocessed-step1");
    }

    @Override
    protected GitTestHarness createHarness()
    {
        return new GitTestHarness()
        {
            @Override
            protected void beforeEngineStarted()
            {
                // Registration happens before the engine starts, so events from the initial slurp
                // would also be captured.
                super.beforeEngineStarted();
                registerCommitEventGenerator();
                getEventPublisher().register(eventCollector);
            }
        };
    }

    @Test
    public void testScanProcessedEvent() throws Exception
    {
        // Drained before any incremental slurp, so this holds whatever the initial slurp
        // published.
        List<Object> eventsAfterInitial = eventCollector.getAndClearEvents();

        slurpIncremental("scanprocessed-step2");
        List<Object> eventsAfterIncremental = eventCollector.getAndClearEvents();

        // Slurping the same step again must find no new commits or branch changes.
        slurpIncremental("scanprocessed-step2");
        List<Object> eventsAfterSubsequent = eventCollector.getAndClearEvents();

        Assert.assertThat(eventsAfterInitial, Matchers.empty());
        // contains checks order and count: the commit event for the single new commit, then one
        // scan event listing that commit and the removed, modified and added branches.
        Assert.assertThat(eventsAfterIncremental, Matchers.contains(
                       new DvcsCommitEventImpl(testHarness.getRepoName(), "be3b67f1a88c8d877038f3e25b92a201f4046481", false),
                       new RepositoryScanProcessedEvent(testHarness.getRepoName(),
                                                        Collections.singleton("be3b67f1a88c8d877038f3e25b92a201f4046481"),
                                                        ImmutableSet.of(new BranchChange("branch1", BranchChange.ChangeType.REMOVED),
                                                                        new BranchChange("branch2", BranchChange.ChangeType.MODIFIED),
                                                                        new BranchChange("branch3", BranchChange.ChangeType.ADDED)))
                      )
        );
        Assert.assertThat(eventsAfterSubsequent, Matchers.empty());
    }
}
