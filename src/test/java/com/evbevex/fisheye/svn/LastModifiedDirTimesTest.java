/*
 * Checks that each directory on the chain trunk/a through trunk/a/b/c/d/e/f carries a subtree date
 * range. The range's newest revision must be the latest revision of the deepest file. For trunk
 * itself, the newest revision must be that of trunk/a.txt.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.evbevex.fisheye.util.RevisionDateRange;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests that last modified time is correctly computed for a void dir in the tree.
 */
public class LastModifiedDirTimesTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/lastmodifieddir.dump";
    }

    @Test
    public void testLastModifiedDirTimes() {
        // The expected newest revision for every directory in the chain below trunk.
        SvnRevInfo f = cache.getLatestFileRevision(new Path("trunk/a/b/c/d/e/f/b.txt"));
        Path root = new Path("trunk");
        Path p = new Path("trunk/a/b/c/d/e/f/");
        // The walk starts at f and moves up through e, d, c, b and a. It stops when getParent
        // reaches trunk, so trunk itself is checked separately below.
        while (!p.equals(root)) {
            RevisionDateRange range = cache.findDirInfo(p).getSubTreeDateRange();
            Assert.assertTrue("Expecting range to be set",range.hasMinMax());
            Assert.assertTrue("Expecting range to have rev info", range.hasRevisionInfo());
            // The range's maximum revision id is turned into an int and resolved through the
            // cache. The result must equal the latest revision of b.txt.
            Assert.assertEquals("Expecting subdir file revision",f,cache.getFileRevision(range.getMaxRevId().intValue()));
            p = p.getParent();
        }
        // At trunk, a.txt is expected to hold the newest revision in the subtree.
        f = cache.getLatestFileRevision(new Path("trunk/a.txt"));
        RevisionDateRange range = cache.findDirInfo(root).getSubTreeDateRange();
        Assert.assertTrue("Expecting range to be set",range.hasMinMax());
        Assert.assertTrue("Expecting range to have rev info", range.hasRevisionInfo());
        Assert.assertEquals("Expecting subdir file revision",f,cache.getFileRevision(range.getMaxRevId().intValue()));
    }
}
