/*
 * Runs content searches for 'obscure' against the sanity repository, with and without branch
 * filters and group by clauses, and checks that each returns the same four file revisions. setUp
 * pushes a Disposer thread instance before acquiring the engine. tearDown pops it, stops the test
 * instances and checks for a clean start, so each test gets its own engine. assertResults compares
 * grouping and the revision set.
 */
package com.atlassian.fisheye.reptest;

import com.atlassian.fisheye.it.cvsrep.RepSanity1Test;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.search.SearchResults;
import com.evbevex.fisheye.util.Disposer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class CRU715Test {
    private RepositoryEngine engine;

    @Before
    public void setUp() throws Exception {
        Disposer.pushThreadInstance();
        RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();
        engine = handle.acquireEngine();
    }

    @After
    public void tearDown() throws Exception {
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
        TestFishEyeInstances.checkCleanStart();
    }

    @Test
    public void testJoinsAndGroupBy() throws Exception {
        assertResults(doQuery("select revisions where content matches 'obscure' and on branch MAIN group by file"), true);
        assertResults(doQuery("select revisions where content matches 'obscure' group by file"), true);
        assertResults(doQuery("select revisions where content matches 'obscure' and on branch MAIN group by changeset"), true);
        assertResults(doQuery("select revisions where content matches 'obscure' group by changeset"), true);

        // without a group by clause the results are not grouped
        assertResults(doQuery("select revisions where content matches 'obscure' and on branch MAIN"), false);
        assertResults(doQuery("select revisions where content matches 'obscure'"), false);
    }

    private void assertResults(SearchResults results, boolean grouped) throws Exception {
        // The four hits are the same for every query; only isGrouped must follow whether a group
        // by clause was given.
        Assert.assertEquals(4, results.size()); // 4 results from all searches
        Assert.assertEquals(grouped, results.isGrouped());
        List<RevInfoKey> keys = new ArrayList<RevInfoKey>();
        SearchResults.RevisionResultsIterator i = results.iterateRevisions(0);
        while (i.hasNext()) {
            RevInfoKey k = i.nextItem().getRevInfoKey();
            // Each of the four items must start a group, so grouping by file or by changeset must
            // not merge any two hits into one group.
            Assert.assertTrue(i.isStartOfGroup());
            keys.add(k);
        }
        Assert.assertEquals(4, keys.size());
        assertResultsContain("CRU-715/CardNumberFormatter.java", "1.3", keys);
        assertResultsContain("CRU-715/CreditCardDisplayFormat.java", "1.5", keys);
        assertResultsContain("CRU-715/changelog.txt", "1.1", keys);
        assertResultsContain("CRU-715/spec.txt", "1.1", keys);
    }

    /**
     * Relies on RevInfoKey equality, because a fresh key is built from the path and revision and
     * looked up with contains.
     */
    private void assertResultsContain(String path, String rev, List results) throws Exception {
        Assert.assertTrue(results.contains(new RevInfoKey(new Path(path), rev)));
    }

    /**
     * Delegates to the shared helper in RepSanity1Test, using this test's engine.
     */
    private SearchResults doQuery(String ql) throws Exception {
        return RepSanity1Test.doQuery(ql, engine);
    }


}
