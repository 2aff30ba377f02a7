/*
 * Integration test that changes the revisions in a Crucible review and checks that FishEye's view
 * of them follows. Each test builds a review on test/test.text at 1.86, 1.87 and 1.88 in the
 * sanity1 repository, then adds or removes revisions or switches diff mode. After each change it
 * runs bounceTransaction and then oneOffScan before checking. assertReviewState then compares the
 * revision cache's review ids and a draft-review search against the revisions expected to be
 * visible.
 */
package com.evbevex.fisheye.rep.impl;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.FileRevisionManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.search.SearchResults;
import com.evbevex.fisheye.search.query.FishQuery;
import com.evbevex.fisheye.util.Disposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test interactions between FishEye and Crucible and in particular
 * make sure that the fishEye DB (and hence the search engine) is kept up to date
 * when reviews are added and removed
 */
public final class ReviewInfoDAOTest {

    /**
     * Taken in setUp from DefaultReviewManager.get(), only after the repository is loaded and
     * reindexed.
     */
    private ReviewManager reviewManager;

    @Before
    public void setUp() throws Exception {
        // Order matters: old data is deleted before sanity1 is loaded, and a Disposer instance is
        // pushed for this thread before the reindex runs.
        TestFishEyeInstances.checkCleanStart();

        TestFishEyeInstances.deleteData0();
        TestFishEyeInstances.deleteCruDB();


        TestFishEyeInstances.loadSanity1();
        Disposer.pushThreadInstance();

        TestFishEyeInstances.getSanity1Repos().requestCrucibleReindex(true);
        reviewManager = DefaultReviewManager.get();

    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp in reverse: pops the Disposer instance, then commits and closes the
        // Hibernate session before stopping the instances.
        Disposer.popThreadInstance();
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
        TestFishEyeInstances.stop();
    }

    @Test
    public void testDiffFileStuff() throws Exception {
        HibernateUtil.beginTransaction();
        RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();

        FecruUser joe = ModelUtils.makeAndSaveUser("joe");
        Project defaultProject = ModelUtils.getProjectManager().getDefaultProject();
        Review r1 = reviewManager.createReview(ModelUtils.getProjectManager(), defaultProject, "review 1", joe);

        CrucibleRevision cr88 = FileRevisionManager.createRevision("cvs", "test/test.text", "1.88", "1.88", new Date());
        CrucibleRevision cr87 = FileRevisionManager.createRevision("cvs", "test/test.text", "1.87", "1.87", new Date());
        CrucibleRevision cr86 = FileRevisionManager.createRevision("cvs", "test/test.text", "1.86", "1.86", new Date());

        // The first revision is added as the base; with diff mode on, the asserts below expect
        // only the later revisions to be visible.
        FileRevisionExtraInfo frx = r1.addRevision(cr86);
        frx.addRevision(1, cr87);
        frx.setShowAsDiff(true);

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);

        //rev 87 is now visible to FishEye : the diff is not
        assertReviewState(r1.getId(), false, true, false);

        // Adds 1.88 at position 2 and removes the base 1.86, which leaves 1.87 as the base, so
        // only 1.88 is expected to stay visible.
        frx.addRevision(2, cr88);
        frx.removeRevision(cr86);

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);
        assertReviewState(r1.getId(), false, false, true); //erk, 86 is removed but the 87->86 diff has become 87->88

        frx.addRevision(0, cr86); //stick it back in now

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);
        assertReviewState(r1.getId(), false, true, true);

        // A full Crucible reindex must give the same state as the incremental scans before it.
        handle.requestCrucibleReindex(true);
        assertReviewState(r1.getId(), false, true, true);

        // Turning diff mode off makes every revision in the list visible, so all three are
        // expected.
        frx.setShowAsDiff(false); //switch to visible

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);
        assertReviewState(r1.getId(), true, true, true);

        // Removing the whole entry must clear the review from every revision and from the search.
        r1.removeFRX(frx);

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);
        assertReviewState(r1.getId(), false, false, false);

    }

    @Test
    public void testWholeFileStuff() throws Exception {
        HibernateUtil.beginTransaction();
        RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();

        FecruUser joe = ModelUtils.makeAndSaveUser("joe");
        Project defaultProject = ModelUtils.getProjectManager().getDefaultProject();
        Review r1 = reviewManager.createReview(ModelUtils.getProjectManager(), defaultProject, "review 1", joe);

        CrucibleRevision cr88 = FileRevisionManager.createRevision("cvs", "test/test.text", "1.88", "1.88", new Date());
        CrucibleRevision cr87 = FileRevisionManager.createRevision("cvs", "test/test.text", "1.87", "1.87", new Date());
        CrucibleRevision cr86 = FileRevisionManager.createRevision("cvs", "test/test.text", "1.86", "1.86", new Date());

        FileRevisionExtraInfo frx = r1.addRevision(cr86);
        // Whole-file mode: each revision in the entry is expected to be visible, with no base left
        // out.
        frx.setShowAsDiff(false);

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);

        //rev 86 is now visible to FishEye
        assertReviewState(r1.getId(), true, false, false);


        frx.addRevision(1, cr87);

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);
        assertReviewState(r1.getId(), true, true, false);

        // With the base removed the state is expected to match the diff case, since 1.87 is then
        // the only revision.
        frx.removeRevision(cr86);

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);
        assertReviewState(r1.getId(), false, true, false);


        frx.addRevision(0, cr86); //stick it back in now

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);

        assertReviewState(r1.getId(), true, true, false);

        frx.addRevision(2, cr88);

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);

        assertReviewState(r1.getId(), true, true, true);

        // Switching to diff mode hides the first revision, so with 86, 87 and 88 present only 87
        // and 88 are expected.
        frx.setShowAsDiff(true);    //make it a diff
        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);
        assertReviewState(r1.getId(), false, true, true); //86 should disappear

        //reindex everything where should get same
        handle.requestCrucibleReindex(true);
        assertReviewState(r1.getId(), false, true, true);

        r1.removeFRX(frx);

        HibernateUtil.bounceTransaction();
        handle.oneOffScan(true);
        assertReviewState(r1.getId(), false, false, false);

    }

    /**
     * Each flag says whether that revision should show this review. For example, (false, true,
     * true) expects 1.86 to carry no review ids, 1.87 and 1.88 to carry exactly reviewid, and the
     * search to return exactly those two keys.
     */
    private void assertReviewState(Integer reviewid, boolean r86, boolean r87, boolean r88) throws Exception {

        RevInfoKey rik86 = new RevInfoKey(new Path("test/test.text"), "1.86");
        RevInfoKey rik87 = new RevInfoKey(new Path("test/test.text"), "1.87");
        RevInfoKey rik88 = new RevInfoKey(new Path("test/test.text"), "1.88");

        RepositoryEngine engine = TestFishEyeInstances.getSanity1Repos().acquireEngine();

        List<RevInfoKey> expectedRevisions = new ArrayList<RevInfoKey>();

        if (r86) {
            expectedRevisions.add(rik86);
            assertContainsReviews(rik86, reviewid);
        } else {
            assertContainsReviews(rik86);
        }

        if (r87) {
            expectedRevisions.add(rik87);
            assertContainsReviews(rik87, reviewid);
        } else {
            assertContainsReviews(rik87);
        }

        if (r88) {
            expectedRevisions.add(rik88);
            assertContainsReviews(rik88, reviewid);
        } else {
            assertContainsReviews(rik88);
        }

        // The search must return the same revisions as the flags, so the cache and the search
        // index are checked against each other.
        FishQuery fq = FishQuery.parse("select revisions where in any draft review", new ArrayList<>());

        SearchResults results = engine.getSearchManager().runQuery(fq, true);

        List<RevInfoKey> foundRevisions = new ArrayList<RevInfoKey>();

        SearchResults.RevisionResultsIterator i = results.iterateRevisions(0);
        while (i.hasNext()) {
            foundRevisions.add(i.nextItem().getRevInfoKey());
        }

        // The equal size together with containment both ways makes the lists match as sets,
        // whatever their order.
        Assert.assertEquals(expectedRevisions.size(), foundRevisions.size());
        Assert.assertTrue(expectedRevisions.containsAll(foundRevisions));
        Assert.assertTrue(foundRevisions.containsAll(expectedRevisions));


    }

    /**
     * With no review ids passed, the revision must carry no reviews at all; otherwise it must
     * carry exactly the given ids.
     */
    private void assertContainsReviews(RevInfoKey rik, Integer... reviews) throws Exception {
        RepositoryEngine engine = TestFishEyeInstances.getSanity1Repos().acquireEngine();
        RevisionCache cache = engine.getRevisionCache();
        FileRevision fr = cache.getFileRevision(rik);

        // Copied into a list so it can be compared with the varargs array through containsAll in
        // both directions.
        List<Integer> ids = new ArrayList<Integer>(fr.getReviewIds());
        Assert.assertEquals(reviews.length, ids.size());
        List<Integer> expected = Arrays.asList(reviews);

        Assert.assertTrue(ids.containsAll(expected));
        Assert.assertTrue(expected.containsAll(ids));

    }

}
