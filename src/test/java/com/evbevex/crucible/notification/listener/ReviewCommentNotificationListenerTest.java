/*
 * Tests ReviewCommentNotificationListener by feeding it comment-properties and comment-resolution
 * events built from mocked reviews, comments and users, then checking what it saves through the
 * Hibernate session. setUp wires the listener to Mockito mocks and a DummyTxTemplate, and points
 * both the CurrentSessionProvider and the static Hibernate helper at one open mock session, which
 * tearDown restores. On a review in the review state, the listener is expected to save one
 * notification event and one Notification each for the author and the reviewer. For a draft
 * comment or a draft review it must save nothing, and captureSavedEntities reads the saved objects
 * back in call order.
 */
package com.evbevex.crucible.notification.listener;

import com.atlassian.crucible.event.CommentPropertiesChangedEvent;
import com.atlassian.crucible.event.CommentPropertiesChangedEventImpl;
import com.atlassian.crucible.event.CommentResolutionChangedEvent;
import com.atlassian.crucible.event.CommentResolutionChangedEventImpl;
import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.CommentData;
import com.atlassian.crucible.spi.data.CommentResolutionData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.template.TemplateManager;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.UserProfile;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewType;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.crucible.notification.CommentPropertiesChangedNotificationEvent;
import com.evbevex.crucible.notification.CommentResolutionNotificationEvent;
import com.evbevex.crucible.notification.Notification;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.util.HtmlAndTextPair;
import com.evbevex.fisheye.user.UserManager;
import com.google.common.collect.ImmutableSet;

import freemarker.template.Template;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.hamcrest.Matcher;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.crucible.spi.data.CommentResolutionStatus.UNRESOLVED;
import static com.evbevex.crucible.model.ReviewType.REVIEW;
import static com.evbevex.fisheye.util.TestUtil.mockHibernateUtilSession;
import static com.evbevex.fisheye.util.TestUtil.restoreHibernateUtilSession;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyBoolean;
import static org.mockito.Matchers.anyList;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class ReviewCommentNotificationListenerTest {
    private TxTemplate txTemplate = new DummyTxTemplate();

    @Mock
    private ReviewManager reviewManager;
    @Mock
    private EventPublisher eventPublisher;
    @Mock
    private NotificationManager notificationManager;
    @Mock
    private UserManager userManager;
    @Mock
    private CurrentSessionProvider currentSessionProvider;
    @Mock
    private CommentManager commentManager;
    @Mock
    private TemplateManager templateManager;
    @Mock
    private Template template;
    @Mock
    private Session session;

    /**
     * Rebuilt in setUp before each test from the mocks and the TxTemplate above.
     */
    private ReviewCommentNotificationListener reviewCommentNotificationListener;

    @Before
    public void setUp() throws Exception {
        reviewCommentNotificationListener = new ReviewCommentNotificationListener(
                eventPublisher, notificationManager, userManager, reviewManager, currentSessionProvider,
                txTemplate, commentManager);

        // Stubbed as open so any isOpen check on the shared session passes.
        when(session.isOpen()).thenReturn(true);
        when(currentSessionProvider.currentSession()).thenReturn(session);

        when(templateManager.getCrucibleTemplate(anyString(), anyBoolean())).thenReturn(template);
        // Points the static Hibernate helper at the same mock, so saves made through either path
        // land on one session and can be verified together. tearDown must undo this, or the mock
        // would outlive this test.
        mockHibernateUtilSession(session);
    }

    @After
    public void tearDown() throws Exception {
        // Undoes mockHibernateUtilSession from setUp.
        restoreHibernateUtilSession();
    }

    /**
     * There is a Review with an Author and one Reviewer.
     * Reviewer raises properties (i.e. priority) on the Comment.
     * Test we send out notifications to the Author and the Reviewer.
     *
     * @throws Exception if something unexpected happens
     */
    @Test
    public void testOnReviewCommentPropertiesChangedEventListener() throws Exception {
        FecruUser author = mockUser("author");
        FecruUser reviewer = mockUser("reviewer");

        Review review = mockReview(REVIEW, "review", author, ImmutableSet.of(reviewer));
        Comment comment = mockComment(review, reviewer);

        HtmlAndTextPair headerNote = HtmlAndTextPair.of("Foo", "Bar");
        HtmlAndTextPair commentNote = HtmlAndTextPair.of("Lorem", "Ipsum");
        // The reviewer is the actioner; both notes are expected to reach the saved event as equal
        // values.
        CommentPropertiesChangedEvent event = new CommentPropertiesChangedEventImpl(
                review.getPermId(), REVIEW, getUserData(reviewer), comment.getPermId(), headerNote, commentNote);
        reviewCommentNotificationListener.onReviewCommentPropertiesChanged(event);

        // The same matcher is reused inside notificationMatcher, so each Notification must point
        // at an event with these notes and this comment. Exactly one such event must be among the
        // saves, and the first two Notification saves must belong to the author and the reviewer,
        // in either order.
        Matcher<CommentPropertiesChangedNotificationEvent> eventMatcher =
                propertiesNotificationMatcher(is(headerNote), is(commentNote), is(comment));

        //Verify that 1 CommentPropertiesChangedNotificationEvent is persisted.
        assertThat(captureSavedEntities(session, CommentPropertiesChangedNotificationEvent.class, 1),
                contains(eventMatcher));

        //Verify that 2 Notifications are persisted.
        assertThat(captureSavedEntities(session, Notification.class, 2),
                containsInAnyOrder(
                        notificationMatcher(eventMatcher, author),//for Author
                        notificationMatcher(eventMatcher, reviewer)//for Reviewer
                ));
    }

    /**
     * There is a Review with an Author and one Reviewer (which is also
     * the Raiser of the Comment).
     * Reviewer changes resolution status.
     * Test we send out notifications to the Author and the Reviewer.
     *
     * @throws Exception if something unexpected happens
     */
    @Test
    public void testOnReviewCommentResolutionChanged() throws Exception {
        FecruUser author = mockUser("author");
        FecruUser reviewer = mockUser("reviewer");

        Review review = mockReview(REVIEW, "review", author, ImmutableSet.of(reviewer));
        Comment comment = mockComment(review, reviewer);

        UserData reviewerUserData = getUserData(reviewer);
        // The fourth argument is null, and the resolution data records the comment as UNRESOLVED
        // by the reviewer.
        CommentResolutionChangedEvent event = new CommentResolutionChangedEventImpl(
                review.getPermId(), reviewerUserData, comment.getPermId(), null,
                new CommentResolutionData(UNRESOLVED, reviewerUserData, new Date()));
        reviewCommentNotificationListener.onReviewCommentResolutionChanged(event);

        // Only the comment is checked on the resolution event; the reviewer, both raiser and
        // actioner here, is still expected among the recipients.
        Matcher<CommentResolutionNotificationEvent> eventMatcher =
                resolutionNotificationMatcher(is(comment));

        //Verify that 1 CommentResolutionNotificationEvent is persisted.
        assertThat(captureSavedEntities(session, CommentResolutionNotificationEvent.class, 1),
                contains(eventMatcher));

        //Verify that 2 Notifications are persisted.
        assertThat(captureSavedEntities(session, Notification.class, 2),
                containsInAnyOrder(
                        notificationMatcher(eventMatcher, author),//for Author
                        notificationMatcher(eventMatcher, reviewer)//for Reviewer
                ));
    }

    @Test
    public void testOnReviewCommentResolutionChangedIfCommentDraft() throws Exception {
        FecruUser author = mockUser("author");
        FecruUser reviewer = mockUser("reviewer");

        Review review = mockReview(REVIEW, "review", author, ImmutableSet.of(reviewer));
        Comment comment = mockComment(review, reviewer);
        // A draft comment on a review in the review state; the test then expects no Notification
        // at all to be saved.
        when(comment.isDraft()).thenReturn(true);

        UserData reviewerUserData = getUserData(reviewer);
        CommentResolutionChangedEvent event = new CommentResolutionChangedEventImpl(
                review.getPermId(), reviewerUserData, comment.getPermId(), null,
                new CommentResolutionData(UNRESOLVED, reviewerUserData, new Date()));
        reviewCommentNotificationListener.onReviewCommentResolutionChanged(event);

        verify(session, never()).save(any(CommentPropertiesChangedNotificationEvent.class));
        verify(session, never()).save(any(Notification.class));
    }

    @Test
    public void testOnReviewCommentResolutionChangedIfReviewDraft() throws Exception {
        FecruUser author = mockUser("author");
        FecruUser reviewer = mockUser("reviewer");

        Review review = mockReview(REVIEW, "review", author, ImmutableSet.of(reviewer));
        Comment comment = mockComment(review, reviewer);

        // Replaces the review state set by mockReview while the comment stays non-draft, so only
        // the review's draft state separates this case from the passing one.
        when(review.getState()).thenReturn(StateManager.INSTANCE.getDraftState());

        UserData reviewerUserData = getUserData(reviewer);
        CommentResolutionChangedEvent event = new CommentResolutionChangedEventImpl(
                review.getPermId(), reviewerUserData, comment.getPermId(), null,
                new CommentResolutionData(UNRESOLVED, reviewerUserData, new Date()));
        reviewCommentNotificationListener.onReviewCommentResolutionChanged(event);

        verify(session, never()).save(any(CommentPropertiesChangedNotificationEvent.class));
        verify(session, never()).save(any(Notification.class));
    }

    /**
     * hasProperty reads the comment through its bean getter, so the event only has to expose
     * getComment.
     */
    private Matcher<CommentResolutionNotificationEvent> resolutionNotificationMatcher(Matcher<Comment> commentMatcher) {
        return allOf(instanceOf(CommentResolutionNotificationEvent.class),
                hasProperty("comment", commentMatcher));
    }

    private Matcher<CommentPropertiesChangedNotificationEvent> propertiesNotificationMatcher(Matcher<HtmlAndTextPair> headerNoteMatcher,
                                                                                             Matcher<HtmlAndTextPair> commentNoteMatcher,
                                                                                             Matcher<Comment> commentMatcher) {
        return allOf(instanceOf(CommentPropertiesChangedNotificationEvent.class),
                hasProperty("headerNote", headerNoteMatcher),
                hasProperty("commentNote", commentNoteMatcher),
                hasProperty("comment", commentMatcher));
    }

    /**
     * A Notification matches only if its event satisfies the given matcher and its user equals the
     * recipient.
     */
    private Matcher<Notification> notificationMatcher(Matcher<?> eventMatcher, FecruUser recipient) {
        return allOf(instanceOf(Notification.class),
                hasProperty("event", eventMatcher),
                hasProperty("user", is(recipient)));
    }

    /**
     * Verify exact sequence of {@link Session#save(Object)} calls contains calls on the given entity classes, and return the entities. The
     * other classes of entities in a call must be unchecked (wildcard verification) and ignored.
     */
    private <T> List<T> captureSavedEntities(final Session session, final Class<T> entityClass, int objectCount) {
        InOrder sessionVerify = inOrder(session);
        ArgumentCaptor<Object> argumentCaptor = ArgumentCaptor.forClass(Object.class);

        // Stream.generate is infinite and lazy: each element pulled verifies the next Session.save
        // in call order, captures its argument and passes it on, whatever its class.
        final Stream<Object> savedEntityStream = Stream.generate(() -> {
            sessionVerify.verify(session).save(argumentCaptor.capture());
            return argumentCaptor.getValue();
        });

        // The filter drops entities of other classes and limit stops pulling after objectCount
        // matches. If fewer matching saves exist, the next in-order verify fails the test instead
        // of looping. For example, with one event and two Notifications saved, asking for
        // Notification with a count of 2 skips the event and returns both Notifications.
        return savedEntityStream.filter(entityClass::isInstance).map(entityClass::cast).limit(objectCount).collect(Collectors.toList());
    }

    private Review mockReview(ReviewType reviewType, String reviewId, FecruUser author, Set<FecruUser> reviewers) {
        // A raw mock of the generic PermId; only getId is stubbed, and that id is the key for the
        // reviewManager stub below.
        PermId<ReviewData> reviewPermId = mock(PermId.class);
        when(reviewPermId.getId()).thenReturn(reviewId);

        Review review = mock(Review.class);
        when(review.getPermId()).thenReturn(reviewPermId);
        when(review.getType()).thenReturn(reviewType);
        when(review.getAuthor()).thenReturn(author);
        when(review.getReviewers()).thenReturn(reviewers);
        // Runs the real Review method, so the role users are computed from the stubbed author and
        // reviewers instead of the empty set a mock would return.
        when(review.getUsersFromRoles(anyList())).thenCallRealMethod();

        // Defaults to the review state, so notifications go out unless a test overrides the state,
        // as the draft-review test does.
        when(review.getState()).thenReturn(StateManager.INSTANCE.getReviewState());
        // The stub answers only for this id string; any other id gets null from the mock.
        when(reviewManager.getReviewByPermaId(eq(reviewId))).thenReturn(review);
        return review;
    }

    private Comment mockComment(Review review, FecruUser user) {
        // Nothing is stubbed on this PermId, and the commentManager stub matches it by equality,
        // which for a mock is identity, so the lookup must use this same instance.
        PermId<CommentData> commentPermId = mock(PermId.class);

        Comment comment = mock(Comment.class);
        when(comment.getPermId()).thenReturn(commentPermId);
        when(comment.getUser()).thenReturn(user);
        when(comment.getReview()).thenReturn(review);

        when(commentManager.getByPermId(eq(commentPermId))).thenReturn(comment);
        return comment;
    }

    private FecruUser mockUser(String userName) {
        UserProfile userProfile = mock(UserProfile.class);
        // Each user is registered under its name with both getUser and getLicensedUser, so a
        // lookup by the username carried in UserData resolves to this mock.
        FecruUser user = mock(FecruUser.class);
        when(user.getUsername()).thenReturn(userName);
        when(userManager.getLicensedUser(userName)).thenReturn(user);
        // A mock profile, so code that reads the user's profile gets a non-null object that
        // returns Mockito defaults.
        when(user.getUserProfile()).thenReturn(userProfile);

        when(userManager.getUser(eq(userName))).thenReturn(user);
        when(userManager.getLicensedUser(eq(userName))).thenReturn(user);
        return user;
    }

    private UserData getUserData(FecruUser user) {
        // Only the username is stubbed, so the listener can identify the user only by name,
        // through the userManager stubs from mockUser.
        String username = user.getUsername();

        UserData userData = mock(UserData.class);
        when(userData.getUserName()).thenReturn(username);
        return userData;
    }
}
