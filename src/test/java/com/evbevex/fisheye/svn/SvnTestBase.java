/*
 * Provides the shared setup for the svn tests: before each test it loads a Subversion dump into a
 * new harness, and after each test it cleans the harness up. Subclasses name the dump through
 * getDumpFile and may override getStartRev, getSubPath, getPathMatcher, getDoInitialImport and
 * getAllowRules, whose values configureTestHarness copies into the harness before the dump is
 * slurped. Once setUp succeeds, the cache field holds the scanner's Svn2Cache, which the lookup
 * helpers read, while the query helpers go through the harness.
 * TestFishEyeInstances.checkCleanStart runs both at the start of setUp and at the end of tearDown.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fisheye.svn.Svn2Cache;
import com.atlassian.fisheye.svn.Svn2FileHistory;
import com.atlassian.fisheye.svn.Svn2RepositoryEngine;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.config1.SvnSymbolicType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.search.SearchResults;
import com.evbevex.fisheye.svn.util.SvnSymbolics;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.xmlbeans.XmlException;
import org.junit.After;
import org.junit.Before;

public abstract class SvnTestBase {
    /**
     * findDump falls back to this directory when a name does not resolve against the workspace
     * directory.
     */
    public static final File SVN_DUMPS_DIRECTORY = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/svn/dumps/");

    /**
     * Stays null until a dump has been slurped, and the finally block in setUp uses that to decide
     * whether to tear down.
     */
    protected Svn2Cache cache;
    protected SvnTestHarness testHarness;

    @Before
    public void setUp() throws Exception {
        TestFishEyeInstances.checkCleanStart();

        try {
            AppConfig.setTestMode();

            Logs.APP_LOG.setLevel(Level.DEBUG);
            Logs.setConsoleLevel(Level.DEBUG);

            testHarness = createHarness();
            String dumpFile = getDumpFile();
            // A null dump name skips the import, which leaves cache null, so the finally block
            // also tears the harness down.
            if (dumpFile != null) {
                File dump = findDump(dumpFile);

                // Configuration is applied after the harness is created and before slurpDump reads
                // the dump.
                configureTestHarness(testHarness);

                testHarness.slurpDump(dump);
                testHarness.assertNoSlurpErrors(dumpFile);

                // The cache is taken from the scanner only after the slurp has been checked for
                // errors.
                cache = (Svn2Cache) testHarness.getScanner().getCache();
            }
        } finally {
            // if no cache was set up, release whatever the harness has opened
            if (cache == null)
                tearDown();
        }
    }

    /**
     * Resolves a dump name in three tries, from the workspace directory, then the dumps directory,
     * then the dumps directory with .dump appended, and throws IllegalStateException if none
     * exists. For example, "start" resolves to dumps/start.dump when neither workspace/start nor
     * dumps/start exists.
     */
    protected File findDump(String dumpFile) {
        File dump = new File(FisheyeTestEnv.WORKSPACE_DIR, dumpFile);
        if (!dump.exists()) {
            File dumpsDir = SVN_DUMPS_DIRECTORY;
            dump = new File(dumpsDir, dumpFile);
            if (!dump.exists()) {
                dump = new File(dumpsDir, dumpFile + ".dump");
            }
            if (!dump.exists()) {
                throw new IllegalStateException("Dump file " + dumpFile + " could not be found");
            }
        }
        return dump;
    }

    /**
     * Resolves a further dump the same way as findDump and passes it to the same harness for an
     * incremental slurp.
     */
    public void doIncSlurp(String dumpFile) throws ConfigException, RepositoryClientException, XmlException, IOException {
        testHarness.doIncSlurp(findDump(dumpFile));
    }


    protected SvnTestHarness createHarness() {
        return new SvnTestHarness();
    }

    protected void configureTestHarness(SvnTestHarness testHarness) {
        testHarness.setSubPath(getSubPath());
        testHarness.setSymbolicDefinition(getPathMatcher());
        testHarness.setStartRev(getStartRev());
        testHarness.setDoInitialImport(getDoInitialImport());
        // The block size is fixed at 2 for every subclass, because no hook overrides it.
        testHarness.setBlockSize(2L);
        testHarness.setAllow(getAllowRules());
    }

    protected boolean getDoInitialImport() {
        return true;
    }

    protected long getStartRev() {
        return 0;
    }


    /**
     * Setting testHarness to null makes a repeat call skip cleanUp, since setUp's finally block
     * can run this method as well as JUnit.
     */
    @After
    public void tearDown() throws Exception {
        if (testHarness != null) {
            testHarness.cleanUp();
            testHarness = null;
        }
        TestFishEyeInstances.checkCleanStart();
    }

    protected abstract String getDumpFile();

    protected AllowType getAllowRules() {
        return null;
    }

    protected SvnSymbolicType getPathMatcher() {
        return SvnSymbolics.defaultRules();
    }

    protected String getSubPath() {
        return null;
    }

    /**
     * The query is passed along with the results so that FisheyeTestUtil can report it on failure.
     */
    protected void assertContainsRevs(String query, int expectedSize, int[] requiredChangeSetIds) throws Exception {
        SearchResults collator = testHarness.evaluateQuery(query);
        FisheyeTestUtil.assertSearchResults(collator, expectedSize, query, requiredChangeSetIds);
    }

    /**
     * Results are keyed by changeset id, so when several file revisions share one changeset, the
     * last one iterated replaces the earlier ones.
     */
    protected Map<String, FileRevision> runSearch(String query) throws Exception {
        SearchResults collator = testHarness.evaluateQuery(query);
        SearchResults.RevisionResultsIterator results = collator.iterateRevisions(0);
        Map<String, FileRevision> revs = new HashMap<String, FileRevision>();
        while (results.hasNext()) {
            FileRevision rev = results.nextItem();
            revs.put(rev.getChangeSetId(), rev);
        }
        return revs;
    }

    /**
     * The revision number is turned into its decimal string for the key, so 7 becomes "7", as
     * SvnStartTest writes by hand.
     */
    protected FileRevision getFileRevision(String path, long rev) {
        return cache.getFileRevision(new RevInfoKey(new Path(path), Long.toString(rev)));
    }

    protected Svn2FileHistory getFileHistory(String path) {
        // The cast throws ClassCastException if the cache returns any other history type.
        return (Svn2FileHistory) cache.getFileHistory(new Path(path));
    }

    public Svn2Cache getCache() {
        return cache;
    }

    public SvnTestHarness getTestHarness() {
        return testHarness;
    }

    public Svn2RepositoryEngine getEngine() {
        return getTestHarness().getEngine();
    }

    public SearchResults evaluateQuery(String query) throws Exception {
        return getTestHarness().evaluateQuery(query);
    }
}
