/*
 * Tests how an incremental slurp handles a branch that disappears from the Git repository. The
 * cache, each changeset's list of branches it contributes to, and the metadata Lucene index must
 * all agree afterwards: the branch is kept with state REMOVED and its name is dropped from every
 * changeset. A second test seeds a branch whose head is not in the repository at all, marks
 * changesets under it and indexes a fake changeset for it, then checks that the same slurp also
 * clears its head, its latest marked changeset and its indexed changesets.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fecru.search.index.service.DocInfoManager;
import com.atlassian.fisheye.git.db.GitChangeSet;
import com.atlassian.fugue.Option;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.crossrepo.BranchDocInfo;
import com.evbevex.fisheye.crossrepo.BranchQueryBuilder;
import com.evbevex.fisheye.csindex.ChangesetIndexer;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndexes;
import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.BranchState;
import com.evbevex.fisheye.rep.ChangeSetImpl;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.junit.Test;

import static com.evbevex.fisheye.crossrepo.ChangesetQueryBuilder.newBuilder;
import static com.google.common.collect.Lists.newArrayList;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;

public class GitBranchDeleteTest extends GitTestBase
{

    public static final String DELETED_BRANCH_NAME = "testbranch";
    public static final String DELETED_BRANCH_HEAD = "c8bb55829e3d96762846ee8712ed15c50fc89366";
    public static final String MASTER_HEAD = "da016c75ccf25171caf50f15c194fa0911318c93";
    /**
     * A changeset ID used for a branch that exists only in the cache and index, never in the
     * repository.
     */
    public static final String NOT_A_CSID_IN_REPO = "ffffffffffffffffffffffffffffffffffffffffff";

    public GitBranchDeleteTest()
    {
        super("branchdeletestart");
    }

    @Test
    public void testBranchDeletion() throws Exception
    {
        // Before the incremental slurp the starting repository has exactly two branches, master
        // and the one later deleted.
        Set<Branch> branches = getCache().getBranches();

        assertEquals("Did not find required branches", 2, branches.size());

        assertNotNull("Did not contain expected branch", getCache().getBranch(DELETED_BRANCH_NAME));

        // The deleted branch's head contributes only to that branch, while master's head
        // contributes to both, so removal can be seen on both kinds of changeset.
        assertThat(((GitChangeSet) getCache().getChangeSet(DELETED_BRANCH_HEAD)).getBranchesContributedTo(),
                containsInAnyOrder(DELETED_BRANCH_NAME));
        assertThat(((GitChangeSet) getCache().getChangeSet(MASTER_HEAD)).getBranchesContributedTo(),
                containsInAnyOrder(DELETED_BRANCH_NAME, "master"));

        // Slurps the repository state in which the branch no longer exists, into the same cache.
        slurpIncremental("branchdeleteinc");

        branches = getCache().getBranches();

        // getBranches still returns removed branches, so only those passing Branch.NOT_REMOVED are
        // counted; one remains.
        assertEquals("Did not find required # branches in cache", 1, Sets.filter(branches, Branch.NOT_REMOVED).size());


        assertEquals("Branch should be marked as removed in cache",
                BranchState.REMOVED,
                getCache().getBranch(DELETED_BRANCH_NAME).getState());

        // The index must also keep the branch document, with any state allowed in the query, and
        // show it as REMOVED; a search capped at one hit is enough since exactly one match is
        // expected.
        getCache().getCrossRepoIndex().getConnection().withIndexSearcher(CrossRepLuceneIndexes.METADATA, (IndexSearcher indexSearcher) ->
        {
            TopDocs indexBranches = indexSearcher.search(
                    BranchQueryBuilder.newInstance().inAnyState().withAnyStringInName(Collections.singleton(DELETED_BRANCH_NAME)).build(), 1);
            assertEquals("Branch should be in index", 1, indexBranches.totalHits);
            assertEquals("Branch should be marked deleted in index",
                    BranchState.REMOVED.getValue(),
                    BranchDocInfo.fromDocumentToBranchDocInfo(indexSearcher.doc(indexBranches.scoreDocs[0].doc)).getBranchState());

            return null;
        });

        // After removal the deleted branch's head contributes to no branch, and master's head only
        // to master.
        assertThat(((GitChangeSet) getCache().getChangeSet(DELETED_BRANCH_HEAD)).getBranchesContributedTo(),
                empty());
        assertThat(((GitChangeSet) getCache().getChangeSet(MASTER_HEAD)).getBranchesContributedTo(),
                containsInAnyOrder("master"));
    }

    @Test
    public void testBranchDeletion_branchAlreadyPruned() throws Exception
    {
        // Builds a branch whose head and latest marked changeset point at an ID missing from the
        // repository, as if the branch had already been pruned from Git.
        Branch prunedBranch = new Branch("pruned", NOT_A_CSID_IN_REPO, BranchState.ACTIVE);
        prunedBranch.setLatestMarkedChangesetId(Option.some(NOT_A_CSID_IN_REPO));
        getCache().storeBranch(prunedBranch);
        indexMockChangesetOnBranch(NOT_A_CSID_IN_REPO, prunedBranch.getName());
        // Marks the fake changeset and two real heads as ancestors of the seeded branch, so the
        // slurp has ancestry entries it must clear.
        getCache().getChangeSetDAO().markAsAncestorOfBranch(NOT_A_CSID_IN_REPO, prunedBranch.getName());
        getCache().getChangeSetDAO().markAsAncestorOfBranch(DELETED_BRANCH_HEAD, prunedBranch.getName());
        getCache().getChangeSetDAO().markAsAncestorOfBranch(MASTER_HEAD, prunedBranch.getName());
        // Commits the seeded branch and ancestry marks so the incremental slurp starts from them.
        getCache().commit();

        // The slurped repository has no branch named "pruned", so the slurp must treat it as
        // removed even though its head cannot be found.
        slurpIncremental("branchdeleteinc");

        Branch afterSlurpPrunedBranch = getCache().getBranch(prunedBranch.getName());

        // ensure ancestry gets updated
        assertThat(((GitChangeSet) getCache().getChangeSet(DELETED_BRANCH_HEAD)).getBranchesContributedTo(),
                not(contains(prunedBranch.getName())));
        // Repeats the check above for the same changeset.
        assertThat(((GitChangeSet) getCache().getChangeSet(DELETED_BRANCH_HEAD)).getBranchesContributedTo(),
                not(contains(prunedBranch.getName())));
        assertThat(((GitChangeSet) getCache().getChangeSet(MASTER_HEAD)).getBranchesContributedTo(),
                not(contains(prunedBranch.getName())));

        // assert cache is branch state in sync
        assertThat(afterSlurpPrunedBranch.getState(), equalTo(BranchState.REMOVED));
        // A removed branch keeps no latest changeset, and its latest marked changeset becomes
        // Option.none() rather than null.
        assertThat(afterSlurpPrunedBranch.getLatestChangeSetId(), nullValue());
        assertThat(afterSlurpPrunedBranch.getLatestMarkedChangesetId(), equalTo(Option.none()));

        // assert index database is in sync
        getCache().getCrossRepoIndex().getConnection().withIndexSearcher(CrossRepLuceneIndexes.METADATA, searcher ->
        {
            // Searches for changesets of this repository on the seeded branch; the fake changeset
            // indexed before the slurp must no longer match, giving zero hits.
            final TopDocs changesetsOnBranch = searcher.search(
                    newBuilder(getCache().getRepositoryName())
                            .changesetsOnly()
                            .onBranch(prunedBranch.getName())
                            .build(),
                    10);

            assertThat(changesetsOnBranch.totalHits, equalTo(0));

            // The branch document must remain, found by name prefix in any state, with exactly one
            // match, REMOVED state and no last changeset ID.
            List<BranchDocInfo> branches = new DocInfoManager<BranchDocInfo>(null, searcher.getIndexReader())
                    .findDocs(BranchQueryBuilder.newInstance().inAnyState().withPrefix(prunedBranch.getName()).build(),
                            BranchDocInfo.CONVERTER,
                            10);

            assertThat(branches, hasSize(1));
            assertThat(branches.get(0).getBranchState(), equalTo(BranchState.REMOVED.getValue()));
            assertThat(branches.get(0).getLastChangeSetId(), nullValue());

            return null;
        });
    }

    /**
     * Stores a changeset that is not in the Git repository, with master's removed-branch head as
     * its parent and the given branch as its only branch, then writes it and its author into the
     * cross-repository index.
     */
    private void indexMockChangesetOnBranch(String csid, final String branch) throws LicensePolicyException
    {
        GitChangeSet fakeCs = new GitChangeSet(csid, getCache().getChangeSetDAO(), getCache().getFileRevisionDAO());
        fakeCs.setAuthor("author");
        fakeCs.setComment("already removed from git repo");
        fakeCs.setParents(ImmutableSet.of(DELETED_BRANCH_HEAD));
        fakeCs.setRepName(getCache().getRepositoryName());
        fakeCs.setBranchesContributedTo(Collections.singletonList(branch));

        getCache().getChangeSetDAO().store((ChangeSetImpl) fakeCs);
        // The repository status is built with an empty name and an empty list is passed in; the
        // two false flags are passed as they stand.
        new ChangesetIndexer().indexChangesetsAndAuthors(
                getCache().getCrossRepLuceneConnection(),
                Collections.singleton(fakeCs).iterator(),
                new RepositoryStatus(""),
                false,
                newArrayList(),
                false);
    }
}
