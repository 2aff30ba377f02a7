/*
 * Checks content hashes and copy detection on the "content-hash" dump with DETAILED rename
 * detection. One test runs three checks in turn. First, copies of example1.txt must carry its hash
 * and link back to it. Second, a later edit of one copy must keep a single parent. Third, a later
 * revision of that copy must also have a single parent. verifyMarkedAsCopy holds the rules shared
 * by every copy.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fisheye.git.db.GitRevInfo;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.RenameOptions;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests content hashing and copy detection.
 */
public class GitContentHashTest extends GitTestBase {

    public GitContentHashTest() {
        super("content-hash");
    }

    @Override
    protected RenameOptions.Enum getRenameDetection() {
        return RenameOptions.DETAILED;
    }

    @Test
    public void testContentHashes() throws Exception {
        verifyCopies();
        vertifyMultipleFilesWithSameContentHashModifyOne();
        verifyChangeAndRevert();
    }

    /**
     * A copy must point to the original in three ways that agree with each other: its only
     * ancestor, its copy source, and its entry in the original's copy destinations.
     */
    private void verifyMarkedAsCopy(GitRevInfo original, GitRevInfo copy) throws Exception {

        Assert.assertTrue("copy should be marked as a copy", copy.isCopy());

        Assert.assertEquals("the copy should have 1 parent that equals orginal", 1, copy.getAncestors().size());
        Assert.assertEquals("the copy should have 1 parent that equals orginal", original.getRevInfoKey(), copy.getAncestors().get(0));

        Assert.assertEquals("the copy's copy source must equal original", original.getRevInfoKey(), copy.getCopySource());
        Assert.assertTrue("copy must be included in original's copy destinations", original.getCopyDestinations().contains(copy.getRevInfoKey()));
    }

    private void verifyCopies() throws Exception {
        // example1.txt => copy1-example1.txt to copy100-example1.txt
        // example1.txt => example2.txt
        // moreover, these are all the same content

        GitRevInfo example1 = (GitRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("example1.txt"), "d7b920a56a2add3ec0a91f9095e6b8df6831b5a7"));
        Assert.assertNotNull(example1);

        // Covers copy1 through copy100, all looked up in the same commit. Each must match the
        // original's dest hash and pass every copy rule.
        for (int i = 1; i <= 100; i++) {
            GitRevInfo copy = (GitRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("copy" + i + "-example1.txt"), "a8662b7811ef6faf54bfc5b26b23050e6e099260"));
            Assert.assertNotNull(copy);

            Assert.assertEquals("content hashes of example1.txt and " + copy.getPath() + " should be identical", example1.getDestHash(), copy.getDestHash());
            verifyMarkedAsCopy(example1, copy);
        }

        // example2.txt is read in the same commit as the example1.txt revision used as the copy
        // original.
        GitRevInfo example2 = (GitRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("example2.txt"), "d7b920a56a2add3ec0a91f9095e6b8df6831b5a7"));
        Assert.assertNotNull(example2);

        // both example1.txt and example2.txt are the same file, so their hashes should be identical.
        GitRevInfo example1commit5 = (GitRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("example1.txt"), "e8f83ad4eeac159dd980a166686f5a6ce36badf8"));
        GitRevInfo example1commit6 = (GitRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("example1.txt"), "184dd1bda115c0fb43cf8b523f6d86a66c2c3e88"));

        Assert.assertNotNull(example1commit5);
        Assert.assertNotNull(example1commit6);


        // Two later revisions of example1.txt are each compared with example2.txt; equal dest
        // hashes in both commits show the hash depends only on content.
        Assert.assertEquals("content hashes of example1.txt and example2.txt should be identical in commit 5", example2.getDestHash(), example1commit5.getDestHash());
        Assert.assertEquals("content hashes of example1.txt and example2.txt should be identical in commit 6", example2.getDestHash(), example1commit6.getDestHash());
    }

    private void vertifyMultipleFilesWithSameContentHashModifyOne() throws Exception {
        // These are copy50 before and after a change. Over 100 other files shared its earlier
        // content hash, yet the changed revision must still have exactly one parent.
        GitRevInfo parent = (GitRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("copy50-example1.txt"), "a8662b7811ef6faf54bfc5b26b23050e6e099260"));
        GitRevInfo modified = (GitRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("copy50-example1.txt"), "467c8a01a52680d34b0c16a8f59d12fd631ab428"));

        Assert.assertNotNull(parent);
        Assert.assertNotNull(modified);

        Assert.assertEquals("modified should have 1 parent that equals parent", 1, modified.getAncestors().size());
        Assert.assertEquals("modified should have 1 parent that equals parent", parent.getRevInfoKey(), modified.getAncestors().get(0));
    }

    private void verifyChangeAndRevert() throws Exception {
        // copy50-example1.txt
        GitRevInfo parent = (GitRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("copy50-example1.txt"), "467c8a01a52680d34b0c16a8f59d12fd631ab428"));
        // The expected sole ancestor is the previous revision of this same path, not another file
        // that may hold the same content.
        GitRevInfo reverted = (GitRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("copy50-example1.txt"), "578065259208f331a86ca54b11a6f4680a6422b7"));

        Assert.assertNotNull(parent);
        Assert.assertNotNull(reverted);

        Assert.assertEquals("reverted should have 1 parent that equals parent", 1, reverted.getAncestors().size());
        Assert.assertEquals("reverted should have 1 parent that equals parent", parent.getRevInfoKey(), reverted.getAncestors().get(0));
    }

}
