/*
 * Base for Perforce integration tests: before each test it builds a P4TestHarness, configures it
 * through overridable hook methods, loads a named dump from the workspace test files, and keeps
 * the scanner's P4Cache for the assertion helpers. Subclasses must name the dump and may override
 * hooks for sub path, allow rules, case sensitivity, diff storage, charset, credentials, unicode
 * and slurp error handling. beforeSlurpDump runs after all settings are applied and just before
 * loading. The protected assert methods query the cache or the search index and fail with messages
 * naming the path and revision, and tearDown cleans up the harness after each test and also when
 * setUp fails.
 */
package com.evbevex.fisheye.perforce;

import com.atlassian.fisheye.SpringIntegrationTestBase;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.BlameChunk;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.search.SearchResults;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public abstract class P4TestBase extends SpringIntegrationTestBase {
    /**
     * Set at the end of setUp from the harness scanner; null until the dump has loaded.
     */
    protected P4Cache cache;

    protected P4TestHarness testHarness;

    /**
     * Every harness setting is applied before slurpDump so the dump is loaded with them, and the
     * cache is only taken once loading has finished.
     */
    @Before
    public void setUp() throws Exception {
        try {
            // load the dump
            AppConfig.setTestMode();
            testHarness = createHarness();

            File dump = findDump(getDumpName());
            boolean storeDiffs = getStoreDiffs();
            String charset = getCharset();
            AppConfig.getsConfig().initCrossRepLuceneIndex();
            testHarness.setSubPath(getSubPath());
            testHarness.setAllow(getAllowRules());
            testHarness.setCaseSensitive(getCaseSensitive());
            testHarness.setStoreDiffs(storeDiffs);
            testHarness.setCharset(charset);
            testHarness.setUsername(getUsername());
            testHarness.setPassword(getPassword());
            testHarness.setUnicode(getUnicode());
            testHarness.setIgnoreSlurpErrors(getIgnoreSlurpErrors());
            testHarness.setFlagWarnings(getFlagWarnings());
            beforeSlurpDump();
            testHarness.slurpDump(dump);
            // Slurp errors are asserted only when the subclass has not opted out through
            // getIgnoreSlurpErrors.
            if(!getIgnoreSlurpErrors()) {
                testHarness.assertNoSlurpErrors(dump.getAbsolutePath());
            }

            cache = (P4Cache)testHarness.getScanner().getCache();
        } catch (Throwable t) {
            tearDown();
            if (t instanceof Exception) {
                throw (Exception) t;
            } else {
                throw new Exception(t);
            }
        }
    }

    /**
     * Hook called after every harness setting has been applied and just before the dump is loaded;
     * does nothing by default.
     */
    protected void beforeSlurpDump() {
        // do nothing by default
    }

    protected boolean getIgnoreSlurpErrors() {
        return false;
    }

    protected boolean getFlagWarnings() {
        return false;
    }

    /**
     * Dumps are resolved under the workspace directory, for example a name of basic gives
     * WORKSPACE_DIR/test/testfiles/p4/dumps/basic.
     */
    protected File findDump(String dumpName) {
        return new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/p4/dumps/" + dumpName);
    }

    protected P4TestHarness createHarness() {
        return new P4TestHarness();
    }

    protected boolean getUnicode() {
        return false;
    }

    /**
     * A null charset leaves the repository definition without a charset entry.
     */
    protected String getCharset() {
        return null;
    }

    public RepositoryEngine getEngine() {
        return testHarness.getEngine();
    }

    public P4Cache getCache() {
        return cache;
    }

    protected boolean getCaseSensitive() {
        return true;
    }

    protected boolean getStoreDiffs() {
        return true;
    }

    protected long getStartRev() {
        return 0L;
    }

    @After
    public void tearDown() throws Exception {
        testHarness.cleanUp();
    }

    /**
     * Each subclass must name the dump that setUp loads.
     */
    protected abstract String getDumpName();

    protected AllowType getAllowRules() {
        return null;
    }

    /**
     * A non-null sub path is appended to //depot to form the repository path, for example /proj
     * gives //depot/proj.
     */
    protected String getSubPath() {
        return null;
    }

    /**
     * Runs a search query, checks its hit count, and checks that each expected changeset appears
     * among the returned revisions; ids are compared as decimal strings, so 42 must match a
     * changeset id of "42". Several revisions from one changeset collapse into one map entry,
     * since only presence is tested. An expectedSize of -1 skips the size check, and an empty
     * result skips the membership checks, so it can fail only through the size check.
     */
    protected void assertContainsRevs(String query, int expectedSize, int[] changeSetIds) throws Exception {
        SearchResults collator = testHarness.evaluateQuery(query);
        int size = collator.size();

        SearchResults.RevisionResultsIterator results = collator.iterateRevisions(0);
        // Ensure changeset Ids are not guaranteed to also be ordered by the id value
        Map<String, FileRevision> revs = new HashMap<String, FileRevision>();
        while (results.hasNext()) {
            FileRevision rev = results.nextItem();
            revs.put(rev.getChangeSetId(), rev);
        }

        if (expectedSize != -1) {
            // Size
            Assert.assertEquals("Result size of query '" + query + "' not correct", expectedSize, size);
        }

        if (size != 0) {
            for (int changeSetId : changeSetIds) {
                Assert.assertTrue("Result of query '" + query + "' does not contain expected revision: " + changeSetId, revs.containsKey(Integer.toString(changeSetId)));
            }
        }
    }

    protected void assertChangeset(String csid, String commitMessage) {
        Assert.assertEquals(commitMessage, cache.getChangeSet(csid).getComment());
    }

    /**
     * Fetches the text of path at revision from the cache into memory, decodes it with the
     * platform default charset, and compares it with expectedContent line by line; the final
     * assertNull catches expected text with extra lines. Because readLine drops line terminators,
     * texts differing only in line endings, such as \r\n against \n, still match.
     */
    protected void assertContent(Path path, long revision, String expectedContent) throws IOException, DbException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        RevInfoKey key = new RevInfoKey(path, Long.toString(revision));
        cache.getTextRevision(key, stream, null);
        String result = new String(stream.toByteArray());
        BufferedReader resultReader = new BufferedReader(new StringReader(result));
        BufferedReader expectedReader = new BufferedReader(new StringReader(expectedContent));
        int lineCount = 0;
        String resultLine;
        while ((resultLine = resultReader.readLine()) != null) {
            lineCount++;
            String expectedLine = expectedReader.readLine();

            Assert.assertNotNull("Expected content of " + path + "@" + revision + " was smaller than result at line " + lineCount,
                    expectedLine);
            Assert.assertEquals("Content mismatch of " + path + "@" + revision + " at line " + lineCount,
                    expectedLine, resultLine);
        }
        Assert.assertNull("Expected content of " + path + "@" + revision + " is longer than result at line " + lineCount,
                expectedReader.readLine());
    }

    /**
     * Indexes changesets by id; with duplicate ids the last one in the list wins.
     */
    protected Map<String, ChangeSet> getChangeSetMap(List<ChangeSet> changeSets) {
        Map<String, ChangeSet> changeSetsById = new HashMap<String, ChangeSet>();
        for (ChangeSet changeSet : changeSets) {
            changeSetsById.put(changeSet.getId(), changeSet);
        }
        return changeSetsById;
    }

    /**
     * Returns the blame so callers can inspect individual chunks once the chunk count has been
     * verified.
     */
    protected Blame assertBlame(Path path, int revision, int blameSize) throws DbException, IOException {
        RevInfoKey key = new RevInfoKey(path, Long.toString(revision));
        Blame blame = (Blame) cache.getBlame(key);
        Assert.assertNotNull("No blame found for " + key, blame);
        Assert.assertEquals("Incorrect number of blame chunks for " + key, blameSize, blame.getChunks().size());
        return blame;
    }

    /**
     * Creates a temporary file with the mixed-case prefix Blah and checks whether its lowercased
     * canonical path still resolves; if it does, the filesystem ignores case and false is
     * returned. The file is deleted afterwards, and an IOException is treated as case sensitive.
     */
    public static boolean isFilesystemCaseSensitive() {
        try {
            File testFile = File.createTempFile("Blah", "");
            File lcFile= new File(testFile.getCanonicalPath().toLowerCase());
            boolean caseSensitive = !lcFile.exists();
            testFile.delete();
            return caseSensitive;
        } catch (IOException e) {
            return true;
        }
    }

    public String getUsername() {
        return null;
    }

    public String getPassword() {
        return null;
    }


    /**
     * Expects the revision to be text with numLines lines and its blame to be a single chunk
     * spanning all of them, checked through both the normal and the fallback blame path, so it
     * only suits revisions whose lines all fall in one blame chunk.
     */
    protected void assertBlameMetrics(String pathStr, int revNum, int numLines) throws DbException, IOException {
        Path path = new Path(pathStr);
        RevInfoKey key = new RevInfoKey(path, Integer.toString(revNum));
        FileRevision rev = (FileRevision) cache.getFileRevision(key);
        assertFalse("File was not indicated as text for " + pathStr + "@" + revNum, rev.isBinary());
        assertEquals("Incorrect Line Count for " + pathStr + "@" + revNum, numLines, rev.getLineCount());

        Blame blame;
        List chunks;
        BlameChunk chunk1;

        blame = cache.getBlame(key);
        chunks = blame.getChunks();
        assertEquals("Blame size incorrect for " + pathStr + "@" + revNum, 1, chunks.size());
        chunk1 = (BlameChunk) chunks.get(0);
        assertEquals("Blame num lines for " + pathStr + "@" + revNum, numLines, chunk1.getLength());

        blame = cache.getBlameFallback(key);
        chunks = blame.getChunks();
        assertEquals("Blame fallback size incorrect for " + pathStr + "@" + revNum, 1, chunks.size());
        chunk1 = (BlameChunk) chunks.get(0);
        assertEquals("Blame fallback num lines for " + pathStr + "@" + revNum, numLines, chunk1.getLength());
    }

    protected void assertDiffMetrics(String pathStr, int revNum, int numLines, int numAdded, int numRemoved) throws DbException {
        Path path = new Path(pathStr);
        RevInfoKey key = new RevInfoKey(path, Integer.toString(revNum));
        FileRevision rev = cache.getFileRevision(key);
        // fail throws, so the assertions below never see a null revision.
        if (rev == null) {
            Assert.fail("Could not find " + pathStr + "@" + revNum);
        }
        assertFalse("File was not indicated as text for " + pathStr + "@" + revNum, rev.isBinary());
        assertEquals("Incorrect Line Count for " + pathStr + "@" + revNum, numLines, rev.getLineCount());
        assertEquals("Incorrect Added Line Count for " + pathStr + "@" + revNum, numAdded, rev.getLinesAdded());
        assertEquals("Incorrect Removed Line Count for " + pathStr + "@" + revNum, numRemoved, rev.getLinesRemoved());
    }

    /**
     * Diff checks run first, so a missing revision is reported by the explicit message in
     * assertDiffMetrics before the blame checks read it.
     */
    protected void assertFileMetrics(String pathString, int revNum, int numLines, int numAdded, int numRemoved) throws IOException, DbException {
        assertDiffMetrics(pathString, revNum, numLines, numAdded, numRemoved);
        assertBlameMetrics(pathString, revNum, numLines);
    }
}
