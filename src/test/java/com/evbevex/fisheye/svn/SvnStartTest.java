/*
 * Loads the start dump with the start revision set to 5 instead of the base's 0. It then checks
 * the added-line count and the blame chunks for trunk/test.txt at revision 7, and that trunk/dir1
 * is a directory.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class SvnStartTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/start.dump";
    }

    @Override
    protected long getStartRev() {
        return 5;
    }

    @Test
    public void testLineCounts() throws DbException {
        RevInfoKey key = new RevInfoKey( new Path("trunk/test.txt"), "7");
        // The lookup key pairs the path with the revision as a string, read directly from the
        // cache that setUp filled.
        FileRevision revision = cache.getFileRevision( key );

        Assert.assertEquals( "Lines added is incorrect", 1 ,  revision.getLinesAdded() );
    }

    @Test
    public void testBlame() throws IOException, DbException {
        RevInfoKey key = new RevInfoKey( new Path("trunk/test.txt"), "7");
        Blame blame = cache.getBlame( key );
        // The test expects three chunks in the blame for this file revision.
        Assert.assertEquals( "Blame chunk count incorrect", 3, blame.getChunks().size() );
    }

    @Test
    public void testDirCreation() throws IOException, DbException {
        Assert.assertTrue("expected dir1 to be a dir", cache.isDir(new Path("trunk/dir1")));
    }
}
