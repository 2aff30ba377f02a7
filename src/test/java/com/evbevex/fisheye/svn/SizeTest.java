/*
 * Loads the size1 dump and checks line counts for two cases: a file changed inside a copied
 * directory at revision 3, and a copied file changed at revision 4. Both must report 2 lines.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class SizeTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/size1.dump";
    }

    @Test
    public void testModifiedFileInCopiedDir() throws DbException {
        // The file sits under testdir2, and the revision is looked up at changeset 3.
        RevInfoKey key = new RevInfoKey(new Path("trunk/testdir2/testfile.txt"), "3");
        FileRevision rev = cache.getFileRevision(key);
        Assert.assertEquals("Linecount incorrect", 2, rev.getLineCount());
    }

    @Test
    public void testModifiedCopiedFile() throws DbException {
        // The file is testfile2.txt under testdir, looked up at changeset 4.
        RevInfoKey key = new RevInfoKey(new Path("trunk/testdir/testfile2.txt"), "4");
        FileRevision rev = cache.getFileRevision(key);
        Assert.assertEquals("Linecount incorrect", 2, rev.getLineCount());
    }
}
