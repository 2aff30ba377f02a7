/*
 * Unit tests for BaseBlameAndLinecountCalculator, driven through a mocked RepositoryEngine that
 * hands out a mocked InternalRevisionCache and BucketGraph. Each test stubs a mocked FileRevision,
 * runs either calculateAndStoreRevisionData by revision id or calcBlame directly, and then checks
 * what reached cache.setBlameSpans. Together they cover skipping already stored blame unless
 * forced, blame for a pure addition, dead revisions, the SCM fallback switched by a system
 * property, and fetching the cache lazily. Log output is captured so the tests can check the DEBUG
 * messages the calculator writes.
 */
package com.evbevex.fisheye.rep.blame;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithLevel;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithMessage;
import com.atlassian.fisheye.bucket.BucketGraph;
import com.evbevex.fisheye.FishEyeSysProps;
import com.evbevex.fisheye.FishEyeSysPropsRule;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.cache.InternalRevisionCache;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.BlameChunk;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.NullLogicalPathMatcher;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.Matchers.allOf;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.same;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class BaseBlameAndLinecountCalculatorTest {

    BaseBlameAndLinecountCalculator calculator;

    @Mock RepositoryEngine engine;
    @Mock InternalRevisionCache cache;
    @Mock BucketGraph bucketGraph;

    /**
     * Records log4j events from DEBUG upward, so the fallback tests can look for their DEBUG
     * messages in logs.getEvents().
     */
    @Rule public CaptureLog4jLogsRule logs = new CaptureLog4jLogsRule(Level.DEBUG);
    /**
     * The fallback tests write a system property and reload FishEyeSysProps; this rule is applied
     * around each of those tests.
     */
    @Rule public final FishEyeSysPropsRule restoreSystemProperties = new FishEyeSysPropsRule();

    @Before
    public void setUp() throws Exception {
        when(engine.getInternalRevisionCache()).thenReturn(cache);
        when(cache.isStoreDiffs()).thenReturn(true);
        when(engine.getBucketGraph()).thenReturn(bucketGraph);
        when(engine.getPathMatcher()).thenReturn(new NullLogicalPathMatcher());
        // A fixed GMT zone keeps any date handling the same on every host.
        when(bucketGraph.getTimeZone()).thenReturn(TimeZone.getTimeZone("GMT"));
        // Built only after stubbing, so any engine lookups the calculator makes later see the
        // mocks.
        this.calculator = new BaseBlameAndLinecountCalculator(engine);
    }


    @Test
    public void shouldSkipBlameForAlreadyIndexedRevisions() throws Exception {
        FileRevision rev = FisheyeTestUtil.mockRevision("1", "a.txt");

        // Marks the revision as already having blame spans; with force false the calculator should
        // stop before storing anything.
        when(cache.hasBlameSpans(rev.getRevInfoKey())).thenReturn(true);
        when(cache.getFileRevision(12)).thenReturn(rev);

        calculator.calculateAndStoreRevisionData(12, false);

        verify(cache, never()).setBlameSpans(eq(rev.getRevInfoKey()), any(List.class));
    }

    @Test
    public void shouldRecalculateBlameForAlreadyIndexedRevisionsIfForced() throws Exception {
        FileRevision rev = FisheyeTestUtil.mockRevision("1", "a.txt");
        when(cache.getFileRevision(12)).thenReturn(rev);

        calculator.calculateAndStoreRevisionData(12, true);

        // When forced, the stored-spans check is skipped entirely, and with no line counts stubbed
        // the stored span list is empty.
        verify(cache, never()).hasBlameSpans(rev.getRevInfoKey());
        verify(cache).setBlameSpans(rev.getRevInfoKey(), Collections.emptyList());
    }

    @Test
    public void shouldCalculateBlameForAdditions() throws Exception {
        final FileRevision rev = FisheyeTestUtil.mockRevision("1", "a.txt");
        final int revId = 13;

        // Five lines, all added by revision 13, should give exactly one chunk that carries the
        // line count 5 and the revision id 13.
        when(rev.getLineCount()).thenReturn(5);
        when(rev.getLinesAdded()).thenReturn(5);
        when(rev.getAuthor()).thenReturn("author");
        when(rev.getRevID()).thenReturn(13);

        when(cache.getFileRevision(revId)).thenReturn(rev);

        calculator.calculateAndStoreRevisionData(revId, false);

        verify(cache).setBlameSpans(rev.getRevInfoKey(),
                Collections.singletonList(new BlameChunk(0, 0, 5, 13)));
    }

    @Test
    public void shouldStoreBlameSpansForDeletions() throws Exception {
        final FileRevision rev = FisheyeTestUtil.mockRevision("1", "a.txt");

        // A dead revision with no ancestors goes straight to calcBlame, bypassing the id lookup,
        // and is expected to store an empty span list.
        when(rev.getAncestors()).thenReturn(Collections.emptyList());
        when(rev.isDead()).thenReturn(true);

        calculator.calcBlame(rev);

        verify(cache).setBlameSpans(rev.getRevInfoKey(), Collections.emptyList());
    }

    @Test
    public void calcWhenFlagExplicitlyEnabledBlameShouldFallbackToScmOnErrors() throws Exception {
        // Setting the property alone is not enough; reloadProperties makes FishEyeSysProps read
        // the new value.
        System.setProperty("fisheye.blame.scm.fallback.enable", "true");
        FishEyeSysProps.reloadProperties();

        final Blame fallbackBlame = new Blame();
        final FileRevision rev = FisheyeTestUtil.mockRevision("1", "a.txt");
        when(rev.getLinesRemoved()).thenReturn(-1); // causes an exception, need something that looks like a regular commit but will trigger error

        // Supplies a base blame for the diff revision so the calculation gets far enough to hit
        // the error.
        when(cache.getBlame(rev.getDiffRevision(), false)).thenReturn(Optional.of(new Blame()));
        when(cache.getBlameFallback(rev.getRevInfoKey())).thenReturn(fallbackBlame);

        calculator.calcBlame(rev);

        // same() demands the exact chunk list object of the fallback blame, so the fallback result
        // is stored as is.
        verify(cache).setBlameSpans(eq(rev.getRevInfoKey()), same(fallbackBlame.getChunks()));
        assertThat(logs.getEvents(), hasItem(allOf(
                new LogWithLevel(Level.DEBUG),
                new LogWithMessage("Problems calculating blame for a.txt@1, will fetch from repository instead")
        )));
    }

    @Test
    public void calcBlameShouldNotFallbackToScmOnErrorsIfDisabled() throws Exception {
        System.setProperty("fisheye.blame.scm.fallback.enable", "false");
        FishEyeSysProps.reloadProperties();

        final FileRevision rev = FisheyeTestUtil.mockRevision("1", "a.txt");
        when(rev.getLinesRemoved()).thenReturn(-1); // causes an exception, need something that looks like a regular commit but will trigger error

        calculator.calcBlame(rev);

        // With fallback disabled, the repository is never asked for blame after the error.
        verify(cache, never()).getBlameFallback(any(RevInfoKey.class));
        assertThat(logs.getEvents(), hasItem(allOf(
                new LogWithLevel(Level.DEBUG),
                new LogWithMessage("Problems calculating blame for a.txt@1, blame won't be calculated")
        )));
    }

    @Test
    public void shouldGetRevisionCacheLazily() throws Exception {
        final FileRevision rev = FisheyeTestUtil.mockRevision("1", "a.txt");
        when(cache.getBlame(rev.getRevInfoKey(), false)).thenReturn(Optional.of(
                new Blame(ImmutableList.of(new BlameChunk(0, 0, 10, 1)))));

        // The engine returns null at construction time; the constructor must not call
        // getInternalRevisionCache, or the verify below fails.
        when(engine.getInternalRevisionCache()).thenReturn(null);
        this.calculator = new BaseBlameAndLinecountCalculator(engine);

        verify(engine, never()).getInternalRevisionCache();

        // Only once the real cache is stubbed does getHistory trigger the lookup, showing the
        // cache is fetched on use.
        when(engine.getInternalRevisionCache()).thenReturn(cache);
        calculator.getHistory(rev.getRevInfoKey());

        verify(engine, atLeastOnce()).getInternalRevisionCache();
    }
}
