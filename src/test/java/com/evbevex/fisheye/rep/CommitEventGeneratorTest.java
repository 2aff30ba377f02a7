/*
 * Tests how CommitEventGenerator turns index changes into reported changesets, branch changes and
 * events. It does this by spying on a real generator and sending its findChanges query to this
 * class's own answer method, which filters in-memory timestamped data. setUp builds a timeline in
 * which each test changeset and branch change gets a distinct millisecond timestamp, with boundary
 * markers recorded between the groups. The scan tests then feed those markers in as the revision
 * cache's last-modified date, so each call to getRepositoryChanges covers one window. Two tests
 * replace getRepositoryChanges to check what onChangesetsIndexed publishes, and testFindChanges
 * runs the real query against an in-memory Lucene index.
 */
package com.evbevex.fisheye.rep;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.search.index.model.DocInfo;
import com.atlassian.fecru.search.index.service.LuceneTestUtil;
import com.atlassian.fecru.search.index.service.TestDocInfoManager;
import com.atlassian.fecru.test.FecruJUnit4ClassRunner;
import com.atlassian.fisheye.event.ChangesetsIndexedEvent;
import com.atlassian.fisheye.event.CommitEventImpl;
import com.atlassian.fisheye.event.RepositoryReindexScanProcessedEvent;
import com.atlassian.fisheye.event.RepositoryScanProcessedEvent;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.crossrepo.BranchDoc;
import com.evbevex.fisheye.crossrepo.BranchDocInfo;
import com.evbevex.fisheye.crossrepo.ChangesetDoc;
import com.evbevex.fisheye.crossrepo.ChangesetDocInfo;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndex;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndexes;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.util.Pair;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.store.RAMDirectory;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.anyLong;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * The class implements Answer so that setUp can pass the test instance itself to doAnswer, routing
 * every findChanges call on the spy to the answer method below.
 */
@RunWith (FecruJUnit4ClassRunner.class)
public class CommitEventGeneratorTest implements Answer<CommitEventGenerator.NewCommitsData>
{
    // Repository name used for every mocked handle, indexed document and NewCommitsData built in
    // these tests.
    private static final String REP_NAME = "TEST";

    // Changeset ids paired with the time at which they count as indexed; setUp fills this in
    // ascending time order, and answer filters it to simulate an index query over a time window.
    private List<Pair<String, Long>> testCsids = Lists.newArrayList();
    // Branch changes paired with their simulated index time, filled and filtered the same way as
    // testCsids.
    private List<Pair<BranchChange, Long>> testBranches = Lists.newArrayList();

    @Mock
    private RepositoryHandle repositoryHandle;

    // testGetChangeSets resets and restubs this cache before each simulated scan, changing its
    // serial number and last-modified date.
    @Mock
    private RevisionCache<? extends ChangeSet> revisionCache;

    // setUp makes this a spy on a real generator, so its own getRepositoryChanges logic runs while
    // findChanges is redirected to answer; some tests replace it with their own instance.
    private CommitEventGenerator commitEventGenerator;

    // Deep stubs let a chained call such as getConnection().getIndexSerial(...) be stubbed in a
    // single when(...).
    private CrossRepLuceneIndex crossRepLuceneIndex;

    // Returns the current time and then sleeps 1 ms, so the next call returns a strictly greater
    // value. This keeps every item and every boundary marker distinct, and the half-open window
    // (min, max] used in answer then puts each item in exactly one scan.
    private long uniqueTimestamp() throws InterruptedException
    {
        long ts = System.currentTimeMillis(); // milliseconds accuracy is OK for all tests now
        Thread.sleep(1); // ensure that timestamps are unique with last(and first) record at a given search boundary
        return ts;
    }

    // Boundaries taken between the groups of test data; each one is later returned as the cache's
    // last-modified date to mark the end of a simulated scan. For example, the window
    // (initialSlurp, incrSlurp1] holds changeset "3" and the branch changes at indexes 1 and 2.
    private long beforeInitialSlurp, initialSlurp, incrSlurp1, incrSlurp2, reindexSlurp;

    private TxTemplate txTemplateMock;

    @Before
    public void setUp() throws Exception
    {
        // This must run before the stubbing below, because it is what creates the @Mock fields.
        MockitoAnnotations.initMocks(this);

        when(repositoryHandle.getName()).thenReturn(REP_NAME);

        /*
         * The commit event generator uses the current system time, which has millisecond granularity, to filter
         * the new additions made to the CE, CI and BI indexes.
         *
         * Create test data corresponding to the first slurp, the second slurp, a third slurp and a
         * subsequent addition to the repo and the corresponding indexing events
         */
        beforeInitialSlurp = uniqueTimestamp();

        // Add new CEs and BCs to test data
        testCsids.add(Pair.newInstance("1", uniqueTimestamp()));
        testCsids.add(Pair.newInstance("2", uniqueTimestamp()));
        testBranches.add(Pair.newInstance(createBranch("branch1", BranchChange.ChangeType.ADDED), uniqueTimestamp()));
        initialSlurp = uniqueTimestamp();

        // Incremental scan of repo, add new CEs and BCs
        testCsids.add(Pair.newInstance("3", uniqueTimestamp()));
        testBranches.add(Pair.newInstance(createBranch("branch1", BranchChange.ChangeType.MODIFIED), uniqueTimestamp()));
        testBranches.add(Pair.newInstance(createBranch("branch2", BranchChange.ChangeType.ADDED), uniqueTimestamp()));
        incrSlurp1 = uniqueTimestamp();

        // repo updated by inc scan. CI and BI indexes updated. Add new CEs and BCs
        testCsids.add(Pair.newInstance("4", uniqueTimestamp()));
        testCsids.add(Pair.newInstance("5", uniqueTimestamp()));
        testBranches.add(Pair.newInstance(createBranch("branch1", BranchChange.ChangeType.REMOVED), uniqueTimestamp()));
        testBranches.add(Pair.newInstance(createBranch("branch2", BranchChange.ChangeType.MODIFIED), uniqueTimestamp()));
        incrSlurp2 = uniqueTimestamp();

        // repo updated by new commit. CI and BI indexes updated. Add new CEs and BCs
        testCsids.add(Pair.newInstance("6", uniqueTimestamp()));
        testCsids.add(Pair.newInstance("7", uniqueTimestamp()));
        testCsids.add(Pair.newInstance("8", uniqueTimestamp()));
        testBranches.add(Pair.newInstance(createBranch("branch3", BranchChange.ChangeType.REMOVED), uniqueTimestamp()));
        // Changesets 6 to 8 and the branch3 change fall between incrSlurp2 and this marker, so the
        // reindex scan has items in its window even though the test expects none to be reported.
        reindexSlurp = uniqueTimestamp();

        crossRepLuceneIndex = mock(CrossRepLuceneIndex.class, RETURNS_DEEP_STUBS);

        txTemplateMock = mock(TxTemplate.class);

        // The DAO, repository manager and publisher are null; the tests that use this instance
        // only call getRepositoryChanges, which reaches findChanges.
        commitEventGenerator = spy(new CommitEventGenerator(txTemplateMock, null,
                                                            crossRepLuceneIndex, null, null));

        // The doAnswer(...).when(spy) form is needed because when(spy.findChanges(...)) would run
        // the real method first; calls with any repository name and any bounds go to answer.
        doAnswer(this).when(commitEventGenerator).findChanges(anyString(), anyLong(), anyLong());
    }

    private BranchChange createBranch(String name, BranchChange.ChangeType type)
    {
        return new BranchChange(name, type);
    }

    // Runs four scans against one CommitNotification, which carries state from call to call. The
    // test expects the first scan under serial 1337 to report nothing and set the reindexed flag,
    // and expects later scans under the same serial to report only items after the previous
    // last-modified date. It expects a changed serial to count as a reindex again, with nothing
    // reported.
    @Test
    public void testGetChangeSets() throws Exception
    {
        CommitNotification notificationRecord = new CommitNotification(repositoryHandle.getName());
        long csn = 1337;

        // The serial stays at 1337 for the first three scans; an unchanged serial is what the test
        // expects to give incremental results.
        when(revisionCache.getCacheSerialNumber()).thenReturn(csn);
        when(revisionCache.getLastModifiedDate()).thenReturn(initialSlurp);

        // Initial scan
        CommitEventGenerator.NewCommitsData initialSlurp =
                commitEventGenerator.getRepositoryChanges(notificationRecord, repositoryHandle.getName(), revisionCache);

        assertThat(initialSlurp.getChangesetIds(), empty());
        assertThat(initialSlurp.getBranchChanges(), empty());
        assertTrue(initialSlurp.isHasBeenReindexed());

        // Incremental scan #1
        reset(revisionCache);
        when(revisionCache.getCacheSerialNumber()).thenReturn(csn);
        when(revisionCache.getLastModifiedDate()).thenReturn(incrSlurp1);

        CommitEventGenerator.NewCommitsData afterIncremental1 =
                commitEventGenerator.getRepositoryChanges(notificationRecord, repositoryHandle.getName(), revisionCache);

        // The window (initialSlurp, incrSlurp1] contains only changeset "3", plus branch1 MODIFIED
        // and branch2 ADDED at branch indexes 1 and 2.
        assertArrayEquals(new Object[]{"3"}, afterIncremental1.getChangesetIds().toArray());
        assertBranchChanges(afterIncremental1, testBranches.get(1).getFirst(),
                             testBranches.get(2).getFirst());
        assertFalse(afterIncremental1.isHasBeenReindexed());

        // Incremental scan #2
        reset(revisionCache);
        when(revisionCache.getCacheSerialNumber()).thenReturn(csn);
        when(revisionCache.getLastModifiedDate()).thenReturn(incrSlurp2);

        CommitEventGenerator.NewCommitsData afterIncremental2 =
                commitEventGenerator.getRepositoryChanges(notificationRecord, repositoryHandle.getName(), revisionCache);

        // The window (incrSlurp1, incrSlurp2] yields changesets "4" and "5", plus branch1 REMOVED
        // and branch2 MODIFIED.
        assertArrayEquals(new Object[]{"4", "5"}, afterIncremental2.getChangesetIds().toArray());
        assertBranchChanges(afterIncremental2, testBranches.get(3).getFirst(),
                             testBranches.get(4).getFirst());
        assertFalse(afterIncremental2.isHasBeenReindexed());

        // reindex
        reset(revisionCache);
        // A different cache serial simulates a rebuilt cache, and the expected result is empty
        // even though changesets 6 to 8 lie in this window.
        csn = 1338;
        when(revisionCache.getCacheSerialNumber()).thenReturn(csn);
        when(revisionCache.getLastModifiedDate()).thenReturn(reindexSlurp);

        CommitEventGenerator.NewCommitsData afterReindex =
                commitEventGenerator.getRepositoryChanges(notificationRecord, repositoryHandle.getName(), revisionCache);

        assertThat(afterReindex.getChangesetIds(), empty());
        assertThat(afterReindex.getBranchChanges(), empty());
        assertTrue(afterReindex.isHasBeenReindexed());
    }

    // The cache serial matches the notification's stored value, so only the METADATA index serial
    // differs. The test expects the first call to report nothing and to store the new index serial
    // in the notification. It expects the second call to report only the items in (initialSlurp,
    // incrSlurp1].
    @Test
    public void testGetRepositoryChanges_onIndexUpgrade() throws Exception
    {
        final CommitNotification notificationRecord = new CommitNotification(repositoryHandle.getName());
        notificationRecord.setLastChecked(beforeInitialSlurp);

        long newTimestamp = 1370333256372l;

        when(crossRepLuceneIndex.getConnection().getIndexSerial(CrossRepLuceneIndexes.METADATA))
                .thenReturn(newTimestamp);
        // Returning the notification's own stored serial makes the cache look unchanged to the
        // generator.
        when(revisionCache.getCacheSerialNumber()).thenReturn(notificationRecord.getCacheSerialOfLastRevision());
        // Consecutive values: the first call sees initialSlurp and the second sees incrSlurp1.
        when(revisionCache.getLastModifiedDate()).thenReturn(initialSlurp, incrSlurp1);

        CommitEventGenerator.NewCommitsData reindex = commitEventGenerator.getRepositoryChanges(notificationRecord, repositoryHandle.getName(), revisionCache);
        CommitEventGenerator.NewCommitsData afterReindex = commitEventGenerator.getRepositoryChanges(notificationRecord, repositoryHandle.getName(), revisionCache);

        assertEquals(0, reindex.getChangesetIds().size());
        assertEquals(0, reindex.getBranchChanges().size());
        assertEquals(newTimestamp, notificationRecord.getChangesetIndexSerial());
        // testCsids index 2 is changeset "3", the only changeset in the second window.
        assertThat(afterReindex.getChangesetIds(), contains(testCsids.get(2).getFirst()));
        assertBranchChanges(afterReindex, testBranches.get(1).getFirst(), testBranches.get(2).getFirst());
    }

    // getRepositoryChanges is replaced so that it returns fixed data with one changeset and one
    // branch change. The test checks that the per-changeset CommitEventImpl is published before
    // the RepositoryScanProcessedEvent.
    @Test
    public void testEmitsEventsInOrder() throws Exception {
        RepositoryHandle handle = com.evbevex.fisheye.FisheyeTestUtil.mockRepoHandle(REP_NAME);
        EventPublisher eventPublisher = mock(EventPublisher.class);
        RepositoryManager repoManager = mock(RepositoryManager.class);
        final CommitEventGenerator.NewCommitsData repChanges = new CommitEventGenerator.NewCommitsData(REP_NAME, Collections.singleton("changeset"), Collections.singleton
                (new BranchChange("branch", BranchChange.ChangeType.MODIFIED)));
        // The expected event is built from the same sets; verify matches it against the published
        // argument by equals.
        final RepositoryScanProcessedEvent repChangesEvent = new RepositoryScanProcessedEvent(REP_NAME, repChanges.getChangesetIds(), repChanges.getBranchChanges());

        when(repoManager.getRepository(REP_NAME)).thenReturn(handle);


        // sameThreadExecutor runs any submitted work on the calling thread, so publishing has
        // finished before the verifications run.
        commitEventGenerator = new CommitEventGenerator(new DummyTxTemplate(), new DummyCommitNotificationDAO(), mock(CrossRepLuceneIndex.class), repoManager, eventPublisher,
                MoreExecutors.sameThreadExecutor()) {
            @Override
            protected NewCommitsData getRepositoryChanges(final CommitNotification commitNotification, final String repoName, final RevisionCache<? extends ChangeSet> revCache) {
                return repChanges;
            }
        };
        // InOrder only accepts the two publish calls in the sequence in which they are verified
        // below.
        final InOrder eventOrder = Mockito.inOrder(eventPublisher);
        commitEventGenerator.onChangesetsIndexed(new ChangesetsIndexedEvent(REP_NAME));
        eventOrder.verify(eventPublisher).publish(new CommitEventImpl(REP_NAME, Iterables.getOnlyElement(repChanges.getChangesetIds())));
        eventOrder.verify(eventPublisher).publish(repChangesEvent);
    }

    // With the reindexed flag set on the returned data, the test expects a
    // RepositoryReindexScanProcessedEvent for the repository.
    @Test
    public void testAfterReindexEmitsReindexEvent() throws Exception {
        RepositoryHandle handle = com.evbevex.fisheye.FisheyeTestUtil.mockRepoHandle(REP_NAME);
        EventPublisher eventPublisher = mock(EventPublisher.class);
        RepositoryManager repoManager = mock(RepositoryManager.class);

        when(repoManager.getRepository(REP_NAME)).thenReturn(handle);


        commitEventGenerator = new CommitEventGenerator(new DummyTxTemplate(), new DummyCommitNotificationDAO(), mock(CrossRepLuceneIndex.class), repoManager, eventPublisher,
                MoreExecutors.sameThreadExecutor()) {
            @Override
            protected NewCommitsData getRepositoryChanges(final CommitNotification commitNotification, final String repoName, final RevisionCache<? extends ChangeSet> revCache) {
                return new NewCommitsData(repoName, Collections.<String>emptySet(), Collections.<BranchChange>emptySet(), true);
            }
        };

        commitEventGenerator.onChangesetsIndexed(new ChangesetsIndexedEvent(REP_NAME));

        verify(eventPublisher).publish(new RepositoryReindexScanProcessedEvent(REP_NAME));
    }

    // Runs the real findChanges over the window 1500 to 4500, against documents indexed into a
    // RAMDirectory. Changesets stamped 1000 and 5000 fall outside this window. Branch
    // expectations: active-1 was first indexed at 0, before the window, so it is MODIFIED;
    // active-2 was first indexed at 2000, inside the window, so it is ADDED; closed and removed
    // branches map to REMOVED; branches touched only at 1000 or 5000 are excluded.
    @Test
    public void testFindChanges() throws Exception {
        RAMDirectory indexDirectory = new RAMDirectory();
        com.atlassian.fecru.search.index.service.TestDocInfoManager docInfoManager = com.atlassian.fecru.search.index.service.LuceneTestUtil.newRAMDocInfoManager(indexDirectory);
        LuceneConnection luceneConnection = com.atlassian.fecru.search.index.service.LuceneTestUtil.mockLuceneConnection(indexDirectory);
        // Points the index connection at the in-memory directory, so findChanges reads the
        // documents indexed below.
        when(crossRepLuceneIndex.getConnection()).thenReturn(luceneConnection);

        indexChangesets(docInfoManager,
                changeset("1", 1000),
                changeset("2", 2000),
                changeset("3", 3000),
                changeset("4", 4000),
                changeset("5", 5000)
        );

        indexBranches(docInfoManager,
                branch("branch-active-before", BranchState.ACTIVE, 1000),
                branch("branch-active-1", BranchState.ACTIVE, 2000, 0),
                branch("branch-active-2", BranchState.ACTIVE, 2000),
                branch("branch-closed", BranchState.CLOSED, 3000),
                branch("branch-removed", BranchState.REMOVED, 4000),
                branch("branch-active-after", BranchState.ACTIVE, 5000)
        );

        // A plain generator rather than the spy from setUp, so the real findChanges runs instead
        // of answer.
        commitEventGenerator = new CommitEventGenerator(txTemplateMock, null,
                crossRepLuceneIndex, null, null);

        final CommitEventGenerator.NewCommitsData event = commitEventGenerator.findChanges(REP_NAME, 1500, 4500);

        assertThat(event.getRepository(), is(REP_NAME));
        assertThat(event.getChangesetIds(), contains("2", "3", "4"));
        assertThat(event.getBranchChanges(), containsInAnyOrder(
                new BranchChange("branch-active-1", BranchChange.ChangeType.MODIFIED),
                new BranchChange("branch-active-2", BranchChange.ChangeType.ADDED),
                new BranchChange("branch-closed", BranchChange.ChangeType.REMOVED),
                new BranchChange("branch-removed", BranchChange.ChangeType.REMOVED))
        );
    }

    // Builds a changeset document from a mocked changeset on branch master that carries the given
    // date.
    private ChangesetDoc changeset(String csId, long date){
        return ChangesetDoc.fromChangeSet(FisheyeTestUtil.mockChangeSet(REP_NAME, csId, "author", "msg", date, "master"));
    }

    // Uses one time for both first and last indexing, as for a branch that first appeared at that
    // moment.
    private BranchDoc branch(String branchName, BranchState branchState, long lastIndexedTimeStamp){
        return branch(branchName, branchState, lastIndexedTimeStamp, lastIndexedTimeStamp);
    }

    private BranchDoc branch(String branchName, BranchState branchState, long lastIndexedTimeStamp, long firstIndexedTimeStamp){
        return new BranchDoc(REP_NAME, null, firstIndexedTimeStamp, branchName, branchState, lastIndexedTimeStamp, firstIndexedTimeStamp);
    }


    // Each changeset document is indexed with its own date as the DocInfo time;
    // Iterables.transform is lazy, so the conversion happens while indexDocs iterates.
    private void indexChangesets(com.atlassian.fecru.search.index.service.TestDocInfoManager docInfoManager, final ChangesetDoc ... changesetDocs) throws IOException {
        com.atlassian.fecru.search.index.service.LuceneTestUtil.indexDocs(docInfoManager, Iterables.transform(Arrays.asList(changesetDocs),
                new Function<ChangesetDoc, DocInfo>() {
                    @Override
                    public DocInfo apply(ChangesetDoc changesetDoc) {
                        return new ChangesetDocInfo(changesetDoc, changesetDoc.getDate());
                    }
                }
        ));
    }

    // Converts each branch document with BranchDocInfo.fromBranchDoc, lazily in the same way as
    // indexChangesets.
    private void indexBranches(com.atlassian.fecru.search.index.service.TestDocInfoManager docInfoManager, final BranchDoc ... branchDocs) throws IOException {
        LuceneTestUtil.indexDocs(docInfoManager, Iterables.transform(Arrays.asList(branchDocs),
                new Function<BranchDoc, DocInfo>() {
                    @Override
                    public DocInfo apply(BranchDoc branchDoc) {
                        return BranchDocInfo.fromBranchDoc(branchDoc);
                    }
                }
        ));
    }

    // contains requires the exact count and order, so the branch changes must come back in the
    // order in which setUp added them to testBranches.
    private void assertBranchChanges(CommitEventGenerator.NewCommitsData afterSubsequentSlurp, BranchChange... branchChanges)
    {
        Assert.assertThat(afterSubsequentSlurp.getBranchChanges(), contains(branchChanges));
    }

    // Handles the redirected findChanges call: argument 0 (the repository name) is ignored, and
    // arguments 1 and 2 are the window bounds. An item counts only if min < time <= max, so
    // consecutive scans that share a boundary never report an item twice. List order is preserved;
    // for example, min = incrSlurp1 and max = incrSlurp2 yields changesets ["4", "5"].
    public CommitEventGenerator.NewCommitsData answer(InvocationOnMock invocation) throws Throwable
    {
        Object[] args = invocation.getArguments();
        // The long arguments arrive boxed, so they are cast to Long and unboxed.
        long min = (Long) args[1];
        long max = (Long) args[2];

        List<String> csids = Lists.newArrayList();
        for (Pair<String, Long> csid : testCsids)
        {
            if (min < csid.getSecond() && csid.getSecond() <= max)
            {
                csids.add(csid.getFirst());
            }
        }

        List<BranchChange> branches = Lists.newArrayList();
        for (Pair<BranchChange, Long> branch : testBranches)
        {
            if (min < branch.getSecond() && branch.getSecond() <= max)
            {
                branches.add(branch.getFirst());
            }
        }

        return new CommitEventGenerator.NewCommitsData(REP_NAME, csids, branches);
    }
}
