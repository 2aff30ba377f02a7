/*
 * Unit-tests DefectRaisedListener with mocked comment, unread-file and review managers plus the
 * shared base fixture. Each test stubs a mocked review for any perm id and a defect comment for
 * COMMENT_ID. It also builds a reviewer whose profile flag says whether to uncomplete on defect,
 * then fires a comment created or updated event. The two tests expecting completeReview use a
 * published defect by another user and a participant marked as reviewer with the flag set; the
 * others vary that setup and expect no call. Unread marking is expected only in the test that
 * returns a FileRevisionExtraInfo for the comment.
 */
package com.atlassian.crucible.listeners;

import com.atlassian.crucible.event.CommentCreatedEventImpl;
import com.atlassian.crucible.event.CommentUpdatedEventImpl;
import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.CommentData;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewParticipant;
import com.evbevex.crucible.model.ReviewType;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.UnreadFileManager;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyBoolean;
import static org.mockito.Matchers.eq;
import static org.mockito.Matchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyZeroInteractions;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefectRaisedListenerTest extends UncompleteReviewerListenerBase {
    @Mock
    private CommentManager commentManager;
    @Mock
    private UnreadFileManager unreadFileManager;

    private DefectRaisedListener defectRaisedListener;

    /**
     * Comment perm id used both to stub commentManager.getByPermId and in every event, so the
     * listener's lookup finds the stubbed comment.
     */
    private static final PermId<CommentData> COMMENT_ID = new PermId<CommentData>("CR-13#frx13");

    @Before
    public void setUp() throws Exception {
        // MockitoJUnitRunner fills the @Mock fields here and in the base before this runs, so the
        // listener receives the mocks; txTemplate is the base class's DummyTxTemplate.
        defectRaisedListener = new DefectRaisedListener(eventPublisher, commentManager, reviewManager, unreadFileManager,
                txTemplate);
    }

    /** Defect raised should trigger review move if comment is created by user other than reviewer */
    @Test
    public void whenDefectRaisedAndProfileUncompleteOnDefect() throws Exception {
        Review review = mockReview();
        // The comment author is a separate user named other, not the reviewer.
        defectComment(false, new FecruUser("other"));
        FecruUser reviewer = mockUser(true);
        ReviewParticipant reviewerParticipant = mockReviewer(reviewer);
        // Reviewers are resolved here through getUsersFromRoles with any role list and
        // getParticipant; same() matches only this exact user instance, not an equal one.
        when(review.getUsersFromRoles(any(List.class))).thenReturn(Sets.<FecruUser>newHashSet(reviewer));
        when(review.getParticipant(same(reviewer))).thenReturn(reviewerParticipant);

        // False in both the fifth and sixth arguments is the edited case in
        // CommentUpdatedEventImplTest, so this drives the update path for an edit of a defect
        // comment.
        CommentUpdatedEventImpl commentUpdatedEvent = new CommentUpdatedEventImpl(UncompleteReviewerListenerBase.REVIEW_ID,
                null, COMMENT_ID, "", false, false, ReviewType.REVIEW, null, null);
        defectRaisedListener.onReviewCommentUpdated(commentUpdatedEvent);

        // getFrxForComment is not stubbed in this test, so the mock returns null and no file is
        // expected to be marked unread.
        verify(reviewManager, times(1)).completeReview(review, reviewer, false);
        verifyZeroInteractions(unreadFileManager);
    }

    @Test
    public void whenReviewAuthorRisesDefect() throws Exception {
        Review review = mockReview();
        defectComment(false, new FecruUser("other"));
        FecruUser reviewer = mockUser(true);
        ReviewParticipant reviewerParticipant = mockReviewParticipant(reviewer);
        // This participant is marked as review author and not as reviewer, and the test expects no
        // completion.
        reviewerParticipant.setAuthor(true);
        when(review.getReviewerParticipants()).thenReturn(Sets.newHashSet(reviewerParticipant));

        CommentCreatedEventImpl commentCreatedEvent = new CommentCreatedEventImpl(UncompleteReviewerListenerBase.REVIEW_ID,
                null, COMMENT_ID, false, ReviewType.REVIEW, null);
        defectRaisedListener.onReviewCommentCreated(commentCreatedEvent);

        verify(reviewManager, never()).completeReview(any(Review.class), any(FecruUser.class), anyBoolean());
        verifyZeroInteractions(unreadFileManager);
    }

    @Test
    public void whenCommentAuthorRisesDefect() throws Exception {
        Review review = mockReview();
        FecruUser reviewer = mockUser(true);
        // The defect's author is the reviewer instance itself.
        defectComment(false, reviewer);
        ReviewParticipant reviewerParticipant = mockReviewParticipant(reviewer);
        when(review.getReviewerParticipants()).thenReturn(Sets.newHashSet(reviewerParticipant));

        CommentCreatedEventImpl commentCreatedEvent = new CommentCreatedEventImpl(UncompleteReviewerListenerBase.REVIEW_ID,
                null, COMMENT_ID, false, ReviewType.REVIEW, null);
        defectRaisedListener.onReviewCommentCreated(commentCreatedEvent);

        verify(reviewManager, never()).completeReview(any(Review.class), any(FecruUser.class), anyBoolean());
        verifyZeroInteractions(unreadFileManager);
    }

    /** Draft defect raised should NOT trigger review move*/
    @Test
    public void whenDraftDefectRaisedAndProfileUncompleteOnDefect() throws Exception {
        Review review = mockReview();
        // true marks the comment as a draft, with another user as author and a flagged reviewer.
        defectComment(true, new FecruUser("other"));
        FecruUser reviewer = mockUser(true);
        ReviewParticipant reviewerParticipant = mockReviewer(reviewer);
        when(review.getReviewerParticipants()).thenReturn(Sets.newHashSet(reviewerParticipant));

        CommentCreatedEventImpl commentCreatedEvent = new CommentCreatedEventImpl(UncompleteReviewerListenerBase.REVIEW_ID, null, COMMENT_ID, false, ReviewType.REVIEW, null);
        defectRaisedListener.onReviewCommentCreated(commentCreatedEvent);

        verify(reviewManager, never()).completeReview(any(Review.class), any(FecruUser.class), anyBoolean());
        verifyZeroInteractions(unreadFileManager);
    }

    /** Reviewer profile does not require uncomplete on defect */
    @Test
    public void whenDefectRaisedAndProfileNotUncompleteOnDefect() throws Exception {
        Review review = mockReview();
        defectComment(false, new FecruUser("other"));
        // The reviewer's profile has uncompleteOnDefect set to false.
        FecruUser reviewer = mockUser(false);
        ReviewParticipant reviewerParticipant = mockReviewer(reviewer);
        when(review.getReviewerParticipants()).thenReturn(Sets.newHashSet(reviewerParticipant));

        CommentCreatedEventImpl commentCreatedEvent = new CommentCreatedEventImpl(UncompleteReviewerListenerBase.REVIEW_ID, null, COMMENT_ID, false, ReviewType.REVIEW, null);
        defectRaisedListener.onReviewCommentCreated(commentCreatedEvent);

        verify(reviewManager, never()).completeReview(any(Review.class), any(FecruUser.class), anyBoolean());
        verifyZeroInteractions(unreadFileManager);
    }

    /** Defects should also trigger mark unread */
    @Test
    public void whenFrxDefectCommentRaised() throws Exception {
        Review review = mockReview();
        Comment comment = defectComment(false, new FecruUser("other"));
        FecruUser reviewer = mockUser(true);
        ReviewParticipant reviewerParticipant = mockReviewer(reviewer);
        when(review.getUsersFromRoles(any(List.class))).thenReturn(Sets.<FecruUser>newHashSet(reviewer));
        when(review.getParticipant(same(reviewer))).thenReturn(reviewerParticipant);

        // With a FileRevisionExtraInfo returned for this comment, the test expects one
        // markAsUnread call for the reviewer participant, with any date and false as the last
        // argument.
        FileRevisionExtraInfo frx = mock(FileRevisionExtraInfo.class);
        when(commentManager.getFrxForComment(comment)).thenReturn(frx);

        CommentCreatedEventImpl commentCreatedEvent = new CommentCreatedEventImpl(UncompleteReviewerListenerBase.REVIEW_ID, null, COMMENT_ID, false, ReviewType.REVIEW, null);
        defectRaisedListener.onReviewCommentCreated(commentCreatedEvent);

        verify(reviewManager, times(1)).completeReview(any(Review.class), any(FecruUser.class), anyBoolean());
        verify(unreadFileManager, times(1)).markAsUnread(eq(reviewerParticipant), eq(frx), any(Date.class), eq(false));
    }

    /**
     * Builds a real Comment flagged as a raised defect with the given draft state and author, then
     * stubs commentManager.getByPermId(COMMENT_ID) to return it. The Comment is returned so a test
     * can stub further calls that take it.
     */
    private Comment defectComment(boolean draft, FecruUser author) {
        final Comment comment = new Comment();
        comment.setDefectRaised(true);
        comment.setDraft(draft);
        comment.setUser(author);
        when(commentManager.getByPermId(COMMENT_ID)).thenReturn(comment);
        return comment;
    }
}
