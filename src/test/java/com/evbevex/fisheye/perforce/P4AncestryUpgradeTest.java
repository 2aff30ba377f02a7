/*
 * Unpacks a prebuilt cache zip into the application's cache directory in place of a live
 * repository. It then slurps that cache through a P4TestHarness and runs P4AncestryTestBase's base
 * and exceptional ancestry checks on the resulting revision cache. The anonymous harness replaces
 * startRepo with the unzip step and leaves stopRepo and afterEngineStarted empty.
 * upgradeAndValidateAncestry sets up the cross-repository index, repo name, repo dir and engine,
 * in that order, before slurping, and cleanUp runs in finally even when a check fails.
 */
package com.evbevex.fisheye.perforce;

import com.atlassian.fisheye.SpringIntegrationTestBase;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests that Perforce ancestry is not broken when upgrading a 2.5.0 cache.
 */
public class P4AncestryUpgradeTest extends SpringIntegrationTestBase {

    private P4AncestryTestBase testBase;

    @Before
    public void setUp() throws Exception {
        // Test mode is switched on before the ancestry helper is created.
        AppConfig.setTestMode();
        testBase = new P4AncestryTestBase();
    }

    /**
     * Subclasses can override this to point the test at another cache zip.
     */
    protected String getCacheDumpFile() {
        return "test/testfiles/p4/caches/p4ancestry-2.5.0.zip";
    }

    @Test
    public void testP4Upgrade() throws Exception {
        P4TestHarness harness = new P4TestHarness() {
            @Override
            public void startRepo() {
                // With the repo name p4upgrade, the zip is extracted into var/cache/p4upgrade
                // under the app directory.
                unzipCache(getAppDir(), getRepoName());
            }

            @Override
            protected void stopRepo() {
            }

            @Override
            protected void afterEngineStarted() throws DbException {
            }
        };

        upgradeAndValidateAncestry(harness, "p4upgrade");
    }

    private void upgradeAndValidateAncestry(P4TestHarness harness, String repoName) throws Exception {
        try {
            AppConfig.getsConfig().initCrossRepLuceneIndex();
            harness.setRepoName(repoName);
            harness.createRepoDir();
            harness.createAndStartEngine();

            harness.getEngine().slurp();

            // Both checks read the same revision cache after the slurp has finished.
            testBase.testBaseAncestry(harness.getEngine().getRevisionCache());
            testBase.testExceptional(harness.getEngine().getRevisionCache());
        } finally {
            harness.cleanUp();
        }
    }

    private void unzipCache(File appDir, String repoName) {
        try {
            File cacheDir = new File(appDir, "var/cache/" + repoName);
            System.out.println("Cache dir: " + cacheDir);
            IOHelper.mkdirs(cacheDir);

            String cacheZipName = getCacheDumpFile();
            File cacheZip = new File(FisheyeTestEnv.WORKSPACE_DIR, cacheZipName);
            IOHelper.unzip(cacheZip, cacheDir);
        } catch (IOException e) {
            // The IOException is wrapped as unchecked because startRepo, which calls this method,
            // declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
