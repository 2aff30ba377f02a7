/*
 * Checks that createOrUpdateFrxComment throws CommentActionException in two cases: when the frx
 * field holds an unstubbed mock, and when commenting is not allowed. The action is a Mockito spy,
 * so isCommentingAllowed can be stubbed while the other methods run for real. Review id 1 resolves
 * through the mocked manager to an empty Review.
 */
package com.atlassian.crucible.actions.comment;

import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.ReviewManager;

import org.junit.Before;
import org.junit.Test;

import static org.mockito.Matchers.anyObject;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

public class FRXCommentAjaxActionTest
{

    private FRXCommentAjaxAction frxCommentAction;
    private ReviewManager reviewManager;
    private Review review;

    @Before
    public void setUp() throws Exception
    {
        frxCommentAction = spy(new FRXCommentAjaxAction());
        reviewManager = mock(ReviewManager.class);
        review = new Review();
        when(reviewManager.getReviewById((Integer) anyObject())).thenReturn(review);
        frxCommentAction.setReviewManager(reviewManager);
        frxCommentAction.setReviewid(1);

        // Defaults to true so the first test fails only on the frx; the second test overrides this
        // with false.
        doReturn(true).when(frxCommentAction).isCommentingAllowed();
    }

    @Test (expected = CreateOrUpdateCommentAction.CommentActionException.class)
    public void testAddCommentToNotExistingFrx_Fails() throws Exception
    {
        // Unstubbed mock, so its getters return Mockito defaults; the call must still throw.
        frxCommentAction.frx = mock(FileRevisionExtraInfo.class);

        frxCommentAction.createOrUpdateFrxComment();
    }

    @Test (expected = CreateOrUpdateCommentAction.CommentActionException.class)
    public void testAddCommentNoPermissionsToComment() throws Exception
    {
        doReturn(false).when(frxCommentAction).isCommentingAllowed();

        frxCommentAction.createOrUpdateFrxComment();
    }
}
