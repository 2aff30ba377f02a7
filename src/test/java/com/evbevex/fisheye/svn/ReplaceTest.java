/*
 * Loads the replace dump and checks how file replacements are counted. On trunk, head must be
 * changeset 7, and the replacements at revisions 5 and 7 must have the expected line counts, lines
 * added and lines removed. On branches/br2 the replacement at revision 6 must count as an add with
 * nothing removed.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import java.io.IOException;

import org.apache.subversion.javahl.ClientException;
import org.junit.Assert;
import org.junit.Test;

public class ReplaceTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/replace.dump";
    }

    @Test
    public void testPlainReplace() throws IOException, ClientException, DbException {
        FileHistory history = cache.getFileHistory(new Path("/trunk/test.txt"));
        // The head revision id comes from the history itself and is expected to belong to
        // changeset 7.
        FileRevision rev = history.getRevision(history.getHead());
        Assert.assertNotNull("Rev not found", rev);
        Assert.assertEquals("Head change set id incorrect", "7", rev.getChangeSetId());

        rev = history.getRevision("5");
        Assert.assertEquals("Replace line count not correct", 6, rev.getLineCount());
        // At revision 5, lines added equals the full line count of 6, so the whole new content
        // counts as added.
        Assert.assertEquals("Replace lines added not correct", 6, rev.getLinesAdded());
        Assert.assertEquals("Replace lines removed not correct", 2, rev.getLinesRemoved());

        rev = history.getRevision("7");
        Assert.assertEquals("Replace line count not correct", 9, rev.getLineCount());
        Assert.assertEquals("Replace lines added not correct", 9, rev.getLinesAdded());
        // Revision 7 adds 9 lines, its full line count, and removes 6, which equals the line count
        // asserted at revision 5.
        Assert.assertEquals("Replace lines removed not correct", 6, rev.getLinesRemoved());

    }

    @Test
    public void testBranchReplace() throws DbException {
        FileHistory history = cache.getFileHistory(new Path("/branches/br2/test.txt"));
        FileRevision rev = history.getRevision("6");
        // The branch replacement counts as an add: 2 lines added, which is its full line count,
        // and 0 removed.
        Assert.assertTrue("Branch Replace action not correct", rev.isAdded());
        Assert.assertEquals("Branch Replace line count not correct", 2, rev.getLineCount());
        Assert.assertEquals("Branch Replace lines added not correct", 2, rev.getLinesAdded());
        Assert.assertEquals("Branch Replace lines removed not correct", 0, rev.getLinesRemoved());
    }
}
