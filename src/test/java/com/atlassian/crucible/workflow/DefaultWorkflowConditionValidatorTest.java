/*
 * Tests the validator that asks each workflow condition from the condition manager to judge a
 * review transition, then either returns normally or throws WorkflowConditionValidationException.
 * The cases fix the rule for the force flag: an error result throws whether force is true or
 * false, a warning throws only when force is false, and ok results or an empty condition list
 * pass. Results are also collected, in condition order, into a
 * ReviewWorkflowConditionValidationEventImpl that is published through the event publisher, even
 * when the call then throws. All collaborators are fresh mocks built in setUp.
 */
package com.atlassian.crucible.workflow;

import com.atlassian.crucible.event.ReviewWorkflowConditionValidationEventImpl;
import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.atlassian.crucible.spi.services.ReviewService;
import com.atlassian.crucible.workflow.api.WorkflowConditionManager;
import com.atlassian.crucible.workflow.api.WorkflowConditionValidator;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

import static org.junit.Assert.fail;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Test for {@link DefaultWorkflowConditionValidator}.
 *
 */
public class DefaultWorkflowConditionValidatorTest
{
    /**
     * Tests call exception.expect just before the call that must throw, so the same exception
     * thrown by an earlier statement still fails the test.
     */
    @Rule
    public ExpectedException exception = ExpectedException.none();

    /**
     * Key passed to every warn and error result; no test checks how the validator uses it.
     */
    private static final String KEY = "some-test-key";
    private WorkflowConditionValidator workflowConditionValidator;
    /**
     * The WorkflowConditionManager mock; every test stubs getConditions with any() for both
     * arguments, so the list returned does not depend on the review or action.
     */
    private WorkflowConditionManager moduleTracker;
    private SPIUserUtils spiUserUtils;
    private EventPublisher eventPublisher;

    @Before
    public void setUp() throws Exception
    {
        moduleTracker = mock(WorkflowConditionManager.class);
        spiUserUtils = mock(SPIUserUtils.class);
        eventPublisher = mock(EventPublisher.class);
        workflowConditionValidator = new DefaultWorkflowConditionValidator(moduleTracker, spiUserUtils, eventPublisher);
    }

    @Test
    public void testWhenNoConditionsEnabledShouldNotThrow() throws Exception
    {
        // getConditions is not stubbed here, so Mockito returns an empty list and the validator
        // sees zero conditions.
        final Project project = new Project();

        final Review review = new Review(null, project, null, null);
        final FecruUser user = new FecruUser("username");
        workflowConditionValidator.validateTransition(review, ReviewService.Action.Submit.getActionString(), user, true);
    }

    @Test
    public void testWhenAllConditionsSatisfiedShouldNotThrow() throws Exception
    {
        final String actionString = ReviewService.Action.Submit.getActionString();

        final Project project1 = new Project();

        final Review review = new Review(null, project1, null, null);
        final FecruUser user = new FecruUser("username");

        final WorkflowCondition c1 = mock(WorkflowCondition.class);
        final WorkflowCondition c2 = mock(WorkflowCondition.class);
        when(c1.validateTransition(any())).thenReturn(ValidationResult.ok());
        when(c2.validateTransition(any())).thenReturn(ValidationResult.ok());
        // Two ok results with force set must pass without throwing.
        when(moduleTracker.getConditions(any(), any())).thenReturn(Lists.newArrayList(c1, c2));

        workflowConditionValidator.validateTransition(review, actionString, user, true);
    }

    @Test
    public void testWhenConditionFailsShouldThrow() throws Exception
    {
        final String actionString = ReviewService.Action.Submit.getActionString();

        final String title = "title";
        final String message = "message";

        final ValidationResult expectedResult = ValidationResult.error(KEY, new ResultMessage(title, message));
        final Project project1 = new Project();

        final Review review = new Review(null, project1, null, null);
        final FecruUser user = new FecruUser("username");


        final WorkflowCondition c1 = mock(WorkflowCondition.class);

        when(c1.validateTransition(any())).thenReturn(expectedResult);

        when(moduleTracker.getConditions(any(), any())).thenReturn(Collections.singletonList(c1));

        // Set right before the call so only validateTransition can satisfy the expectation.
        exception.expect(WorkflowConditionValidationException.class);

        workflowConditionValidator.validateTransition(review, actionString, user, true);
    }

    @Test
    public void testWhenForceAndConditionWarnsShouldNotThrow() throws Exception
    {
        final String actionString = ReviewService.Action.Submit.getActionString();

        final String title = "title";
        final String message = "message";

        final ValidationResult expectedResult = ValidationResult.warn(KEY, new ResultMessage(title, message));
        final Project project1 = new Project();

        final Review review = new Review(null, project1, null, null);
        final FecruUser user = new FecruUser("username");


        final WorkflowCondition c1 = mock(WorkflowCondition.class);

        when(c1.validateTransition(any())).thenReturn(expectedResult);

        when(moduleTracker.getConditions(any(), any())).thenReturn(Collections.singletonList(c1));

        // A warning alone with force true passes; the next test shows the same warning throws when
        // force is false.
        workflowConditionValidator.validateTransition(review, actionString, user, true);
    }

    @Test
    public void testWhenNotForceAndConditionWarnsShouldThrow() throws Exception
    {
        final String actionString = ReviewService.Action.Submit.getActionString();

        final String title = "title";
        final String message = "message";

        final ValidationResult expectedResult = ValidationResult.warn(KEY, new ResultMessage(title, message));
        final Project project1 = new Project();

        final Review review = new Review(null, project1, null, null);
        final FecruUser user = new FecruUser("username");


        final WorkflowCondition c1 = mock(WorkflowCondition.class);

        when(c1.validateTransition(any())).thenReturn(expectedResult);

        when(moduleTracker.getConditions(any(), any())).thenReturn(Collections.singletonList(c1));

        exception.expect(WorkflowConditionValidationException.class);

        workflowConditionValidator.validateTransition(review, actionString, user, false);
    }

    @Test
    public void testConditionBehavingDifferentlyOnDifferentActionsItShouldPassAndFailDependingOnAction() throws Exception
    {
        final String submit = ReviewService.Action.Submit.getActionString();
        final String close = ReviewService.Action.Close.getActionString();

        // The review is mocked so getPermId returns a known id; the eq() stubs below only match if
        // the validator builds WorkflowTransitionContext from that id, the action string and the
        // UserData from spiUserUtils.createUserData, and if the context compares by those values.
        final Review review = mock(Review.class);
        final PermId<ReviewData> reviewId = new PermId<>();
        when(review.getPermId()).thenReturn(reviewId);

        final FecruUser user = new FecruUser("username");
        final UserData userData = new UserData();
        when(spiUserUtils.createUserData(eq(user))).thenReturn(userData);

        final WorkflowCondition c1 = mock(WorkflowCondition.class);

        when(c1.validateTransition(eq(new WorkflowTransitionContext(reviewId, submit, userData)))).thenReturn(ValidationResult.ok());
        // The same condition returns ok for submit and an error for close, so the outcome must
        // depend on the action in the context.
        when(c1.validateTransition(eq(new WorkflowTransitionContext(reviewId, close, userData)))).thenReturn(ValidationResult.error(KEY, null));

        when(moduleTracker.getConditions(any(), any())).thenReturn(Collections.singletonList(c1));

        // Runs before exception.expect, so a throw on submit would fail the test rather than
        // satisfy it.
        workflowConditionValidator.validateTransition(review, submit, user, false);

        exception.expect(WorkflowConditionValidationException.class);

        workflowConditionValidator.validateTransition(review, close, user, false);
    }

    @Test
    public void testEventWhenForceAndConditionWarns() throws Exception
    {
        final Project project = new Project();
        final FecruUser user = new FecruUser("username");

        final Review review = new Review(null, project, null, null);
        final String action = ReviewService.Action.Close.getActionString();


        final ValidationResult validationResultWarn1 = ValidationResult.warn(KEY, new ResultMessage("title1","message1"));
        final ValidationResult validationResultWarn2 = ValidationResult.warn(KEY, new ResultMessage("title2","message2"));

        final WorkflowCondition c1 = mock(WorkflowCondition.class);
        final WorkflowCondition c2 = mock(WorkflowCondition.class);
        when(c1.validateTransition(any())).thenReturn(validationResultWarn1);
        when(c2.validateTransition(any())).thenReturn(validationResultWarn2);

        // Order c1 then c2 is the order expected in the published event's result list.
        when(moduleTracker.getConditions(any(), any())).thenReturn(ImmutableList.of(c1, c2));

        workflowConditionValidator.validateTransition(review, action, user, true);

        // verify compares the event with equals, so the published event must carry this action and
        // both warnings paired with their conditions, in order.
        verify(eventPublisher).publish(new ReviewWorkflowConditionValidationEventImpl(null, null, action,
            ImmutableList.of(
                new WorkflowConditionValidationResult(c1, validationResultWarn1),
                new WorkflowConditionValidationResult(c2, validationResultWarn2))));
    }

    @Test
    public void testEventWhenConditionFails() throws Exception
    {
        final Project project = new Project();
        final FecruUser user = new FecruUser("username");

        final Review review = new Review(null, project, null, null);
        final String action = ReviewService.Action.Close.getActionString();

        final ValidationResult validationResultError = ValidationResult.error(KEY, new ResultMessage("title1","message1"));
        final ValidationResult validationResultWarn = ValidationResult.warn(KEY, new ResultMessage("title2","message2"));


        final WorkflowCondition c1 = mock(WorkflowCondition.class);
        final WorkflowCondition c2 = mock(WorkflowCondition.class);
        when(c1.validateTransition(any())).thenReturn(validationResultError);
        when(c2.validateTransition(any())).thenReturn(validationResultWarn);

        when(moduleTracker.getConditions(any(), any())).thenReturn(ImmutableList.of(c1, c2));


        // A try/fail/catch is used instead of the rule so the publish can be verified after the
        // exception.
        try
        {
            workflowConditionValidator.validateTransition(review, action, user, true);
            fail("Expected exception");
        }
        catch (WorkflowConditionValidationException expected)
        {
            // Passing here shows the event is published before the exception leaves
            // validateTransition, and that c2's warning is included, so conditions after the
            // failing c1 are still evaluated.
            verify(eventPublisher).publish(new ReviewWorkflowConditionValidationEventImpl(null, null, action,
                ImmutableList.of(
                    new WorkflowConditionValidationResult(c1, validationResultError),
                    new WorkflowConditionValidationResult(c2, validationResultWarn))));
        }

    }
}
