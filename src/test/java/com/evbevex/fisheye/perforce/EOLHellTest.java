/*
 * Checks the diff hunks stored for two files in the "eolhell" dump over eight revisions each, with
 * diff storage on. After their first revision both files follow the same pattern, so for each
 * revision the hunk count and net line change must match for both files.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.IOException;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class EOLHellTest extends P4TestBase
{
    protected String getDumpName()
    {
        return "eolhell";
    }

    protected boolean getStoreDiffs()
    {
        return true;
    }

    @Test
    public void testSlurp() throws DbException, IOException
    {
        Path path1 = new Path("test.txt");
        Path path2 = new Path("test2.txt");

        // Version 1 adds 21 lines.
        assertHunks(path1, 1, 1, 21);
        assertHunks(path1, 2, 1, 1);
        assertHunks(path1, 3, 1, -1);
        assertHunks(path1, 4, 1, 0);
        // Three hunks whose gains and losses cancel to a net change of zero.
        assertHunks(path1, 5, 3, 0);
        assertHunks(path1, 6, 1, 0);
        assertHunks(path1, 7, 1, -1);
        assertHunks(path1, 8, 1, 1);

        // Version 1 adds 34 lines.
        assertHunks(path2, 1, 1, 34);
        assertHunks(path2, 2, 1, 1);
        assertHunks(path2, 3, 1, -1);
        assertHunks(path2, 4, 1, 0);
        assertHunks(path2, 5, 3, 0);
        assertHunks(path2, 6, 1, 0);
        assertHunks(path2, 7, 1, -1);
        assertHunks(path2, 8, 1, 1);
    }

    /**
     * Sums toCount minus fromCount over every hunk to get the net lines added. A hunk turning 2
     * lines into 3 adds 1, and one turning 3 into 2 adds -1. A revision that only edits lines in
     * place, like revision 4, nets 0 with a single hunk.
     */
    private void assertHunks(Path path, int rev, int numHunks, int totalAdded) throws DbException
    {
        RevInfoKey key = new RevInfoKey(path, Integer.toString(rev));
        List<Hunk> hunks = cache.getHunks(key);
        Assert.assertEquals("Incorrect number of hunks", numHunks, hunks.size());
        int numAdded=0;
        for (Hunk hunk : hunks)
        {
            numAdded+= hunk.getToCount()-hunk.getFromCount();
        }
        Assert.assertEquals("Hunk total did not match for "+key, totalAdded, numAdded);
    }
}
