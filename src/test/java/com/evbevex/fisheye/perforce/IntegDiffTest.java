/*
 * Checks line counts and history sizes for a branched file in the "p4integdiff" dump. Revision 4
 * has two lines, one of them added. The plain history lists two revisions while the full history
 * lists four, so the full view includes revisions that the plain view leaves out.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class IntegDiffTest extends P4TestBase
{

    protected String getDumpName()
    {
        return "p4integdiff";
    }

    @Test
    public void testIntegDiff() throws DbException
    {
        Path path = new Path("/somedir-branch/file1.txt");
        FileRevision rev = cache.getFileRevision(new RevInfoKey(path, "4"));
        Assert.assertEquals("Incorrect line count", 2, rev.getLineCount());
        Assert.assertEquals("Incorrect line added", 1, rev.getLinesAdded());

        FileHistory history = cache.getFileHistory(path);
        Assert.assertEquals("History size incorrect", 2, history.getRevisions().size());

        history = cache.getFullFileHistory(path);
        Assert.assertEquals("History size incorrect", 4, history.getRevisions().size());
    }
}
