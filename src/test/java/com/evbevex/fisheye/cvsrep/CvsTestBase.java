/*
 * Prepares each test by switching the application into test mode, building a CVS harness,
 * initialising the cross-repository Lucene index and applying allow rules, diff storage and
 * charset settings. It then slurps a zipped CVS dump named by the subclass and keeps the engine's
 * revision cache in a field for assertions. The harness is cleaned up after each test.
 */
package com.evbevex.fisheye.cvsrep;

import com.atlassian.fisheye.SpringIntegrationTestBase;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.cvsrep.cache.CvsCache;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;

import org.junit.After;
import org.junit.Before;

/**
 * Extend this class to perform tests against a Cvs repository
 */
public abstract class CvsTestBase extends SpringIntegrationTestBase {

    protected CvsTestHarness testHarness;
    protected CvsCache cache;

    @Before
    public void setUp() throws Exception {
        AppConfig.setTestMode();

        // Subclasses may override createHarness to supply another harness. The settings below are
        // applied to it before the dump is slurped.
        testHarness = createHarness();

        AppConfig.getsConfig().initCrossRepLuceneIndex();

        testHarness.setAllow(getAllowRules());
        testHarness.setStoreDiffs(getStoreDiffs());
        testHarness.setCharset(getCharset());

        // slurp a repo from the cvs test dump
        String dumpFile = "test/testfiles/cvs/" + getDumpName() + ".zip";
        // For example, a getDumpName of "simple" resolves to test/testfiles/cvs/simple.zip under
        // the workspace directory.
        File dump = new File(FisheyeTestEnv.WORKSPACE_DIR, dumpFile);
        testHarness.slurpDump(dump);
        testHarness.assertNoSlurpErrors(dumpFile);

        // Taken only after the slurp errors are checked, so the cache reflects the imported dump.
        cache = testHarness.getEngine().getRevisionCache();
    }

    protected CvsTestHarness createHarness() {
        return new CvsTestHarness();
    }

    @After
    public void tearDown() throws Exception {
        testHarness.cleanUp();
    }

    protected abstract String getDumpName();

    private boolean getStoreDiffs() {
        return true;
    }

    private AllowType getAllowRules() {
        return null;
    }

    private String getCharset() {
        return null;
    }

    public CvsCache getCache() {
        return cache;
    }

}
