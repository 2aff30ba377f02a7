/*
 * Drives Mercurial incremental-indexing tests by describing the commits and per-file revisions
 * expected for each named repository state. Each test builds a chain of Step objects with
 * Step.Builder. Commits come from first(...), which takes one parent id, a list of parent ids for
 * merges, or no parent argument at all; file revisions come from file(path).rev(...), plus
 * TagAction entries where tags change. The inherited initial step and the chain are then handed to
 * incrementalTest. A step only refers to commits created in the same step or an earlier one, so
 * the argument order follows the commit graph.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation.RevState;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.svn.BlameChunkMatcher;

import java.util.Arrays;

import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

import static com.atlassian.fisheye.dvcs.DvcsRepoValidation.Commits.first;
import static com.atlassian.fisheye.dvcs.DvcsRepoValidation.FileRevs.file;

/**
 * Inherits initial, Step, TagAction, incrementalTest and getCache from HgIncrementalTestCase. In
 * every step here, the last number passed to first or next equals the count of file revisions
 * listed for that commit. That includes zero for the branch-creation commit and the plain merges.
 */
public class HgIncrementalTest extends HgIncrementalTestCase
{
    /**
     * Overrides the base-class hook so it reports true for every test in this class; the base
     * class decides what that flag switches on.
     */
    @Override
    public boolean isFlagWarnings()
    {
        return true;
    }

    /**
     * Walks one line of history through a modification, a rename, an addition and a deletion, each
     * commit having the previous step's commit as parent. The first commit builds on the base
     * commit id that opens most tests here.
     */
    @Test
    public void testPlainModification() throws Exception
    {
        // The file revision's parent is the base commit, where file1.txt last changed; the second
        // parent is null because this is not a merge.
        Step plain1 = new Step.Builder("plain-1")
                .commits(first("f722c7f26f0a0252b280f4a194009eadd679507a", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "added a line to file1.txt", "default", 1278293352000L, 1).l())
                .revs(file("file1.txt").rev("f722c7f26f0a0252b280f4a194009eadd679507a", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "added a line to file1.txt", 1278293352000L, "default", RevState.Modified, "file1.txt", false, 2, 1, 0))
                .build();

        // A rename is expected as two revisions under one commit: the new path in state Renamed
        // with sub/file2.txt as source, and the old path in state Deleted. Both name the base
        // commit as parent rather than plain-1, because sub/file2.txt had not changed since the
        // base.
        Step plain2 = new Step.Builder("plain-2")
                .commits(first("94136c2512d74db88c6a9978133a84a69b0ce76a", "f722c7f26f0a0252b280f4a194009eadd679507a", "hguser", "moved file2.txt to file3.txt", "default", 1278293473000L, 2).l())
                .revs(file("sub/file3.txt").rev("94136c2512d74db88c6a9978133a84a69b0ce76a", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "moved file2.txt to file3.txt", 1278293473000L, "default", RevState.Renamed, "sub/file2.txt", false, 1, 0, 0))
                .revs(file("sub/file2.txt").rev("94136c2512d74db88c6a9978133a84a69b0ce76a", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "moved file2.txt to file3.txt", 1278293473000L, "default", RevState.Deleted, "sub/file2.txt", false, 0, 0, 1))
                .build();

        // A newly added file has null for both parent revisions and names itself as source path;
        // the boolean after the path is true here, unlike the additions of text-named files
        // elsewhere in this class.
        Step plain3 = new Step.Builder("plain-3")
                .commits(first("88fefe864d2c53b5c2563d3521802a090ca5d746", "94136c2512d74db88c6a9978133a84a69b0ce76a", "hguser", "Added file4.bin", "default", 1278293718000L, 1).l())
                .revs(file("sub/file4.bin").rev("88fefe864d2c53b5c2563d3521802a090ca5d746", null, null, "hguser", "Added file4.bin", 1278293718000L, "default", RevState.Added, "sub/file4.bin", true, 0, 0, 0))
                .build();

        // The deletion's parent revision is the plain-1 commit, the last one that touched
        // file1.txt, not plain-3, which is this commit's parent.
        Step plain4 = new Step.Builder("plain-4")
                .commits(first("bb13eda6e02a1b5ae981f7839d2b32c42569b5a8", "88fefe864d2c53b5c2563d3521802a090ca5d746", "hguser", "deleted file1.txt", "default", 1278293772000L, 1).l())
                .revs(file("file1.txt").rev("bb13eda6e02a1b5ae981f7839d2b32c42569b5a8", "f722c7f26f0a0252b280f4a194009eadd679507a", null, "hguser", "deleted file1.txt", 1278293772000L, "default", RevState.Deleted, "file1.txt", false, 0, 0, 2))
                .build();

        // Steps are listed in the order their commits chain, after the inherited initial step.
        incrementalTest(initial, plain1, plain2, plain3, plain4);
    }

    /**
     * Adds a file, deletes it, and adds it again at the same path. The expectation is that the
     * second addition starts with no parent revisions instead of linking back to the deleted one.
     */
    @Test
    public void testAddAndRemoveFile() throws Exception
    {
        Step addRemove1 = new Step.Builder("add-remove-1")
                .commits(first("21c24c607f439da7315240a7d77e4c0933e63f0b", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "added file sub/file3.java", "default", 1278298423000L, 1).l())
                .revs(file("sub/file3.java").rev("21c24c607f439da7315240a7d77e4c0933e63f0b", null, null, "hguser", "added file sub/file3.java", 1278298423000L, "default", RevState.Added, "sub/file3.java", false, 1, 1, 0))
                .build();

        // The deletion points back at the add-remove-1 revision as its parent.
        Step addRemove2 = new Step.Builder("add-remove-2")
                .commits(first("f4cb6a01b2c9ed83c1d554c7c3bbf65cb3e94bd2", "21c24c607f439da7315240a7d77e4c0933e63f0b", "hguser", "removed sub/file3.java", "default", 1278298456000L, 1).l())
                .revs(file("sub/file3.java").rev("f4cb6a01b2c9ed83c1d554c7c3bbf65cb3e94bd2", "21c24c607f439da7315240a7d77e4c0933e63f0b", null, "hguser", "removed sub/file3.java", 1278298456000L, "default", RevState.Deleted, "sub/file3.java", false, 0, 0, 1))
                .build();

        // Both parents are null here even though this path already had history before the
        // deletion.
        Step addRemove3 = new Step.Builder("add-remove-3")
                .commits(first("9baa1b9f5916bd686ef21b535b8ca0f44ee8c0e3", "f4cb6a01b2c9ed83c1d554c7c3bbf65cb3e94bd2", "hguser", "Added a new file 'sub/file3.txt'", "default", 1278298545000L, 1).l())
                .revs(file("sub/file3.java").rev("9baa1b9f5916bd686ef21b535b8ca0f44ee8c0e3", null, null, "hguser", "Added a new file 'sub/file3.txt'", 1278298545000L, "default", RevState.Added, "sub/file3.java", false, 1, 1, 0))
                .build();

        incrementalTest(initial, addRemove1, addRemove2, addRemove3);
    }

    /**
     * Interleaves commits on "branch1" and "default" and merges twice. Steps 1, 4 and 6 have no
     * revs call and a final number of zero, so no file revision is expected from branch creation
     * or from either merge.
     */
    @Test
    public void testBranchAndMerge() throws Exception
    {
        // Branch creation: the commit sits on branch1 with the base commit as parent.
        Step branchAndMerge1 = new Step.Builder("inc-branch-merge-1")
                .commits(first("80b6058f9c83da03d6e8bb2161230750f407028c", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "created branch1", "branch1", 1278299306000L, 0).l())
                .build();

        // The deletion happens on branch1. The file revision's parent is the base commit, still
        // the only earlier revision of sub/file2.txt.
        Step branchAndMerge2 = new Step.Builder("inc-branch-merge-2")
            .commits(first("0291bb61637c7c9a3f193a31da4db5db16c8828f", "80b6058f9c83da03d6e8bb2161230750f407028c", "hguser", "deleted file2.txt", "branch1", 1278299631000L, 1).l())
            .revs(file("sub/file2.txt").rev("0291bb61637c7c9a3f193a31da4db5db16c8828f", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "deleted file2.txt", 1278299631000L, "branch1", RevState.Deleted, "sub/file2.txt", false, 0, 0, 1))
            .build();

        // Back on default, this commit's parent is the base commit, not a branch1 commit, so the
        // graph now has two heads. The modification of sub/file2.txt also descends from the base
        // revision.
        Step branchAndMerge3 = new Step.Builder("inc-branch-merge-3")
            .commits(first("aed9dcd805bc7edfa1776f73515db0b9e3763eda", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "altered file2.txt", "default", 1278299697000L, 1).l())
            .revs(file("sub/file2.txt").rev("aed9dcd805bc7edfa1776f73515db0b9e3763eda", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "altered file2.txt", 1278299697000L, "default", RevState.Modified, "sub/file2.txt", false, 2, 1, 0))
            .build();

        // A merge is expressed by passing a list of parent ids, default head first and branch1
        // head second. The two sides disagree on sub/file2.txt (modified versus deleted), yet no
        // file revision is listed for the merge.
        Step branchAndMerge4 = new Step.Builder("inc-branch-merge-4")
                .commits(first("f70d457b525c84f1751e51fa80248680c68f2170", Arrays.asList("aed9dcd805bc7edfa1776f73515db0b9e3763eda", "0291bb61637c7c9a3f193a31da4db5db16c8828f"), "hguser", "merged branch1 to default", "default", 1278299827000L, 0).l())
                .build();

        // Continues branch1 from its own earlier head rather than from the merge, adding file3.zip
        // with the boolean after the path set to true.
        Step branchAndMerge5 = new Step.Builder("inc-branch-merge-5")
                .commits(first("afcc494cbfb9094898ba02047e9bedf87c1999ef", "0291bb61637c7c9a3f193a31da4db5db16c8828f", "hguser", "added file3.zip", "branch1", 1278299890000L, 1).l())
                .revs(file("file3.zip").rev("afcc494cbfb9094898ba02047e9bedf87c1999ef", null, null, "hguser", "added file3.zip", 1278299890000L, "branch1", RevState.Added, "file3.zip", true, 0, 0, 0))
                .build();

        // The second merge lists the branch1 head first and the earlier merge commit second, the
        // reverse of the order used in step 4.
        Step branchAndMerge6 = new Step.Builder("inc-branch-merge-6")
                .commits(first("2c923f0473d327a92aef74af45de5d91676e187c", Arrays.asList("afcc494cbfb9094898ba02047e9bedf87c1999ef", "f70d457b525c84f1751e51fa80248680c68f2170"), "hguser", "merged branch1 --> default (again)", "default", 1278299934000L, 0).l())
                .build();

        incrementalTest(initial, branchAndMerge1, branchAndMerge2, branchAndMerge3, branchAndMerge4, branchAndMerge5, branchAndMerge6);
    }

    /**
     * Creates several heads on the single default branch within single steps, then merges them
     * back pairwise. This checks that one step may bring more than one commit and that file
     * revision chains follow each head.
     */
    @Test
    public void testMultipleHeads() throws Exception
    {
        // Both commits have the base commit as parent, so this step alone leaves two heads. Their
        // file1.txt revisions are chained with a second rev call on one file(...), each naming the
        // base revision as parent.
        Step multiHead1 = new Step.Builder("multi-head-1")
                .commits(first("1501b68abced938b18849720acd4181fb33f6ba1", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "a new line for file1.txt", "default", 1278382511000L, 1).l())
                .commits(first("eaf5d3432e1df9d4b2270ee7cf44df500e3660ae", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "a different new line for file1.txt", "default", 1278382533000L, 1).l())
                .revs(file("file1.txt").rev("1501b68abced938b18849720acd4181fb33f6ba1", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "a new line for file1.txt", 1278382511000L,  "default", RevState.Modified, "file1.txt", false, 2, 1, 0)
                                      .rev("eaf5d3432e1df9d4b2270ee7cf44df500e3660ae", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "a different new line for file1.txt", 1278382533000L, "default", RevState.Modified, "file1.txt", false, 2, 1, 0))
                .build();

        // The first commit builds on the first head and adds sub/file3.txt; two sibling commits
        // then both build on it and each change file1.txt. Their file1.txt revisions name the
        // first head's file1.txt revision as parent, not the sub/file3.txt commit, since that
        // commit left file1.txt alone.
        Step multiHead2 = new Step.Builder("multi-head-2")
                .commits(first("d09719a6dee8d08e6d06975424668f2d65658007", "1501b68abced938b18849720acd4181fb33f6ba1", "hguser", "added file3.txt", "default", 1278382696000L, 1).l())
                .commits(first("fd53d08b7eecfd18b735f38f1888662f98d02788", "d09719a6dee8d08e6d06975424668f2d65658007", "hguser", "added another line to file1.txt", "default", 1278382948000L, 1).l())
                .commits(first("d7ca50a65e47e2caa97a140ee84bbb5746a58c0f", "d09719a6dee8d08e6d06975424668f2d65658007", "hguser", "added another different line to file1.txt", "default", 1278382970000L, 1).l())
                .revs(file("sub/file3.txt").rev("d09719a6dee8d08e6d06975424668f2d65658007", null, null, "hguser", "added file3.txt", 1278382696000L, "default", RevState.Added, "sub/file3.txt", false, 2, 2, 0))
                .revs(file("file1.txt").rev("fd53d08b7eecfd18b735f38f1888662f98d02788", "1501b68abced938b18849720acd4181fb33f6ba1", null, "hguser", "added another line to file1.txt", 1278382948000L, "default", RevState.Modified, "file1.txt", false, 3, 1, 0)
                .rev("d7ca50a65e47e2caa97a140ee84bbb5746a58c0f", "1501b68abced938b18849720acd4181fb33f6ba1", null, "hguser", "added another different line to file1.txt", 1278382970000L, "default", RevState.Modified, "file1.txt", false, 3, 1, 0))
                .build();

        // Merges the second head from step 1 with one of the step-2 heads. The merge changes
        // file1.txt, so its revision carries two parents: the step-2 head's file1.txt revision
        // first and the step-1 head's second.
        Step multiHead3 = new Step.Builder("multi-head-3")
                .commits(first("336feaeb98fc26d9fad80e918c89c65c3786fedf", Arrays.asList("eaf5d3432e1df9d4b2270ee7cf44df500e3660ae", "d7ca50a65e47e2caa97a140ee84bbb5746a58c0f"), "hguser", "merged h2 to h1", "default", 1278383614000L, 1).l())
                .revs(file("file1.txt").rev("336feaeb98fc26d9fad80e918c89c65c3786fedf", "d7ca50a65e47e2caa97a140ee84bbb5746a58c0f", "eaf5d3432e1df9d4b2270ee7cf44df500e3660ae", "hguser", "merged h2 to h1", 1278383614000L, "default", RevState.Modified, "file1.txt", false, 4, 1, 0))
                .build();

        // Merges that result with the remaining step-2 head. file1.txt again gets two parents: the
        // previous merge revision and the leftover head's revision.
        Step multiHead4 = new Step.Builder("multi-head-4")
                .commits(first("6c8b50d44907b2067bc08582c5c66c4466a00b6c", Arrays.asList("336feaeb98fc26d9fad80e918c89c65c3786fedf", "fd53d08b7eecfd18b735f38f1888662f98d02788"), "hguser", "merged h3 to h1", "default", 1278383706000L, 1).l())
                .revs(file("file1.txt").rev("6c8b50d44907b2067bc08582c5c66c4466a00b6c", "336feaeb98fc26d9fad80e918c89c65c3786fedf", "fd53d08b7eecfd18b735f38f1888662f98d02788", "hguser", "merged h3 to h1", 1278383706000L, "default", RevState.Modified, "file1.txt", false, 5, 1, 0))
                .build();

        incrementalTest(initial, multiHead1, multiHead2, multiHead3, multiHead4);
    }

    /**
     * Tracks tags through commits that edit .hgtags. Each step's TagAction entries state which tag
     * names were added or removed, and at which commit. Moving a tag appears as a REMOVED action
     * at the old commit followed by an ADDED action at the new one.
     */
    @Test
    public void testTags() throws Exception
    {
        // The first tag creates .hgtags as an Added file, while the tag itself points at the base
        // commit, not at the commit that writes .hgtags.
        Step tags1 = new Step.Builder("inc-tags-1")
                .commits(first("c8e80043c08fccf593393b59fbcf7bd825bd6207", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "Added tag stable for changeset 828762473510", "default", 1278552900000L, 1).l())
                .revs(file(".hgtags").rev("c8e80043c08fccf593393b59fbcf7bd825bd6207", null, null, "hguser", "Added tag stable for changeset 828762473510", 1278552900000L, "default", RevState.Added, ".hgtags", false, 1, 1, 0))
                .tag(new TagAction("stable", TagAction.Action.ADDED, "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c"))
                .build();

        // next(...) chains a second commit onto the first inside one step: a file1.txt change,
        // then a tag commit whose parent is that change. "unstable" points at the file1.txt
        // change, and .hgtags moves to Modified with the tags-1 revision as parent.
        Step tags2 = new Step.Builder("inc-tags-2")
                .commits(first("89696867b2d91a0a1eaacb452fa5a9f905a5fc7b", "c8e80043c08fccf593393b59fbcf7bd825bd6207", "hguser", "modified file1.txt", "default", 1278553022000L, 1)
                                .next("6ce5e10851410757561cf45aba18a8a781e5a997", "89696867b2d91a0a1eaacb452fa5a9f905a5fc7b", "hguser", "Added tag unstable for changeset 8988511cb755", "default", 1278553027000L, 1).l())
                .revs(file("file1.txt").rev("89696867b2d91a0a1eaacb452fa5a9f905a5fc7b", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "modified file1.txt", 1278553022000L, "default", RevState.Modified, "file1.txt", false, 2, 1, 0))
                .revs(file(".hgtags").rev("6ce5e10851410757561cf45aba18a8a781e5a997", "c8e80043c08fccf593393b59fbcf7bd825bd6207", null, "hguser", "Added tag unstable for changeset 8988511cb755", 1278553027000L, "default", RevState.Modified, ".hgtags", false, 2, 1, 0))
                .tag(new TagAction("unstable", TagAction.Action.ADDED, "89696867b2d91a0a1eaacb452fa5a9f905a5fc7b"))
                .build();

        // Re-pointing "stable" is recorded as two actions in order: removal at the base commit,
        // then addition at the tags-2 tag commit.
        Step tags3 = new Step.Builder("inc-tags-3")
                .commits(first("06aedfbfbd086ca6734a3a1915dccbeb4a78d7dc", "6ce5e10851410757561cf45aba18a8a781e5a997", "hguser", "Added tag stable for changeset 6cc2af066377", "default", 1278553087000L, 1).l())
                .revs(file(".hgtags").rev("06aedfbfbd086ca6734a3a1915dccbeb4a78d7dc", "6ce5e10851410757561cf45aba18a8a781e5a997", null, "hguser", "Added tag stable for changeset 6cc2af066377", 1278553087000L, "default", RevState.Modified, ".hgtags", false, 4, 2, 0))
                .tag(new TagAction("stable", TagAction.Action.REMOVED, "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c"))
                .tag(new TagAction("stable", TagAction.Action.ADDED, "6ce5e10851410757561cf45aba18a8a781e5a997"))
                .build();

        // Deleting a tag is a .hgtags modification plus one REMOVED action naming the commit the
        // tag pointed at.
        Step tags4 = new Step.Builder("inc-tags-4")
                .commits(first("edbcb34177d453d9a494dd0274e19c1a47026dbc", "06aedfbfbd086ca6734a3a1915dccbeb4a78d7dc", "hguser", "Removed tag unstable", "default", 1278553420000L, 1).l())
                .revs(file(".hgtags").rev("edbcb34177d453d9a494dd0274e19c1a47026dbc", "06aedfbfbd086ca6734a3a1915dccbeb4a78d7dc", null, "hguser", "Removed tag unstable", 1278553420000L, "default", RevState.Modified, ".hgtags", false, 6, 2, 0))
                .tag(new TagAction("unstable", TagAction.Action.REMOVED, "89696867b2d91a0a1eaacb452fa5a9f905a5fc7b"))
                .build();

        // No TagAction here. The file1.txt parent revision is the tags-2 change, since no commit
        // in between touched the file.
        Step tags5 = new Step.Builder("inc-tags-5")
                .commits(first("d8f443be7f7f53c8f3ffb894aa8f0cecc73b5bbf", "edbcb34177d453d9a494dd0274e19c1a47026dbc", "hguser", "another modification", "default", 1278553528000L, 1).l())
                .revs(file("file1.txt").rev("d8f443be7f7f53c8f3ffb894aa8f0cecc73b5bbf", "89696867b2d91a0a1eaacb452fa5a9f905a5fc7b", null, "hguser", "another modification", 1278553528000L, "default", RevState.Modified, "file1.txt", false, 3, 1, 0))
                .build();


        // Re-adds "unstable" at the tags-5 commit. The .hgtags parent revision is the tags-4
        // revision, the last that edited .hgtags, not the tags-5 commit that is this commit's
        // parent.
        Step tags6 = new Step.Builder("inc-tags-6")
                .commits(first("73898273e9dabc70fc65c041b4fcbfd2323fcb87", "d8f443be7f7f53c8f3ffb894aa8f0cecc73b5bbf", "hguser", "Added tag unstable for changeset d879d475a651", "default", 1278553564000L, 1).l())
                .revs(file(".hgtags").rev("73898273e9dabc70fc65c041b4fcbfd2323fcb87", "edbcb34177d453d9a494dd0274e19c1a47026dbc", null, "hguser", "Added tag unstable for changeset d879d475a651", 1278553564000L, "default", RevState.Modified, ".hgtags", false, 8, 2, 0))
                .tag(new TagAction("unstable", TagAction.Action.ADDED, "d8f443be7f7f53c8f3ffb894aa8f0cecc73b5bbf"))
                .build();

        incrementalTest(initial, tags1, tags2, tags3, tags4, tags5, tags6);
    }

    /**
     * Changes one file over three commits. The boolean after the source path goes false, true,
     * false, and each revision is parented on the one before.
     */
    @Test
    public void testBinaryToTextAndBackFiles() throws Exception
    {
        Step binaryToText1 = new Step.Builder("binary-to-text-1")
                .commits(first("81017d531368a9b6fa8cb584ee34439385d3e1c1", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "Added testfile as text file", "default", 1278395030000L, 1).l())
                .revs(file("testfile").rev("81017d531368a9b6fa8cb584ee34439385d3e1c1", null, null, "hguser", "Added testfile as text file", 1278395030000L, "default", RevState.Added, "testfile", false, 1, 1, 0))
                .build();

        Step binaryToText2 = new Step.Builder("binary-to-text-2")
                .commits(first("5803322181cc15c9df2c3da075672530cfd613e6", "81017d531368a9b6fa8cb584ee34439385d3e1c1", "hguser", "changed testfile to binary", "default", 1278395081000L, 1).l())
                .revs(file("testfile").rev("5803322181cc15c9df2c3da075672530cfd613e6", "81017d531368a9b6fa8cb584ee34439385d3e1c1", null, "hguser", "changed testfile to binary", 1278395081000L, "default", RevState.Modified, "testfile", true, 0, 0, 1))
                .build();

        Step binaryToText3 = new Step.Builder("binary-to-text-3")
                .commits(first("bd77465034c8a778148b64323ff863ea484a971e", "5803322181cc15c9df2c3da075672530cfd613e6", "hguser", "Back to text again", "default", 1278395114000L, 1).l())
                .revs(file("testfile").rev("bd77465034c8a778148b64323ff863ea484a971e", "5803322181cc15c9df2c3da075672530cfd613e6", null, "hguser", "Back to text again", 1278395114000L, "default", RevState.Modified, "testfile", false, 1, 1, 0))
                .build();

        incrementalTest(initial, binaryToText1, binaryToText2, binaryToText3);
    }

    /**
     * Copies file1.txt, changes the original, then expects a merge revision for copy.txt with two
     * parents. These commits use the overload of first without a parent id, so only the file
     * revisions carry ancestry.
     */
    @Test
    public void testCopyFile() throws Exception
    {
        // The copy is recorded under copy.txt in state Copied, with file1.txt as source and the
        // base revision as parent.
        Step step1 = new Step.Builder("inc-copy-1")
                .commits(first("8ae0c3230a4f74614074220f690ddeb315bfc824", "hguser", "copied file1.txt", "default", 1278563726000L, 1).l())
                .revs(file("copy.txt").rev("8ae0c3230a4f74614074220f690ddeb315bfc824", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "copied file1.txt", 1278563726000L, "default", RevState.Copied, "file1.txt", false, 1, 0, 0))
                .build();

        // file1.txt is modified from the base revision, independently of the copy step.
        Step step2 = new Step.Builder("inc-copy-2")
                .commits(first("a4430f4c5d97e615baedb9c772ed23bcd5dfa2f0", "hguser", "added a line to file1", "default", 1278563769000L, 1).l())
                .revs(file("file1.txt").rev("a4430f4c5d97e615baedb9c772ed23bcd5dfa2f0", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "added a line to file1", 1278563769000L, "default", RevState.Modified, "file1.txt", false, 2, 1, 0))
                .build();

        // The merged copy.txt revision lists the step-2 file1.txt revision first and the step-1
        // copy second, and keeps state Copied with file1.txt as source.
        Step step3 = new Step.Builder("inc-copy-3")
                .commits(first("8c6860c4d13de9ec2a5958cf71edce6688d87664", "hguser", "merged 2 to 1", "default", 1278563817000L, 1).l())
                .revs(file("copy.txt").rev("8c6860c4d13de9ec2a5958cf71edce6688d87664", "a4430f4c5d97e615baedb9c772ed23bcd5dfa2f0",  "8ae0c3230a4f74614074220f690ddeb315bfc824", "hguser", "merged 2 to 1", 1278563817000L, "default", RevState.Copied, "file1.txt", false, 2, 1, 0))
                .build();

        incrementalTest(initial, step1, step2, step3);
    }

    /**
     * Same shape as the copy test but with a rename; in step 1 only the new path moved.txt is
     * listed.
     */
    @Test
    public void testMoveFile() throws Exception
    {
        Step step1 = new Step.Builder("inc-move-1")
                .commits(first("9ccc264c87ca6142aa98a9f4176d36002a707525", "hguser", "moved file1", "default", 1278564840000L, 1).l())
                .revs(file("moved.txt").rev("9ccc264c87ca6142aa98a9f4176d36002a707525", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "moved file1", 1278564840000L, "default", RevState.Renamed, "file1.txt", false, 1, 0, 0))
                .build();

        Step step2 = new Step.Builder("inc-move-2")
                .commits(first("31311c08fd6557a5235dd6207f0fc31bc047900b", "hguser", "added a line to file1", "default", 1278564886000L, 1).l())
                .revs(file("file1.txt").rev("31311c08fd6557a5235dd6207f0fc31bc047900b", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "added a line to file1", 1278564886000L, "default", RevState.Modified, "file1.txt", false, 2, 1, 0))
                .build();

        // The merged moved.txt revision uses the same parent order as the copy test, the file1.txt
        // change first and the move second, and stays Renamed.
        Step step3 = new Step.Builder("inc-move-3")
                .commits(first("515c0155a26c43675735152f20b99890d6666ebb", "hguser", "merged", "default", 1278564920000L, 1).l())
                .revs(file("moved.txt").rev("515c0155a26c43675735152f20b99890d6666ebb", "31311c08fd6557a5235dd6207f0fc31bc047900b",  "9ccc264c87ca6142aa98a9f4176d36002a707525", "hguser", "merged", 1278564920000L, "default", RevState.Renamed, "file1.txt", false, 2, 1, 0))
                .build();

        incrementalTest(initial, step1, step2, step3);
    }

    /**
     * The expected revisions treat paths that differ only in letter case as separate paths:
     * FIle1.txt versus file1.txt, and sub/file2.txt versus sub/fiLE2.txt.
     */
    @Test
    public void testCaseChangeFilename() throws Exception
    {
        // A case-only rename is expected as two revisions like any rename: Renamed at FIle1.txt
        // from file1.txt, and Deleted at file1.txt.
        Step step1 = new Step.Builder("inc-case-1")
                .commits(first("184f9cb6233fa952050b069c4b4f52982cb7c1ad", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "moved file1 to FIle1", "default", 1278565730000L, 2).l())
                .revs(file("FIle1.txt").rev("184f9cb6233fa952050b069c4b4f52982cb7c1ad", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "moved file1 to FIle1", 1278565730000L, "default", RevState.Renamed, "file1.txt", false, 1, 0, 0))
                .revs(file("file1.txt").rev("184f9cb6233fa952050b069c4b4f52982cb7c1ad", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "moved file1 to FIle1", 1278565730000L, "default", RevState.Deleted, "file1.txt", false, 0, 0, 1))
                .build();

        // Re-adding the lowercase name gives a fresh Added revision with no parents, unconnected
        // to the deleted one.
        Step step2 = new Step.Builder("inc-case-2")
                .commits(first("27b12a7cabbb16592dd05023ecfed9ebce6a798c", "184f9cb6233fa952050b069c4b4f52982cb7c1ad", "hguser", "added file1.txt", "default", 1278565764000L, 1).l())
                .revs(file("file1.txt").rev("27b12a7cabbb16592dd05023ecfed9ebce6a798c", null, null, "hguser", "added file1.txt", 1278565764000L, "default", RevState.Added, "file1.txt", false, 1, 1, 0))
                .build();

        // Deleting one path and adding its case variant in the same commit is expected as Deleted
        // plus Added, not as a rename.
        Step step3 = new Step.Builder("inc-case-3")
                .commits(first("145a5b41a100d5986d2a567768a3c35ffd7f1838", "27b12a7cabbb16592dd05023ecfed9ebce6a798c", "hguser", "removed file2.txt, added fiLE2.txt", "default", 1278565857000L, 2).l())
                .revs(file("sub/file2.txt").rev("145a5b41a100d5986d2a567768a3c35ffd7f1838", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "removed file2.txt, added fiLE2.txt", 1278565857000L, "default", RevState.Deleted, "sub/file2.txt", false, 0, 0, 1))
                .revs(file("sub/fiLE2.txt").rev("145a5b41a100d5986d2a567768a3c35ffd7f1838", null, null, "hguser", "removed file2.txt, added fiLE2.txt", 1278565857000L, "default", RevState.Added, "sub/fiLE2.txt", false, 1, 1, 0))
                .build();

        // The rename source is sub/fiLE2.txt with the step-3 revision as parent. A new
        // sub/fiLE2.txt is Added in the same commit with null parents.
        Step step4 = new Step.Builder("inc-case-4")
                .commits(first("156590efecb19703b992e65c141f3ab3c92a6272", "145a5b41a100d5986d2a567768a3c35ffd7f1838", "hguser", "moved file2.txt, added a new version", "default", 1278565937000L, 2).l())
                .revs(file("sub/moved.txt").rev("156590efecb19703b992e65c141f3ab3c92a6272", "145a5b41a100d5986d2a567768a3c35ffd7f1838", null, "hguser", "moved file2.txt, added a new version", 1278565937000L, "default", RevState.Renamed, "sub/fiLE2.txt", false, 1, 0, 0))
                .revs(file("sub/fiLE2.txt").rev("156590efecb19703b992e65c141f3ab3c92a6272", null, null, "hguser", "moved file2.txt, added a new version", 1278565937000L, "default", RevState.Added, "sub/fiLE2.txt", false, 1, 1, 0))
                .build();

        incrementalTest(initial, step1, step2, step3, step4);
    }

    /**
     * Runs two steps that change file1.txt and sub/file2.txt, the second ending in a merge with
     * the step-1 commit. It then checks the blame spans of sub/file2.txt at that merge.
     */
    @Test
    public void testLinesOfCode() throws Exception
    {
        Step step1 = new Step.Builder("inc-loc-1")
                .commits(first("f1b11d0542e6801166ba7e70317d9e18149e7abd", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "LOC test 1", "default", 1278639384000L, 2).l())
                .revs(file("file1.txt").rev("f1b11d0542e6801166ba7e70317d9e18149e7abd", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "LOC test 1", 1278639384000L, "default", RevState.Modified, "file1.txt", false, 67, 67, 1))
                .revs(file("sub/file2.txt").rev("f1b11d0542e6801166ba7e70317d9e18149e7abd", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "LOC test 1", 1278639384000L, "default", RevState.Modified, "sub/file2.txt", false, 4, 3, 0))
                .build();

        // Two commits: a sibling of step 1 on the base commit, then a merge of that sibling and
        // the step-1 commit. Each file gets a chained pair of revisions, and the merge revision
        // names both parents.
        Step step2 = new Step.Builder("inc-loc-2")
                .commits(first("4448013bbc71720a4e4356e036ccef00e74d9d51", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "LOC test 2a", "default", 1278639672000L, 2).l())
                .commits(first("d8e1247496891a59e769a4b4c372dd2e74c1eee0", Arrays.asList("4448013bbc71720a4e4356e036ccef00e74d9d51", "f1b11d0542e6801166ba7e70317d9e18149e7abd"), "hguser", "LOC 2b", "default", 1278639808000L, 2).l())
                .revs(file("file1.txt").rev("4448013bbc71720a4e4356e036ccef00e74d9d51", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "LOC test 2a", 1278639672000L, "default", RevState.Modified, "file1.txt", false, 2, 1, 0)
                                      .rev("d8e1247496891a59e769a4b4c372dd2e74c1eee0", "4448013bbc71720a4e4356e036ccef00e74d9d51", "f1b11d0542e6801166ba7e70317d9e18149e7abd", "hguser", "LOC 2b", 1278639808000L, "default", RevState.Modified, "file1.txt", false, 67, 66, 1))
                .revs(file("sub/file2.txt").rev("4448013bbc71720a4e4356e036ccef00e74d9d51", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "LOC test 2a", 1278639672000L, "default", RevState.Modified, "sub/file2.txt", false, 4, 3, 0)
                                      .rev("d8e1247496891a59e769a4b4c372dd2e74c1eee0", "4448013bbc71720a4e4356e036ccef00e74d9d51", "f1b11d0542e6801166ba7e70317d9e18149e7abd", "hguser", "LOC 2b", 1278639808000L, "default", RevState.Modified, "sub/file2.txt", false, 7, 4, 1))
                .build();
        
        // The blame assertion below runs after this call returns, so it reads what both steps left
        // in the cache.
        incrementalTest(initial, step1, step2);

        // Fetches the cached blame spans for sub/file2.txt at the merge commit. hasItems passes
        // when each matcher matches some span, so extra spans would not fail it. The four ranges
        // 0–1, 1–2, 2–5 and 5–7 meet end to end with no gap. A raw Matcher array is used because
        // Java cannot create an array of a parameterised generic type.
        Assert.assertThat(getCache().getBlameSpans(new RevInfoKey(new Path("sub/file2.txt"), "d8e1247496891a59e769a4b4c372dd2e74c1eee0")), Matchers.hasItems(new Matcher[]{
                new BlameChunkMatcher(0, 1), // added
                new BlameChunkMatcher(1, 2), // modified
                new BlameChunkMatcher(2, 5), // same
                new BlameChunkMatcher(5, 7)     // added
        }));
    }

    /**
     * Mixes a mode-only change with content edits, a copy and a rename of the same file.
     */
    @Test
    public void testPermissionChanges() throws Exception
    {
        // A mode-only change is expected in state MetaChange with null parents.
        Step step1 = new Step.Builder("inc-perm-1")
                .commits(first("20b8613e814d3f5711589ae27e8637e8f6f88c43", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "u+x", "default", 1278567050000L, 1).l())
                .revs(file("file1.txt").rev("20b8613e814d3f5711589ae27e8637e8f6f88c43", null, null, "hguser", "u+x", 1278567050000L, "default", RevState.MetaChange, "file1.txt", false, 1, 0, 0))
                .build();

        // file1.txt names the base revision as parent, skipping the MetaChange revision, even
        // though this commit's parent is the step-1 commit.
        Step step2 = new Step.Builder("inc-perm-2")
                .commits(first("6299aa8038a839d3dffd429be0b9e172b90f88cf", "20b8613e814d3f5711589ae27e8637e8f6f88c43", "hguser", "u-x and extra line", "default", 1278567131000L, 1).l())
                .revs(file("file1.txt").rev("6299aa8038a839d3dffd429be0b9e172b90f88cf", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "u-x and extra line", 1278567131000L, "default", RevState.Modified, "file1.txt", false, 2, 1, 0))
                .build();

        // The copy's parent is the step-2 file1.txt revision.
        Step step3 = new Step.Builder("inc-perm-3")
                .commits(first("aa3455e4e39acbd29436ab4537b9bd9ba5b00ea2", "6299aa8038a839d3dffd429be0b9e172b90f88cf", "hguser", "copied and a+w", "default", 1278567185000L, 1).l())
                .revs(file("file1-copy.txt").rev("aa3455e4e39acbd29436ab4537b9bd9ba5b00ea2", "6299aa8038a839d3dffd429be0b9e172b90f88cf", null, "hguser", "copied and a+w", 1278567185000L, "default", RevState.Copied, "file1.txt", false, 2, 0, 0))
                .build();

        // file1.orig.txt also names the step-2 revision as parent, since step 3 did not change
        // file1.txt; only the new path is listed.
        Step step4 = new Step.Builder("inc-perm-4")
                .commits(first("1d9fe11602469ff2e653b760bf3c860b6bd932be", "aa3455e4e39acbd29436ab4537b9bd9ba5b00ea2", "hguser", "bla", "default", 1278567882000L, 1).l())
                .revs(file("file1.orig.txt").rev("1d9fe11602469ff2e653b760bf3c860b6bd932be", "6299aa8038a839d3dffd429be0b9e172b90f88cf", null, "hguser", "bla", 1278567882000L, "default", RevState.Renamed, "file1.txt", false, 2, 0, 0))
                .build();

        incrementalTest(initial, step1, step2, step3, step4);

    }

    /**
     * One commit moves file1.txt away and creates file1.txt/hi, so a path that held a file becomes
     * a directory. Three revisions are expected: Renamed at the new name, Deleted at file1.txt and
     * Added at file1.txt/hi.
     */
    @Test
    public void testFileToDirectory() throws Exception
    {
        Step step = new Step.Builder("file-to-dir")
                .commits(first("8f66a2895c53e1331653ec0274b057f1018a6fae", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "moved a file, created a dir to replace it", "default", 1278569457000L, 3).l())
                .revs(file("file1-moved.txt").rev("8f66a2895c53e1331653ec0274b057f1018a6fae", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "moved a file, created a dir to replace it", 1278569457000L, "default", RevState.Renamed, "file1.txt", false, 1, 0, 0))
                .revs(file("file1.txt").rev("8f66a2895c53e1331653ec0274b057f1018a6fae", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "moved a file, created a dir to replace it", 1278569457000L, "default", RevState.Deleted, "file1.txt", false, 0, 0, 1))
                .revs(file("file1.txt/hi").rev("8f66a2895c53e1331653ec0274b057f1018a6fae", null, null, "hguser", "moved a file, created a dir to replace it", 1278569457000L, "default", RevState.Added, "file1.txt/hi", false, 1, 1, 0))
                .build();
        incrementalTest(initial, step);
    }

    /**
     * The mirror case: sub/file2.txt moves under sub-moved and a plain file named sub is added.
     * This is expected as Renamed, Deleted and Added revisions under one commit.
     */
    @Test
    public void testDirectoryToFile() throws Exception
    {
        Step step = new Step.Builder("dir-to-file")
                .commits(first("9e109c4f53d3a192a4a732ac21e3200e6557c2d7", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", "hguser", "moved a dir and created a file to replace it", "default", 1278569389000L, 3).l())
                .revs(file("sub-moved/file2.txt").rev("9e109c4f53d3a192a4a732ac21e3200e6557c2d7", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "moved a dir and created a file to replace it", 1278569389000L, "default", RevState.Renamed, "sub/file2.txt", false, 1, 0, 0))
                .revs(file("sub/file2.txt").rev("9e109c4f53d3a192a4a732ac21e3200e6557c2d7", "82db78fc6494c5ce9339b2879b0e21d0e33d3f0c", null, "hguser", "moved a dir and created a file to replace it", 1278569389000L, "default", RevState.Deleted, "sub/file2.txt", false, 0, 0, 1))
                .revs(file("sub").rev("9e109c4f53d3a192a4a732ac21e3200e6557c2d7", null, null, "hguser", "moved a dir and created a file to replace it", 1278569389000L, "default", RevState.Added, "sub", false, 1, 1, 0))
                .build();
        incrementalTest(initial, step);
    }

}
