/*
 * Renders the directory tree of the "deleted" dump from the repository root. It checks that the
 * tree is flagged as holding empty directories and that dir1 is reported as a directory with no
 * files.
 */
package com.evbevex.fisheye.perforce;

import com.atlassian.fisheye.scm.DirNodeData;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.web.CookiePreferences;
import com.evbevex.fisheye.web.FisheyeRepositoryExplorer;
import com.evbevex.fisheye.web.WaybackSpec;
import com.evbevex.fisheye.web.dirtree.FisheyeDirTreeData;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class DeletedRenderingTest extends P4TestBase
{

    protected String getDumpName()
    {
        return "deleted";
    }

    @Test
    public void testRendering() throws DbException, ConfigException, IOException
    {
        Path path = Path.ROOT;

        WaybackSpec wb = new WaybackSpec();


        CookiePreferences prefs = new CookiePreferences();
        // The explorer wraps the test engine at the root path, with a newly constructed
        // WaybackSpec and CookiePreferences in their default state.
        FisheyeRepositoryExplorer explorer = new FisheyeRepositoryExplorer(getEngine(), path, wb, prefs);
        FisheyeDirTreeData dirTree = FisheyeDirTreeData.create(explorer, Path.ROOT, new Path("/dir1"), false);
        Assert.assertTrue("Incorrect empty dir status", dirTree.isContainsEmptyDirs());
        // The first node is cast to DirNodeData, and the assertions expect it to be dir1, so dir1
        // must come first among the root's children.
        DirNodeData dir1Node = (DirNodeData) dirTree.getNodes().get(0);
        Assert.assertEquals("incorrect node", new Path("dir1"), dir1Node.getPath());
        Assert.assertTrue("Dir1 should be empty", dir1Node.isEmptyOfFiles());
    }
}
