/*
 * Checks that ReviewUpdatedValidationMessage.buildReviewUpdated returns an error-level result with
 * a fixed key, title and message, and exactly one redirecting action.
 */
package com.atlassian.crucible.actions;

import com.atlassian.crucible.workflow.ResultAction;
import com.atlassian.crucible.workflow.ResultSeverity;
import com.atlassian.crucible.workflow.ValidationResult;
import com.google.common.collect.Iterables;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class ReviewUpdatedValidationMessageTest {
    @Test
    public void buildReviewUpdated() throws Exception {
        final ValidationResult result = ReviewUpdatedValidationMessage.buildReviewUpdated("http://localhost:6060/foo", "CR-5");

        // getOnlyElement throws unless the message has exactly one action.
        final ResultAction action = Iterables.getOnlyElement(result.getMessage().getActions());
        MatcherAssert.assertThat(result.getResultKey(), Matchers.equalTo("atlassian-review-updated"));
        MatcherAssert.assertThat(result.getMessage().getTitle(), Matchers.equalTo("This review has been updated"));
        MatcherAssert.assertThat(result.getMessage().getMessage(), Matchers.equalTo("Make sure review is ready for transition by reloading to most recent state."));
        MatcherAssert.assertThat(result.getResultSeverity(), Matchers.equalTo(ResultSeverity.ERROR));
        Assert.assertTrue(action.isRedirect());

    }
}
