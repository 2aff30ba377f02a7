/*
 * Tests a recent-changes searcher against a Lucene index held in memory plus a mocked revision
 * cache. setUp creates one RAM directory that both the doc-info manager (which writes index
 * documents) and the Lucene connection (which the searcher reads) use. An anonymous searcher
 * subclass fills in the abstract hooks with fixed answers. Each test indexes changesets, registers
 * them in the cache by id, runs a query, and checks the ids returned in order. Some tests make the
 * index and cache disagree about branches, and some check through DummyChangeSet that branch
 * membership was never asked.
 */
package com.evbevex.fisheye.csindex;

import com.atlassian.fecru.search.index.service.LuceneTestUtil;
import com.atlassian.fecru.search.index.service.TestDocInfoManager;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.ScmType;
import com.evbevex.fisheye.cache.RecentChangesParams2;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.crossrepo.ChangesetDoc;
import com.evbevex.fisheye.crossrepo.ChangesetDocInfo;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndexes;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.ChangeSetImpl;
import com.evbevex.fisheye.rep.CommonProperties;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.util.SortedList;
import com.evbevex.fisheye.web.WaybackSpec;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class BaseRecentChangesSearcher2Test {
    public static final String REPOSITORY = "rep";
    BaseRecentChangesSearcher2<ChangeSet> searcher;
    @Mock
    LuceneConnection<CrossRepLuceneIndexes> lucene;
    @Mock
    RevisionCache cache;
    /**
     * Writes into the same directory the searcher's connection reads, so documents indexed here
     * are visible to queries.
     */
    private TestDocInfoManager<ChangesetDocInfo> docInfoManager;

    @Before
    public void setUp() throws Exception {
        // Every test runs as a Git repository; the reindex scan property stubbed in two tests is a
        // Git-specific one.
        when(cache.getRepositoryType()).thenReturn(ScmType.GIT);

        final Directory directory = new RAMDirectory();
        docInfoManager = LuceneTestUtil.newRAMDocInfoManager(directory);
        lucene = LuceneTestUtil.mockLuceneConnection(directory);

        // Minimal subclass: results come back unchanged, newest first, from the single mocked
        // cache.
        searcher = new BaseRecentChangesSearcher2<ChangeSet>(lucene) {

            @Override
            protected Comparator<ChangeSet> getComparator(boolean towardsFuture) {
                return ChangeSet.COMPARE_TOWARDS_PAST;
            }

            @Override
            protected ChangeSet transformResult(ChangeSet cs) throws DbException {
                return cs;
            }

            @Override
            protected Long getDateOfLastItem(SortedList<ChangeSet> results) {
                return results.getLast().getDate();
            }

            @Override
            protected RevisionCache getCache(String rep) {
                return cache;
            }
        };
    }

    /**
     * Indexed as:
     * 3 branch1
     * 2 branch1 master
     * 1 master
     */
    @Test
    public void searchesForBranchCommitsUsingLuceneIfBranchIndexed() throws Exception {
        final RecentChangesParams2 params = makeBranchQuery("branch1");

        final ChangeSet[] changeSets = new ChangeSet[]{
                mockCs(1, "master"),
                mockCs(2, "branch1", "master"),
                mockCs(3, "branch1")
        };

        // Index and cache agree on branches here, so the index alone can answer the branch query.
        indexChangesets(changeSets);
        addToCache(changeSets);

        List<String> changesetIds = findRecentChangeSetIds(params);

        // Newest first; 1 is excluded because it is only on master.
        assertThat(changesetIds, contains("3", "2"));

        verifyNeverCheckedBranchMembership(changeSets);
    }

    /**
     * Indexed as:
     * 3 branch1
     * 2 master
     * 1 master
     *
     * Cache as:
     * 3 branch1
     * 2 master, branch1
     * 1 master
     *
     * Query max return of 1, should return 3 from the index
     */
    @Test
    public void searchesForBranchCommitsUsingLuceneIfBranchNotIndexedButOnFirstPage() throws Exception {
        // indicate that a reindex is not yet complete so lucene might contain stale results for some branches
        when(cache.getScanProperty(CommonProperties.GIT_CHANGESETS_TO_REINDEX.value, 0L)).thenReturn(1L);

        final RecentChangesParams2 params = makeBranchQuery("branch1");
        // Only one result is wanted, so the first page can be served from the index even though it
        // may be stale.
        params.setMaxReturn(1);

        // The index says 2 is only on master, while the cache below also places it on branch1.
        indexChangesets(mockCs(1, "master"), mockCs(2, "master"), mockCs(3, "branch1"));

        final ChangeSet[] changeSets = new ChangeSet[]{
                mockCs(1, "master"),
                mockCs(2, "master", "branch1"),
                mockCs(3, "branch1")
        };
        addToCache(changeSets);

        List<String> changesetIds = findRecentChangeSetIds(params);

        // should return 3 from the index
        assertThat(changesetIds, contains("3"));

        // The answer came from the index without asking any changeset for its branches.
        verifyNeverCheckedBranchMembership(changeSets);
    }

    /**
     * Indexed as:
     * 3
     * 2 master
     * 1 master
     *
     * Cache as:
     * 3 branch1
     * 2 master, branch1
     * 1 master
     */
    @Test
    public void searchesForBranchCommitsUsingCacheIfNotIndexed() throws Exception {
        // indicate that a reindex is not yet complete so lucene might contain stale results for some branches
        when(cache.getScanProperty(CommonProperties.GIT_CHANGESETS_TO_REINDEX.value, 0L)).thenReturn(1L);

        final RecentChangesParams2 params = makeBranchQuery("branch1");
        // set the max date because we need to force searching the cache
        params.setMaxDate(100L);

        // Changeset 3 is indexed with no branches at all, so the index cannot place it on branch1.
        indexChangesets(mockCs(1, "master"), mockCs(2, "master"), mockCs(3));

        addToCache(mockCs(1, "master"), mockCs(2, "master", "branch1"), mockCs(3, "branch1"));

        List<String> changesetIds = findRecentChangeSetIds(params);

        // Both are found on branch1 through the cache even though the index lists neither on that
        // branch.
        assertThat(changesetIds, contains("3", "2"));
    }

    /**
     * Indexed and in cache as:
     * 5 master 2000
     * 4 master 2000
     * 3 master 2000
     * 2 master 1000
     * 1 master 1000
     * <p>
     * use paging to go back through them
     */
    @Test
    public void searchesFromMaxChangeset() throws Exception {
        // Three changesets share date 2000 and two share 1000, so paging has to break ties within
        // a date.
        final ChangeSet[] changeSets = new ChangeSet[]{
                mockCs(5, 2000, "master"),
                mockCs(4, 2000, "master"),
                mockCs(3, 2000, "master"),
                mockCs(2, 1000, "master"),
                mockCs(1, 1000, "master")
        };

        indexChangesets(changeSets);
        addToCache(changeSets);

        // A null max changeset starts paging from the newest.
        assertThat(findRecentChangeSetIdsForMaxChangeset(null, 1), contains("5"));
        assertThat(findRecentChangeSetIdsForMaxChangeset(changeSets[0], 1), contains("4"));
        assertThat(findRecentChangeSetIdsForMaxChangeset(changeSets[1], 1), contains("3")); // sorted by id to break tie between 3,4
        assertThat(findRecentChangeSetIdsForMaxChangeset(changeSets[2], 1), contains("2"));
        assertThat(findRecentChangeSetIdsForMaxChangeset(changeSets[3], 1), contains("1"));

        assertThat(findRecentChangeSetIdsForMaxChangeset(null, 2), contains("5", "4"));
        // Starting after 4, a page of two crosses from the 2000 group into the 1000 group.
        assertThat(findRecentChangeSetIdsForMaxChangeset(changeSets[1], 2), contains("3", "2"));
        // After 2 only changeset 1 remains, so the page is shorter than maxReturn.
        assertThat(findRecentChangeSetIdsForMaxChangeset(changeSets[3], 2), contains("1"));

        assertThat(findRecentChangeSetIdsForMaxChangeset(null, 3), contains("5", "4", "3"));
        assertThat(findRecentChangeSetIdsForMaxChangeset(changeSets[2], 3), contains("2", "1"));
    }

    private List<String> findRecentChangeSetIds(RecentChangesParams2 params) {
        // Reduces the searcher's results to their id strings so assertions can compare ids in
        // order.
        return Lists.transform(searcher.findRecentChangeSets(REPOSITORY, params), cs -> cs.getId());
    }


    /**
     * Results start after maxChangeset, which is itself excluded: for example, after 5 the next
     * page begins at 4.
     */
    private List<String> findRecentChangeSetIdsForMaxChangeset(@Nullable final ChangeSet maxChangeset, int maxReturn) {
        final RecentChangesParams2 params = new RecentChangesParams2();
        params.setMaxReturn(maxReturn);
        if (maxChangeset != null) {
            params.setMaxChangeset(maxChangeset, false);
        }

        return findRecentChangeSetIds(params);
    }

    /**
     * Only the branch is set on the wayback filter, so the query is filtered by branch alone.
     */
    private RecentChangesParams2 makeBranchQuery(final String branch) {
        final RecentChangesParams2 params = new RecentChangesParams2();
        final WaybackSpec wbSpec = new WaybackSpec();
        wbSpec.setBranch(branch);
        params.setWbFilter(wbSpec);

        return params;
    }

    private ChangeSet mockCs(final int id, final String... branches) {
        // Every changeset built this way gets date 100, the same value some tests use as the max
        // date.
        return mockCs(id, 100, branches);
    }

    private ChangeSet mockCs(final int id, final long timestamp, final String... branches) {
        // A DummyChangeSet is used so that isInBranch calls can be counted.
        final ChangeSetImpl cs = new DummyChangeSet();
        cs.setRepName(REPOSITORY);
        cs.setId(String.valueOf(id));
        cs.setDate(timestamp);
        cs.setAuthor("author");
        cs.setComment("msg");
        // Passing no branches gives an empty list, as for the unbranched changeset 3 in
        // searchesForBranchCommitsUsingCacheIfNotIndexed.
        cs.setBranches(ImmutableList.copyOf(branches));

        return cs;
    }

    private void indexChangesets(ChangeSet... changeSets) throws IOException {
        LuceneTestUtil.indexDocs(docInfoManager,
                Iterables.transform(Arrays.asList(changeSets), changeSet -> new ChangesetDocInfo(ChangesetDoc.fromChangeSet(changeSet), false)));
    }

    private void addToCache(ChangeSet... changeSets) {
        for (final ChangeSet changeSet : changeSets) {
            // Ids that are never registered fall back to Mockito's default answer, which is null
            // for an object return type.
            when(cache.getChangeSet(changeSet.getId())).thenReturn(changeSet);
        }
    }

    /**
     * The cast requires every changeset to have come from mockCs.
     */
    private void verifyNeverCheckedBranchMembership(final ChangeSet[] changeSets) {
        // verify that isInBranch() is never called
        for (ChangeSet changeSet : changeSets) {
            assertThat("changeset " + changeSet.getId() + " number of isInBranch() calls",
                    ((DummyChangeSet) changeSet).getIsInBranchCount(), is(0));
        }
    }

    /**
     * Counts isInBranch calls and then delegates to the real check.
     */
    static class DummyChangeSet<F extends FileRevision> extends ChangeSetImpl<F> {
        private int isInBranchCount = 0;

        /**
         * All constructor arguments are null; getPaths is overridden to return an empty list
         * instead.
         */
        public DummyChangeSet() {
            //noinspection ConstantConditions
            super(null, null, null);
        }

        @Override
        public Iterable<Path> getPaths() {
            return Collections.emptyList();
        }

        @Override
        public boolean isInBranch(String branchName) {
            isInBranchCount++;
            return super.isInBranch(branchName);
        }

        public int getIsInBranchCount() {
            return isInBranchCount;
        }
    }
}
