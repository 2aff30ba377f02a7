/*
 * Loads the deldir dump and checks both ways a directory can vanish, by move at revision 3 and by
 * delete at revision 5, each time expecting the directory and a file inside it to come back as
 * dead revisions.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

/** Tests the way FE can cope with directories being deleted via 'move' or 'delete' operations  **/
public class DeletedDirTest extends SvnTestBase {
    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/deldir.dump";
    }

    @Test
    public void testDeletedByMove() throws DbException {
        FileRevision rev = cache.getFileRevision(new RevInfoKey(new Path("trunk/dir1"), "3"));

        Assert.assertNotNull("Revision not found", rev);
        Assert.assertTrue("revision was not deleted", rev.isDead());
        // The directory and the file beneath it must report different file types, 2 here and 1
        // below.
        Assert.assertEquals("Incorrect filetype", 2, rev.getFileType());

        // The child file gets its own dead revision at the same revision number as its parent
        // directory.
        rev = cache.getFileRevision(new RevInfoKey(new Path("trunk/dir1/test.txt"), "3"));

        Assert.assertNotNull("File rev not found", rev);
        Assert.assertTrue("revision was not deleted", rev.isDead());
        Assert.assertEquals("Incorrect filetype", 1, rev.getFileType());
        // A deleted file keeps zero lines, while its removed count of 1 records the line it held
        // before.
        Assert.assertEquals("Incorrect line count", 0, rev.getLineCount());
        Assert.assertEquals("Incorrect removed count", 1, rev.getLinesRemoved());
    }

    @Test
    public void testDeletedByDel() throws DbException {
        FileRevision rev = cache.getFileRevision(new RevInfoKey(new Path("trunk/dir3"), "5"));

        Assert.assertNotNull("Revision not found", rev);
        Assert.assertTrue("revision was not deleted", rev.isDead());
        Assert.assertEquals("Incorrect filetype", 2, rev.getFileType());

        // Same checks as the move case, so a plain delete must leave the same records as a move.
        rev = cache.getFileRevision(new RevInfoKey(new Path("trunk/dir3/test.txt"), "5"));

        Assert.assertNotNull("File rev not found", rev);
        Assert.assertTrue("revision was not deleted", rev.isDead());
        Assert.assertEquals("Incorrect filetype", 1, rev.getFileType());
        Assert.assertEquals("Incorrect line count", 0, rev.getLineCount());
        Assert.assertEquals("Incorrect removed count", 1, rev.getLinesRemoved());
    }
}
