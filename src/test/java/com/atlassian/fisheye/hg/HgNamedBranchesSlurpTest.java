/*
 * Checks what is cached after slurping the named-branches dump, whose commits fall on default,
 * foo3-branch and foo4-branch. The constructor hands the dump name to HgSlurpTestBase, and its
 * @Before step slurps the dump into the cache before each test, so both tests read the same
 * freshly built state. The first test checks the history of foo3, then every commit, then each
 * file revision of foo1, foo2 and foo3. The second hands the cache to the branch indexing checker.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.lucene.BranchIndexingChecker;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class HgNamedBranchesSlurpTest extends HgSlurpTestBase
{
    public HgNamedBranchesSlurpTest() {
        super("named-branches");
    }

    @Test
    public void testNamedBranchesSlurp() throws Exception {


        // foo3 is added once and then changed four times, three times on foo3-branch and once on
        // default, which gives the five revisions counted here; the change-free commit on
        // foo4-branch adds none.
        FileHistory history = getCache().getFileHistory(new Path("foo3"));
        Assert.assertEquals(5L, history.getRevisions().size());
        // d395f37 is committed on default after the merge f1b375, yet its file-level ancestor is
        // efc74221 on foo3-branch: the merge takes 0 in the commit list's last slot and is not
        // among foo3's file revisions, so foo3's history links straight back to the branch
        // revision that was merged in.
        FileRevision rev = history.getRevision("d395f37b4da0fc7ff3228a343a0396bbac1dcabd");
        Assert.assertEquals(1L, rev.getAncestors().size());
        Assert.assertEquals("ef295e92faa7c61d55351c51408ed3ba3c16c5e5", ((RevInfoKey) rev.getAncestors().get(0)).getRev());

        // Commits are given in the order the builder expects, each with its parent, or a list of
        // both parents for the two merges; the merges and the commit that only starts foo4-branch
        // take 0 as the final argument, where every other commit takes 1.
        assertCommitData(DvcsRepoValidation.Commits
                .first("e9b37dc9c4480698fd496f1ba04a2c06c2f98a97", "jdoe", "add foo1", "default", 1272339551000L, 1)
                .next("7ba87ae5e39acba69368dfcb53eb1403b16aa0ff", "e9b37dc9c4480698fd496f1ba04a2c06c2f98a97", "jdoe", "add foo2", "default", 1272339574000L, 1)
                .next("d1dd2221589b23398fda897408bcfe35318a2b28", "e9b37dc9c4480698fd496f1ba04a2c06c2f98a97", "jdoe", "add foo3", "default", 1272339614000L, 1)
                .next("5e830850c209e9832d6ba69bb8d3faf8140b0865", "d1dd2221589b23398fda897408bcfe35318a2b28", "jdoe", "mod foo3", "foo3-branch", 1272339676000L, 1)
                .next("cbb6930eac10745ac32960b3b6730e1f6d89a61f", "d1dd2221589b23398fda897408bcfe35318a2b28", "jdoe", "mod foo1", "default", 1272339734000L, 1)
                .next("092e3292232712b20f2bc9930d08f1c7564af783", Arrays.asList("cbb6930eac10745ac32960b3b6730e1f6d89a61f", "7ba87ae5e39acba69368dfcb53eb1403b16aa0ff"), "jdoe", "merge on default", "default", 1272339827000L, 0)
                .next("50363bfba4d2679656f89c6823ba5420b1e9c2cf", "092e3292232712b20f2bc9930d08f1c7564af783", "jdoe", "mod foo2", "default", 1272339851000L, 1)
                .next("ef295e92faa7c61d55351c51408ed3ba3c16c5e5", "5e830850c209e9832d6ba69bb8d3faf8140b0865", "jdoe", "mod foo3", "foo3-branch", 1272339890000L, 1)
                .next("f1cec13c565292ba3d4f03ce4e782c0ee5d40ebf", Arrays.asList("50363bfba4d2679656f89c6823ba5420b1e9c2cf", "ef295e92faa7c61d55351c51408ed3ba3c16c5e5"), "jdoe", "merge foo3-branch onto default", "default", 1272340170000L, 0)
                .next("70e9c87c0d096bd9273298ef2eff84ca5f3e9ad5", "ef295e92faa7c61d55351c51408ed3ba3c16c5e5", "jdoe", "mod foo3", "foo3-branch", 1272340199000L, 1)
                .next("d395f37b4da0fc7ff3228a343a0396bbac1dcabd", "f1cec13c565292ba3d4f03ce4e782c0ee5d40ebf", "jdoe", "mod foo3", "default", 1272340978000L, 1)
                .next("208d1ae72000669b459d4fe7be84be00da38bc7b", "ef295e92faa7c61d55351c51408ed3ba3c16c5e5", "jdoe", "branch with no changes", "foo4-branch", 1273809381000L, 0)
                .l());

        // Each rev row gives revision, ancestor, a null third argument, author, message, time,
        // branch, state and path; foo1 is a plain add followed by one modify on default.
        assertRevisionData(DvcsRepoValidation.FileRevs.file("foo1")
                .rev("e9b37dc9c4480698fd496f1ba04a2c06c2f98a97", null, null, "jdoe", "add foo1", 1272339551000L, "default", DvcsRepoValidation.RevState.Added, "foo1", false, 1, 1, 0)
                .rev("cbb6930eac10745ac32960b3b6730e1f6d89a61f", "e9b37dc9c4480698fd496f1ba04a2c06c2f98a97", null, "jdoe", "mod foo1", 1272339734000L, "default", DvcsRepoValidation.RevState.Modified, "foo1", false, 2, 1, 0)
        );

        assertRevisionData(DvcsRepoValidation.FileRevs.file("foo2")
                .rev("7ba87ae5e39acba69368dfcb53eb1403b16aa0ff", null, null, "jdoe", "add foo2", 1272339574000L, "default", DvcsRepoValidation.RevState.Added, "foo2", false, 1, 1, 0)
                .rev("50363bfba4d2679656f89c6823ba5420b1e9c2cf", "7ba87ae5e39acba69368dfcb53eb1403b16aa0ff", null, "jdoe", "mod foo2", 1272339851000L, "default", DvcsRepoValidation.RevState.Modified, "foo2", false, 2, 1, 0)
        );

        // The last two foo3 rows, 70e9c8 on foo3-branch and d395f3 on default, both descend from
        // efc74221 and both carry 4 in the slot where efc74221 carries 3.
        assertRevisionData(DvcsRepoValidation.FileRevs.file("foo3")
                .rev("d1dd2221589b23398fda897408bcfe35318a2b28", null, null, "jdoe", "add foo3", 1272339614000L, "default", DvcsRepoValidation.RevState.Added, "foo3", false, 1, 1, 0)
                .rev("5e830850c209e9832d6ba69bb8d3faf8140b0865", "d1dd2221589b23398fda897408bcfe35318a2b28", null, "jdoe", "mod foo3", 1272339676000L, "foo3-branch", DvcsRepoValidation.RevState.Modified, "foo3", false, 2, 1, 0)
                .rev("ef295e92faa7c61d55351c51408ed3ba3c16c5e5", "5e830850c209e9832d6ba69bb8d3faf8140b0865", null, "jdoe", "mod foo3", 1272339890000L, "foo3-branch", DvcsRepoValidation.RevState.Modified, "foo3", false, 3, 1, 0)
                .rev("70e9c87c0d096bd9273298ef2eff84ca5f3e9ad5", "ef295e92faa7c61d55351c51408ed3ba3c16c5e5", null, "jdoe", "mod foo3", 1272340199000L, "foo3-branch", DvcsRepoValidation.RevState.Modified, "foo3", false, 4, 1, 0)
                .rev("d395f37b4da0fc7ff3228a343a0396bbac1dcabd", "ef295e92faa7c61d55351c51408ed3ba3c16c5e5", null, "jdoe", "mod foo3", 1272340978000L, "default", DvcsRepoValidation.RevState.Modified, "foo3", false, 4, 1, 0)
        );
    }

    @Test
    public void testBranchIndexing() {
        // Uses the cache the @Before slurp already filled; this test does no slurping of its own.
        BranchIndexingChecker.verifyIndexedBranchesWithRevCache(getCache());
    }
}
