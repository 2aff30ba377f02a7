/*
 * Slurps a repository in which a binary file has a mode-change commit and checks that the file's
 * revision at that commit is still flagged binary. Warnings are flagged during the slurp through
 * the overridden isFlagWarnings.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fisheye.git.db.GitRevInfo;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class GitBinaryModeChangeTest extends GitTestBase
{
    public GitBinaryModeChangeTest()
    {
        super("binarymodechange");
    }

    @Override
    public boolean isFlagWarnings()
    {
        return true;
    }

    @Test
    public void testBinaryAcrossModeChange() throws Exception
    {
        RevInfoKey key = new RevInfoKey(new Path("xercesImpl.jar,v"), "c367639216b5667fa81236a5abda5909f6ee8bcb");
        // The key pairs the file's path with the mode-change commit ID; the cast assumes the cache
        // returns a GitRevInfo.
        final GitRevInfo modeChangeRevision = (GitRevInfo)getCache().getFileRevision(key);

        assertTrue("File should be binary", modeChangeRevision.isBinary());
    }
}
