/*
 * Checks that an indexed copy of the "git-sanity" repository matches a fixed history of commits,
 * file revisions, branch heads and branch membership. The single test method runs a fixed series
 * of private checks, each reading from the cache supplied by GitTestBase through getCache(). The
 * expected data is built with the fluent DvcsRepoValidation builders and handed to
 * assertCommitData or assertRevisionData inherited from the base class. Branch-level checks read
 * the cache directly: changesets on a branch are counted by iteration, and branch heads are looked
 * up in a name-keyed map built by getBranchMap.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation;
import com.atlassian.fisheye.git.db.GitChangeSet;
import com.atlassian.fisheye.git.db.GitChangeSetDAO;
import com.evbevex.fisheye.config1.RenameOptions;
import com.evbevex.fisheye.lucene.BranchIndexingChecker;
import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.DbException;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import junit.framework.TestCase;

import org.junit.Assert;
import org.junit.Test;

/**
 * Configures the base class through its constructor and two overrides, so every check runs against
 * a repository indexed with block size 1 and DETAILED rename detection.
 */
public class GitSanityTest extends GitTestBase {

    /**
     * Repository paths of the binary fixtures, shared between the expected file names and the
     * fromPath and parent references in verifyBinaryFiles.
     */
    private final static String BINARY_D_ZIP = "binary/D.zip";
    private final static String BINARY_C_ZIP = "binary/C.zip";
    private final static String BINARY_B_ZIP = "binary/B.zip";
    private final static String BINARY_A_ZIP = "binary/A.zip";
    /**
     * Returned from getBlockSize; the test's expected data is tied to this configuration.
     */
    private final static int TEST_BLOCK_SIZE = 1;
    /**
     * Branch sets a commit is expected to be reachable from; each array is passed as the branch
     * list of a commit or revision, so a commit on MASTER_BASIC_MODMERGE_OUTOFORDER counts toward
     * all four branch totals in verifyChangesetsOnBranches.
     */
    private static final String[] MASTER_BASIC_MODMERGE_OUTOFORDER = {"master", "basic_branching", "branch_mod_merge", "out_of_order_branch"};
    private static final String[] MASTER_BASIC_MODMERGE = {"master", "basic_branching", "branch_mod_merge"};
    private static final String[] BASIC = {"basic_branching"};
    private static final String[] MASTER_MODMERGE = {"master", "branch_mod_merge"};
    /**
     * Author strings compared verbatim with the author stored for each commit and revision; the
     * binary-file commits use the second one, all earlier commits the first.
     */
    private final static String FIRST_AUTHOR = "Alex Example <alex@dev.example>";
    private final static String SECOND_AUTHOR = "Sam Sample <sam@build.example>";

    /**
     * The name passed to the base class selects the repository fixture that every expected hash
     * and timestamp below describes.
     */
    public GitSanityTest() {
        super("git-sanity");
    }

    @Override
    protected int getBlockSize() {
        return TEST_BLOCK_SIZE;
    }

    /**
     * verifyBinaryFiles asserts this value before checking the Renamed and Copied states, so
     * changing it here makes that check fail first.
     */
    @Override
    protected RenameOptions.Enum getRenameDetection() {
        return RenameOptions.DETAILED;
    }

    @Test
    public void testSanity() throws Exception {
        verifyBranchIndexing();
        verifyCommitGraph();

        verifyAddFile();
        verifyBasicBranching();
        verifyBranchModMerge();
        verifyDeleteFile();
        verifyModification();
        verifyMoveDirectory();
        verifyOutOfOrderCommits();
        verifySymlink();
        verifyBinaryFiles();

        verifyBranchHeads();
        verifyChangesetsOnBranches();
    }


    private void verifyBranchIndexing() {
        BranchIndexingChecker.verifyIndexedBranchesWithRevCache(getCache());
    }

    /**
     * Each expected count is the number of commits in verifyCommitGraph whose branch list names
     * that branch.
     */
    private void verifyChangesetsOnBranches() throws DbException
    {
        // 21 = 3 out-of-order commits + 11 on MASTER_BASIC_MODMERGE + 2 on MASTER_MODMERGE + 5
        // master-only binary commits; likewise basic_branching is 3 + 11 + 1 = 15 and
        // branch_mod_merge is 3 + 11 + 2 = 16.
        assertNumBranchChangesets("master", 21);
        assertNumBranchChangesets("basic_branching", 15);
        assertNumBranchChangesets("branch_mod_merge", 16);
        assertNumBranchChangesets("out_of_order_branch", 3);

    }

    /**
     * Counts changesets by walking the iterator to the end rather than asking for a size, so the
     * whole result of getChangeSetsOnBranch is traversed and an empty branch yields a count of 0.
     */
    private void assertNumBranchChangesets(String branchName, int numChangesets) throws DbException
    {
        GitChangeSetDAO csDAO = getCache().getChangeSetDAO();

        ListIterator<GitChangeSet> iterator = csDAO.getChangeSetsOnBranch(branchName, null).iterator();
        int count = 0;
        while (iterator.hasNext()) {
            iterator.next();
            count++;
        }
        Assert.assertEquals("Incorrect number of changesets on " + branchName, numChangesets, count);
    }

    /**
     * Each expected head is the last commit on that branch in verifyCommitGraph, e.g. master ends
     * at the "Modified D.zip" commit and basic_branching at its single branch-only commit.
     */
    private void verifyBranchHeads() throws DbException
    {
        Map<String, Branch> branchMap = getBranchMap();

        assertBranchHead(branchMap, "master", "b85cc38f352507931b0f9ff76fbcfc549629df72");
        assertBranchHead(branchMap, "basic_branching", "d6edcbf924697ab811a867421dab60d954ccad99");
        assertBranchHead(branchMap, "branch_mod_merge", "60f4f06b16e81a692a1b3f351d0b3c2123a9c087");
        assertBranchHead(branchMap, "out_of_order_branch", "2ec2e750c08624a0e51a09ecef749830038ef461");

    }

    /**
     * Fails with a named message when the branch is missing, before comparing its latest changeset
     * id with the expected hash.
     */
    private void assertBranchHead(Map<String, Branch> branchMap, String branchName, String headCommit)
    {
        Branch branch = branchMap.get(branchName);
        Assert.assertNotNull("Could not find Branch for " + branchName, branch);
        Assert.assertEquals("Branch head mismatch for " + branchName, headCommit, branch.getLatestChangeSetId());
    }

    /**
     * Keys branches by name; if two branches shared a name, the one iterated later would replace
     * the earlier one in the map.
     */
    public Map<String, Branch> getBranchMap() throws com.evbevex.fisheye.rep.DbException
    {
        Map<String, Branch> branchMap = new HashMap<String, Branch>();
        for (Branch branch : getCache().getBranches()) {
            branchMap.put(branch.getName(), branch);
        }
        return branchMap;
    }

    /**
     * Describes the whole expected history as one chain: first takes id, author, message, branch
     * list, timestamp in milliseconds and a count, and each next adds the parent id after the
     * commit id.
     */
    private void verifyCommitGraph() throws Exception
    {
        // The chain is not linear: the basic_branching commit and the branch_mod_merge scenario
        // commit both name the same parent, so the history forks there, and only the master side
        // continues to the binary-file commits.
        assertCommitData(
                DvcsRepoValidation.Commits
                        //--scenario out_of_order_branch
                        .first("40b57e53ed8e67692f9ddfa1c0baae949d17a6a5", FIRST_AUTHOR, "out of order commits scenario, initial commit\n", MASTER_BASIC_MODMERGE_OUTOFORDER, 1263078610000L, 1)
                        .next("c2d9833ff4c4cfc481fa1b22172193200eef41ba", "40b57e53ed8e67692f9ddfa1c0baae949d17a6a5", FIRST_AUTHOR, "modification, with earlier date than its parent\n", MASTER_BASIC_MODMERGE_OUTOFORDER, 1263074949000L, 1)
                        .next("2ec2e750c08624a0e51a09ecef749830038ef461", "c2d9833ff4c4cfc481fa1b22172193200eef41ba", FIRST_AUTHOR, "mod on branch, earlier than its parent\n", MASTER_BASIC_MODMERGE_OUTOFORDER, 1263071288000L, 1)

                        //--scenario modification, add file
                        .next("e2a1f5d2f023f83cbd8f7d2145bbb7d4ebdb9989", "2ec2e750c08624a0e51a09ecef749830038ef461", FIRST_AUTHOR, "plain modification, initial add\n", MASTER_BASIC_MODMERGE, 1292816091000L, 1)
                        .next("bfe92025447f6e87f15f1fff1bf1749104a7b033", "e2a1f5d2f023f83cbd8f7d2145bbb7d4ebdb9989", FIRST_AUTHOR, "edited modification/mod_file.txt\n", MASTER_BASIC_MODMERGE, 1292816091000L, 1)
                        .next("8aa11ba890145d080b58b25b0a22b869ee196a44", "bfe92025447f6e87f15f1fff1bf1749104a7b033", FIRST_AUTHOR, "add a file\n", MASTER_BASIC_MODMERGE, 1292816101000L, 1)

                        //--scenario delete file
                        .next("4f62fc5dd210aa30deb9d7d883c29e78dd34ad5d", "8aa11ba890145d080b58b25b0a22b869ee196a44", FIRST_AUTHOR, "delete file scenario\n", MASTER_BASIC_MODMERGE, 1292816132000L, 1)
                        .next("6d23f9000c96d5cb2c5cdd48d76569a48e4fed2a", "4f62fc5dd210aa30deb9d7d883c29e78dd34ad5d", FIRST_AUTHOR, "deleted file del_file/del_file.txt\n", MASTER_BASIC_MODMERGE, 1292816132000L, 1)

                        //--scenario move file
                        .next("9fb61115017de86b1d178fc76cb8984a233a8a3f", "6d23f9000c96d5cb2c5cdd48d76569a48e4fed2a", FIRST_AUTHOR, "move file scenario\n", MASTER_BASIC_MODMERGE, 1292816238000L, 1)
                        .next("57cdab269bb2aa5b79b1456c0bb8bb6dd110ec76", "9fb61115017de86b1d178fc76cb8984a233a8a3f", FIRST_AUTHOR, "moved mv_file.txt to moved_file.txt\n", MASTER_BASIC_MODMERGE, 1292816238000L, 2)

                        //--scenario symlink, move directory
                        .next("05d5d194891c8188258feeadb34d132630da2ef5", "57cdab269bb2aa5b79b1456c0bb8bb6dd110ec76", FIRST_AUTHOR, "symlink scenario\n", MASTER_BASIC_MODMERGE, 1292816337000L, 2)
                        .next("edc1cd1df9b4af1093ad7a2ab99c0b3f761d178c", "05d5d194891c8188258feeadb34d132630da2ef5", FIRST_AUTHOR, "about to move a directory\n", MASTER_BASIC_MODMERGE, 1292816350000L, 1)
                        .next("5302affae47670dc1d4f0ee62d292e5f1648a5ce", "edc1cd1df9b4af1093ad7a2ab99c0b3f761d178c", FIRST_AUTHOR, "moved mv_dir to moved_dir\n", MASTER_BASIC_MODMERGE, 1292816350000L, 2)

                        //--scenario basic_branching
                        .next("8fe0647d05d859e18ca7503404dec0a52ad13406", "5302affae47670dc1d4f0ee62d292e5f1648a5ce", FIRST_AUTHOR, "basic branching scenario\n", MASTER_BASIC_MODMERGE, 1292816368000L, 1)
                        .next("d6edcbf924697ab811a867421dab60d954ccad99", "8fe0647d05d859e18ca7503404dec0a52ad13406", FIRST_AUTHOR, "a modification on branch basic_branching\n", BASIC, 1292816368000L, 1)

                        //--scenario branch_mod_merge
                        .next("04a892f8bbc67db5e982fefd5d035b0b760e713b", "8fe0647d05d859e18ca7503404dec0a52ad13406", FIRST_AUTHOR, "branch, mod and merge scenario\n", MASTER_MODMERGE, 1292816475000L, 1)
                        .next("60f4f06b16e81a692a1b3f351d0b3c2123a9c087", "04a892f8bbc67db5e982fefd5d035b0b760e713b", FIRST_AUTHOR, "modification on branch_mod_merge\n", MASTER_MODMERGE, 1292816475000L, 1)

                        .next("9cdba19ecd744b27e39319fc7285dfb85b868849", "60f4f06b16e81a692a1b3f351d0b3c2123a9c087", SECOND_AUTHOR, "Add binary file A.zip\n", "master", 1296709147000L, 1)
                        .next("2df4ae50e3132730b97f76a9d2bf05f85ea17f3b", "9cdba19ecd744b27e39319fc7285dfb85b868849", SECOND_AUTHOR, "Rename A.zip to B.zip\n", "master", 1296709182000L, 2)
                        .next("e07cc65e1c6132287c54dc98a9c068a0891f148a", "2df4ae50e3132730b97f76a9d2bf05f85ea17f3b", SECOND_AUTHOR, "Add binary file C.zip\n", "master", 1296709220000L, 1)
                        .next("0ab3c382975dd9afafcb6dbdb3e33b44e6e0ac16", "e07cc65e1c6132287c54dc98a9c068a0891f148a", SECOND_AUTHOR, "Copy C.zip as D.zip\n", "master", 1296709267000L, 1)
                        .next("b85cc38f352507931b0f9ff76fbcfc549629df72", "0ab3c382975dd9afafcb6dbdb3e33b44e6e0ac16", SECOND_AUTHOR, "Modified D.zip\n", "master", 1297049905000L, 1)
                        .l()

        );
    }

    private void verifyAddFile() throws Exception
    {
        // The add_file test scenario. Ensure that add_file.txt contains the expected data

        assertRevisionData(
                DvcsRepoValidation.FileRevs.file("add_file/add_file.txt")
                        .rev("8aa11ba890145d080b58b25b0a22b869ee196a44", null, null, FIRST_AUTHOR, "add a file\n", 1292816101000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Added, "add_file/add_file.txt", false, 1, 1, 0)
        );

    }

    /**
     * The second revision lists only BASIC as its branch and names the first revision as its
     * parent, expecting the modification to be seen on basic_branching alone.
     */
    private void verifyBasicBranching() throws Exception
    {
        // The basic_branching test scenario
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file("basic_branching/file.txt")
                        .rev("8fe0647d05d859e18ca7503404dec0a52ad13406", null, null, FIRST_AUTHOR, "basic branching scenario\n", 1292816368000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Added, "basic_branching/file.txt", false, 1, 1, 0)
                        .rev("d6edcbf924697ab811a867421dab60d954ccad99", "8fe0647d05d859e18ca7503404dec0a52ad13406", null, FIRST_AUTHOR, "a modification on branch basic_branching\n", 1292816368000L, BASIC,
                                DvcsRepoValidation.RevState.Modified, "basic_branching/file.txt", false, 1, 1, 1)
        );
    }


    /**
     * Both revisions are expected on master and branch_mod_merge, so the commit made on the branch
     * must also be reachable from master.
     */
    private void verifyBranchModMerge() throws Exception
    {
        // The branch_mod_merge test scenario
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file("branch_mod_merge/file.txt")
                        .rev("04a892f8bbc67db5e982fefd5d035b0b760e713b", null, null, FIRST_AUTHOR, "branch, mod and merge scenario\n", 1292816475000L, MASTER_MODMERGE,
                                DvcsRepoValidation.RevState.Added, "branch_mod_merge/file.txt", false, 1, 1, 0)
                        .rev("60f4f06b16e81a692a1b3f351d0b3c2123a9c087", "04a892f8bbc67db5e982fefd5d035b0b760e713b", null, FIRST_AUTHOR, "modification on branch_mod_merge\n", 1292816475000L, MASTER_MODMERGE,
                                DvcsRepoValidation.RevState.Modified, "basic_branching/file.txt", false, 2, 1, 0)
        );
    }

    /**
     * The second revision expects state Deleted for the same path, with the added revision as its
     * parent; a deleted file's revisions remain queryable.
     */
    private void verifyDeleteFile() throws Exception
    {
        // The delete_file test scenario
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file("del_file/del_file.txt")
                        .rev("4f62fc5dd210aa30deb9d7d883c29e78dd34ad5d", null, null, FIRST_AUTHOR, "delete file scenario\n", 1292816132000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Added, "del_file/del_file.txt", false, 1, 1, 0)
                        .rev("6d23f9000c96d5cb2c5cdd48d76569a48e4fed2a", "4f62fc5dd210aa30deb9d7d883c29e78dd34ad5d", null, FIRST_AUTHOR, "deleted file del_file/del_file.txt\n", 1292816132000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Deleted, "del_file/del_file.txt", false, 0, 0, 1)
        );
    }

    /**
     * Two revisions with the same timestamp are ordered here by parent id, not by date.
     */
    private void verifyModification() throws Exception
    {
        // The modification test scenario
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file("modification/mod_file.txt")
                        .rev("e2a1f5d2f023f83cbd8f7d2145bbb7d4ebdb9989", null, null, FIRST_AUTHOR, "plain modification, initial add\n", 1292816091000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Added, "modification/mod_file.txt", false, 1, 1, 0)
                        .rev("bfe92025447f6e87f15f1fff1bf1749104a7b033", "e2a1f5d2f023f83cbd8f7d2145bbb7d4ebdb9989", null, FIRST_AUTHOR, "edited modification/mod_file.txt\n", 1292816091000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Modified, "modification/mod_file.txt", false, 2, 1, 0)
        );
    }

    /**
     * A directory move is checked from both sides: the old path ends with a Deleted revision, and
     * the new path starts with a Renamed revision.
     */
    private void verifyMoveDirectory() throws Exception
    {
        // The mv_dir scenario
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file("mv_dir/file.txt")
                        .rev("edc1cd1df9b4af1093ad7a2ab99c0b3f761d178c", null, null, FIRST_AUTHOR, "about to move a directory\n", 1292816350000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Added, "mv_dir/file.txt", false, 1, 1, 0)
                        .rev("5302affae47670dc1d4f0ee62d292e5f1648a5ce", "edc1cd1df9b4af1093ad7a2ab99c0b3f761d178c", null, FIRST_AUTHOR, "moved mv_dir to moved_dir\n", 1292816350000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Deleted, "mv_dir/file.txt", false, 0, 0, 1)
        );

        // The renamed revision at the new path carries the old path and the last revision of the
        // old path as its parent, linking the histories across the move.
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file("moved_dir/file.txt")
                        .rev("5302affae47670dc1d4f0ee62d292e5f1648a5ce", "edc1cd1df9b4af1093ad7a2ab99c0b3f761d178c", null, FIRST_AUTHOR, "moved mv_dir to moved_dir\n", 1292816350000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Renamed, "mv_dir/file.txt", false, 1, 0, 0)
        );

    }

    /**
     * The three commits have decreasing timestamps along the parent chain (1263078610000,
     * 1263074949000, 1263071288000, each 3661000 ms before its parent), so revision order must
     * come from ancestry, not commit date.
     */
    private void verifyOutOfOrderCommits() throws Exception
    {
        // Every revision here is expected on all four branches, which is why this scenario adds 3
        // to every branch count, including out_of_order_branch whose total is exactly 3.
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file("out_of_order/file.txt")
                        .rev("40b57e53ed8e67692f9ddfa1c0baae949d17a6a5", null, null, FIRST_AUTHOR, "out of order commits scenario, initial commit\n", 1263078610000L, MASTER_BASIC_MODMERGE_OUTOFORDER,
                                DvcsRepoValidation.RevState.Added, "out_of_order/file.txt", false, 1, 1, 0)
                        .rev("c2d9833ff4c4cfc481fa1b22172193200eef41ba", "40b57e53ed8e67692f9ddfa1c0baae949d17a6a5", null, FIRST_AUTHOR, "modification, with earlier date than its parent\n", 1263074949000L, MASTER_BASIC_MODMERGE_OUTOFORDER,
                                DvcsRepoValidation.RevState.Modified, "out_of_order/file.txt", false, 2, 1, 0)
                        .rev("2ec2e750c08624a0e51a09ecef749830038ef461", "c2d9833ff4c4cfc481fa1b22172193200eef41ba", null, FIRST_AUTHOR, "mod on branch, earlier than its parent\n", 1263071288000L, MASTER_BASIC_MODMERGE_OUTOFORDER,
                                DvcsRepoValidation.RevState.Modified, "out_of_order/file.txt", false, 3, 1, 0)
        );

    }

    /**
     * Both the link and its target are expected as plain, non-binary Added revisions from the same
     * commit.
     */
    private void verifySymlink() throws Exception
    {
        // The symlink scenario
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file("symlink/target.txt")
                        .rev("05d5d194891c8188258feeadb34d132630da2ef5", null, null, FIRST_AUTHOR, "symlink scenario\n", 1292816337000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Added, "symlink/target.txt", false, 1, 1, 0)
        );
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file("symlink/link.txt")
                        .rev("05d5d194891c8188258feeadb34d132630da2ef5", null, null, FIRST_AUTHOR, "symlink scenario\n", 1292816337000L, MASTER_BASIC_MODMERGE,
                                DvcsRepoValidation.RevState.Added, "symlink/link.txt", false, 1, 1, 0)
        );

    }

    /**
     * Uses the named-setter builder form: each rev call starts a new expected revision and the
     * calls that follow set its fields.
     */
    private void verifyBinaryFiles() throws DbException
    {
        // Guards that the getRenameDetection override still returns DETAILED, which the Renamed
        // and Copied states below are checked under.
        TestCase.assertEquals(getRenameDetection(), RenameOptions.DETAILED);
        // A.zip's history ends at the rename commit with a Deleted revision whose parent is A.zip
        // at the add commit.
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file(BINARY_A_ZIP)
                        .rev("9cdba19ecd744b27e39319fc7285dfb85b868849")
                        .author(SECOND_AUTHOR)
                        .msg("Add binary file A.zip\n")
                        .date(1296709147000L)
                        .state(DvcsRepoValidation.RevState.Added)
                        .branch("master")
                        .binary(true)
                        .rev("2df4ae50e3132730b97f76a9d2bf05f85ea17f3b")
                        .author(SECOND_AUTHOR)
                        .msg("Rename A.zip to B.zip\n")
                        .date(1296709182000L)
                        .state(DvcsRepoValidation.RevState.Deleted)
                        .fromPath(BINARY_A_ZIP)
                        .branch("master")
                        .binary(true)
                        .parent(BINARY_A_ZIP, "9cdba19ecd744b27e39319fc7285dfb85b868849")

        );
        // B.zip's first revision is in the same commit as A.zip's deletion and is expected as
        // Renamed with A.zip as its source path and parent.
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file(BINARY_B_ZIP)
                        .rev("2df4ae50e3132730b97f76a9d2bf05f85ea17f3b")
                        .author(SECOND_AUTHOR)
                        .msg("Rename A.zip to B.zip\n")
                        .date(1296709182000L)
                        .state(DvcsRepoValidation.RevState.Renamed)
                        .fromPath(BINARY_A_ZIP)
                        .branch("master")
                        .binary(true)
                        .parent(BINARY_A_ZIP, "9cdba19ecd744b27e39319fc7285dfb85b868849")
        );
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file(BINARY_C_ZIP)
                        .rev("e07cc65e1c6132287c54dc98a9c068a0891f148a")
                        .author(SECOND_AUTHOR)
                        .msg("Add binary file C.zip\n")
                        .date(1296709220000L)
                        .state(DvcsRepoValidation.RevState.Added)
                        .branch("master")
                        .binary(true)
        );
        // D.zip starts as a Copied revision from C.zip, and its later modification names D.zip's
        // own copied revision as parent, not C.zip.
        assertRevisionData(
                DvcsRepoValidation.FileRevs.file(BINARY_D_ZIP)
                        .rev("0ab3c382975dd9afafcb6dbdb3e33b44e6e0ac16")
                        .author(SECOND_AUTHOR)
                        .msg("Copy C.zip as D.zip\n")
                        .date(1296709267000L)
                        .state(DvcsRepoValidation.RevState.Copied)
                        .fromPath(BINARY_C_ZIP)
                        .branch("master")
                        .binary(true)
                        .parent(BINARY_C_ZIP, "e07cc65e1c6132287c54dc98a9c068a0891f148a")
                        .rev("b85cc38f352507931b0f9ff76fbcfc549629df72")
                        .author(SECOND_AUTHOR)
                        .msg("Modified D.zip\n")
                        .date(1297049905000L)
                        .state(DvcsRepoValidation.RevState.Modified)
                        .branch("master")
                        .binary(true)
                        .parent(BINARY_D_ZIP, "0ab3c382975dd9afafcb6dbdb3e33b44e6e0ac16")
        );

    }


}
