/*
 * Runs EyeQL queries against the sanity repository loaded by the shared test fixtures and checks
 * what comes back. Each test sends its query text through doQuery to RepSanity1Test.doQuery, using
 * the engine acquired in setUp. It then reads the SearchResults either as revision ids or as
 * tabular rows. setUp pushes a Disposer thread instance before acquiring the engine, and tearDown
 * pops it before stopping the fixtures. Each test is bracketed by the same clean-start check.
 */
package com.atlassian.fisheye.it.search.query;

import com.atlassian.fisheye.it.cvsrep.RepSanity1Test;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.search.SearchResults;
import com.evbevex.fisheye.search.query.ReturnClause;
import com.evbevex.fisheye.util.Disposer;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests that return clauses work
 *
 */
public final class EyeqlReturnClauseSanityTest {

    /**
     * Engine for the sanity repository, acquired again in each setUp and shared by every query the
     * test makes through doQuery.
     */
    private RepositoryEngine engine;

    @Before
    public void setUp() throws Exception {
        // Checked before anything is pushed or loaded, and again at the end of tearDown after
        // stop, so fixtures left behind by a test are caught.
        TestFishEyeInstances.checkCleanStart();
        Disposer.pushThreadInstance();
        RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();
        engine = handle.acquireEngine();
    }

    @After
    public void tearDown() throws Exception {
        // Popped before the fixtures are stopped, reversing the push-then-acquire order of setUp.
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
        TestFishEyeInstances.checkCleanStart();
    }

    /**
     * Runs one path query three ways (no direction, asc and desc). It requires equal result
     * counts, ascending ids that equal the descending ids read backwards, and every id of the
     * undirected query present in both directed results.
     */
    @Test
    public void testOrderByDirection() throws Exception {
        SearchResults canonical = doQuery("select revisions where path like \"/test/support/thread1308/readme\" order by date");
        SearchResults asc = doQuery("select revisions where path like \"/test/support/thread1308/readme\" order by date asc");
        SearchResults desc = doQuery("select revisions where path like \"/test/support/thread1308/readme\" order by date desc");

        Assert.assertEquals(canonical.size(), desc.size());
        Assert.assertEquals(canonical.size(), asc.size());

        SearchResults.RevisionResultsIterator ascRevs = asc.iterateRevisions(0);
        SearchResults.RevisionResultsIterator descRevs = desc.iterateRevisions(0);
        SearchResults.RevisionResultsIterator canonicalRevs = canonical.iterateRevisions(0);
        Set<Integer> ascRevidset = new HashSet<Integer>();
        Set<Integer> descRevidset = new HashSet<Integer>();
        Set<Integer> canonicalRevidset = new HashSet<Integer>();
        int[] ascRevids = new int[asc.size()];
        int[] descRevids = new int[desc.size()];

        // Descending ids are written from the end of the array, so with three results the first
        // desc id lands at index 2 and the last at index 0. All three iterators advance together,
        // which relies on the equal sizes asserted above.
        int counter = 0;
        while (ascRevs.hasNext()) {
            ascRevids[counter] = ascRevs.nextItemId();
            descRevids[descRevids.length - counter - 1] = descRevs.nextItemId();

            ascRevidset.add(ascRevids[counter]);
            descRevidset.add(descRevids[descRevids.length - counter - 1]);
            canonicalRevidset.add(canonicalRevs.nextItemId());

            counter++;
        }

        // Compares the reversed descending order with the ascending order position by position.
        int i = 0;
        for (; i < canonical.size(); ++i) {
            Assert.assertEquals(ascRevids[i], descRevids[i]);
        }

        // Checks membership in one direction: each id of the undirected query must appear in both
        // directed sets.
        for (Integer revid : canonicalRevidset) {
            Assert.assertTrue(ascRevidset.contains(revid));
            Assert.assertTrue(descRevidset.contains(revid));
        }
    }

    /**
     * Checks that the return clause yields rows with the listed fields in order. It covers a head
     * revision on a named branch, a date-limited revision on MAIN and a multi-valued tags field.
     */
    @Test
    public void testSimple() throws Exception {
        SearchResults results = doQuery("select revisions where path like /test/support/thread1308/readme and is head on yoyo return path, revision, author, date, comment, csid, totalLines, linesAdded, linesRemoved, isBinary, isDeleted, isAdded, isCopied, isMoved");
        Assert.assertEquals(1, results.size());
        // Fourteen expected values in return-clause order. The date is an Instant built in UTC,
        // counts are Integer values and the flag fields are strings, because the row comparison
        // uses equals.
        Object[] e = new Object[]{
                new Path("test/support/thread1308/readme"), "1.1.1.1", "jdoe",
                ZonedDateTime.of(2003, 2, 14, 6, 2, 23, 0, ZoneOffset.UTC).toInstant(), "\n", "yoyo:jdoe:20030214060223",
                1, 0, 0, "false", "false", "false", "false", "false"};
        assertResultsContain(e, results);

        results = doQuery("select revisions where path like /test/support/thread1308/readme and date < 2003-02-16 and on branch MAIN return path, revision, author, date, comment, csid, totalLines, linesAdded, linesRemoved, isBinary, isDeleted, isAdded, isCopied, isMoved");
        Assert.assertEquals(1, results.size());
        // Differs from the first expected row in revision, comment, csid prefix, linesAdded and
        // isAdded.
        e = new Object[]{
                new Path("test/support/thread1308/readme"), "1.1", "jdoe",
                ZonedDateTime.of(2003, 2, 14, 6, 2, 23, 0, ZoneOffset.UTC).toInstant(), "Initial revision\n", "MAIN:jdoe:20030214060223",
                1, 1, 0, "false", "false", "true", "false", "false"};
        assertResultsContain(e, results);

        results = doQuery("select revisions where tagged CHALK_t2 return path, revision, tags");
        Assert.assertEquals(1, results.size());
        String[] tags = new String[]{
                "build-128",
                "build-129",
                "build-126",
                "build-127",
                "build-124",
                "build-125",
                "build-122",
                "build-123",
                "PROD_136$BP",
                "CHALK$BP",
                "build-135",
                "build-136",
                "build-131",
                "build-132",
                "build-133",
                "build-134",
                "build-130",
                "CHALK_t2",
                "CHALK_t3",
                "CHALK_t1",
                "JMSIFY_BP",
                "JMSIFY$BP"};
        // Sorted because the array comparison in assertResultsContain is order-sensitive, so the
        // returned tags value must come back in this same sorted order to match.
        Arrays.sort(tags);
        e = new Object[]{new Path("test/CleanSweeper.java"), "1.9", tags};
        assertResultsContain(e, results);
    }

    /**
     * Passes when at least one tabular row matches every expected field, and fails otherwise; e
     * must have exactly one entry per return-clause field. An array value is compared as String[]
     * with Arrays.equals, and any other value with expected.equals(value). A null expected value
     * never matches, and each row value must be non-null because getClass is called on it.
     */
    private void assertResultsContain(Object[] e, SearchResults collator) throws Exception {
        Assert.assertTrue(collator.hasTabularResults());
        ReturnClause md = collator.getReturnClause();
        Assert.assertEquals(md.numFields(), e.length);

        SearchResults.TabularResultsIterator results = collator.iterateData(0);

        possible:
        while (results.hasNext()) {
            SearchResults.ResultRow row = results.nextRow();
            for (int i = 0; i < md.numFields(); i++) {
                Object expectedValue = e[i];
                Object value = row.get(i);
                boolean eq;
                if (value.getClass().isArray()) {
                    eq = (expectedValue != null &&
                            Arrays.equals((String[])value, (String[])expectedValue));
                } else
                    eq = (expectedValue != null && expectedValue.equals(value));
                // each field should match on the record we find
                if (!eq){
                    // The first mismatching field abandons this row, and the labelled loop moves
                    // on to the next one.
                    continue possible;
                }
            }
            // Every field matched, so the search stops at the first matching row.
            return;
        }
        // Reached when no row matched all fields, including when there are no rows at all.
        Assert.fail("could not find it");
    }

    private SearchResults doQuery(String ql) throws Exception {
        return RepSanity1Test.doQuery(ql, engine);
    }
}
