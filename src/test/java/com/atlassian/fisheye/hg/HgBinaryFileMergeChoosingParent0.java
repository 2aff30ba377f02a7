/*
 * Indexes the binary-merge-choosing-parent0 dump and checks three file revisions, named for a
 * merged, a copied and a moved file, for the binary flag. Each lookup builds a RevInfoKey from a
 * path and a changeset hash and casts the cached revision to HgRevInfo to reach isBinary.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.hg.db.HgRevInfo;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class HgBinaryFileMergeChoosingParent0 extends HgSlurpTestBase {
    /**
     * Test that binary files are correctly flagged as "isBinary" at the fileRevision level
     */
    public HgBinaryFileMergeChoosingParent0() {
        super("binary-merge-choosing-parent0");
    }

    @Test
    public void testFileIsMarkedAsBinary() throws DbException {
        assertMergedFileIsMarkedAsBinary();
        assertCopiedBinaryFileIsMarkedAsBinary();
        assertMovedBinaryFileIsMarkedAsBinary();
    }

    public void assertCopiedBinaryFileIsMarkedAsBinary() throws DbException {
        // The cast expects the cache to return an HgRevInfo; any other type throws
        // ClassCastException.
        HgRevInfo revInfo = (HgRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("file2.pdf"), "59990535e658918fab421732056293308d99988e"));
        assertIsBinary(revInfo);
    }

    public void assertMovedBinaryFileIsMarkedAsBinary() throws DbException {
        HgRevInfo revInfo = (HgRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("file1.pdf"), "f4bbc100da70aa0538803052ee4636811b054446"));
        assertIsBinary(revInfo);
    }

    public void assertMergedFileIsMarkedAsBinary() throws DbException {
        HgRevInfo revInfo = (HgRevInfo) getCache().getFileRevision(new RevInfoKey(new Path("file.pdf"), "851ee4d541537630a5b0b4871c0fefb965568cf6"));
        assertIsBinary(revInfo);
    }

    public void assertIsBinary(final HgRevInfo revInfo) {
        // Checked first so that a missing revision fails as an assertion, not as a
        // NullPointerException.
        Assert.assertNotNull(revInfo);
        Assert.assertTrue("File should be marked as binary", revInfo.isBinary());
    }
}
