/*
 * Indexes the tagmodify dump and checks tags whose contents were changed after copying. It looks
 * up file revisions at tagged paths, requires the listings under tag2 and tag3 to hold exactly one
 * directory and one file each, and walks the full history of the tag3 file. The tag3 lookup must
 * return revision 6, the modified revision.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Assert;
import org.junit.Test;

public class TagModifyTest extends SvnTestBase {

    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/tagmodify.dump";
    }

    @Test
    public void testModifyOnTag() throws DbException {
        // the initial copied part only exists on the tag so we test it first
        FileRevision rev = cache.getFileRevision(new RevInfoKey(new Path("tags/tag1/dir1/dir2/dir3/test.txt"), "4"));
        Assert.assertNotNull("Unable to find modification in tagged area", rev);

        // check the dir listings are correct
        Path[] tree = cache.listDirs(new Path("tags/tag2"));
        Assert.assertEquals("tags/tag2 not returned in dir listing", 1, tree.length);
        Assert.assertEquals("dir1 not found in tags2", new Path("tags/tag2/dir1"), tree[0]);

        tree = cache.listFiles(new Path("tags/tag2/dir1/dir2/dir3"));
        Assert.assertEquals("tag2 test.txt directory not returned", 1, tree.length);
        Assert.assertEquals("test.txt not found", new Path("tags/tag2/dir1/dir2/dir3/test.txt"), tree[0]);

        // the tagged file should be the modified revision
        rev = cache.getFileRevision(new RevInfoKey(new Path("tags/tag3/dir1/dir2/dir3/test.txt"), "6"));
        Assert.assertNotNull("Unable to find modification in tagged area", rev);
        Assert.assertEquals("tag rev not found", "6", rev.getRevision());

        // check the dir listings are correct
        tree = cache.listDirs(new Path("tags/tag3"));
        Assert.assertEquals("tags/tag3 not returned in dir listing", 1, tree.length);
        Assert.assertEquals("dir1 not found in tag3", new Path("tags/tag3/dir1"), tree[0]);

        tree = cache.listFiles(new Path("tags/tag3/dir1/dir2/dir3"));
        Assert.assertEquals("tag3 test.txt directory not returned", 1, tree.length);
        Assert.assertEquals("test.txt not found", new Path("tags/tag3/dir1/dir2/dir3/test.txt"), tree[0]);

        // do a full history for testing
        FileHistory history = cache.getFileHistory(new Path("tags/tag3/dir1/dir2/dir3/test.txt"));
        // The history is only drawn for inspection. Nothing about it is asserted, so this part
        // passes as long as no exception is thrown.
        FisheyeTestUtil.drawHistory(history);

    }

}
