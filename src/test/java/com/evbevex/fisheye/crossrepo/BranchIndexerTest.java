/*
 * Checks that BranchIndexer writes one Lucene document per repository and branch into the METADATA
 * index, and that those documents can be found again. Each test gets a fresh on-disk
 * CrossRepLuceneIndex in a temporary directory. The index is closed and the directory deleted
 * after the test. Results are checked by building queries with BranchQueryBuilder, searching
 * inside the connection's withIndexSearcher callback, and decoding hits with BranchDocInfo.
 */
package com.evbevex.fisheye.crossrepo;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndex;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndexes;
import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.BranchState;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.ChangeSetResolver;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

public class BranchIndexerTest {

    private File tempDir;
    private CrossRepLuceneIndex crossRepoLuceneIndex;
    private BranchIndexer branchIndexer;

    @Before
    public void setUp() throws Exception {
        tempDir = Files.createTempDir();
        crossRepoLuceneIndex = new CrossRepLuceneIndex(tempDir, true);
        branchIndexer = new BranchIndexer(crossRepoLuceneIndex);
    }

    @After
    public void tearDown() throws Exception {
        // The index is closed before its directory is deleted, so its files are released before
        // deleteDirectory removes them.
        crossRepoLuceneIndex.close();
        FileUtils.deleteDirectory(tempDir);
    }

    @Test
    public void testIndexBranchesForChangeSets_picksHead() throws Exception {

        // Both change sets carry branchA and branchB, and cs2 has the later date (2000000 against
        // 1000000).
        ChangeSet headOnA = FisheyeTestUtil.mockChangeSet("rep1", "cs1", "", "", 1000000L, "branchA", "branchB");
        ChangeSet headOnB = FisheyeTestUtil.mockChangeSet("rep1", "cs2", "", "", 2000000L, "branchA", "branchB");
        ChangeSetResolver<ChangeSet> cache = FisheyeTestUtil.mockChangeSetResolver(headOnA, headOnB);

        // Each Branch names its head change set: cs1 for branchA and cs2 for branchB.
        Set<Branch> branchSet = ImmutableSet.of(
                new Branch("branchA", "cs1", BranchState.ACTIVE),
                new Branch("branchB", "cs2", BranchState.ACTIVE));
        // Only ids are passed; the mocked resolver maps them back to the two ChangeSet objects for
        // the indexer.
        branchIndexer.indexBranchesForChangeSetIds(ImmutableList.of(headOnA.getId(), headOnB.getId()),
                branchSet, cache, new RepositoryStatus("rep1"));

        crossRepoLuceneIndex.getConnection().withIndexSearcher(CrossRepLuceneIndexes.METADATA, searcher -> {
            TopDocs a = searcher.search(queryBranch("rep1", "branchA"), 1);
            TopDocs b = searcher.search(queryBranch("rep1", "branchB"), 1);
            BranchDocInfo aDoc = BranchDocInfo.fromDocumentToBranchDocInfo(searcher.doc(a.scoreDocs[0].doc));
            BranchDocInfo bDoc = BranchDocInfo.fromDocumentToBranchDocInfo(searcher.doc(b.scoreDocs[0].doc));

            // One hit per branch, even though two indexed change sets each list both branches.
            assertThat(a.totalHits, equalTo(1));
            // branchA's document must hold cs1 and cs1's date, although cs2 is newer and also on
            // branchA. This shows the stored head comes from the Branch object, not from the
            // newest change set.
            assertThat(aDoc.getLastChangeSetId(), equalTo(headOnA.getId()));
            assertThat(aDoc.getLastModified(), equalTo(headOnA.getDate()));

            assertThat(b.totalHits, equalTo(1));
            assertThat(bDoc.getLastChangeSetId(), equalTo(headOnB.getId()));
            assertThat(bDoc.getLastModified(), equalTo(headOnB.getDate()));
            // The callback's return value is not needed here, so it returns null.
            return null;
        });
    }

    @Test
    public void testIndexBranchesForChangeSets_indexesAndStores() throws Exception {

        ChangeSet changeSet = FisheyeTestUtil.mockChangeSet("rep1", "cs1", "", "", 1000000L, "branchA", "branchB");
        // The Branch is built from the change set's own branch and id, which makes this change set
        // the branch head.
        Branch branch = new Branch(changeSet.getBranch(), changeSet.getId(), BranchState.ACTIVE);

        branchIndexer.indexBranchesForChangeSetIds(ImmutableList.of(changeSet.getId()),
                ImmutableList.of(branch), FisheyeTestUtil.mockChangeSetResolver(changeSet), new RepositoryStatus("rep1"));

        crossRepoLuceneIndex.getConnection().withIndexSearcher(CrossRepLuceneIndexes.METADATA, searcher -> {
            assertNonEmptyQuery(searcher, queryBranch(changeSet.getRepName(), changeSet.getBranch()));
            // Equal lower and upper bounds with both ends inclusive turn the range query into an
            // exact match on the stored date.
            assertNonEmptyQuery(searcher, queryLastModified(changeSet.getDate()));

            TopDocs topDocs = searcher.search(queryBranch(changeSet.getRepName(), changeSet.getBranch()), 1);
            assertThat(topDocs.scoreDocs.length, is(1));
            BranchDocInfo branch1 = BranchDocInfo.fromDocumentToBranchDocInfo(searcher.doc(topDocs.scoreDocs[0].doc));
            assertThat(branch1.getBranch(), is(changeSet.getBranch()));
            assertThat(branch1.getLastModified(), is(changeSet.getDate()));
            assertThat(branch1.getLastChangeSetId(), is(changeSet.getId()));
            return null;
        });
    }

    @Test
    public void testIndexUpdatedBranches_removesBranch() throws Exception {

        // With an empty resolver, the branches are indexed using only the Branch objects, with no
        // change sets to look up.
        branchIndexer.indexBranches(ImmutableList.of(
                new Branch("branchA", "a", BranchState.ACTIVE),
                new Branch("branchB", "b", BranchState.ACTIVE),
                new Branch("branchC", "c", BranchState.ACTIVE)
        ), FisheyeTestUtil.mockChangeSetResolver(), new RepositoryStatus("rep1"));

        // rep2 also gets a branch named branchA, so the removal below must be limited to one
        // repository.
        branchIndexer.indexBranches(ImmutableList.of(
                new Branch("branchA", "d", BranchState.ACTIVE)
        ), FisheyeTestUtil.mockChangeSetResolver(), new RepositoryStatus("rep2"));

        // Removal is keyed by repository and branch name: rep1's branchA goes, while rep2's
        // branchA must survive.
        branchIndexer.removeBranches("rep1", Collections.singleton("branchA"));

        crossRepoLuceneIndex.getConnection().withIndexSearcher(CrossRepLuceneIndexes.METADATA, searcher -> {
            // Integer.MAX_VALUE as the hit limit collects every branch document in rep1, not just
            // the top ones.
            TopDocs branchesInRep1 = searcher.search(BranchQueryBuilder.newInstance().fromTheseRepos(Collections.singleton("rep1")).build(), Integer.MAX_VALUE);
            // searcher.doc throws a checked exception that the transform function cannot declare,
            // so it is caught and turned into a test failure. Iterables.transform is lazy, so this
            // runs while the matcher iterates, still inside the searcher callback.
            assertThat(Iterables.transform(Arrays.asList(branchesInRep1.scoreDocs), (scoreDoc) -> {
                try {
                    return BranchDocInfo.fromDocumentToBranchDocInfo(searcher.doc(scoreDoc.doc)).getBranch();
                } catch (Exception e) {
                    Assert.fail(e.toString());
                    return null;
                }
            }), containsInAnyOrder("branchB", "branchC"));
            assertNonEmptyQuery(searcher, queryBranch("rep2", "branchA"));
            return null;
        });
    }

    /**
     * With the hit limit set to 1, a length of 1 means the query matched at least one document.
     */
    private void assertNonEmptyQuery(IndexSearcher searcher, Query query) throws IOException {
        TopDocs topDocs = searcher.search(query, 1);
        assertThat("query " + query + " should be non empty", topDocs.scoreDocs.length, is(1));
    }


    /**
     * Matches branch documents by branch name and restricts them to a single repository.
     */
    private Query queryBranch(String repName, String branchName) throws IOException {
        return BranchQueryBuilder.newInstance()
                .withAnyStringInName(ImmutableList.of(branchName))
                .fromTheseRepos(Collections.singleton(repName)).build();
    }

    private Query queryLastModified(long lastModified) throws IOException {
        return BranchQueryBuilder.newInstance()
                .withLastModified(lastModified, lastModified, true, true).build();
    }
}
