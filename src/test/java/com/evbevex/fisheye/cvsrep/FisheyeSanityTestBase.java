/*
 * Base for sanity tests that run against a booted instance. The static fisheyeSetUp and
 * fisheyeTearDown carry no JUnit annotation, so subclasses must call them; they push and pop a
 * thread Disposer and set or clear the Spring context resources. For each test, setUp acquires an
 * engine from the subclass's handle and looks up managers from the Spring context, and tearDown
 * rolls back and closes the Hibernate session. The helper assertions run query-language strings
 * through the engine's search manager and check the results.
 */
package com.evbevex.fisheye.cvsrep;

import com.atlassian.fecru.user.UserPermissionsTestRule;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.search.SearchManager;
import com.evbevex.fisheye.search.SearchResults;
import com.evbevex.fisheye.search.query.FishQuery;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.FisheyeContextLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;

public abstract class FisheyeSanityTestBase {
    protected RepositoryEngine engine;
    protected RepositoryHandle handle;
    protected ReviewManager reviewManager;
    protected RepositoryManager repositoryManager;
    protected UserPermissionsTestRule userPermissionsTestRule;

    public static void fisheyeSetUp() throws Exception {
        Disposer.pushThreadInstance();
        // Two resource locations separated by a semicolon. They are cleared again in
        // fisheyeTearDown.
        FisheyeContextLoader.contextConfigurationResources = "classpath:com/atlassian/fisheye/webspringcontext/webTestApplicationContext.xml;WEB-INF/applicationContext.xml";
    }

    public static void fisheyeTearDown() throws Exception {
        FisheyeContextLoader.contextConfigurationResources = null;
        // Undone in reverse order of setup: the resources are cleared, the Disposer is popped,
        // then the instances are stopped.
        Disposer.popThreadInstance();

        TestFishEyeInstances.stop();
    }

    protected abstract RepositoryHandle whichHandle() throws Exception;


    @Before
    public void setUp() throws Exception {
        // boot up
        handle = whichHandle();
        engine = handle.acquireEngine();
        reviewManager = SpringContext.getComponentByClass(ReviewManager.class);
        Assert.assertNotNull("reviewManager set up properly", reviewManager);
        repositoryManager = SpringContext.getComponentByClass(RepositoryManager.class);
        Assert.assertNotNull("repositoryManager set up properly", repositoryManager);

        // Created through Spring, and its before() is invoked by hand because it is not declared
        // as a JUnit rule here. Its after() runs first in tearDown.
        userPermissionsTestRule = (UserPermissionsTestRule) SpringContext.createComponent(UserPermissionsTestRule.class);
        userPermissionsTestRule.before();
    }

    @After
    public void tearDown() throws Exception {
        userPermissionsTestRule.after();
        // Rolled back rather than committed, so data written by a test does not carry into the
        // next one.
        HibernateUtil.forceRollbackTransaction();
        HibernateUtil.closeSession();
    }

    /**
     * Scans the revisions from index 0 and returns at the first one whose path string and revision
     * both match. Otherwise it prints every result and fails, naming only the revision.
     */
    protected void assertResultsContain(String path, String rev, SearchResults collator) throws Exception {
        SearchResults.RevisionResultsIterator results = collator.iterateRevisions(0);
        while (results.hasNext()) {
            FileRevision info = results.nextItem();
            if (path.equals(info.getPath().toString()) && rev.equals(info.getRevision())) {
                return;
            }
        }
        System.out.println("could not find " + rev + " in ");
        dumpResults(collator);
        Assert.fail("could not find " + rev);
    }

    /**
     * On a mismatch the actual revisions are printed before the assertion, so a failing count
     * shows what was found.
     */
    protected void assertResultsSize(int expected, SearchResults results) throws Exception {
        int size = results.size();
        if (expected != size) {
            System.out.println("Found instead:");
            dumpResults(results);
        }
        Assert.assertEquals(expected, size);
    }

    private void dumpResults(SearchResults results) throws DbException {
        SearchResults.RevisionResultsIterator i = results.iterateRevisions(0);
        while (i.hasNext()) {
            FileRevision fi = i.next();
            System.out.println(" " + fi.getRevInfoKey() + "  " + fi.getRevID());
        }
    }

    protected SearchResults doQuery(String ql) throws Exception {
        return doQuery(ql, engine);
    }


    /**
     * Parse errors are printed and then fail the assertion, so a malformed query never reaches the
     * search manager.
     */
    public static SearchResults doQuery(String ql, RepositoryEngine engine) throws Exception {
        List<String> errors = new ArrayList<String>();
        FishQuery fq = FishQuery.parse(ql, errors);
        if (!errors.isEmpty()) {
            System.out.println(errors);
        }
        Assert.assertTrue(errors.isEmpty());
        // Prints the parsed query as rebuilt by makeQueryString, which shows how the input string
        // was understood.
        System.out.println("q= " + fq.makeQueryString());
        SearchManager searchManager = engine.getSearchManager();
        return searchManager.runQuery(fq, true);
    }
}
