/*
 * Checks RecentChangesSearcher2 against the sanity1 test repositories, using the engine of the
 * repository named "cvs". Each test fills a RecentChangesParams2, either directly or through
 * ActivityItemSearchParams.Builder and generateChangelogParams. It then runs findRecentChangeSets
 * and compares the returned changesets' ids, authors, comments, dates or order with fixed
 * expectations. The private find/assert helpers fetch the one changeset just beyond a given one in
 * either direction, and testChangesetSearch uses them to check that stepping next and previous
 * agrees with the full sorted list. The class-level setup must load the test instances before the
 * per-test setup looks up the engine.
 */
package com.atlassian.fisheye.reptest;

import com.atlassian.fisheye.activity.ActivityItemSearchParams;
import com.atlassian.fisheye.search.SearchSortOrder;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RecentChangesParams2;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.csindex.RecentChangesSearcher2;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.util.Disposer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tests {@link com.evbevex.fisheye.csindex.RecentChangesSearcher2}
 */
public final class RecentChangesSearcher2Test {
    /**
     * Engine for the "cvs" repository, looked up again before every test; searchers are built
     * either from it or from its internal revision cache.
     */
    private RepositoryEngine engine;


    /**
     * Runs once before any test: pushes a thread-level Disposer instance and loads the sanity1
     * instances that setUp later reads the repository manager from.
     */
    @BeforeClass
    public static void setUpClass() throws Exception {
        Disposer.pushThreadInstance();
        TestFishEyeInstances.loadSanity1();
    }

    @Before
    public void setUp() throws Exception {
        // Looks up the repositoryManager bean and acquires the engine of the repository named
        // "cvs"; this depends on setUpClass having already loaded the instances.
        engine = ((RepositoryManager) SpringContext.getComponent(RepositoryManager.class, "repositoryManager")).
                getRepository("cvs").acquireEngine();
    }


    /**
     * Undoes setUpClass once after all tests: pops the Disposer instance pushed there and stops
     * the test instances.
     */
    @AfterClass
    public static void tearDownClass() throws Exception {
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
    }


    @Test
    public void testFileChangeSetSearch() throws Exception {
        final String[] COMMITTERS = new String[]{"carol", "carol", "carol", "dave", "dave"};
        final String[] COMMENTS = new String[]{"NONE: fix doofus bug",
                "NONE: replaced problematic JMS queue with db-driven queue",
                "NONE: remove printlns, new log4j cfg",
                "6821: remodel, to not return deleted users to the entity bean level (from session bean level",
                "ONE: made deleteCompleteJobs a jmx method"};
        final String[] DATES = new String[]{"2003-11-27 17:24:44", "2003-11-20 15:22:48", "2003-04-10 17:22:42",
                "2003-03-26 10:58:29", "2003-02-14 15:48:00"};
        final int MAX_RETURN = 5;
        // Dates are formatted in the Australia/Sydney zone because the expected DATES strings are
        // written in that zone; any other zone would shift the compared strings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));
        // Asks for up to five changesets touching the single file /test/CleanSweeper.java;
        // direction 0 lists newest first, as testChangesetSearch checks.
        RecentChangesParams2 params = new RecentChangesParams2();
        params.setMaxReturn(5);
        params.setSearchDirection(0);
        params.setBasePath(new Path("/test/CleanSweeper.java"));
        RecentChangesSearcher2 searcher = new RecentChangesSearcher2(engine.getInternalRevisionCache());
        List<ChangeSet> changeSets = searcher.findRecentChangeSets(params);
        assertEquals(5, changeSets.size());
        // Only the first three results are compared, although five are returned and five
        // expectations are listed.
        for (int i = 0; i < 3; i++) {
            ChangeSet changeset = changeSets.get(i);

            // test for committer, comment, and date. Trim the values to remove any leading or
            // trailing whitespace.
            assertEquals(COMMITTERS[i].trim(), changeset.getAuthor().trim());
            assertEquals(COMMENTS[i].trim(), changeset.getComment().trim());
            assertEquals(DATES[i].trim(), formatter.format(changeset.getDateValue()).trim());
        }
    }

    @Test
    public void testConstraintsImposedByUser() throws Exception {
        // One builder is reused through the whole test, so each block below adds to or overrides
        // the constraints left by earlier blocks; for example the PROD_136 branch still applies
        // when the comment text is added.
        ActivityItemSearchParams.Builder userParamBuilder = ActivityItemSearchParams.builder();
        userParamBuilder.includeFisheye();
        userParamBuilder.maxItems(6);
        userParamBuilder.timeZone(AppConfig.getsConfig().getTimezone());
        userParamBuilder.setCompulsoryCommitter("carol");
        userParamBuilder.repository("cvs");
        userParamBuilder.maxDate(new Date(System.currentTimeMillis()));
        userParamBuilder.searchDirection(SearchSortOrder.TOWARDS_PAST);

        // Converts the builder's constraints into RecentChangesParams2 for the "cvs" repository;
        // every later block rebuilds these from the builder before searching.
        RecentChangesParams2 searchParams = userParamBuilder.build().generateChangelogParams("cvs");
        RecentChangesSearcher2 searcher = new RecentChangesSearcher2(engine.getInternalRevisionCache());
        List<ChangeSet> changeSets = searcher.findRecentChangeSets(searchParams);
        // maxItems(6) caps the result, so exactly six of carol's changesets up to now come back.
        assertEquals(6, changeSets.size());
        assertEquals(changeSets.get(0).getId(), "MAIN:carol:20041014145930");
        assertEquals(changeSets.get(1).getId(), "MAIN:carol:20041012133813");
        assertEquals(changeSets.get(2).getId(), "MAIN:carol:20041012105308");
        assertEquals(changeSets.get(3).getId(), "MAIN:carol:20041011005813");
        assertEquals(changeSets.get(4).getId(), "MAIN:carol:20040927035147");
        assertEquals(changeSets.get(5).getId(), "MAIN:carol:20040927034003");

        //testing for search with compulsory committer and fileExtension
        userParamBuilder.setFileExtension("java");
        // Adding the java extension to the committer filter shifts the six results to older ones,
        // so the first two here equal the last two of the previous list.
        searchParams = userParamBuilder.build().generateChangelogParams("cvs");

        // testing with extension
        changeSets = searcher.findRecentChangeSets(searchParams);
        assertEquals(changeSets.size(), 6);
        assertEquals(changeSets.get(0).getId(), "MAIN:carol:20040927035147");
        assertEquals(changeSets.get(1).getId(), "MAIN:carol:20040927034003");
        assertEquals(changeSets.get(2).getId(), "MAIN:carol:20040924055317");
        assertEquals(changeSets.get(3).getId(), "MAIN:carol:20040924054708");
        assertEquals(changeSets.get(4).getId(), "MAIN:carol:20040723071526");
        assertEquals(changeSets.get(5).getId(), "MAIN:carol:20040526080128");

        //testing for search with compulsory committer, file extension and invalid branch
        userParamBuilder.setBranch("BRANCH1");
        // BRANCH1 yields no changesets under the remaining carol and java constraints.
        searchParams = userParamBuilder.build().generateChangelogParams("cvs");
        changeSets = searcher.findRecentChangeSets(searchParams);

        // testing with branch
        assertTrue(changeSets.isEmpty());

        //testing for search with compulsory committer, file extension and valid branch
        userParamBuilder.setBranch("PROD_136");
        // On PROD_136 only two changesets match, fewer than the six-item cap.
        searchParams = userParamBuilder.build().generateChangelogParams("cvs");
        changeSets = searcher.findRecentChangeSets(searchParams);

        // testing for the matching changeset ids
        assertEquals(2, changeSets.size());
        assertEquals(changeSets.get(0).getId(), "PROD_136:carol:20031127062444");
        assertEquals(changeSets.get(1).getId(), "PROD_136:carol:20031120042248");

        // testing for search with comment text
        userParamBuilder.setCommentSearchText("doofus");
        // The comment text narrows the two PROD_136 results to the first of them.
        searchParams = userParamBuilder.build().generateChangelogParams("cvs");

        changeSets = searcher.findRecentChangeSets(searchParams);

        // testing for the matching changeset id
        assertEquals(1, changeSets.size());
        assertEquals(changeSets.get(0).getId(), "PROD_136:carol:20031127062444");

        // Replaces branch, committer, comment text and extension with new values; the date window
        // added next also replaces the earlier maxDate.
        userParamBuilder.setBranch("MAIN");
        userParamBuilder.setCompulsoryCommitter("erin");
        userParamBuilder.setCommentSearchText("blah");
        userParamBuilder.setFileExtension(".txt");

        // The window runs from 2004-07-01 to 2004-08-31, both bounds parsed in the configured
        // application time zone.
        userParamBuilder.minDate(new Date(DateHelper.parseDate("2004-07-01T00:00:00",
                System.currentTimeMillis(), AppConfig.getsConfig().getTimezone()).longValue()));
        userParamBuilder.maxDate(new Date(DateHelper.parseDate("2004-08-31T00:00:00",
                System.currentTimeMillis(), AppConfig.getsConfig().getTimezone()).longValue()));


        searchParams = userParamBuilder.build().generateChangelogParams("cvs");

        changeSets = searcher.findRecentChangeSets(searchParams);

        // Six again equals the maxItems cap.
        assertEquals(6, changeSets.size());
        assertEquals(changeSets.get(0).getId(), "MAIN:erin:20040830081737");
        assertEquals(changeSets.get(1).getId(), "MAIN:erin:20040823010523");
        assertEquals(changeSets.get(2).getId(), "MAIN:erin:20040823010443");
        assertEquals(changeSets.get(3).getId(), "MAIN:erin:20040823010419");
        assertEquals(changeSets.get(4).getId(), "MAIN:erin:20040723003145");
        assertEquals(changeSets.get(5).getId(), "MAIN:erin:20040723002914");

        //testing for searching with filename and non-filename params
        userParamBuilder.setFilename("x");

        // The filename "x" is added while every other constraint stays in place, leaving four
        // changesets.
        searchParams = userParamBuilder.build().generateChangelogParams("cvs");

        changeSets = searcher.findRecentChangeSets(searchParams);

        assertEquals(4, changeSets.size());
        assertEquals(changeSets.get(0).getId(), "MAIN:erin:20040723003145");
        assertEquals(changeSets.get(1).getId(), "MAIN:erin:20040723002914");
        assertEquals(changeSets.get(2).getId(), "MAIN:erin:20040723002514");
        assertEquals(changeSets.get(3).getId(), "MAIN:erin:20040723002355");

        //testing for searching without non-filename params
        userParamBuilder.setFilename("cleansweeper");
        // Clears the date window, comment text and extension; branch MAIN and committer erin still
        // apply, and with the new filename a single changeset matches.
        userParamBuilder.minDate(null);
        userParamBuilder.maxDate(null);
        userParamBuilder.setCommentSearchText(null);
        userParamBuilder.setFileExtension(null);

        searchParams = userParamBuilder.build().generateChangelogParams("cvs");

        changeSets = searcher.findRecentChangeSets(searchParams);


        assertEquals(1, changeSets.size());
        assertEquals(changeSets.get(0).getId(), "MAIN:erin:20021216102031");
    }

    /**
     * Runs an unconstrained search for up to 2000 changesets in both directions and checks each
     * adjacent pair against what the next/previous helpers return.
     */
    @Test
    public void testChangesetSearch() throws Exception {
        RecentChangesParams2 params = new RecentChangesParams2();
        params.setMaxReturn(2000);
        // This searcher is built from the engine itself, not from its internal revision cache.
        RecentChangesSearcher2 searcher = new RecentChangesSearcher2(engine);

        // Make sure the default sort is correct
        params.setSearchDirection(0);
        // Direction 0 must give non-increasing dates; more than 200 results are required so the
        // pairwise checks cover many changesets.
        List<ChangeSet> changeSets = searcher.findRecentChangeSets(params);
        assertTrue(changeSets.size() > 200);
        // For each adjacent pair, the changeset before cs1 must be cs2 and the one after cs2 must
        // be cs1, so each pair costs two extra single-result searches.
        for (int i = 1; i < changeSets.size(); i++) {
            ChangeSet cs1 = changeSets.get(i - 1);
            ChangeSet cs2 = changeSets.get(i);
            assertTrue(cs1.getId() + " vs " + cs2.getId(), cs1.getDate() >= cs2.getDate());
            assertPrevChangeset(cs1, cs2);
            assertNextChangeset(cs2, cs1);
        }

        // Make sure the reverse sort works correctly
        params.setSearchDirection(1);
        // Direction 1 must return the same changesets in exactly reversed order, with
        // non-decreasing dates.
        List<ChangeSet> changeSets2 = searcher.findRecentChangeSets(params);
        assertEquals(changeSets.size(), changeSets2.size());
        for (int i = 0; i < changeSets2.size(); i++) {
            // Index i here matches index size - i - 1 of the first list; with 250 results, item 0
            // must equal the earlier item 249.
            assertEquals(changeSets.get(changeSets.size() - i - 1).getId(), changeSets2.get(i).getId());
            if (i > 0) {
                ChangeSet cs1 = changeSets2.get(i - 1);
                ChangeSet cs2 = changeSets2.get(i);
                assertTrue(cs1.getId() + " vs " + cs2.getId(), cs1.getDate() <= cs2.getDate());
                // The helper arguments are swapped relative to the first loop because this list
                // runs oldest first.
                assertPrevChangeset(cs2, cs1);
                assertNextChangeset(cs1, cs2);
            }
        }
    }

    @Test
    public void testFSH235() throws Exception {
        // Searches for one known changeset under three base paths: the root and two
        // subdirectories.
        final String primeCsid = "MAIN:erin:20041116234847";

        subtestFSH235(primeCsid, Path.ROOT);
        subtestFSH235(primeCsid, new Path("emptytests/empty_on_branch"));
        subtestFSH235(primeCsid, new Path("test/branching"));
    }

    /**
     * Sets both bounds to the same changeset with the inclusive flag true, so exactly that
     * changeset must come back.
     */
    private void subtestFSH235(String csid, Path path) throws Exception {
        RevisionCache revisionCache = engine.getRevisionCache();
        RecentChangesParams2 params = new RecentChangesParams2();
        ChangeSet cs = revisionCache.getChangeSet(csid);
        params.setBasePath(path);
        params.setMaxChangeset(cs, true);
        params.setMinChangeset(cs, true);

        RecentChangesSearcher2 searcher = new RecentChangesSearcher2(engine);
        List<ChangeSet> changeSets = searcher.findRecentChangeSets(params);
        assertEquals(1, changeSets.size());
        ChangeSet result = changeSets.get(0);
        assertEquals(csid, result.getId());
    }

    /**
     * Asserts that the changeset just after cs2, searched from the root path, is cs1.
     */
    private void assertNextChangeset(ChangeSet cs2, ChangeSet cs1) throws Exception {
        String nextCsid = findNextChangeset(cs2, Path.ROOT);
        assertEquals(cs1.getId(), nextCsid);
    }

    /**
     * Finds the oldest changeset newer than cs: direction 1 lists oldest first, cs is a lower
     * bound with the inclusive flag false so cs itself is skipped, and one result is enough;
     * get(0) throws when nothing is newer.
     */
    private String findNextChangeset(ChangeSet cs, Path path) throws Exception {
        RecentChangesParams2 nextParams = new RecentChangesParams2();
        nextParams.setBasePath(path);
        nextParams.setMaxReturn(1);
        nextParams.setSearchDirection(1);
        nextParams.setMaxChangeset(null, false);
        nextParams.setMinChangeset(cs, false);

        RecentChangesSearcher2 rcs = new RecentChangesSearcher2(engine);
        List<ChangeSet> nextChangesets = rcs.findRecentChangeSets(nextParams);
        return nextChangesets.get(0).getId();
    }

    /**
     * Asserts that the changeset just before cs2, searched from the root path, is cs3.
     */
    private void assertPrevChangeset(ChangeSet cs2, ChangeSet cs3) throws Exception {
        String prevCsid = findPrevChangeset(cs2, Path.ROOT);
        assertEquals(cs3.getId(), prevCsid);
    }

    /**
     * Mirror of findNextChangeset: direction 0 lists newest first and cs is an exclusive upper
     * bound, so the first result is the newest changeset older than cs.
     */
    private String findPrevChangeset(ChangeSet cs, Path path) throws Exception {
        RecentChangesParams2 prevParams = new RecentChangesParams2();
        prevParams.setBasePath(path);
        prevParams.setMaxReturn(1);
        prevParams.setSearchDirection(0);

        prevParams.setMinChangeset(null, false);
        prevParams.setMaxChangeset(cs, false);

        RecentChangesSearcher2 rcs = new RecentChangesSearcher2(engine);
        List<ChangeSet> prevChangesets = rcs.findRecentChangeSets(prevParams);
        return prevChangesets.get(0).getId();
    }

    /**
     * Steps one changeset each way from a fixed MAIN changeset, checks that the three ids all
     * differ, and checks both neighbours against fixed ids.
     */
    @Test
    public void testNextPrevChangeset() throws Exception {
        RevisionCache revisionCache = engine.getRevisionCache();
        ChangeSet currCs = revisionCache.getChangeSet("MAIN:erin:20030214060223");
        Path path = Path.ROOT;

        String nextCs = findNextChangeset(currCs, path);
        String prevCs = findPrevChangeset(currCs, path);

        assertFalse(nextCs.equals(prevCs));
        assertFalse(currCs.getId().equals(prevCs));
        assertFalse(currCs.getId().equals(nextCs));

        // The expected next id matches the current id in everything after its first colon, so the
        // search must still treat them as different changesets.
        assertEquals("yoyo:erin:20030214060223", nextCs);
        assertEquals("MAIN:dave:20030214044800", prevCs);
    }
}
