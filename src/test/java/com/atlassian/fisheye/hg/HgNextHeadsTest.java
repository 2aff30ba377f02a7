/*
 * Slurps the hg-test-next-heads dump, then checks that the change set DAO returns its eight change
 * sets in a fixed order. It also checks that each commit carries the expected parents, branch,
 * message, time and next cross-branch commits. The three branch helpers all go through commit,
 * which sets the shared author and one file revision, so each expected commit spells out only what
 * differs.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation;
import com.atlassian.fisheye.hg.db.HgChangeSet;
import com.evbevex.fisheye.rep.DbException;

import java.util.ListIterator;

import junit.framework.TestCase;

import org.junit.Test;

/**
 * A test that verifies that the correct next heads are generated for a branch continuing from the tip of a different branch.
 */
public class HgNextHeadsTest extends HgSlurpTestBase
{

    /**
     * Ids of the eight change sets in the order the DAO must return them; the number in each name
     * matches that position.
     */
    private static final String HASH_0 = "d8f8432fa1a75e80e0bb975962550aaf37eab811";
    private static final String HASH_1 = "73d1fd039812c6f292d130c51abd968b5e4eca88";
    private static final String HASH_2 = "c95547459b16cc1ba04ff9a370b908d56795c19d";
    private static final String HASH_3 = "68316aa6d1c8e185901123eb9b40035c596b303c";
    private static final String HASH_4 = "ab6f7720cf850256a9705b0693f4457da1f7c6e5";
    private static final String HASH_5 = "9a19f196c4656abd9befa273a76c8e08711e7319";
    private static final String HASH_6 = "792c7e9e284272c486ba2032b9800da830ddb93d";
    private static final String HASH_7 = "8c8381847791718cf971abf249f524e77573c9a5";

    public HgNextHeadsTest()
    {
        super("hg-test-next-heads");
    }

    @Test
    public void runTest() throws DbException
    {
        // The iterator is walked by hand so the test can assert the exact order and, at the end,
        // that no ninth change set follows.
        final ListIterator<HgChangeSet> csIt = getCache().getChangeSetDAO().getChangeSets().iterator();

        TestCase.assertTrue(csIt.hasNext());
        // corresponds to 0
        TestCase.assertEquals(csIt.next().getId(), HASH_0);
        // corresponds to 1
        TestCase.assertEquals(csIt.next().getId(), HASH_1);
        // corresponds to 2
        TestCase.assertEquals(csIt.next().getId(), HASH_2);
        // corresponds to 3
        TestCase.assertEquals(csIt.next().getId(), HASH_3);
        // corresponds to 4
        TestCase.assertEquals(csIt.next().getId(), HASH_4);
        // corresponds to 5
        TestCase.assertEquals(csIt.next().getId(), HASH_5);
        // corresponds to 6
        TestCase.assertEquals(csIt.next().getId(), HASH_6);
        // corresponds to 7
        TestCase.assertEquals(csIt.next().getId(), HASH_7);


        TestCase.assertFalse(csIt.hasNext());

        // Traced from the list: HASH_1 on default lists HASH_2 and HASH_3, the first commits on
        // branch-1 and branch-2. HASH_2, HASH_3 and HASH_4 each list HASH_7, the merge onto
        // default, plus the next commit on the other branch. HASH_5 lists only HASH_7, and the two
        // merges list none and pass fileRevs(0).
        assertCommitData(DvcsRepoValidation.Commits.first(defaultCommit(HASH_0).desc("Adding A.txt on default").date(1300244569000L))

                .next(defaultCommit(HASH_1).parents(HASH_0).desc("Adding B on default").date(1300244902000L)
                        .nextCrossBranchCommits(HASH_2, HASH_3))

                .next(branch1Commit(HASH_2).parents(HASH_0).desc("Adding C.txt on branch-1").date(1300244973000L)
                        .nextCrossBranchCommits(HASH_7, HASH_3))

                .next(branch2Commit(HASH_3).parents(HASH_0).desc("Adding D.txt on branch-2").date(1300245007000L)
                        .nextCrossBranchCommits(HASH_7, HASH_4))

                .next(branch1Commit(HASH_4).parents(HASH_2).desc("Adding E.txt on branch-1").date(1300245068000L)
                        .nextCrossBranchCommits(HASH_7, HASH_5))

                .next(branch2Commit(HASH_5).parents(HASH_3).desc("Adding F.txt on branch-2").date(1300245120000L)
                        .nextCrossBranchCommits(HASH_7))

                .next(branch1Commit(HASH_6).parents(HASH_4, HASH_5)
                        .desc("merging branch-2 to branch-1").date(1300245148000L)
                        .fileRevs(0))

                .next(defaultCommit(HASH_7).parents(HASH_1, HASH_6)
                        .desc("merging branch-1 to default").date(1300245172000L)
                        .fileRevs(0))


                .l()
        );
    }

    /**
     * Takes any id despite the parameter name and marks that commit as on branch-2.
     */
    private DvcsRepoValidation.Commit branch2Commit(String hash3)
    {
        return commit(hash3).branch("branch-2");
    }

    private DvcsRepoValidation.Commit branch1Commit(String hash2)
    {
        return commit(hash2).branch("branch-1");
    }

    private DvcsRepoValidation.Commit defaultCommit(String hash0)
    {
        return commit(hash0).branch("default");
    }

    /**
     * Starting point for every expected commit here: sets the author shared by all eight and one
     * file revision, which the two merges follow with fileRevs(0).
     */
    private DvcsRepoValidation.Commit commit(String hash)
    {
        return new DvcsRepoValidation.Commit(hash).author("Jane Roe <jroe@mail.example>").fileRevs(1);
    }
}
