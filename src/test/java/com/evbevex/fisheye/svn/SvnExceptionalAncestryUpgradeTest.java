/*
 * Checks that a Subversion cache stored as a zip archive can be opened, slurped and still give the
 * expected ancestry. The harness's startRepo is overridden, so starting the repository only
 * unpacks the archive into the app's cache directory under the repository name. The helper then
 * sets up the cross-repository index, the repository name and the symbolic path rules, creates the
 * repository directory and starts the engine, in that order. After slurp,
 * SvnExceptionalAncestryTestBase checks the ancestry, and the harness is always cleaned up.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.SpringIntegrationTestBase;
import com.atlassian.fisheye.svn.Svn2Cache;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class SvnExceptionalAncestryUpgradeTest extends SpringIntegrationTestBase {
    /**
     * A new instance is made for each test, and it supplies two things: the path matcher handed to
     * the harness and the ancestry assertions run on the resulting cache.
     */
    SvnExceptionalAncestryTestBase testBase = new SvnExceptionalAncestryTestBase();

    /**
     * The path is resolved against FisheyeTestEnv.WORKSPACE_DIR in unzipCache. A subclass can
     * override this method to run the same upgrade check on a different cache archive.
     */
    protected String getCacheDumpFile() {
        return "test/testfiles/svn/caches/exceptional-2.5.0.zip";
    }

    @Before
    public void setUp() throws Exception {
        AppConfig.setTestMode();
    }

    @Test
    public void testSvnUpgrade() throws Exception {
        SvnTestHarness harness = new SvnTestHarness() {
            @Override
            public void startRepo() {
                // getRepoName already holds "svnupgrade" at this point, because setRepoName runs
                // before the engine is created and started.
                unzipCache(getAppDir(), getRepoName());
            }
        };
        upgradeAndValidateAncestry(harness, "svnupgrade");
    }


    private void upgradeAndValidateAncestry(SvnTestHarness harness, String repoName) throws Exception {
        try {
            // The cross-repository index is set up before the engine is created, so the engine
            // starts with the index already in place.
            AppConfig.getsConfig().initCrossRepLuceneIndex();
            harness.setRepoName(repoName);
            // The symbolic definition must be set before createAndStartEngine, so that the engine
            // classifies paths with the same matcher that testAncestry's expectations assume.
            harness.setSymbolicDefinition(testBase.getPathMatcher());
            harness.createRepoDir();
            harness.createAndStartEngine();
            try {
                harness.getEngine().slurp();
            } catch (Exception e) {
                // slurp failures are ignored; the ancestry check below decides the outcome
            }

            // The ancestry check runs on whatever state the cache reached after slurp, whether
            // slurp finished or threw.
            testBase.testAncestry((Svn2Cache) harness.getEngine().getInternalRevisionCache());
        } finally {
            // Cleanup runs in finally, so the repository directory and engine are released even
            // when setup or an ancestry assertion throws.
            harness.cleanUp();
        }
    }


    private void unzipCache(File appDir, String repoName) {
        try {
            // For example, with repoName "svnupgrade" the archive is unpacked into
            // appDir/var/cache/svnupgrade.
            File cacheDir = new File(appDir, "var/cache/" + repoName);
            System.out.println("Cache dir: " + cacheDir);
            IOHelper.mkdirs(cacheDir);
            String cacheZipName = getCacheDumpFile();
            File cacheZip = new File(FisheyeTestEnv.WORKSPACE_DIR, cacheZipName);
            IOHelper.unzip(cacheZip, cacheDir);
        } catch (IOException e) {
            // startRepo declares no checked exceptions, so an IOException from mkdirs or unzip is
            // rethrown as a RuntimeException and fails the test.
            throw new RuntimeException(e);
        }
    }

}
