/*
 * Scans each regular file in test/testfiles/svn/testdumps with one shared SvnTestHarness. For each
 * dump it requires no scan errors and requires that directory info for the repository root can be
 * read from the resulting Svn2Cache. The harness is cleaned after every dump, and tearDown cleans
 * it once more after the last one.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.SpringIntegrationTestBase;
import com.atlassian.fisheye.svn.Svn2Cache;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.io.IOException;

import org.apache.xmlbeans.XmlException;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class RepositoryScanTest extends SpringIntegrationTestBase {
    private SvnTestHarness testHarness;

    @Before
    public void setUp() throws Exception {
        testHarness = new SvnTestHarness();
    }

    @After
    public void tearDown() throws Exception {
        testHarness.cleanUp();
    }

    @Test
    public void testAllDumps() throws IOException, RepositoryClientException, DbException, ConfigException, XmlException {
        File testDir = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/svn/testdumps");
        // listFiles gives no order guarantee, so the dumps are processed in whatever order the
        // file system returns.
        File[] files = testDir.listFiles();

        for (File file : files) {
            // Subdirectories and other non-regular entries are skipped.
            if (file.isFile()) {
                testHarness.slurpDump(file);
                // The dump's absolute path is passed so an error report names the dump that caused
                // it.
                testHarness.assertNoSlurpErrors(file.getAbsolutePath());

                testDirInfo((Svn2Cache) testHarness.getScanner().getCache());

                // Cleaned before the next dump is loaded into the same harness.
                testHarness.cleanUp();
            }
        }
    }

    private void testDirInfo(Svn2Cache cache) {
        try {
            // Any exception from the root lookup becomes a test failure carrying its class and
            // message, after its stack trace is printed.
            cache.findDirInfo(Path.ROOT);
        }
        catch (Exception e) {
            e.printStackTrace();
            Assert.fail("Exception getting Dir Info: " + e.getClass() + " - " + e.getMessage());
        }
    }
}
