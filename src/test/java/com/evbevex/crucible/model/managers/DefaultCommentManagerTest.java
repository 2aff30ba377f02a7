/*
 * Integration tests for the comment manager, run in a Spring test context inside a transaction
 * that is rolled back after each test method. setUp saves a permission scheme, a project generated
 * from it, two users and two reviews, both reviews generated for user1. Each test creates comments
 * through the manager, sometimes changes a flag or resolution on the returned objects, and then
 * queries through getByIds, getComments or getCommentCount using a CommentManagerSearchCriteria.
 * Assertions map results to ids with Comment.TO_ID and ignore order, so only which comments come
 * back is checked.
 */
package com.evbevex.crucible.model.managers;

import com.atlassian.crucible.spi.data.CommentResolutionStatus;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CommentResolution;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.dao.Generators;
import com.evbevex.crucible.model.dao.HibernatePermissionSchemeDAO;
import com.evbevex.crucible.model.dao.HibernateProjectDAO;
import com.evbevex.crucible.model.dao.HibernateReviewDAO;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

/**
 * defaultRollback = true undoes everything a test saved once it ends, so the exact results below,
 * such as four comments in total, assume the only comments present are those the test itself made;
 * DirtiesContext discards the Spring context when the class finishes.
 */
@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration
@Transactional
@RunWith(value = SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultCommentManagerTest {
    /**
     * The DAOs are used only in setUp to save the fixture entities; commentManager is the
     * component under test.
     */
    @Autowired
    private HibernateReviewDAO reviewDAO;

    @Autowired
    private FecruUserDAO userDAO;

    @Autowired
    private HibernateProjectDAO projectDAO;

    @Autowired
    private HibernatePermissionSchemeDAO permissionSchemeDAO;

    @Autowired
    private CommentManager commentManager;

    /**
     * Fixture entities, rebuilt and saved again before every test.
     */
    private PermissionScheme permissionScheme;
    private Project project;
    private FecruUser user1;
    private FecruUser user2;
    private Review review1;
    private Review review2;

    /**
     * Entities are saved in the order they reference each other: the scheme before the project
     * generated from it, and the project and user1 before the reviews generated from them.
     */
    @Before
    public void setUp() throws Exception {
        permissionScheme = Generators.generatePermissionScheme();
        permissionSchemeDAO.add(permissionScheme);

        project = Generators.generateProject(permissionScheme);
        projectDAO.add(project);

        user1 = Generators.generateUser();
        userDAO.create(user1);

        user2 = Generators.generateUser();
        userDAO.create(user2);

        review1 = Generators.generateReview(project, user1);
        reviewDAO.add(review1);

        // review2 also belongs to user1, so the review and author filters can each be shown to
        // match something the other filter does not.
        review2 = Generators.generateReview(project, user1);
        reviewDAO.add(review2);
    }

    /**
     * comment3 is created but not requested, so a result holding it would show that getByIds
     * ignores the id list.
     */
    @Test
    public void testGetByIds() throws Exception {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        Comment comment2 = commentManager.createComment("comment2", review1, user1);
        commentManager.createComment("comment3", review1, user1);

        List<Comment> result = commentManager.getByIds(ImmutableList.of(comment1.getId(), comment2.getId()));

        Assert.assertThat(Iterables.transform(result, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment1.getId(), comment2.getId()));
    }

    /**
     * comment2 is by user2 yet must be returned, and comment3 is by user1 on review2 yet must not
     * be, so the match can only come from the review.
     */
    @Test
    public void testGetCommentsByReview() throws Exception {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        Comment comment2 = commentManager.createComment("comment2", review1, user2);
        commentManager.createComment("comment3", review2, user1);

        List<Comment> result = commentManager.getComments(new CommentManagerSearchCriteria()
                .review(review1)
        );

        Assert.assertThat(Iterables.transform(result, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment1.getId(), comment2.getId()));
    }

    /**
     * Expected ids 1 and 3 span both reviews, while comment2 on review1 is excluded, so the filter
     * is on the comment author and not on the review or its creator.
     */
    @Test
    public void testGetCommentsByAuthor() throws Exception {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        commentManager.createComment("comment2", review1, user2);
        Comment comment3 = commentManager.createComment("comment3", review2, user1);

        List<Comment> result = commentManager.getComments(new CommentManagerSearchCriteria()
                .author(user1)
        );

        Assert.assertThat(Iterables.transform(result, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment1.getId(), comment3.getId()));
    }

    /**
     * The flag is set only on the returned object, with no further manager call; the queries that
     * follow, in the same transaction, are expected to see it.
     */
    @Test
    public void testGetCommentsByDraft() throws Exception {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        Comment comment2 = commentManager.createComment("comment2", review1, user1);
        Comment comment3 = commentManager.createComment("comment3", review1, user2);

        comment2.setDraft(true);

        List<Comment> result = commentManager.getComments(new CommentManagerSearchCriteria()
                .draft(true)
        );

        Assert.assertThat(Iterables.transform(result, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment2.getId()));

        // draft(false) is an active filter and not "any value": it must return comments 1 and 3
        // and leave out comment2.
        List<Comment> result2 = commentManager.getComments(new CommentManagerSearchCriteria()
                .draft(false)
        );

        Assert.assertThat(Iterables.transform(result2, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment1.getId(), comment3.getId()));
    }

    /**
     * Same pattern as the draft test: only comment2 is marked, so deleted(true) yields comment2
     * and deleted(false) yields comments 1 and 3.
     */
    @Test
    public void testGetCommentsByDeleted() throws Exception {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        Comment comment2 = commentManager.createComment("comment2", review1, user1);
        Comment comment3 = commentManager.createComment("comment3", review1, user2);

        comment2.setDeleted(true);

        List<Comment> result = commentManager.getComments(new CommentManagerSearchCriteria().deleted(true));
        Assert.assertThat(Iterables.transform(result, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment2.getId()));

        List<Comment> result2 = commentManager.getComments(new CommentManagerSearchCriteria().deleted(false));
        Assert.assertThat(Iterables.transform(result2, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment1.getId(), comment3.getId()));
    }

    /**
     * Only comment2 has a defect raised, so defect(true) yields comment2 and defect(false) yields
     * the other two.
     */
    @Test
    public void testGetCommentsByDefect() throws Exception {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        Comment comment2 = commentManager.createComment("comment2", review1, user1);
        Comment comment3 = commentManager.createComment("comment3", review1, user2);

        comment2.setDefectRaised(true);

        List<Comment> result = commentManager.getComments(new CommentManagerSearchCriteria().defect(true));
        Assert.assertThat(Iterables.transform(result, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment2.getId()));

        List<Comment> result2 = commentManager.getComments(new CommentManagerSearchCriteria().defect(false));
        Assert.assertThat(Iterables.transform(result2, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment1.getId(), comment3.getId()));
    }

    /**
     * Comments 1 and 4 never get a resolution, while 2 and 3 get UNRESOLVED by different users.
     */
    @Test
    public void testGetCommentsByResolutionStatus() throws Exception {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        Comment comment2 = commentManager.createComment("comment2", review1, user1);
        Comment comment3 = commentManager.createComment("comment3", review1, user2);
        Comment comment4 = commentManager.createComment("comment4", review1, user2);

        comment2.setLastResolution(CommentResolution.create(CommentResolutionStatus.UNRESOLVED, user1));
        comment3.setLastResolution(CommentResolution.create(CommentResolutionStatus.UNRESOLVED, user2));

        // An empty criteria object applies no filter and must return all four comments.
        List<Comment> result = commentManager.getComments(new CommentManagerSearchCriteria());

        Assert.assertThat(Iterables.transform(result, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment1.getId(), comment2.getId(), comment3.getId(), comment4.getId()));

        // Only comments 2 and 3 match UNRESOLVED, so a comment with no resolution at all is not
        // counted as unresolved.
        List<Comment> result2 = commentManager.getComments(new CommentManagerSearchCriteria()
                .resolutionStatus(CommentResolutionStatus.UNRESOLVED));

        Assert.assertThat(Iterables.transform(result2, Comment.TO_ID),
                Matchers.<Integer>containsInAnyOrder(comment2.getId(), comment3.getId()));

        // No comment was resolved, so RESOLVED must give an empty list rather than fall back to
        // all comments.
        List<Comment> result3 = commentManager.getComments(new CommentManagerSearchCriteria()
                .resolutionStatus(CommentResolutionStatus.RESOLVED));

        Assert.assertThat(Iterables.transform(result3, Comment.TO_ID),
                Matchers.<Integer>emptyIterable());
    }

    /**
     * Same data as the resolution test, checking that getCommentCount agrees with the size of the
     * matching getComments result: 4 with no filter, 2 for UNRESOLVED and 0 for RESOLVED.
     */
    @Test
    public void testGetCommentCount() throws Exception {
        commentManager.createComment("comment1", review1, user1);
        Comment comment2 = commentManager.createComment("comment2", review1, user1);
        Comment comment3 = commentManager.createComment("comment3", review1, user2);
        commentManager.createComment("comment4", review1, user2);

        comment2.setLastResolution(CommentResolution.create(CommentResolutionStatus.UNRESOLVED, user1));
        comment3.setLastResolution(CommentResolution.create(CommentResolutionStatus.UNRESOLVED, user2));

        int result = commentManager.getCommentCount(new CommentManagerSearchCriteria());

        Assert.assertThat("all comment count", result, Matchers.is(4));

        int result2 = commentManager.getCommentCount(new CommentManagerSearchCriteria()
                .resolutionStatus(CommentResolutionStatus.UNRESOLVED));

        Assert.assertThat("UNRESOLVED comment count", result2, Matchers.is(2));

        int result3 = commentManager.getCommentCount(new CommentManagerSearchCriteria()
                .resolutionStatus(CommentResolutionStatus.RESOLVED));

        Assert.assertThat("all comment count", result3, Matchers.is(0));
    }
}
