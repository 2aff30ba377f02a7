/*
 * Tests that ReviewUpdatedAjaxAction reports comments whose resolution status changed as updated
 * comment ids. Mocked managers and a user provider are placed straight into the action's fields,
 * and any perma id resolves to one fixed review. The log item mock returns two resolution entries
 * only when the search criteria ask for both resolution actions. The comment manager returns the
 * matching comment for each entry, and the test checks that both ids come back in log order.
 */
package com.atlassian.crucible.actions;

import com.atlassian.crucible.spi.data.CommentResolutionStatus;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CommentResolution;
import com.evbevex.crucible.model.PermaIdKey;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewParticipant;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.LogAction;
import com.evbevex.crucible.model.managers.LogItemBuilder;
import com.evbevex.crucible.model.managers.LogItemManager;
import com.evbevex.crucible.model.managers.LogItemSearchCriteria;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.util.AlsoViewingCache;
import com.evbevex.fisheye.config.SpringContextRule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

@RunWith (MockitoJUnitRunner.class )
public class ReviewUpdatedAjaxActionTest {
    @Rule
    public SpringContextRule springContextRule = new SpringContextRule();

    @Mock
    AlsoViewingCache alsoViewingCache;

    @Mock
    ReviewManager reviewManager;

    @Mock
    LogItemManager logItemManager;

    @Mock
    EffectiveUserProvider effectiveUserProvider;

    @Mock
    CommentManager commentManager;

    // A real DummyTxTemplate is used instead of a mock.
    private TxTemplate txTemplate = new DummyTxTemplate();

    private ReviewUpdatedAjaxAction reviewUpdatedAjaxAction;

    private Review review;

    // The two users have different ids and names, so the user viewing the update is not the one
    // who changed the resolutions.
    private FecruUser reviewAuthor = new FecruUser(1, "reviewAuthor");
    private FecruUser actionUser = new FecruUser(2, "actioner");

    @Before
    public void setUp() throws Exception {
        // The instance initializer of this anonymous subclass sets the action's fields directly,
        // so the mocks are in place before any test calls it.
        reviewUpdatedAjaxAction = new ReviewUpdatedAjaxAction() {
            {
                this.alsoViewingCache = ReviewUpdatedAjaxActionTest.this.alsoViewingCache;
                this.reviewManager = ReviewUpdatedAjaxActionTest.this.reviewManager;
                this.logItemManager = ReviewUpdatedAjaxActionTest.this.logItemManager;
                this.txTemplate = ReviewUpdatedAjaxActionTest.this.txTemplate;
                this.effectiveUserProvider = ReviewUpdatedAjaxActionTest.this.effectiveUserProvider;
                this.commentManager = ReviewUpdatedAjaxActionTest.this.commentManager;
            }
        };

        // Review 200 has one participant, the review author, who is also moderator but not
        // reviewer.
        review = this.review(200, this.reviewParticipant(reviewAuthor, false, true, true));
        Mockito.when(reviewManager.getReviewByPermaId(Matchers.<PermaIdKey>any()))
                .thenReturn(review);

        // The comment manager is also registered as a Spring bean under "commentManager", in
        // addition to being set on the action.
        springContextRule.addBean("commentManager", commentManager);
    }

    @Test
    public void testCommentResolutionChangesAreVisible() throws Exception {
        final Comment commentUnresolved = comment(100, commentResolution(CommentResolutionStatus.UNRESOLVED));
        final Comment commentResolved = comment(101, commentResolution(CommentResolutionStatus.RESOLVED));

        // The stub matches only when the criteria's actions property holds both the UNRESOLVED and
        // RESOLVED action names. Otherwise the mock returns its default and no ids are found.
        Mockito.when(logItemManager.getLogItems(Matchers.argThat(
                org.hamcrest.Matchers.<LogItemSearchCriteria>hasProperty("actions", org.hamcrest.Matchers.hasItems(
                LogAction.COMMENT_RESOLUTION_STATUS_UNRESOLVED.toString(),
                LogAction.COMMENT_RESOLUTION_STATUS_RESOLVED.toString()))))).thenReturn(
                ImmutableList.of(
                        LogItemBuilder.buildCommentResolution(commentUnresolved, null),
                        LogItemBuilder.buildCommentResolution(commentResolved, CommentResolutionStatus.UNRESOLVED)
                ));

        Mockito.when(effectiveUserProvider.getEffectiveUser()).thenReturn(actionUser);

        // Each comment is stubbed by its own id, so the action can load the comment for each log
        // entry.
        Mockito.when(commentManager.getById(commentUnresolved.getId())).thenReturn(commentUnresolved);
        Mockito.when(commentManager.getById(commentResolved.getId())).thenReturn(commentResolved);

        // A render time of zero comes before any log entry time.
        reviewUpdatedAjaxAction.setReviewRenderTime(0L);
        reviewUpdatedAjaxAction.setPermaKeyProject("CR");
        reviewUpdatedAjaxAction.execute();

        // hamcrest contains needs exactly these two ids in this order, 100 then 101.
        Assert.assertThat(reviewUpdatedAjaxAction.getUpdatedReviewCommentIds(),
                org.hamcrest.Matchers.contains(commentUnresolved.getId(), commentResolved.getId()));
    }

    private Comment comment(int id, @Nullable CommentResolution commentResolution) {
        final Comment comment = new Comment();
        comment.setReview(review);
        comment.setId(id);
        comment.setLastResolution(commentResolution);
        return comment;
    }

    private CommentResolution commentResolution(CommentResolutionStatus commentResolutionStatus) {
        // Every resolution is attributed to the review author, not the acting user.
        return CommentResolution.create(commentResolutionStatus, reviewAuthor);
    }

    private Review review(int id, ReviewParticipant reviewAuthor) {
        final Set<ReviewParticipant> allParticipants = ImmutableSet.of(reviewAuthor);
        // getParticipants is overridden to return the fixed immutable set built above.
        final Review review = new Review() {
            @Override
            public Set<ReviewParticipant> getParticipants() {
                return allParticipants;
            }
        };
        review.setId(id);
        return review;
    }

    private ReviewParticipant reviewParticipant(FecruUser user, boolean reviewer, boolean author, boolean moderator) {
        final ReviewParticipant participant = new ReviewParticipant();
        participant.setUser(user);
        participant.setReviewer(reviewer);
        participant.setAuthor(author);
        participant.setModerator(moderator);
        return participant;
    }
}
