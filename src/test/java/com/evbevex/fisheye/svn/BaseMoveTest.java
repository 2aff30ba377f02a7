/*
 * Checks that the history of trunk/f1.txt is followed across a move of the repository base. The
 * harness scans sub-path base4 with base-move following switched on, and the test then reads the
 * file's revisions from the cache.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.svn.Svn2FileHistory;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BaseMoveTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "basemove";
    }

    @Override
    protected void configureTestHarness(SvnTestHarness testHarness) {
        // The base settings are applied first so that these two settings override them.
        super.configureTestHarness(testHarness);
        testHarness.setFollowBaseMove(true);
        testHarness.setSubPath("base4");
    }

    /**
     * Test that Fisheye follows file history across a move of the base directory.
     */
    @Test
    public void testBaseMoveDetection() throws Exception {
        final Path path = new Path("trunk/f1.txt");
        final Svn2FileHistory history = cache.getFileHistory(path, true);
        // Three revisions, plus the comment of revision 2, show that history from before the move
        // was kept.
        assertEquals("Number of revisions incorrect", 3, history.getRevisions().size());
        final FileRevision revision = cache.getFileRevision(new RevInfoKey(path, "2"));
        assertEquals("Revision comment incorrect", "Add a file for file work", revision.getComment());
    }

}
