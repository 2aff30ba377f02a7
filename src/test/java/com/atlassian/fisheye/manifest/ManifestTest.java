/*
 * Loads the manifest stored for three commits of the "manifest" repository. For each of three
 * files, it checks which commit the manifest names for that path. Each test reads through the
 * cache's DAO, so the tests depend only on the scanned repository and not on each other.
 */
package com.atlassian.fisheye.manifest;

import com.atlassian.fisheye.git.GitCache;
import com.evbevex.fisheye.Path;

import org.junit.Assert;
import org.junit.Test;

public class ManifestTest extends ManifestMergeTestBase
{
    /**
     * Paths looked up in every manifest; all three sit at the repository root.
     */
    private Path f1Path = new Path("f1.txt");
    private Path f2Path = new Path("f2.txt");
    private Path f3Path = new Path("f3.txt");

    public ManifestTest()
    {
        super("manifest");
    }
    
    @Test
    public void testFirstCommit() throws Exception
    {
        final GitCache cache = getCache();
        final CommonManifestDAO manifestDAO = cache.getCommonManifestDAO();
        final CommonManifest manifest = manifestDAO.load("d64f9cb6a509897e94b27bc96dacfebff74040ab");
        // In the first commit, all three files map to that same commit.
        Assert.assertEquals("d64f9cb6a509897e94b27bc96dacfebff74040ab", manifest.getPathCommit(f1Path));
        Assert.assertEquals("d64f9cb6a509897e94b27bc96dacfebff74040ab", manifest.getPathCommit(f2Path));
        Assert.assertEquals("d64f9cb6a509897e94b27bc96dacfebff74040ab", manifest.getPathCommit(f3Path));
    }

    @Test
    public void testSimpleCommit() throws Exception
    {
        final GitCache cache = getCache();
        final CommonManifestDAO manifestDAO = cache.getCommonManifestDAO();
        final CommonManifest manifest = manifestDAO.load("91240ba123ba02cf773b5c1e9e465614b68ad3df");
        // Only f1.txt moves to the new commit; the other two still name the first commit.
        Assert.assertEquals("91240ba123ba02cf773b5c1e9e465614b68ad3df", manifest.getPathCommit(f1Path));
        Assert.assertEquals("d64f9cb6a509897e94b27bc96dacfebff74040ab", manifest.getPathCommit(f2Path));
        Assert.assertEquals("d64f9cb6a509897e94b27bc96dacfebff74040ab", manifest.getPathCommit(f3Path));
    }

    @Test
    public void testSilentMergeCommit() throws Exception
    {
        final GitCache cache = getCache();
        final CommonManifestDAO manifestDAO = cache.getCommonManifestDAO();
        final CommonManifest manifest = manifestDAO.load("a3e75abd23f5a552924a1a9ec6f207488086848a");
        // After the merge, f1.txt keeps the commit from the simple-commit test and f2.txt names a
        // commit not loaded anywhere else in this class. f3.txt still names the first commit.
        Assert.assertEquals("91240ba123ba02cf773b5c1e9e465614b68ad3df", manifest.getPathCommit(f1Path));
        Assert.assertEquals("4dfd2dc5c116e6aa1533c3d89fa6cd504dfb03f9", manifest.getPathCommit(f2Path));
        Assert.assertEquals("d64f9cb6a509897e94b27bc96dacfebff74040ab", manifest.getPathCommit(f3Path));
    }
}
