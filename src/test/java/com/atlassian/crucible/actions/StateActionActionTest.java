/*
 * Tests how StateActionAction reacts to a state command when the review is flagged as updated.
 * setUp builds a StateActionAjaxAction with a dummy transaction template, mocked application
 * properties that return a base URL, a mock review service, and a mocked review with perma id
 * CR-5. It marks the review as updated. Completing the review must give exactly one
 * "atlassian-review-updated" condition failure and require confirmation, even with warnings
 * skipped. Approving gives neither.
 */
package com.atlassian.crucible.actions;

import com.atlassian.crucible.spi.services.ReviewService;
import com.atlassian.crucible.workflow.ValidationResult;
import com.atlassian.fecru.sal.pluginsettings.FisheyeApplicationProperties;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.atlassian.sal.api.UrlMode;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.google.common.collect.Iterables;

import org.hamcrest.MatcherAssert;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class StateActionActionTest {
    @Mock
    FisheyeApplicationProperties applicationProperties;
    @Mock
    ReviewService reviewService;

    private StateActionAction stateActionAction;

    @Before
    public void setUp() throws Exception {
        stateActionAction = new StateActionAjaxAction();
        stateActionAction.txTemplate = new DummyTxTemplate();
        stateActionAction.fisheyeApplicationProperties = applicationProperties;
        stateActionAction.reviewService = reviewService;

        // The base URL and perma id are the same values passed to buildReviewUpdated in
        // ReviewUpdatedValidationMessageTest.
        Mockito.when(applicationProperties.getBaseUrl(Matchers.<UrlMode>any())).thenReturn("http://localhost:6060/foo");
        final Review review = Mockito.mock(Review.class);
        Mockito.when(review.getPermaId()).thenReturn("CR-5");
        // Every test runs with the review-updated flag set.
        stateActionAction.setReviewUpdated(true);
        stateActionAction.setCommand(UserActionManager.Action.ACTION_COMPLETE.getName());
        stateActionAction.setReview(review);

    }

    @Test
    public void test_ReviewUpdated_CompletingReview_ShouldReviewUpdatedError() throws Exception {
        stateActionAction.setSkipWarnings(false);
        stateActionAction.setCommand(UserActionManager.Action.ACTION_COMPLETE.getName());
        stateActionAction.execute();
        // getOnlyElement also checks that this is the only condition failure.
        final ValidationResult conditionFailure = Iterables.getOnlyElement(stateActionAction.getConditionFailures());

        Assert.assertTrue(stateActionAction.isConfirmationNeeded());
        Assert.assertEquals("atlassian-review-updated", conditionFailure.getResultKey());
    }

    @Test
    public void test_ReviewUpdated_CompletingReview_IgnoreWarnings_ShouldError() throws Exception {
        // With warnings skipped, the review-updated failure is still raised and confirmation is
        // still needed.
        stateActionAction.setSkipWarnings(true);
        stateActionAction.setCommand(UserActionManager.Action.ACTION_COMPLETE.getName());
        stateActionAction.execute();
        final ValidationResult conditionFailure = Iterables.getOnlyElement(stateActionAction.getConditionFailures());

        Assert.assertTrue(stateActionAction.isConfirmationNeeded());
        Assert.assertEquals("atlassian-review-updated", conditionFailure.getResultKey());
    }

    @Test
    public void test_ReviewUpdated_ApprovingReview_ShouldPass() throws Exception {
        stateActionAction.setSkipWarnings(false);
        stateActionAction.setCommand(UserActionManager.Action.ACTION_APPROVE.getName());
        // With the same updated flag, the approve command raises no condition failure.
        stateActionAction.execute();

        Assert.assertFalse(stateActionAction.isConfirmationNeeded());
        MatcherAssert.assertThat(stateActionAction.getConditionFailures(), org.hamcrest.Matchers.emptyIterable());
    }
}
