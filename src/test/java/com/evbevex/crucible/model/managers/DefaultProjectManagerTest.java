/*
 * Tests how the project manager numbers reviews with perma ids, using the real Spring context and
 * Hibernate session provided by MultithreadedServiceTestBase. The single-threaded tests show that
 * numbers are kept per project key: they start at 1, rise by one per call, carry on after a key is
 * moved or a project is deleted and recreated, and follow on from a number already stored for the
 * key. The concurrent test runs the base class's workers, each drawing NUMBER_OF_PERMAIDS numbers
 * for the default project, and then checks that all the numbers collected are distinct.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.PermaIdKey;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewPermaId;
import com.evbevex.crucible.model.ReviewType;
import com.evbevex.crucible.spi.MultithreadedServiceTestBase;
import com.evbevex.fisheye.config.SpringContext;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.Random;

import org.hamcrest.Matchers;
import org.hibernate.Session;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class DefaultProjectManagerTest extends MultithreadedServiceTestBase {

    private ProjectManager projectManager;
    private Project project;

    /**
     * Collects every number reported by the workers; add returning false means two draws produced
     * the same number.
     */
    private IntOpenHashSet allIds;

    /**
     * Draws per worker; the concurrent test's expected total of 10000 corresponds to ten workers
     * of this size.
     */
    private final int NUMBER_OF_PERMAIDS = 1000;

    @Before
    public void setUp() throws Exception {
        // Looked up from the Spring context by bean name; the default project is used by
        // testGetNextPermaId and by every worker.
        projectManager = (ProjectManager) SpringContext.getComponent("projectManager");
        project = projectManager.getDefaultProject();
    }

    @Test
    public void testGetNextPermaId() throws Exception {
        final String TEST_PROJ_KEY = "TEST";

        // A transaction is ensured before any draw, since checkPermaId saves into the current
        // session.
        HibernateUtil.ensureTransaction();
        checkPermaId("expecting initial value to be 1", project, 1);
        checkPermaId("value should increase by 1 on each call", project, 2);

        // The default project gets key TEST, and a new project with TEST draws 3, so the count for
        // a key carries on across the projects that use it.
        projectManager.changeProjectKey(project, TEST_PROJ_KEY);
        Project testProj = projectManager.createProject("Test", TEST_PROJ_KEY);
        checkPermaId("after project key change new project key continues as well as the old key", testProj, 3);

        // The new project is expected to draw 3, the next number after the last one used.
        project = projectManager.createProject("New CR", "CR");
        checkPermaId("new project with old key created, numeration should continue from next number after last used", project, 3);
    }

    @Test
    public void testGetNextPermaId_NewProject() throws Exception {
        final String TEST_PROJ_KEY = "TEST-NP";
        HibernateUtil.ensureTransaction();
        Project testProj = projectManager.createProject("Test2", TEST_PROJ_KEY);
        // A second project with the same key is created and discarded; testProj must still start
        // at 1, so creating it uses up no number.
        projectManager.createProject("Test 2", TEST_PROJ_KEY);
        checkPermaId("new projects should be initialised by 1", testProj, 1);
        checkPermaId("next value increses by 1", testProj, 2);

        // delete, re-create
        projectManager.deleteAllReviews(testProj, currentCrucibleUser, reviewManager);
        projectManager.deleteProject(testProj);
        testProj = projectManager.createProject("Test2", TEST_PROJ_KEY);
        checkPermaId("After deleting, review perma Id seem to remain in the database, so when we create new proj with same key, it will continue", testProj, 3);
    }

    @Test
    public void testGetNextPermaId_NewProjectOnExistentKey() throws Exception {
        final String TEST_PROJ_KEY = "TEST-NPOEK";
        HibernateUtil.ensureTransaction();
        // A stored record for this key with number 32 acts as the last one used, so the new
        // project starts at 33, then 34, and 35 after being deleted and recreated.
        session().save(new ReviewPermaId(null, TEST_PROJ_KEY, 32));
        Project testProj = projectManager.createProject("Test2", TEST_PROJ_KEY);
        projectManager.createProject("Test 2", TEST_PROJ_KEY);
        checkPermaId("should be initialised at next value after last one stored", testProj, 33);
        checkPermaId("next value increses by 1", testProj, 34);

        // delete, re-create
        projectManager.deleteAllReviews(testProj, currentCrucibleUser, reviewManager);
        projectManager.deleteProject(testProj);
        testProj = projectManager.createProject("Test2", TEST_PROJ_KEY);
        checkPermaId("After deleting, review perma Id seem to remain in the database, so when we create new proj with same key, it will continue", testProj, 35);

    }

    /**
     * Each call draws exactly one number for a fresh Review, so consecutive calls on the same
     * project show the step of one; the review is saved to the current session after the check.
     */
    private void checkPermaId(String reason, Project project, int expectedId) {
        Review r = new Review();
        Assert.assertEquals(reason,
                expectedId, projectManager.getNextPermaId(project, r).getPermaIdKey().getNumber());
        session().save(r);
    }

    /**
     * Current Hibernate session for the calling thread, as provided by HibernateUtil.
     */
    private Session session() {
        return HibernateUtil.currentSession();
    }

    /**
     * The size check relies on every worker having added its numbers through verifyStateOnShutdown
     * by the time startWorkers returns; a repeated number fails inside that hook, and a shortfall
     * fails here.
     */
    @Test
    public void testConcurrentGetNextPermaId() throws Exception {
        allIds = new IntOpenHashSet(10000);
        startWorkers();

        Assert.assertThat("All requested perma ids generated", allIds, Matchers.hasSize(10000));
    }

    @Override
    public Worker getWorker() {
        // Each worker keeps its own arrays of numbers and delays, so workers write no shared state
        // while they run.
        return new Worker() {
            private final int[] ids = new int[NUMBER_OF_PERMAIDS];
            private final int[] delays = new int[NUMBER_OF_PERMAIDS];

            {
                Random rand = new Random();
                for (int i = 0; i < NUMBER_OF_PERMAIDS; i++) {
                    delays[i] = rand.nextInt(3) + 2;
                }
            }

            @Override
            public void runImpl() throws Exception {
                // Each worker thread ensures its own transaction and closes its own session after
                // its last draw.
                HibernateUtil.ensureTransaction();
                for (int i = 0; i < NUMBER_OF_PERMAIDS; i++) {
                    // The name joins worker id and index, for example "2_7" for worker 2's eighth
                    // review; the review is saved before a number is drawn for it.
                    Review review = new Review(projectManager, project, ReviewType.REVIEW, getId() + "_" + i);
                    session().save(review);
                    final PermaIdKey key = projectManager.getNextPermaId(project, review).getPermaIdKey();
                    ids[i] = key.getNumber();
                    Thread.sleep(delays[i]);
                }
                HibernateUtil.closeSession();
            }

            @Override
            public void verifyStateOnShutdown() {
                // Runs after the worker stops and adds its numbers to the shared set, failing on
                // the first one already added by any worker.
                for (int i = 0; i < NUMBER_OF_PERMAIDS; i++) {
                    Assert.assertTrue("expected id to be unique", allIds.add(ids[i]));
                }
            }
        };
    }
}
