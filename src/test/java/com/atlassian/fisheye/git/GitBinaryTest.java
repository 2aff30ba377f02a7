/*
 * Slurps a repository in which a binary image is added, modified, moved and copied, with detailed
 * rename detection, and checks each resulting revision. Revisions at the add, modify, move and
 * copy commits must be flagged binary, while the old path's revision at the move commit must exist
 * and be marked dead.
 */
package com.atlassian.fisheye.git;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.RenameOptions;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class GitBinaryTest extends GitTestBase
{
    public GitBinaryTest()
    {
        super("gitbinary");
    }

    @Override
    protected RenameOptions.Enum getRenameDetection()
    {
        // Requests detailed rename detection for this slurp, the setting under which the moved and
        // copied paths below are checked.
        return RenameOptions.DETAILED;
    }

    @Test
    public void testBinaryDetection() throws DbException
    {
        GitCache cache = getCache();

        FileHistory history = cache.getFileHistory(new Path("binary/image.png"));
        FileRevision revision = history.getRevision("92ee357a57730aa2f6bbcf1add32114eae66956d");
        assertTrue("Initial revision should be binary", revision.isBinary());
        revision = history.getRevision("3d995f83b9c169e7dff2c9157fc46dfc4128297d");
        assertTrue("Modified revision should be binary", revision.isBinary());
        revision = history.getRevision("cc5e9d118a71709eecec512fbbee455b4ad7f621");
        // The null check comes first so a missing revision fails this assertion instead of
        // throwing a NullPointerException.
        assertTrue("Moved revision should be deleted", revision != null && revision.isDead());

        history = cache.getFileHistory(new Path("binary/newimage.png"));
        revision = history.getRevision("cc5e9d118a71709eecec512fbbee455b4ad7f621");
        // The same commit ID as the dead revision above, read from the new path's history.
        assertTrue("Moved revision should be binary", revision.isBinary());

        history = cache.getFileHistory(new Path("binary/new2.png"));
        revision = history.getRevision("a8a694fb6a5899775cca373e349baf64c73808a8");
        assertTrue("Copied revision should be binary", revision.isBinary());

    }    
}
