/*
 * Tests inviting reviewers to a review by email address and deleting an invited user, checking the
 * error messages that InviteManager returns. setUp restarts the sanity instance and pushes a
 * Disposer thread instance. It then sets a filter context with a dummy request, creates a user
 * with a known email address, and saves a review whose author is also its moderator. tearDown
 * clears the context, force-rolls back, closes the session, pops the Disposer instance and stops
 * the test instance.
 */
package com.evbevex.crucible.model;

import com.atlassian.crucible.filters.CrucibleFilter;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.managers.InviteManager;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.util.TestUtil;
import com.evbevex.fisheye.web.filters.DummyHttpServletRequest;

import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class ReviewTest
{
    private Review review;

    private String invite1 = "invite1@test.com";
    private String invite2 = "invite2@test.com";
    /**
     * Email address of a user who already exists, so inviting it must be rejected.
     */
    private String existingUser = "user@test.com";
    private FecruUser existingCruUser;
    /**
     * Has no email form, so inviting it must be rejected as invalid.
     */
    private String invalid = "invalid";


    @Before
    public void setUp() throws Exception
    {
        TestFishEyeInstances.stop();
        Disposer.pushThreadInstance();
        TestFishEyeInstances.getSanity1Repos();
        CrucibleFilter.setContext( new CrucibleFilter.Context(new DummyHttpServletRequest(), null) );

        /** create a few users for this test **/
        TestUtil.addFisheyeUser("existinguser", "Existing User", existingUser);
        existingCruUser = ModelUtils.makeAndSaveUser("existinguser");

        review = new Review();
        HibernateUtil.beginTransaction();
        HibernateUtil.currentSession().save(review);
        HibernateUtil.commitTransaction();

        FecruUser author = ModelUtils.makeAndSaveUser("author");
        // Author and moderator are set after the save, outside any transaction.
        review.setAuthor(author);
        review.setModerator(author);


    }

    @After
    public void tearDown() throws Exception
    {
        CrucibleFilter.setContext(null);
        HibernateUtil.forceRollbackTransaction();
        HibernateUtil.closeSession();
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();


    }

    @Test
    public void testInviteReviewer() throws Exception
    {
        // Invite a few people, make sure they are invited.
        HibernateUtil.beginTransaction();
        // An empty message list means the invite was accepted.
        Assert.assertTrue(InviteManager.inviteReviewer(invite1, review, existingCruUser).isEmpty());
        Assert.assertTrue(InviteManager.inviteReviewer(invite2, review, existingCruUser).isEmpty());
        HibernateUtil.commitTransaction();
        Assert.assertEquals(2, review.getInvitees().size());

        // Try inviting with some errors
        HibernateUtil.beginTransaction();
        // Removing invite1 frees it for the later re-invite. After the two rejected invites, only
        // invite2 remains, so the count is 1.
        review.removeInviteReviewer(invite1);
        Assert.assertEquals(existingUser + " is already in the user database.",
            InviteManager.inviteReviewer(existingUser, review, existingCruUser).get(0));
        Assert.assertEquals(invalid + " is not a valid email address, and was not added.",
            InviteManager.inviteReviewer(invalid, review, existingCruUser).get(0));
        HibernateUtil.commitTransaction();
        Assert.assertEquals(1, review.getInvitees().size());

        // Invite some people that are already invited
        HibernateUtil.beginTransaction();
        // One comma-separated string invites both addresses. Only invite2 produces a message, and
        // the invitee count returns to 2.
        List<String> messages = InviteManager.inviteReviewer(invite1 + "," + invite2, review, existingCruUser);
        Assert.assertTrue(messages.size() == 1);
        // So invite1 is allowed (it has been removed by us), but invite2 has already been invited and is not allowed.
        Assert.assertEquals(invite2 + " is already invited to this review.", messages.get(0));
        HibernateUtil.commitTransaction();
        Assert.assertEquals(2, review.getInvitees().size());


    }

    @Test
    public void testDeleteInviteUser() throws Exception
    {
        // invite someone, then delete the invited user
        HibernateUtil.beginTransaction();
        InviteManager.inviteReviewer(invite1, review, existingCruUser);
        HibernateUtil.commitTransaction();
        
        HibernateUtil.beginTransaction();
        // Deleting the invited user must also empty the review's invitees, and the team is
        // expected to still hold two members.
        InviteManager.deleteCrucibleInviteUser(invite1, existingCruUser);
        HibernateUtil.commitTransaction();
        Assert.assertTrue("Invitees should be empty", review.getInvitees().isEmpty()); 
        Assert.assertTrue("Team size incorrect" , review.getTeam().size() == 2);



    }

}
