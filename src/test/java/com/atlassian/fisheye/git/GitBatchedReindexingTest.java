/*
 * Tests how changesets brought in by an incremental slurp are indexed per branch in the metadata
 * Lucene index, under a time limit on back-indexing. Each test starts from the step-one
 * repository, sets the static time-limit property, slurps the step-two repository into the same
 * cache, then reads each branch's ancestry from the changeset DAO and compares it with the
 * changeset IDs the index returns for that branch. With a zero limit only part of each ancestry is
 * expected to be indexed; with no practical limit all of it is. The static property is reloaded
 * after every test.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fecru.search.index.service.DocInfoManager;
import com.atlassian.fisheye.git.db.GitChangeSet;
import com.atlassian.fisheye.git.db.GitChangeSetDAO;
import com.evbevex.fisheye.FishEyeSysProps;
import com.evbevex.fisheye.crossrepo.ChangesetDocInfo;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndexes;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;
import org.junit.After;
import org.junit.Test;

import static com.evbevex.fisheye.crossrepo.ChangesetQueryBuilder.newBuilder;
import static com.google.common.collect.Lists.reverse;
import static com.google.common.collect.Lists.transform;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.isIn;
import static org.hamcrest.Matchers.iterableWithSize;
import static org.junit.Assert.assertThat;

public class GitBatchedReindexingTest extends GitTestBase
{
    private static final String STEP1_REPO = "gitbackindexing-step1";
    private static final String STEP2_REPO = "gitbackindexing-step2";
    private static final String BRANCH_MASTER = "master";
    private static final String BRANCH_ON_MASTER_200 = "branch-on-master-200";
    private static final String BRANCH_ON_MASTER_0 = "branch-on-master-0";

    public GitBatchedReindexingTest()
    {
        super(STEP1_REPO);
    }

    @Test
    public void onNewBranchScanNewCommitsAndFirstBatchOfModifiedAreIndexed() throws Exception
    {
        GitChangeSetDAO dao = getCache().getChangeSetDAO();

        // This will cause only the first batch of backfilling to run
        setBackindexingTimeLimit(0);

        slurpIncremental(STEP2_REPO);

        // Each DAO result is copied into an immutable list so it can be sized, compared and
        // reversed more than once.
        List<GitChangeSet> onMaster = ImmutableList.copyOf(
                dao.getChangeSetsInAncestryOfBranch(BRANCH_MASTER));

        List<GitChangeSet> onBranch0 = ImmutableList.copyOf(
                dao.getChangeSetsInAncestryOfBranch(BRANCH_ON_MASTER_0));

        List<GitChangeSet> onBranch200 = ImmutableList.copyOf(
                dao.getChangeSetsInAncestryOfBranch(BRANCH_ON_MASTER_200));

        // Master's 201 ancestors carry all three branch names, so every master changeset is also
        // an ancestor of both side branches.
        assertThat(onMaster, allOf(
                iterableWithSize(201),
                everyItem(isInBranch(BRANCH_MASTER)),
                everyItem(isInBranch(BRANCH_ON_MASTER_200)),
                everyItem(isInBranch(BRANCH_ON_MASTER_0))));

        assertThat(onBranch0, equalTo(onMaster));
        // 401 ancestors minus master's 201 leaves 200 changesets reachable only from this branch.
        assertThat(onBranch200, hasSize(401));

        // Reversing the DAO order and taking the first 300 gives the expected indexed set; 300 is
        // the 200 branch-only changesets plus 100 more, and for the other branch, which has no
        // changesets of its own, only 100 of master's 201 are expected.
        assertChangesetsIndexedOnBranch(reverse(onBranch200).subList(0, 300), BRANCH_ON_MASTER_200);
        assertChangesetsIndexedOnBranch(reverse(onMaster).subList(0, 100), BRANCH_ON_MASTER_0);
    }

    @Test
    public void allNewCommitsIndexedIfNoTimeout() throws Exception
    {
        GitChangeSetDAO dao = getCache().getChangeSetDAO();

        // This will cause all of the backfilling to run
        setBackindexingTimeLimit(Integer.MAX_VALUE);

        // With the limit at Integer.MAX_VALUE, every ancestor on both side branches is expected in
        // the index, not just a first batch.
        slurpIncremental(STEP2_REPO);

        List<GitChangeSet> onBranch0 = ImmutableList.copyOf(
                dao.getChangeSetsInAncestryOfBranch(BRANCH_ON_MASTER_0));

        List<GitChangeSet> onBranch200 = ImmutableList.copyOf(
                dao.getChangeSetsInAncestryOfBranch(BRANCH_ON_MASTER_200));

        assertChangesetsIndexedOnBranch(onBranch200, BRANCH_ON_MASTER_200);
        assertChangesetsIndexedOnBranch(onBranch0, BRANCH_ON_MASTER_0);
    }

    private void setBackindexingTimeLimit(int limitSeconds)
    {
        // Writes a static field, so the value stays in force for every later slurp in this JVM
        // until tearDown reloads the properties.
        FishEyeSysProps.GIT_SCANNED_CHANGESET_INDEXING_TIMELIMIT_SECONDS = limitSeconds;
    }

    private void assertChangesetsIndexedOnBranch(List<GitChangeSet> expected, String branch)
    {
        // Queries the metadata index for changeset IDs on the branch with no result cap, then
        // requires the same count as expected and that each returned ID is among the expected IDs.
        // The query uses the step-one repository name because the step-two slurp updates that same
        // cache.
        getCache().getCrossRepLuceneConnection().withIndexReader(CrossRepLuceneIndexes.METADATA, reader ->
        {
            DocInfoManager<ChangesetDocInfo> docMan =
                    new DocInfoManager<ChangesetDocInfo>(null, reader);

            List<String> indexedOnBranch200 = ImmutableList.copyOf(docMan.findDocs(
                    newBuilder(STEP1_REPO).onBranch(branch).build(),
                    ChangesetDocInfo.CONVERTER_CSID_ONLY,
                    Integer.MAX_VALUE));

            assertThat(indexedOnBranch200, hasSize(expected.size()));
            assertThat(indexedOnBranch200, everyItem(isIn(csids(expected))));
            // The index-reader callback must return a value; null is returned since only the
            // assertions matter.
            return null;
        });
    }

    private List<String> csids(List<GitChangeSet> changesets)
    {
        // Maps each changeset to its ID as a view over the list, used only for the membership
        // check.
        return transform(changesets, changeSet -> changeSet.getId());
    }

    /**
     * Matches a changeset whose branch set contains the given name; describeTo supplies the text
     * shown when an everyItem assertion fails.
     */
    private Matcher<GitChangeSet> isInBranch(final String branch)
    {
        return new TypeSafeMatcher<GitChangeSet>()
        {
            @Override
            protected boolean matchesSafely(GitChangeSet cs)
            {
                return cs.getBranches().contains(branch);
            }

            @Override
            public void describeTo(Description description)
            {
                description.appendText("a changeset on branch " + branch);
            }
        };
    }

    @After
    public void tearDown() throws Exception
    {
        // Restores the system properties after each test, undoing the time-limit override written
        // by setBackindexingTimeLimit.
        FishEyeSysProps.reloadProperties();
    }
}
