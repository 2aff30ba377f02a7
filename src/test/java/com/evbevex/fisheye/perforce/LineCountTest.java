/*
 * Checks stored line counts for /test/test.txt in the same "basic" dump that BasicSlurpTest uses:
 * revision 1 has one line and revision 2 has two.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class LineCountTest extends P4TestBase
{

    protected String getDumpName()
    {
        return "basic";
    }

    @Test
    public void testLineCounts() throws DbException
    {
        Path path = new Path("/test/test.txt");
        assertLineCount(path, 1, 1);
        assertLineCount(path, 2, 2);
    }

    private void assertLineCount(Path path, long revision, int expectedLineCount) throws DbException
    {
        // The numeric revision is turned into the string id the key needs, so 2 becomes "2".
        RevInfoKey key = new RevInfoKey(path, Long.toString(revision));
        FileRevision rev = cache.getFileRevision(key);
        int lineCount = rev.getLineCount();
        Assert.assertEquals("Expected count failed for " + key, expectedLineCount, lineCount);
    }
}
