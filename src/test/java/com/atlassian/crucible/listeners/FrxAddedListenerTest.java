/*
 * Checks that FrxAddedListener completes the reviewer's review when a content change event reports
 * added revisions, and leaves it alone when only removed revisions are reported. The event is a
 * Mockito mock, so whichever revision list a test does not stub falls back to Mockito's default
 * answer.
 */
package com.atlassian.crucible.listeners;

import com.atlassian.crucible.event.ReviewItemRevisionDataChangedEvent;
import com.atlassian.crucible.spi.data.ReviewItemRevisionData;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewParticipant;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.runners.MockitoJUnitRunner;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class FrxAddedListenerTest extends UncompleteReviewerListenerBase {
    private FrxAddedListener frxAddedListener;

    @Before
    public void setUp() throws Exception {
        // Built with the base class's mocked publisher and review manager and its DummyTxTemplate.
        frxAddedListener = new FrxAddedListener(eventPublisher, reviewManager, txTemplate);
    }

    @Test
    public void whenFrxAddedToReview() throws Exception {
        Review review = mockReview();
        FecruUser reviewer = mockUser(true);
        ReviewParticipant reviewerParticipant = mockReviewer(reviewer);
        when(review.getReviewerParticipants()).thenReturn(Sets.newHashSet(reviewerParticipant));

        ReviewItemRevisionDataChangedEvent event = mock(ReviewItemRevisionDataChangedEvent.class);
        // A single revision with all fields null; the tests depend only on the list holding one
        // entry.
        Collection<ReviewItemRevisionData> revisions = Lists.newArrayList(new ReviewItemRevisionData(null, null, null, null, null, null, null));
        when(event.getAddedRevisions()).thenReturn(revisions);
        // Any id would do, since mockReview stubs getReviewByPermaId for any string.
        when(event.getReviewId()).thenReturn(UncompleteReviewerListenerBase.REVIEW_ID);
        frxAddedListener.onReviewContentChanged(event);

        // Expects exactly one call for this review and reviewer, with false as the last argument.
        verify(reviewManager, times(1)).completeReview(review, reviewer, false);
    }

    /** Only addition of files should trigger */
    @Test
    public void whenFrxRemovedFromReview() throws Exception {
        Review review = mockReview();
        FecruUser reviewer = mockUser(true);
        ReviewParticipant reviewerParticipant = mockReviewer(reviewer);
        when(review.getReviewerParticipants()).thenReturn(Sets.newHashSet(reviewerParticipant));

        ReviewItemRevisionDataChangedEvent event = mock(ReviewItemRevisionDataChangedEvent.class);
        Collection<ReviewItemRevisionData> revisions = Lists.newArrayList(new ReviewItemRevisionData(null, null, null, null, null, null, null));
        // Only getRemovedRevisions is stubbed here, the mirror of the test above.
        when(event.getRemovedRevisions()).thenReturn(revisions);
        when(event.getReviewId()).thenReturn(UncompleteReviewerListenerBase.REVIEW_ID);
        frxAddedListener.onReviewContentChanged(event);

        verify(reviewManager, never()).completeReview(any(Review.class), any(FecruUser.class), anyBoolean());
    }
}
