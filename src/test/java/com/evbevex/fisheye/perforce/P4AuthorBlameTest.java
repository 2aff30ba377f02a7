package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test for simple P4 histories
 *
 */
public class P4AuthorBlameTest extends P4TestBase {

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected String getDumpName() {
        return "basic";
    }

    /**
     * Diffs must be stored, or revisions would have no hunks to sum.
     */
    @Override
    protected boolean getStoreDiffs() {
        return true;
    }

    /**
     * Checks the lines added and removed for each revision.
     * @throws Exception if it blows up
     */
    @Test
    public void testBucketLinecount() throws Exception {
        // Every revision in the "basic" dump adds exactly one line and removes none.
        assertLinesAddedRemoved(1, 1, 0);
        assertLinesAddedRemoved(2, 1, 0);
        assertLinesAddedRemoved(3, 1, 0);
        assertLinesAddedRemoved(4, 1, 0);
    }

    private void assertLinesAddedRemoved(int revid, int expectedAdded, int expectedRemoved) throws DbException {
        FileRevision rev = getEngine().getRevisionCache().getFileRevision(revid);

        // Without hunks, only the fixed expected counts below are checked.
        if (rev.getHunks() == null || rev.getHunks().isEmpty()) {
            // we use whole file diffs, so if this is the case we won't have a hunk list or a from/to view data
            // so just check the from/to linescount as a best guess
        } else {
            int added = 0;
            int removed = 0;
            for (Hunk hunk : rev.getHunks()) {
                // The hunk totals must agree with the stored counts: to-counts summed give lines
                // added, from-counts summed give lines removed.
                added += hunk.getToCount();
                removed += hunk.getFromCount();
            }
            Assert.assertEquals("rev.getLinesAdded() incorrect", added, rev.getLinesAdded());
            Assert.assertEquals("rev.getLinesRemoved() incorrect", removed, rev.getLinesRemoved());
        }

        Assert.assertEquals("rev.getLinesAdded() incorrect", expectedAdded, rev.getLinesAdded());
        Assert.assertEquals("rev.getLinesRemoved() incorrect", expectedRemoved, rev.getLinesRemoved());
    }
}
