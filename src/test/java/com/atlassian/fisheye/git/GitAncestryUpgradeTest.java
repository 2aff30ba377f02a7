/*
 * Checks that a Git revision cache unpacked from a zipped archive can be opened by a freshly
 * started engine and still yields the expected ancestry. The harness is given a repository name,
 * creates its directory and starts the engine, then the shared ancestry checks run against the
 * engine's revision cache.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fisheye.dvcs.DvcsCache;
import com.atlassian.fisheye.util.UseTestSpringContextTestCase;
import com.evbevex.fisheye.AppConfig;

import org.junit.Test;

public class GitAncestryUpgradeTest extends UseTestSpringContextTestCase
{
    GitAncestryTestBase testBase = new GitAncestryTestBase();

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
        AppConfig.setTestMode();
    }

    @Test
    public void testGitUpgrade() throws Exception
    {
        GitTestHarness harness = new GitZippedCacheTestHarness("test/testfiles/git/caches/git-ancestry-2.4.0.zip");
        upgradeAndValidateAncestry(harness, "git-upgrade");
    }
    
    private void upgradeAndValidateAncestry(GitTestHarness harness, String repoName) throws Exception
    {
        try
        {
            harness.setRepoName(repoName);
            harness.createRepoDir();
            harness.createAndStartEngine();

            testBase.testAncestry((DvcsCache) harness.getEngine().getRevisionCache());
        }
        finally
        {
            // Runs even when setup or the ancestry checks throw, so the unpacked cache and
            // repository directory do not leak into later tests.
            harness.cleanUp();
        }
    }
}
