/*
 * Shared fixture for the listener tests: mocked EventPublisher and ReviewManager, which the
 * subclasses' MockitoJUnitRunner fills, plus a DummyTxTemplate. Its helpers build a mocked review,
 * a reviewer user and participants.
 */
package com.atlassian.crucible.listeners;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.UserProfile;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewParticipant;
import com.evbevex.crucible.model.managers.ReviewManager;

import org.mockito.Mock;

import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public abstract class UncompleteReviewerListenerBase {
    protected static final PermId<ReviewData> REVIEW_ID = new PermId<ReviewData>("CR-13");

    @Mock
    protected EventPublisher eventPublisher;
    @Mock
    protected ReviewManager reviewManager;

    protected TxTemplate txTemplate = new DummyTxTemplate();

    /**
     * Stubs getReviewByPermaId for any string, so every perm id resolves to this review; a later
     * call re-stubs it with a new mock.
     */
    protected Review mockReview() {
        Review review = mock(Review.class);
        when(reviewManager.getReviewByPermaId(anyString())).thenReturn(review);
        return review;
    }

    /**
     * Builds a real user named reviewer whose profile carries the uncompleteOnDefect flag.
     */
    protected FecruUser mockUser(boolean uncompleteOnDefect) {
        final FecruUser reviewer = new FecruUser("reviewer");
        UserProfile userProfile = new UserProfile(reviewer);
        userProfile.setUncompleteOnDefect(uncompleteOnDefect);
        reviewer.setUserProfile(userProfile);
        return reviewer;
    }

    /**
     * A participant built by mockReviewParticipant with the reviewer flag set.
     */
    protected ReviewParticipant mockReviewer(FecruUser reviewer) {
        ReviewParticipant reviewerParticipant = mockReviewParticipant(reviewer);
        reviewerParticipant.setReviewer(true);
        return reviewerParticipant;
    }

    protected ReviewParticipant mockReviewParticipant(FecruUser reviewer) {
        ReviewParticipant reviewerParticipant = new ReviewParticipant();
        // Every participant gets the fixed id 15.
        reviewerParticipant.setId(15);
        reviewerParticipant.setUser(reviewer);
        return reviewerParticipant;
    }

}
