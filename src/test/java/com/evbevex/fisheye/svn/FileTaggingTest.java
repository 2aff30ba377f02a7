/*
 * Checks two file revisions from a dump that copies files between trunk and a branch. Revision 4
 * of branches/b1/testing.txt must exist, and revision 1 of trunk/testing.txt must count exactly
 * one line.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class FileTaggingTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/filetagging.dump";
    }

    @Test
    public void testBranchFromTag() throws DbException {
        Path p = new Path("branches/b1/testing.txt");
        // A null result here would mean the branch copy at revision 4 was not recorded.
        FileRevision fr = cache.getFileRevision(new RevInfoKey(p, "4"));
        Assert.assertNotNull("Could not find revision", fr);
    }

    @Test
    public void testLineCount() throws DbException {
        Path p = new Path("trunk/testing.txt");
        FileRevision fr = cache.getFileRevision(new RevInfoKey(p, "1"));
        // This calls getLineCount on the result directly, so a missing revision fails with a
        // NullPointerException rather than an assertion message.
        Assert.assertEquals("Line count incorrect", 1, fr.getLineCount());
    }


}
