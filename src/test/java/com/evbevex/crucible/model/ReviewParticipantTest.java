/*
 * Tests how ReviewParticipant merges roles, how it implements equals and hashCode, and how a
 * review counts completed reviewers. It runs against a sanity test instance, using a review
 * manager with real DAOs, mocked managers and a dummy item indexer. Each persisted step runs in
 * its own Hibernate transaction. The helper methods reattach the review and participant with
 * update, make one change, commit, and close the session in finally, so the next step starts from
 * detached objects. testEqualsHash stores two saved participants in fields so the Fred thread can
 * reload them by id and compare them with the copies held by the test thread.
 */
package com.evbevex.crucible.model;

import com.atlassian.fecru.review.ParticipantDAO;
import com.atlassian.fecru.review.ParticipantDAOImpl;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.hibernate.HibernateUtilCurrentSessionProvider;
import com.evbevex.crucible.model.managers.FRXManager;
import com.evbevex.crucible.model.managers.FileRevisionManager;
import com.evbevex.crucible.model.managers.UnreadFileManager;
import com.evbevex.crucible.model.managers.impl.DefaultReviewManager;
import com.evbevex.crucible.util.DummyReviewItemIndexer;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.rep.TestFishEyeInstances;

import java.util.Date;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class ReviewParticipantTest
{
    /**
     * Set only by testEqualsHash and read by the Fred thread; stays null in the other tests.
     */
    private ReviewParticipant p1;
    private ReviewParticipant p2;
    private DefaultReviewManager reviewManager;
    private ParticipantDAO participantDAO;

    /**
     * Runs on a separate thread with its own begin, commit and close calls. It reloads p1 and p2
     * by id and checks that each reload equals, and hashes like, the instance held by the test
     * thread, and that p1's reload differs from p2. Its assertion errors reach the test only
     * through the uncaught exception handler set in testEqualsHash.
     */
    private class Fred extends Thread
    {
        @Override
        public void run()
        {
            HibernateUtil.beginTransaction();
            ReviewParticipant p11 = participantDAO.getById(p1.getId());
            ReviewParticipant p22 = participantDAO.getById(p2.getId());

            Assert.assertEquals(true, p11.equals(p1));
            Assert.assertEquals(true, p11.hashCode() == p1.hashCode());

            Assert.assertEquals(true, p22.equals(p2));
            Assert.assertEquals(true, p22.hashCode() == p2.hashCode());

            Assert.assertEquals(false, p11.equals(p2));
            Assert.assertEquals(false, p11.hashCode() == p2.hashCode());
            // Commits before closing, so this thread leaves no transaction or session open.
            HibernateUtil.commitTransaction();
            HibernateUtil.closeSession();
        }
    }

    @Before
    public void setUp() throws Exception
    {
        TestFishEyeInstances.loadSanity1();
        // Used only by the Fred thread to reload participants by id.
        participantDAO = new ParticipantDAOImpl(new HibernateUtilCurrentSessionProvider());
        reviewManager = ModelUtils.getReviewManagerWithMockedManagersAndRealDAOs();
        /** make sure we replace the review item indexer with a dummy **/
        reviewManager.setReviewItemIndexer(new DummyReviewItemIndexer());
        // Registered after the indexer swap, so the registered manager already carries the dummy
        // indexer.
        DefaultReviewManager.set(reviewManager);
    }


    @After
    public void tearDown() throws Exception
    {
        // Rolls back whatever a failed test left uncommitted, then closes the session before the
        // test instance is stopped.
        HibernateUtil.rollbackTransactionIfNotCommitted();
        HibernateUtil.closeSession();
        TestFishEyeInstances.stop();
    }

    @Test
    public void testParticipantsRoles() throws Exception
    {
        FecruUser user = new FecruUser(1, "matt");
        // Starting from null with only the reviewer flag yields reviewer true, author false and
        // moderator false.
        ReviewParticipant.ParticipantsRoles roles = ReviewParticipant.addToExistingRoles(null, user, true, false, false);
        Assert.assertEquals("should be a reviewer", true, roles.reviewer);
        Assert.assertEquals("should not be an author", false, roles.author);
        Assert.assertEquals("should not be a moderator", false, roles.moderator);


        // Passing both reviewer and author: the assertions require author to win and the reviewer
        // flag to be cleared.
        roles = ReviewParticipant.addToExistingRoles(roles, user, true, true, false);
        Assert.assertEquals("should not be a reviewer", false, roles.reviewer);
        Assert.assertEquals("should be an author", true, roles.author);
        Assert.assertEquals("should not be a moderator", false, roles.moderator);

        //Mod

        roles = ReviewParticipant.addToExistingRoles(roles, user, false, false, true);
        // The moderator-only call keeps the earlier author flag and adds moderator, so flags
        // accumulate, while reviewer stays false once author is set.
        Assert.assertEquals("should not be a reviewer", false, roles.reviewer);
        Assert.assertEquals("should be an author", true, roles.author);
        Assert.assertEquals("should be a moderator", true, roles.moderator);


        // All three flags from null give the same result as building them up step by step: author
        // and moderator, no reviewer.
        roles = ReviewParticipant.addToExistingRoles(null, user, true, true, true);
        Assert.assertEquals("should not be a reviewer", false, roles.reviewer);
        Assert.assertEquals("should be an author", true, roles.author);
        Assert.assertEquals("should be a moderator", true, roles.moderator);


    }

    @Test
    public void testEqualsHash() throws Exception
    {
        // Unsaved participants compare only by identity, and calling hashCode on one must throw
        // IllegalStateException.
        ReviewParticipant punsaved1 = new ReviewParticipant();
        ReviewParticipant punsaved2 = new ReviewParticipant();

        Assert.assertEquals(false, punsaved1.equals("blah"));
        Assert.assertEquals(true, punsaved1.equals(punsaved1));
        Assert.assertEquals(false, punsaved1.equals(punsaved2));

        try
        {
            punsaved1.hashCode();
            Assert.fail("Expected IllegalStateException");
        }
        catch (IllegalStateException e)
        {
            // expected
        }

        // The review is committed in its own transaction before the users and reviewers are added
        // in a second one.
        HibernateUtil.beginTransaction();
        Review review = ModelUtils.createBlankTestReview("testreview");
        HibernateUtil.commitTransaction();
        HibernateUtil.beginTransaction();
        FecruUser u1 = ModelUtils.makeAndSaveUser("fred");
        FecruUser u2 = ModelUtils.makeAndSaveUser("jim");
        FecruUser u3 = ModelUtils.makeAndSaveUser("jane");
        // Stored in fields so the Fred thread can reload these two participants later.
        p1 = reviewManager.addReviewer(review, u1);
        p2 = reviewManager.addReviewer(review, u2);
        Assert.assertEquals(true, p1.equals(p1));
        Assert.assertEquals(false, punsaved1.equals(p1));
        Assert.assertEquals(false, p1.equals(punsaved1));
        Assert.assertEquals(false, p1.equals(p2));
        // Two saved participants must have different hash codes, which Fred checks again on
        // reloaded copies.
        Assert.assertEquals(false, p1.hashCode() == p2.hashCode());

        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession(); // reset the session to get new objects !

        Session s = HibernateUtil.currentSession();
        // reattach the review to the new session
        s.update(review);

        // The counts below are read with no session open; each helper opens and closes its own
        // session around one change.
        HibernateUtil.closeSession();
        Assert.assertEquals(0, review.getCountCompletedReviewers());
        Assert.assertFalse(review.isAllReviewersComplete());

        // Trace with two reviewers: 0 complete, then 1 (not all), then 2 (all). Uncompleting p1
        // drops back to 1.
        completeViaReview(p1, review);

        Assert.assertEquals(1, review.getCountCompletedReviewers());
        Assert.assertFalse(review.isAllReviewersComplete());

        completeViaReview(p2, review);

        Assert.assertEquals(2, review.getCountCompletedReviewers());
        Assert.assertTrue(review.isAllReviewersComplete());

        uncompleteViaReview(p1, review);
        Assert.assertEquals(1, review.getCountCompletedReviewers());
        Assert.assertFalse(review.isAllReviewersComplete());

        completeViaReview(p1, review);
        Assert.assertEquals(2, review.getCountCompletedReviewers());
        Assert.assertTrue(review.isAllReviewersComplete());

        // Adding a third, incomplete reviewer keeps the count at 2 but makes all-complete false.
        ReviewParticipant p3 = addParticipantToReview(review, u3);
        Assert.assertEquals(2, review.getCountCompletedReviewers());
        Assert.assertFalse(review.isAllReviewersComplete());

        completeViaReview(p3, review);
        Assert.assertEquals(3, review.getCountCompletedReviewers());
        Assert.assertTrue(review.isAllReviewersComplete());

        uncompleteViaReview(p3, review);
        Assert.assertEquals(2, review.getCountCompletedReviewers());
        Assert.assertFalse(review.isAllReviewersComplete());

        // Removing the incomplete p3 leaves 2 of 2 complete, so all-complete is true again.
        removeParticipantFromReview(review, p3);
        Assert.assertEquals(2, review.getCountCompletedReviewers());
        Assert.assertTrue(review.isAllReviewersComplete());

        Thread t = new Fred();
        // A one-element array lets the lambda below record Fred's failure for the test thread to
        // read.
        final Throwable[] fredFailure = new Throwable[1];
        t.setUncaughtExceptionHandler((thread, e) -> fredFailure[0] = e);
        System.out.println("Starting thread");
        t.start();

        try
        {
            // Joining makes the test wait for Fred. An assertion error thrown on that thread is
            // kept by the handler above and rethrown below, so it fails this test.
            t.join();
        }
        catch (InterruptedException e)
        {
            // An interrupt is only printed; the failure check below still runs.
            System.err.println(e.getMessage());
        }
        if (fredFailure[0] != null) throw new AssertionError("Fred failed", fredFailure[0]);

    }

    /**
     * Has no assertions: it passes if removing a reviewer who has marked a file revision as read
     * commits without throwing.
     */
    @Test
    public void testRemoveReviewerWhoHasCompletedAnFRX() throws Exception
    {
        HibernateUtil.beginTransaction();
        Review review = ModelUtils.createBlankTestReview("testreview");
        HibernateUtil.commitTransaction();

        HibernateUtil.beginTransaction();
        FecruUser reviewer1 = ModelUtils.makeAndSaveUser("reviewer1");
        HibernateUtil.commitTransaction();

        HibernateUtil.beginTransaction();
        reviewManager.addReviewer(review, reviewer1);

        // Builds a revision and its extra-info entry on the review, then records that reviewer1's
        // participant has read it.
        CrucibleRevision crucibleRev1 = FileRevisionManager.createRevision("svn", "/a/fake/path.c", "d2225", "d2225", new Date());
        FileRevisionExtraInfo frx1 = FRXManager.createAndAddFRX(crucibleRev1, review);
        new UnreadFileManager().markAsRead(review.getParticipant(reviewer1), frx1);
        HibernateUtil.commitTransaction();

        HibernateUtil.beginTransaction();
        // Reloads the review by perma id inside a new transaction, so the removal works on a
        // freshly loaded review.
        review = reviewManager.getReviewByPermaId(review.getPermaId());
        review.removeReviewer(reviewer1);
        HibernateUtil.commitTransaction();
    }

    /**
     * Reattaches both objects with update before marking p complete, so the change is made inside
     * this helper's transaction.
     */
    private void completeViaReview(ReviewParticipant p, Review r)
    {
        Session s = HibernateUtil.currentSession();
        HibernateUtil.beginTransaction();
        try
        {
            s.update(r);
            s.update(p);
            r.setReviewerComplete(p);
            HibernateUtil.commitTransaction();
        }
        finally
        {
            // Rolls back only if the commit above was not reached, then closes the session, so the
            // objects are detached again for the next step.
            HibernateUtil.rollbackTransactionIfNotCommitted();
            HibernateUtil.closeSession();
        }
    }

    /**
     * Same reattach, change, commit and close pattern as completeViaReview, but marks p
     * incomplete.
     */
    private void uncompleteViaReview(ReviewParticipant p, Review r)
    {
        Session s = HibernateUtil.currentSession();
        HibernateUtil.beginTransaction();
        try
        {
            s.update(r);
            s.update(p);
            r.setReviewerIncomplete(p);
            HibernateUtil.commitTransaction();
        }
        finally
        {
            HibernateUtil.rollbackTransactionIfNotCommitted();
            HibernateUtil.closeSession();
        }
    }

    /**
     * Reattaches the user as well as the review before adding the reviewer. The finally block
     * still runs after the return, closing the session.
     */
    private ReviewParticipant addParticipantToReview(Review r, FecruUser u)
    {
        Session s = HibernateUtil.currentSession();
        HibernateUtil.beginTransaction();
        try
        {
            s.update(r);
            s.update(u);
            ReviewParticipant p = reviewManager.addReviewer(r, u);
            HibernateUtil.commitTransaction();
            return p;
        }
        finally
        {
            HibernateUtil.rollbackTransactionIfNotCommitted();
            HibernateUtil.closeSession();
        }

    }

    /**
     * Reattaches the review and the participant, removes the participant, and commits in the same
     * pattern as the other helpers.
     */
    private void removeParticipantFromReview(Review r, ReviewParticipant p)
    {
        Session s = HibernateUtil.currentSession();
        HibernateUtil.beginTransaction();
        try
        {
            s.update(r);
            s.update(p);
            r.removeParticipant(p);
            HibernateUtil.commitTransaction();
        }
        finally
        {
            HibernateUtil.rollbackTransactionIfNotCommitted();
            HibernateUtil.closeSession();
        }
    }
}
