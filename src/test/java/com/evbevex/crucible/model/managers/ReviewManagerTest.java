/*
 * Exercises the review manager against a sanity test instance. Each test starts from three blank
 * reviews and three saved users; two reviews stay in the default project and one is moved to a
 * second project. Tests open and commit their own Hibernate transactions around setup writes.
 * Several tests close the session so that later reads cannot be answered from objects the session
 * already holds. Change logs, comments, revisions, reviewers and properties are built per test and
 * checked through the manager's queries. The SQL in-clause limit is a JVM-wide system property, so
 * setUp records it and tearDown restores it after any test that lowers it.
 */
package com.evbevex.crucible.model.managers;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.CrucibleSysProps;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.FRXComment;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewType;
import com.evbevex.crucible.model.StateChangeLog;
import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.crucible.util.UseTestSpringContextTestCase;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.google.common.collect.Sets;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.hibernate.CacheMode;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * This class provides tests for the review manager class.
 */
public class ReviewManagerTest extends UseTestSpringContextTestCase {
    private Review review1;
    private Review review2;
    private Review review3;
    /**
     * Holds review1 and review2 once setUp has run; the delete test relies on this count of two.
     */
    private Project defaultProject;
    /**
     * Created in setUp and given review3, so per-project queries can be told apart from the
     * default project.
     */
    private Project otherProject;
    private ReviewManager reviewManager;
    private CommentManager commentManager;
    private FecruUser user1;
    private FecruUser user2;
    private FecruUser user3;

    /**
     * Limit in force before the test, put back in tearDown so a value lowered by one test does not
     * carry into later tests.
     */
    private int oldSqlInClauseSizeLimit;


    @Before
    public void setUp() throws Exception {
        TestFishEyeInstances.loadSanity1();
        commentManager = (CommentManager) SpringContext.getComponent("commentManager");

        HibernateUtil.beginTransaction();
        // The reviews must exist before the project move below, which takes review3 as its
        // argument.
        review1 = ModelUtils.createBlankTestReview("review1");
        review2 = ModelUtils.createBlankTestReview("review2");
        review3 = ModelUtils.createBlankTestReview("review3");

        HibernateUtil.bounceTransaction();

        defaultProject = ModelUtils.getProjectManager().getDefaultProject();
        otherProject = ModelUtils.getProjectManager().createProject("project 2", "PROJ2");
        ModelUtils.getProjectManager().moveReviewToProject(review3, otherProject);
        user1 = ModelUtils.makeAndSaveUser("user1");
        user2 = ModelUtils.makeAndSaveUser("user2");
        user3 = ModelUtils.makeAndSaveUser("user3");
        
        HibernateUtil.commitTransaction();

        reviewManager = DefaultReviewManager.get();
        oldSqlInClauseSizeLimit = CrucibleSysProps.SQL_IN_CLAUSE_SIZE_LIMIT;
    }


    @After
    public void tearDown() throws Exception {
        // Restored before the commit and close, so an exception from either cannot leave a lowered
        // limit in place.
        setSqlInClauseSizeLimit(oldSqlInClauseSizeLimit);
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
        TestFishEyeInstances.stop();
    }

    @Test
    public void testReviewExists() throws Exception {
        Assert.assertTrue(reviewManager.reviewExists(review1.getPermaId()));
        Assert.assertTrue(reviewManager.reviewExists(review2.getPermaId()));
        Assert.assertTrue(reviewManager.reviewExists(review3.getPermaId()));

        // Well-formed keys that match none of the created reviews must report false.
        Assert.assertFalse(reviewManager.reviewExists("CR-5678"));
        Assert.assertFalse(reviewManager.reviewExists("FOO-666"));

        // and some invalid stuff
        Assert.assertFalse(reviewManager.reviewExists("non matching non existent"));

    }

    @Test
    public void testReviewsAreActuallyReviewsAndNotSomethingElseLikeSnippets() throws Exception {
        Assert.assertEquals(ReviewType.REVIEW, review1.getType());
        Assert.assertEquals(ReviewType.REVIEW, review2.getType());
        Assert.assertEquals(ReviewType.REVIEW, review3.getType());

    }

    @Test
    public void testCountStatesOn() {
        // All change logs and most queries below share this calendar, so their timestamps differ
        // only by the minutes added. cal.set leaves the millisecond field untouched, so logs and
        // queries also agree on milliseconds.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.set(2008, 0, 20, 0, 0, 0);

        HibernateUtil.beginTransaction();
        // Timeline from the base instant T: review1 Draft at T, review2 Draft at T+6, review1
        // Approval at T+8, review1 and review3 Review at T+23, review2 Approval at T+27, review2
        // Review at T+28, and review1 Summarize at T+43.
        StateChangeLog changeLog = new StateChangeLog("Draft", review1.getId(), review1.getCreator());
        changeLog.setTimeStamp(cal.getTime());
        HibernateUtil.currentSession().save(changeLog);

        cal.add(Calendar.MINUTE, 6);
        changeLog = new StateChangeLog("Draft", review2.getId(), review2.getCreator());
        changeLog.setTimeStamp(cal.getTime());
        HibernateUtil.currentSession().save(changeLog);

        cal.add(Calendar.MINUTE, 2);
        changeLog = new StateChangeLog("Approval", review1.getId(), review1.getCreator());
        changeLog.setTimeStamp(cal.getTime());
        HibernateUtil.currentSession().save(changeLog);

        cal.add(Calendar.MINUTE, 15);
        changeLog = new StateChangeLog("Review", review1.getId(), review1.getCreator());
        changeLog.setTimeStamp(cal.getTime());
        HibernateUtil.currentSession().save(changeLog);

        changeLog = new StateChangeLog("Review", review3.getId(), review3.getCreator());
        changeLog.setTimeStamp(cal.getTime());
        HibernateUtil.currentSession().save(changeLog);

        cal.add(Calendar.MINUTE, 4);
        changeLog = new StateChangeLog("Approval", review2.getId(), review2.getCreator());
        changeLog.setTimeStamp(cal.getTime());
        HibernateUtil.currentSession().save(changeLog);

        cal.add(Calendar.MINUTE, 1);
        changeLog = new StateChangeLog("Review", review2.getId(), review2.getCreator());
        changeLog.setTimeStamp(cal.getTime());
        HibernateUtil.currentSession().save(changeLog);

        cal.add(Calendar.MINUTE, 15);
        changeLog = new StateChangeLog("Summarize", review1.getId(), review1.getCreator());
        changeLog.setTimeStamp(cal.getTime());
        HibernateUtil.currentSession().save(changeLog);

        HibernateUtil.commitTransaction();

        // 1 minute past end
        cal.add(Calendar.MINUTE, 1);
        // The query instant is now T+44, after every logged change.
        Map<String, Long> stateCounts;

        // in the default project, 1 review should be in review state
        long started = System.currentTimeMillis();
        stateCounts = reviewManager.countStatesOn(cal.getTime(), defaultProject);
        // A state absent from the returned map has no reviews in it, so null is read as zero.
        long count = stateCounts.get("Review") == null ? 0 : stateCounts.get("Review");
        System.out.println("Query took " + (System.currentTimeMillis() - started) + " ms");
        // At T+44 the default project holds review1 in Summarize and review2 in Review; review3
        // belongs to the other project and is not counted.
        Assert.assertEquals(count, 1);

        // in the other project, exactly 1
        started = System.currentTimeMillis();
        stateCounts = reviewManager.countStatesOn(cal.getTime(), otherProject);
        count = stateCounts.get("Review") == null ? 0 : stateCounts.get("Review");
        System.out.println("Query took " + (System.currentTimeMillis() - started) + " ms");
        // review3 is the only review in the other project and has been in Review since T+23.
        Assert.assertEquals(count, 1);

        // in the default project, exactly 1 in summarize state
        started = System.currentTimeMillis();
        stateCounts = reviewManager.countStatesOn(cal.getTime(), defaultProject);
        count = stateCounts.get("Summarize") == null ? 0 : stateCounts.get("Summarize");
        System.out.println("Query took " + (System.currentTimeMillis() - started) + " ms");
        Assert.assertEquals(count, 1);

        // in the other project, exactly 0 in summarize state
        started = System.currentTimeMillis();
        stateCounts = reviewManager.countStatesOn(cal.getTime(), otherProject);
        count = stateCounts.get("Summarize") == null ? 0 : stateCounts.get("Summarize");
        System.out.println("Query took " + (System.currentTimeMillis() - started) + " ms");
        Assert.assertEquals(count, 0);

        // nothing in approval state
        started = System.currentTimeMillis();
        stateCounts = reviewManager.countStatesOn(cal.getTime(), defaultProject);
        count = stateCounts.get("Approval") == null ? 0 : stateCounts.get("Approval");
        System.out.println("Query took " + (System.currentTimeMillis() - started) + " ms");
        Assert.assertEquals(count, 0);

        // NOW go back 15 minutes and test that.
        cal.add(Calendar.MINUTE, -15);
        // At T+29, review1 has been in Review since T+23 and review2 since T+28, giving two.
        started = System.currentTimeMillis();
        stateCounts = reviewManager.countStatesOn(cal.getTime(), defaultProject);
        count = stateCounts.get("Review") == null ? 0 : stateCounts.get("Review");
        System.out.println("Query took " + (System.currentTimeMillis() - started) + " ms");
        Assert.assertEquals(count, 2);

        // ONE more minute
        cal.add(Calendar.MINUTE, -1);
        // T+28 is the exact instant of review2's Review log. The assertions below count review2 as
        // still in Approval, so a change stamped exactly at the queried time must not yet be in
        // effect.
        started = System.currentTimeMillis();
        stateCounts = reviewManager.countStatesOn(cal.getTime(), defaultProject);
        count = stateCounts.get("Review") == null ? 0 : stateCounts.get("Review");
        System.out.println("Query took " + (System.currentTimeMillis() - started) + " ms");
        Assert.assertEquals(count, 1);
        started = System.currentTimeMillis();
        stateCounts = reviewManager.countStatesOn(cal.getTime(), defaultProject);
        count = stateCounts.get("Approval") == null ? 0 : stateCounts.get("Approval");
        System.out.println("Query took " + (System.currentTimeMillis() - started) + " ms");
        Assert.assertEquals(count, 1);

        // correct if one ASSUMES a timezone?
        cal = new GregorianCalendar(TimeZone.getTimeZone("UTC - 10"));
        // TimeZone.getTimeZone returns GMT for an ID it cannot parse, so this calendar names the
        // base instant T again. That is eight minutes before the first Approval log, so the count
        // must not be one.
        cal.set(2008, 0, 20, 0, 0, 0);
        started = System.currentTimeMillis();
        stateCounts = reviewManager.countStatesOn(cal.getTime(), defaultProject);
        count = stateCounts.get("Approval") == null ? 0 : stateCounts.get("Approval");
        System.out.println("Query took " + (System.currentTimeMillis() - started) + " ms");
        Assert.assertFalse(count == 1);
    }

    /**
     * Tests that deleting a review also deletes its comments, revisions and properties.
     */
    @Test
    public void testDeleteReview() throws Exception {

        final ReviewPropertiesManager reviewPropertiesManager = ModelUtils.getReviewPropertiesManager();
        final String propertyName = "prop1";
        HibernateUtil.beginTransaction();
        FecruUser fred = ModelUtils.makeAndSaveUser("fred");

        // Builds a top-level comment with a nested reply, a file revision carrying a comment
        // attached through its extra-info record, and a review property. The delete then has each
        // kind of dependent record to remove.
        Comment reviewComment = commentManager.createComment("A test comment", review1, fred);
        Comment reply = commentManager.createComment("A reply", review1, fred);
        reviewComment.addComment(reply);
        review1.addComment(reviewComment);

        CrucibleRevision cruRev =
                FileRevisionManager.createRevision("fred", "/foo/bar.java", "1.1", "1.1", new Date());
        FileRevisionExtraInfo frx = review1.addRevision(cruRev);

        Comment revisionComment = commentManager.createComment("Revision comment", review1, fred);
        FRXComment rc = FRXCommentManager.createAndAddFrxComment(revisionComment, frx);

        reviewPropertiesManager.put(review1.getPermaId(), propertyName, "value1");
        HibernateUtil.commitTransaction();


        HibernateUtil.beginTransaction();
        // ensure the right state
        Assert.assertEquals(2, ModelUtils.getProjectManager().countReviewsInProject(defaultProject));
        // The default project holds review1 and review2 from setUp, so the count drops from 2 to 1
        // and review2 survives.
        reviewManager.deleteReview(review1, review1.getCreator());
        Assert.assertEquals(1, ModelUtils.getProjectManager().countReviewsInProject(defaultProject));
        HibernateUtil.commitTransaction();

        // Closing the session discards the objects it holds, so the lookups below cannot return
        // copies cached in memory before the delete.
        HibernateUtil.closeSession();


        // Each dependent record is looked up by the id it had before the delete; null for every
        // one shows the delete reached it.
        HibernateUtil.beginTransaction();
        // review reviewComment revComment, frx, rc and reply ALL should be deleted
        Assert.assertNull(commentManager.getById(revisionComment.getId()));
        Assert.assertNull(commentManager.getById(reply.getId()));
        Assert.assertNull(FRXCommentManager.getById(rc.getId()));
        Assert.assertNull(commentManager.getById(reviewComment.getId()));
        Assert.assertNull(FRXManager.getById(frx.getId()));

        Assert.assertNull(reviewManager.getReviewById(review1.getId()));
        Assert.assertNull(reviewPropertiesManager.get(review1.getPermaId(), propertyName));
        Assert.assertEquals(1, ModelUtils.getProjectManager().countReviewsInProject(defaultProject));
        HibernateUtil.commitTransaction();
    }

    /**
     * Review is a 2L Cached object in hibernate. This test verifies that the 2L cache works.
     *
     * @throws Exception on failure
     */
    @Test
    public void testReview2ndLevelCaching() throws Exception {
        Integer review1Id = review1.getId();
        Integer review2Id = review2.getId();
        Integer review3Id = review3.getId();

        // clear the 1L cache
        HibernateUtil.closeSession();

        // Baseline is taken after the session is closed, so only the three lookups below can add
        // hits.
        long hitCount = HibernateUtil.getSessionFactory().getStatistics().
                getSecondLevelCacheStatistics(Review.class.getName()).getHitCount();

        // Hibernate's NORMAL mode both reads from and writes to the second-level cache, which the
        // hit count depends on.
        Assert.assertEquals(CacheMode.NORMAL, HibernateUtil.currentSession().getCacheMode());

        // The emptied session cannot answer these lookups, so each must be served by the
        // second-level cache to count as a hit.
        Assert.assertNotNull(reviewManager.getReviewById(review1Id));
        Assert.assertNotNull(reviewManager.getReviewById(review2Id));
        Assert.assertNotNull(reviewManager.getReviewById(review3Id));

        // should be 3 2L cache hits
        Assert.assertEquals(hitCount + 3, HibernateUtil.getSessionFactory().getStatistics().
                getSecondLevelCacheStatistics(Review.class.getName()).getHitCount());
    }

    @Test
    public void testGetReviewCountForUsersInBatch() throws Exception {
        HibernateUtil.beginTransaction();
        // Each user becomes a reviewer of review1, which is then put in the Review state, so every
        // user should count exactly one review.
        reviewManager.addReviewer(review1, user1);
        reviewManager.addReviewer(review1, user2);
        reviewManager.addReviewer(review1, user3);
        review1.setStateName("Review");
        HibernateUtil.commitTransaction();

        HibernateUtil.beginTransaction();
        // With three usernames and a limit of 2, the names cannot fit in a single SQL IN clause,
        // so the count is exercised across more than one batch.
        setSqlInClauseSizeLimit(2);

        Object2LongMap<String> result = reviewManager.getReviewCountForUsers(null, null, Sets.newHashSet(user1.getUsername(), user2.getUsername(), user3.getUsername()));

        Object2LongMap<String> expected = new Object2LongOpenHashMap<String>();
        expected.put(user1.getUsername(), 1L);
        expected.put(user2.getUsername(), 1L);
        expected.put(user3.getUsername(), 1L);

        Assert.assertEquals(expected, result);
    }

    @Test
    public void testSearchReviewForTermsIsSafeFromHQLInjection() throws Exception {
        // The leading single quote would close a string literal if the term were pasted into HQL
        // text; the search must instead match it as an ordinary term.
        ModelUtils.createBlankTestReview("'foo");
        HibernateUtil.bounceTransaction();

        List results = reviewManager.searchReviewForTerms(Arrays.asList("'foo", "Draft"),
                "review.id", null, 1, null);

        Assert.assertEquals("Expected to find review with name 'foo", 1, results.size());
    }

    private void setSqlInClauseSizeLimit(int sqlInClauseSizeLimit) {
        // Sets the JVM-wide property and reloads CrucibleSysProps so the new value takes effect.
        // Because the value outlives the test, tearDown calls this again with the recorded limit.
        System.setProperty("crucible.sql.inclause.limit", String.valueOf(sqlInClauseSizeLimit));
        CrucibleSysProps.reloadProperties();
    }
}
