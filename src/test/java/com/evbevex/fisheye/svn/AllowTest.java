/*
 * Checks how an AllowType rule limits what a scan of allow.dump puts in the cache. Each test
 * builds a rule and hands it to a fresh SvnTestHarness before slurpDump reads the dump. It then
 * asserts that no load errors were reported and reads root directories and file lists from the
 * scanner's Svn2Cache. The rule is set first so that it is in place while the dump is read, and
 * tearDown cleans up the harness after every test.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.SpringIntegrationTestBase;
import com.atlassian.fisheye.svn.Svn2Cache;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.xmlbeans.XmlException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * tests allow options
 */
public final class AllowTest extends SpringIntegrationTestBase
{
    private SvnTestHarness testHarness;


    @Before
    public void setUp() throws Exception
    {
        // A new harness for each test keeps one test's rule and scanned data out of the next test.
        testHarness = new SvnTestHarness();
    }

    @After
    public void tearDown() throws Exception
    {
        testHarness.cleanUp();
    }

    @Test
    public void testAllowed() throws DbException, IOException, RepositoryClientException, ConfigException, XmlException
    {
        final String dumpFile = dumpFile();
        File basicDump = new File(FisheyeTestEnv.WORKSPACE_DIR, dumpFile);

        AllowType allow = AllowType.Factory.newInstance();
        // Including only the tree project1 leaves that directory as the single root entry in the
        // cache.
        allow.addNewInclude().setTree("project1");
        testHarness.setAllow(allow);
        testHarness.slurpDump(basicDump);

        testHarness.assertNoSlurpErrors(dumpFile);

        // The cast relies on the scanner's cache being an Svn2Cache, which is what provides
        // listDirs and listFiles.
        final Svn2Cache c = (Svn2Cache) testHarness.getScanner().getCache();
        Path[] rootDirs = c.listDirs(Path.ROOT);
        assertEquals("Incorrect # root dirs scanned", 1, rootDirs.length);
        assertEquals("Incorrect dir scanned", new Path("project1"), rootDirs[0]);
    }

    @Test
    public void testExcludedDir() throws DbException, IOException, RepositoryClientException, ConfigException, XmlException
    {
        final String dumpFile = dumpFile();
        File basicDump = new File(FisheyeTestEnv.WORKSPACE_DIR, dumpFile);

        AllowType allow = AllowType.Factory.newInstance();
        // Excluding the pattern project1 removes that directory, so project2 is the only root
        // left.
        allow.addNewExclude().setPattern("project1");
        testHarness.setAllow(allow);
        testHarness.slurpDump(basicDump);

        testHarness.assertNoSlurpErrors(dumpFile);

        final Svn2Cache c = (Svn2Cache) testHarness.getScanner().getCache();
        Path[] rootDirs = c.listDirs(Path.ROOT);
        assertEquals("Too many root dirs scanned", 1, rootDirs.length);
        assertEquals("Incorrect dir scanned", new Path("project2"), rootDirs[0]);
    }

    @Test
    public void testExcludedFiles() throws DbException, IOException, RepositoryClientException, ConfigException, XmlException
    {
        File basicDump = new File(FisheyeTestEnv.WORKSPACE_DIR, dumpFile());

        AllowType allow = AllowType.Factory.newInstance();
        allow.addNewExclude().setPattern("**/*.txt");
        testHarness.setAllow(allow);
        testHarness.slurpDump(basicDump);

        testHarness.assertNoSlurpErrors(dumpFile());

        final Svn2Cache c = (Svn2Cache) testHarness.getScanner().getCache();
        Path[] rootDirs = c.listDirs(Path.ROOT);
        assertEquals("Too many root dirs scanned", 2, rootDirs.length);
        Set<Path> paths = new HashSet<Path>();
        Collections.addAll(paths, rootDirs);
        assertTrue("project1 missing", paths.contains(new Path("project1")));
        assertTrue("project2 missing", paths.contains(new Path("project2")));

        assertTrue("unexpected files", c.listFiles(new Path("project1/trunk")).length == 0);
        assertTrue("unexpected files", c.listFiles(new Path("project2/trunk")).length == 0);
    }

    private String dumpFile()
    {
        return "test/testfiles/svn/dumps/allow.dump";
    }

    @Test
    public void testNoExcludedFiles() throws DbException, IOException, RepositoryClientException, ConfigException, XmlException
    {
        File basicDump = new File(FisheyeTestEnv.WORKSPACE_DIR, dumpFile());

        // A rule with no include or exclude entries leaves the scan unrestricted. Both roots
        // remain and each trunk lists one file, which gives the baseline for the exclusion tests.
        AllowType allow = AllowType.Factory.newInstance();
        testHarness.setAllow(allow);
        testHarness.slurpDump(basicDump);

        testHarness.assertNoSlurpErrors(dumpFile());

        final Svn2Cache c = (Svn2Cache) testHarness.getScanner().getCache();
        Path[] rootDirs = c.listDirs(Path.ROOT);
        assertEquals("Too many root dirs scanned", 2, rootDirs.length);
        Set<Path> paths = new HashSet<Path>();
        for (Path dir : rootDirs)
        {
            paths.add(dir);

        }
        assertTrue("project1 missing", paths.contains(new Path("project1")));
        assertTrue("project2 missing", paths.contains(new Path("project2")));

        assertTrue("unexpected files", c.listFiles(new Path("project1/trunk")).length == 1);
        assertTrue("unexpected files", c.listFiles(new Path("project2/trunk")).length == 1);
    }

}
