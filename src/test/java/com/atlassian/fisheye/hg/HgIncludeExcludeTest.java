package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation;
import com.atlassian.fisheye.hg.db.HgChangeSet;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.rep.FileHistory;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class HgIncludeExcludeTest extends HgSlurpTestBase {
    public HgIncludeExcludeTest() {
        super("inc-excl-test");
    }

    @Override
    protected AllowType getAllowRules() {
        AllowType allow = AllowType.Factory.newInstance();
        // exclude everything under the excluded dir
        allow.addNewExclude().setPattern("excluded/**");
        return allow;
    }

    @Test
    public void testIncludeExcludeRules() throws Exception {
        verifyBasicIncludeExcludeRules();
        verifyFullyExcludedChangeSetIsNotIndexed();
        verifyMixedChangeSetIsIndexed();
        verifyBranchWithoutChangesInWatchedSpaceIsNotIndexed();
        verifyBranchWithLaterChangesInWatchedSpaceIsIndexed();
        verifyCopyIntoWatchedSpaceIsTreatedAsNewFile();
        verifyMoveIntoWatchedSpaceIsTreatedAsNewFile();
        verifyCopyOutOfWatchedSpaceIsIgnored();
        verifyMoveOutOfWatchedSpaceIsTreatedAsDelete();
        verifyCopyInsideWatchedSpaceIsIndexed();
        verifyMoveIntoWatchedSpaceIsTreatedAsNewFile();
        verifyChangeSetParentsAfterExcludedChangeSet();

    }

    // make sure that excluded only files aren't indexed
    public void verifyBasicIncludeExcludeRules() throws Exception {
        // The test expects getFileHistory to return a history object even for an excluded path.
        // Exclusion is therefore checked as an empty revision list, not as null.
        FileHistory excludedFile = getCache().getFileHistory(new Path("excluded/excluded_file.txt"));
        Assert.assertTrue("excluded/excluded_file should not be indexed", excludedFile.getRevisions().isEmpty());

        FileHistory includedFile = getCache().getFileHistory(new Path("included/included_file.txt"));
        Assert.assertFalse("included/included_file  not be indexed", includedFile.getRevisions().isEmpty());

        FileHistory rootFile = getCache().getFileHistory(new Path("root_file.txt"));
        Assert.assertFalse("root_file  not be indexed", rootFile.getRevisions().isEmpty());
    }

    /**
     * A changeset that touches only excluded files must be absent from the cache altogether, so
     * getChangeSet returns null for its full id.
     */
    public void verifyFullyExcludedChangeSetIsNotIndexed() throws Exception {
        // changeset 5eb95cf3fc67 should not have been indexed
        Assert.assertNull("5eb95cf3fc67 should not be indexed", getCache().getChangeSet("5eb95cf3fc67222ae76ccb3c50256ab5a9541709"));

    }

    /**
     * The cast runs before the null check, which is fine because casting null to HgChangeSet does
     * not throw.
     */
    public void verifyMixedChangeSetIsIndexed() throws Exception {
        // mixed changeset cb7cc2e3e094 should be indexed
        HgChangeSet changeset = (HgChangeSet) getCache().getChangeSet("cb09514695c9a58b96dfa9085fd3d941ae5c3661");
        Assert.assertNotNull("mixed changeset cb7cc2e3e094 should be indexed", changeset);
    }

    /**
     * A branch whose changesets touch only excluded paths must not have its branch point indexed.
     */
    public void verifyBranchWithoutChangesInWatchedSpaceIsNotIndexed() throws Exception {
        Assert.assertFalse(getCache().isBranchPointIndexed("excluded_only"));
    }

    /**
     * A branch that touches watched files only in a later changeset is still indexed. The later
     * changeset must be in the cache with branch deferred_branch, and the branch point must be
     * marked indexed.
     */
    public void verifyBranchWithLaterChangesInWatchedSpaceIsIndexed() throws Exception {
        HgChangeSet changeset = (HgChangeSet) getCache().getChangeSet("902c93ed82ad37d98af7433bd8a0cebc4421e181");
        Assert.assertNotNull("a changeset should be known for branch 'deferred_branch'", changeset);
        Assert.assertEquals("deferred_branch", changeset.getBranch());
        Assert.assertTrue(getCache().isBranchPointIndexed("deferred_branch"));
    }

    public void verifyCopyIntoWatchedSpaceIsTreatedAsNewFile() throws Exception {
        // changeset [a1f511a7ff5] copies the file excluded/copied_excluded_file.txt into included/  => should be treated as added file
        DvcsRepoValidation.Revision expectedRev = new DvcsRepoValidation.Revision("included/copied_excluded_file.txt", "a1ef52c9af3e5cb1f043f258751c787996c2aa96",
                NO_PARENTS, "hguser", "copied a file into watched area",
                1281922855000L, "default", DvcsRepoValidation.RevState.Added, null, false, 3, 3, 0);
        // The copy's origin lies outside the watched space, so the expected revision has
        // NO_PARENTS, RevState.Added and a null source path.
        assertRevisionEquals(expectedRev, getActualRevInfo(expectedRev));
    }

    public void verifyMoveIntoWatchedSpaceIsTreatedAsNewFile() throws Exception {
        // changeset [ca2bbef8073b] moves the file excluded/moved_excluded_file.txt into included/  => should be treated as added file
        DvcsRepoValidation.Revision expectedRev = new DvcsRepoValidation.Revision("included/moved_excluded_file.txt", "ca2bbef8073b99ce846e2159c10654657b78f41c",
                NO_PARENTS, "hguser", "moved file into watched area",
                1281923035000L, "default", DvcsRepoValidation.RevState.Added, null, false, 3, 3, 0);
        // Same expectation as the copy case: the move target is recorded as Added with no parents
        // and no source path.
        assertRevisionEquals(expectedRev, getActualRevInfo(expectedRev));
    }

    /**
     * The copy target lies under excluded/, so its history must stay empty. The source under
     * included/ is not checked here.
     */
    public void verifyCopyOutOfWatchedSpaceIsIgnored() throws Exception {
        // copying included/copied_included_file.txt into excluded/  => should be ignored
        FileHistory fileHistory = getCache().getFileHistory(new Path("excluded/copied_included_file.txt"));
        Assert.assertEquals("no revisions expected", 0, fileHistory.getRevisions().size());
    }

    public void verifyMoveOutOfWatchedSpaceIsTreatedAsDelete() throws Exception {
        // The move out is recorded on the source path as Deleted. Its only parent is
        // ca2bbef8073b…, the changeset that moved the file in.
        DvcsRepoValidation.Revision expectedRev = new DvcsRepoValidation.Revision("included/moved_excluded_file.txt", "38c7a7876ce61cab0b354748aa6c2e89132180c6",
                Arrays.asList("ca2bbef8073b99ce846e2159c10654657b78f41c"), "hguser", "moved a file from included to excluded",
                1282004119000L, "default", DvcsRepoValidation.RevState.Deleted, "included/moved_excluded_file.txt", false, 0, 0, 3);
        assertRevisionEquals(expectedRev, getActualRevInfo(expectedRev));

    }

    public void verifyMoveAroundInsideWatchedSpaceIsIndexed() throws Exception {
        // changeset [72449af18899] moves a file around inside the watched area: included/copied_excluded_file.txt => included/moved_inside_watched_area.txt
        Assert.class.getName();
        assertRevisionData(DvcsRepoValidation.FileRevs.file("included/moved_inside_watched_area.txt")
                .rev("72449af188998d8cef8b8133568c98cb83d31fe1", "a1ef52c9af3e5cb1f043f258751c787996c2aa96",
                null, "hguser", "moved a file around inside the watched area",
                1282004203000L, "default", DvcsRepoValidation.RevState.Renamed, "included/copied_excluded_file.txt", false, 3, 0, 0));
    }

    /**
     * Unlike a copy from excluded/, a copy within included/ keeps its origin. The expected state
     * is Copied, with included/included_file.txt as the source path.
     */
    public void verifyCopyInsideWatchedSpaceIsIndexed() throws Exception {
        // changeset [573d087ac74] copies a file inside the watched area: should be treated as copied file
        assertRevisionData(DvcsRepoValidation.FileRevs.file("included/copied_inside_watched_area.txt")
                .rev("573d087ac74a2562280431d3243a45c1a9fe624a", "cb09514695c9a58b96dfa9085fd3d941ae5c3661",
                null, "hguser", "copied a file inside the watched area",
                1282004234000L, "default", DvcsRepoValidation.RevState.Copied, "included/included_file.txt", false, 2, 0, 0));
    }

    /**
     * The cache must hold exactly one parent for this changeset, and it must be ca2bbef8073b…. Any
     * skipped changeset in between must not appear as a parent.
     */
    public void verifyChangeSetParentsAfterExcludedChangeSet() throws Exception {
        HgChangeSet changeset7 = (HgChangeSet) getCache().getChangeSet("38c7a7876ce61cab0b354748aa6c2e89132180c6");
        Assert.assertEquals(1, changeset7.getParents().size());
        Assert.assertEquals("skipped changeset should not be set as a parent", "ca2bbef8073b99ce846e2159c10654657b78f41c", changeset7.getParents().get(0));
    }

}
