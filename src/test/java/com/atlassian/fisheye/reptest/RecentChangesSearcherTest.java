/*
 * Runs the same recent-changeset checks as RecentChangesSearcher2Test, but through
 * RevisionCache.findRecentChangeSets on the sanity1 repositories' engine. Each test gets its own
 * setup: the Disposer thread instance is pushed and the engine acquired before it, and afterwards
 * the instance is popped and the test instances stopped. The next/previous helpers run a
 * single-result search bounded by a given changeset, exclusive, in ascending or descending
 * direction.
 */
package com.atlassian.fisheye.reptest;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RecentChangesParams2;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.Disposer;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Tests recent changeset searches through {@link RevisionCache}
 */
public final class RecentChangesSearcherTest {
    /**
     * Engine of the sanity1 repositories, acquired anew for each test.
     */
    private RepositoryEngine engine;

    @Before
    public void setUp() throws Exception {
        // Pushes a thread-level Disposer instance that tearDown pops after the same test.
        Disposer.pushThreadInstance();
        RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();
        engine = handle.acquireEngine();
    }

    @After
    public void tearDown() throws Exception {
        Disposer.popThreadInstance();
        // Stops the test instances after every test, not only after the last one.
        TestFishEyeInstances.stop();
    }

    @Test
    public void testFileChangeSetSearch() throws Exception {
        final String[] AUTHORS = new String[]{"carol", "carol", "carol", "dave", "dave"};
        final String[] COMMENTS = new String[]{"NONE: fix doofus bug",
                "NONE: replaced problematic JMS queue with db-driven queue",
                "NONE: remove printlns, new log4j cfg",
                "6821: remodel, to not return deleted users to the entity bean level (from session bean level",
                "ONE: made deleteCompleteJobs a jmx method"};
        final String[] DATES = new String[]{"2003-11-27 17:24:44", "2003-11-20 15:22:48", "2003-04-10 17:22:42",
                "2003-03-26 10:58:29", "2003-02-14 15:48:00"};
        final String[] BRANCH = new String[]{"PROD_136", "PROD_136", "MAIN", "MAIN", "MAIN"};
        final int MAX_RETURN = 5;
        // Dates are formatted in Australia/Sydney to match how DATES is written; the BRANCH values
        // are never compared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));
        RecentChangesParams2 params = new RecentChangesParams2();
        params.setMaxReturn(5);
        params.setSearchDirection(0);
        params.setBasePath(new Path("/test/CleanSweeper.java"));
        RevisionCache revisionCache = engine.getRevisionCache();
        // Restricted to the one file and capped at five in direction 0; the raw List is cast item
        // by item below.
        List changeSets = revisionCache.findRecentChangeSets(params);
        assertEquals(5, changeSets.size());
        // Only the first three of the five results are compared.
        for (int i = 0; i < 3; i++) {
            ChangeSet changeset = (ChangeSet) changeSets.get(i);

            // test for committer, comment, and date. Trim the values to remove any leading or
            // trailing whitespace.
            assertEquals(AUTHORS[i].trim(), changeset.getAuthor().trim());
            assertEquals(COMMENTS[i].trim(), changeset.getComment().trim());
            assertEquals(DATES[i].trim(), formatter.format(changeset.getDateValue()).trim());

        }


    }

    @Test
    public void testChangesetSearch() throws Exception {
        RecentChangesParams2 params = new RecentChangesParams2();
        // Takes three changesets in default order, with no path or bounds set; stepping from the
        // middle one must reach the other two.
        params.setMaxReturn(3);
        RevisionCache revisionCache = engine.getRevisionCache();
        List<ChangeSet> changeSets = revisionCache.findRecentChangeSets(params);
        assertEquals(3, changeSets.size());

        ChangeSet cs1 = changeSets.get(0);
        ChangeSet cs2 = changeSets.get(1);
        ChangeSet cs3 = changeSets.get(2);

        // Test that findNext/findPrev works
        assertPrevChangeset(cs2, revisionCache, cs3);
        assertNextChangeset(cs2, revisionCache, cs1);
    }

    @Test
    public void testFSH235() throws Exception {
        final String primeCsid = "MAIN:erin:20041116234847";

        subtestFSH235(primeCsid, Path.ROOT);
        subtestFSH235(primeCsid, new Path("emptytests/empty_on_branch"));
        subtestFSH235(primeCsid, new Path("test/branching"));
    }

    /**
     * Bounds the search to one changeset, inclusive at both ends, and expects exactly that
     * changeset under the given base path.
     */
    private void subtestFSH235(String csid, Path path) throws DbException {
        RevisionCache revisionCache = engine.getRevisionCache();
        RecentChangesParams2 params = new RecentChangesParams2();
        ChangeSet cs = revisionCache.getChangeSet(csid);
        params.setBasePath(path);
        params.setMaxChangeset(cs, true);
        params.setMinChangeset(cs, true);

        List changeSets = revisionCache.findRecentChangeSets(params);
        assertEquals(1, changeSets.size());
        ChangeSet result = (ChangeSet) changeSets.get(0);
        assertEquals(csid, result.getId());
    }

    private void assertNextChangeset(ChangeSet cs2, RevisionCache revisionCache, ChangeSet cs1) throws DbException {
        ChangeSet nextChangeset = findNextChangeset(cs2, revisionCache, null);
        assertEquals(cs1.getId(), nextChangeset.getId());
    }

    /**
     * Returns the first changeset after cs2 in ascending direction, with cs2 as an exclusive lower
     * bound and no upper bound; an empty result makes get(0) throw.
     */
    private ChangeSet findNextChangeset(ChangeSet cs2, RevisionCache revisionCache, Path path) throws DbException {
        RecentChangesParams2 nextParams = new RecentChangesParams2();
        nextParams.setBasePath(path);
        nextParams.setMaxReturn(1);
        nextParams.setSearchDirection(1);
        nextParams.setMaxChangeset(null, false);
        nextParams.setMinChangeset(cs2, false);

        List nextChangesets = revisionCache.findRecentChangeSets(nextParams);
        return (ChangeSet) nextChangesets.get(0);
    }

    private void assertPrevChangeset(ChangeSet cs2, RevisionCache revisionCache, ChangeSet cs3) throws DbException {
        ChangeSet prevChangeset = findPrevChangeset(cs2, revisionCache, null);
        assertEquals(cs3.getId(), prevChangeset.getId());
    }

    /**
     * Returns the first changeset before cs2 in descending direction, with cs2 as an exclusive
     * upper bound and no lower bound.
     */
    private ChangeSet findPrevChangeset(ChangeSet cs2, RevisionCache revisionCache, Path path) throws DbException {
        RecentChangesParams2 prevParams = new RecentChangesParams2();
        prevParams.setBasePath(path);
        prevParams.setMaxReturn(1);
        prevParams.setSearchDirection(0);

        prevParams.setMinChangeset(null, false);
        prevParams.setMaxChangeset(cs2, false);

        List prevChangesets = revisionCache.findRecentChangeSets(prevParams);
        return (ChangeSet) prevChangesets.get(0);
    }

    @Test
    public void testNextPrevChangeset() throws Exception {
        RevisionCache revisionCache = engine.getRevisionCache();
        ChangeSet currCs = revisionCache.getChangeSet("MAIN:erin:20030214060223");
        // An empty path is used here where RecentChangesSearcher2Test uses Path.ROOT, and the same
        // neighbours are expected.
        Path path = new Path("");

        ChangeSet nextCs = findNextChangeset(currCs, revisionCache, path);
        ChangeSet prevCs = findPrevChangeset(currCs, revisionCache, path);

        assertFalse(nextCs.getId().equals(prevCs.getId()));
        assertFalse(currCs.getId().equals(prevCs.getId()));
        assertFalse(currCs.getId().equals(nextCs.getId()));

        // The next changeset's id matches the current one after the first colon, so the search
        // must not treat them as the same changeset.
        assertEquals("yoyo:erin:20030214060223", nextCs.getId());
        assertEquals("MAIN:dave:20030214044800", prevCs.getId());
    }

}
