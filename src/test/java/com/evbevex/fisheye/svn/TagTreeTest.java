/*
 * Checks that a tag copied from trunk is listed like an ordinary directory tree. After the source
 * file is looked up at trunk revision 2, tag1 must hold exactly one subdirectory, dir, and one
 * file, test.txt, and dir must hold test2.txt.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class TagTreeTest extends SvnTestBase {
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/tags.dump";
    }

    @Test
    public void testTagRendering() throws DbException {
        // first test the file exists in trunk
        getFileRevision("/trunk/dir/test2.txt", 2);

        Path[] paths = cache.listDirs(new Path("/tags/tag1"));
        Assert.assertEquals("Incorrect number of dirs found", 1, paths.length);
        // Putting the paths in a set makes the containment check independent of listing order.
        Set pathSet = new HashSet(Arrays.asList(paths));
        Assert.assertTrue("Did not find the directory dir in the list", pathSet.contains(new Path("/tags/tag1/dir")));
        paths = cache.listFiles(new Path("/tags/tag1"));
        Assert.assertEquals("Incorrect number of files found", 1, paths.length);
        Assert.assertEquals("Did not find the test.txt in the list", paths[0], new Path("/tags/tag1/test.txt"));

        paths = cache.listFiles(new Path("/tags/tag1/dir"));
        Assert.assertEquals("Incorrect number of files found", 1, paths.length);
        Assert.assertEquals("Did not find the test2.txt in the list", paths[0], new Path("/tags/tag1/dir/test2.txt"));
    }


}
