/*
 * Loads the startdel dump with the start revision set to 8. At that revision, trunk/dir1/test.txt
 * must report 3 lines removed.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class StartOnDelTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/startdel.dump";
    }

    @Override
    protected long getStartRev() {
        // Overrides the base start revision so the scan begins at revision 8.
        return 8L;
    }

    @Test
    public void testDelRev() throws DbException {
        RevInfoKey key = new RevInfoKey(new Path("trunk/dir1/test.txt"), "8");
        FileRevision revision = cache.getFileRevision(key);
        Assert.assertEquals("Lines removed is incorrect", 3, revision.getLinesRemoved());
    }
}
