/*
 * Tests how DefaultMentionParserListener finds @name and [~name] mentions in review and changeset
 * comments and turns them into user-mentioned events on the EventPublisher. Each test builds a
 * listener through getListener, sets up mocks through setupMockConfig or CommentTestEnv, and calls
 * one handler with a hand-built event. It then checks which TestUserMentionedEventImpl values were
 * published. setupMockConfig swaps the global AppConfig for mocks that supply the site URL, so
 * setUp saves the original and tearDown puts it back. This keeps the swap from leaking into other
 * tests.
 */
package com.atlassian.fecru.mentions;

import com.atlassian.crucible.configuration.metrics.FieldDefinition;
import com.atlassian.crucible.event.CommentCreatedEventImpl;
import com.atlassian.crucible.event.CommentUpdatedEventImpl;
import com.atlassian.crucible.event.ReviewStateChangedEventImpl;
import com.atlassian.crucible.event.cscomment.CsCommentCreatedEventImpl;
import com.atlassian.crucible.event.cscomment.CsCommentUpdatedEventImpl;
import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.UserProfile;
import com.atlassian.fisheye.model.ChangesetComment;
import com.atlassian.fisheye.model.managers.ChangesetCommentManager;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CommentVisitor;
import com.evbevex.crucible.model.CommonListMixin;
import com.evbevex.crucible.model.LogItem;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.DefaultCommentManager;
import com.evbevex.crucible.model.managers.LogItemManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.notification.DeliverySchedule;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.WebServerType;
import com.evbevex.fisheye.user.UserManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.runners.MockitoJUnitRunner;
import org.mockito.stubbing.Answer;

import static com.evbevex.crucible.model.managers.LogItemBuilder.buildMentionEventSent;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.mockito.Matchers.anyObject;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

/**
 * Tests {@link MentionParserListener}
 */
@RunWith(MockitoJUnitRunner.class)
public class MentionParserListenerTest
{
    @Mock
    private ChangesetCommentManager changesetCommentManager;
    @Mock
    private LogItemManager logItemManager;
    @Mock
    private ReviewManager reviewManager;
    @Mock
    private EventPublisher eventPublisher;
    @Mock
    private UserManager userManager;
    @Mock
    private CommentManager commentManager;
    @Mock
    RootConfig rootConfig;
    @Mock
    ConfigDocument.Config config;
    @Mock
    private WebServerType webServerType;
    @Mock
    private SPIUserUtils spiUserUtils;

    /**
     * Returned by the overridden getLogItems. Review-comment tests set it before calling a
     * handler. An empty list means no mention has been logged as sent yet.
     */
    private List<LogItem> logItems;

    /**
     * Global configuration captured before each test. setupMockConfig replaces it through
     * AppConfig.resetConfig, so tearDown must restore it.
     */
    private RootConfig oldRootConfig;

    @Before
    public void setUp()
    {
        oldRootConfig = AppConfig.getsConfig();
    }

    @After
    public void tearDown()
    {
        AppConfig.resetConfig(oldRootConfig);
    }

    /**
     * Builds a listener whose getLogItems ignores its arguments and returns the logItems field,
     * and whose logMentionSent does nothing. Each test therefore controls the sent-mention history
     * and records nothing itself. Tests verify register(l) on the publisher as the only call
     * besides publish.
     */
    private DefaultMentionParserListener getListener()
    {
        return new DefaultMentionParserListener(changesetCommentManager, logItemManager, reviewManager, eventPublisher,
                userManager, commentManager, spiUserUtils)
        {
            @Override
            protected List<LogItem> getLogItems(int reviewId, Set<String> actions)
            {
                return logItems;
            }

            @Override
            protected void logMentionSent(Review review, FecruUser user, String mentionedUserName, String url)
            {
                // do nothing
            }
        };
    }

    @Test
    public void testNoMentions()
    {
        // No fragment yields a name. "@ " has nothing after the at sign, "[~]" is empty, "[~foo"
        // has no closing bracket, and "zzz@bbb" has the at sign inside a word.
        Assert.assertTrue(getListener().parseMentions("@ [~] [~foo zzz zzz@bbb").isEmpty());
    }

    @Test
    public void testMentions() {
        // Names may hold non-Latin letters and a slash. Bracket mentions placed side by side with
        // no space ("[~αβγδεζ][~fred]") both count. The six names are distinct, so the returned
        // Set has size 6.
        Set<String> names = getListener().parseMentions("@Xxxx [~foo] @汉字/漢字 [~αβγδεζ][~fred] @qqq");
        Assert.assertEquals(6, names.size());
        Assert.assertTrue(names.contains("Xxxx"));
        Assert.assertTrue(names.contains("foo"));
        Assert.assertTrue(names.contains("汉字/漢字"));
        Assert.assertTrue(names.contains("αβγδεζ"));
        Assert.assertTrue(names.contains("fred"));
        Assert.assertTrue(names.contains("qqq"));
    }

    @Test
    public void testCsCommentCreatedEventListener()
    {
        UserData actioner = new UserData("fred");
        testCsCommentCreated(actioner);
    }

    @Test
    public void testCsCommentCreatedByAnonEventListener()
    {
        // A null actioner stands for an anonymous author. verifyEventPublished then expects a null
        // author name in the event.
        testCsCommentCreated(null);
    }

    @Test
    public void testCsCommentUpdatedEventListener()
    {
        String oldMessage = "blah blah";
        testCsCommentUpdated(oldMessage);
        // The old message had no mention and the new one mentions reviewer, so one event is
        // expected. Its URL is the site URL + "/changelog/" + repo + "?cs=" + changeset id + "#c"
        // + comment id 101.
        verify(eventPublisher).publish(new TestUserMentionedEventImpl("reviewer", "fred", "http://host:port/context/changelog/the_repo?cs=the_csid#c101"));
    }

    @Test
    public void testCsCommentUpdatedNoNewMentionEventListener()
    {
        // Mentions already present in the old message are not new, so no publish call at all is
        // expected.
        String oldMessage = "@reviewer"; // same mentions as current message
        testCsCommentUpdated(oldMessage);
        verify(eventPublisher, never()).publish(anyObject());
    }

    @Test
    public void testCommentCreatedEventListener()
    {
        logItems = emptyList();
        // The comment by fred is not a draft and mentions nonreviewer. The expected URL is the
        // site URL + "/cru/" + "CR-102" + "#c" + comment id 100.
        CommentTestEnv commentTestEnv = new CommentTestEnv().invoke("mentioning @nonreviewer");
        Review review = commentTestEnv.getReview();
        Comment comment = commentTestEnv.getComment();

        DefaultMentionParserListener l = getListener();
        l.commentCreatedEventListener(new CommentCreatedEventImpl(review.getPermId(),
                new UserData(comment.getUser().getUsername()), new PermId(comment.getPermaId()), comment.isDraft(), null, null));

        verifyEventPublished(new UserData("fred"), "http://host:port/context/cru/CR-102#c100",
                "nonreviewer");
    }

    @Test
    public void testCommentUpdatedEventListener()
    {
        logItems = emptyList();
        CommentTestEnv commentTestEnv = new CommentTestEnv().invoke("mentioning @nonreviewer and @nonUser");
        Review review = commentTestEnv.getReview();
        Comment comment = commentTestEnv.getComment();

        DefaultMentionParserListener l = getListener();
        // The old message already mentioned nonreviewer, so only nonUser is new. nonUser has no
        // stubbed licensed user, so the mocked userManager returns null for it, yet an event is
        // still expected.
        l.commentUpdatedEventListener(new CommentUpdatedEventImpl(review.getPermId(),
                new UserData(comment.getUser().getUsername()), new PermId(comment.getPermaId()), "hi @nonreviewer", false,
                comment.isDraft(), null, null, null));

        verifyEventPublished(new UserData("fred"), "http://host:port/context/cru/CR-102#c100",
                "nonUser");

        // register(l) comes from building the listener. verifyNoMoreInteractions then proves no
        // event was published for nonreviewer.
        verify(eventPublisher).register(l);
        verifyNoMoreInteractions(eventPublisher);
    }
    
    @Test
    public void testNewDraftCommentsIgnored()
    {
        logItems = emptyList();
        CommentTestEnv commentTestEnv = new CommentTestEnv().invoke("mentioning @nonreviewer");
        Review review = commentTestEnv.getReview();
        Comment comment = commentTestEnv.getComment();
        // The flag is set after invoke. commentManager returns this same instance, so the listener
        // sees the comment as a draft.
        comment.setDraft(true);

        DefaultMentionParserListener l = getListener();
        l.commentCreatedEventListener(new CommentCreatedEventImpl(review.getPermId(),
                new UserData(comment.getUser().getUsername()), new PermId(comment.getPermaId()), comment.isDraft(), null, null));

        verify(eventPublisher).register(l);
        verifyNoMoreInteractions(eventPublisher);
    }

    @Test
    public void testChangedDraftCommentsIgnored()
    {
        logItems = emptyList();
        CommentTestEnv commentTestEnv = new CommentTestEnv().invoke("mentioning @nonreviewer and @nonUser");
        Review review = commentTestEnv.getReview();
        Comment comment = commentTestEnv.getComment();
        comment.setDraft(true);

        DefaultMentionParserListener l = getListener();
        l.commentUpdatedEventListener(new CommentUpdatedEventImpl(review.getPermId(),
                new UserData(comment.getUser().getUsername()), new PermId(comment.getPermaId()), "hi @nonreviewer", false,
                comment.isDraft(), null, null, null));

        verify(eventPublisher).register(l);
        verifyNoMoreInteractions(eventPublisher);
    }

    @Test
    public void testReviewerMentionIgnored()
    {
        logItems = emptyList();
        // review.isReviewer returns true for reviewer, so mentioning that user publishes nothing.
        CommentTestEnv commentTestEnv = new CommentTestEnv().invoke("mentioning @reviewer");
        Review review = commentTestEnv.getReview();
        Comment comment = commentTestEnv.getComment();

        DefaultMentionParserListener l = getListener();
        l.commentCreatedEventListener(new CommentCreatedEventImpl(review.getPermId(),
                new UserData(comment.getUser().getUsername()), new PermId(comment.getPermaId()), comment.isDraft(), null, null));

        verify(eventPublisher).register(l);
        verifyNoMoreInteractions(eventPublisher);
    }

    @Test
    public void testPublishedCommentsSent()
    {
        logItems = emptyList();
        CommentTestEnv commentTestEnv = new CommentTestEnv().invoke("mentioning @nonreviewer and @nonUser");
        Review review = commentTestEnv.getReview();
        Comment comment = commentTestEnv.getComment();

        DefaultMentionParserListener l = getListener();
        // The old message equals the new one, but the boolean argument is true, and the test
        // expects events for both nonreviewer and nonUser.
        l.commentUpdatedEventListener(new CommentUpdatedEventImpl(review.getPermId(),
                new UserData(comment.getUser().getUsername()), new PermId(comment.getPermaId()), "mentioning @nonreviewer and @nonUser", true,
                comment.isDraft(), null, null, null));

        verifyEventPublished(new UserData("fred"), "http://host:port/context/cru/CR-102#c100",
                "nonreviewer");
        verifyEventPublished(new UserData("fred"), "http://host:port/context/cru/CR-102#c100",
                "nonUser");

        verify(eventPublisher).register(l);
        verifyNoMoreInteractions(eventPublisher);
    }

    @Test
    public void testCommentsPublishedWhenReviewStarted()
    {
        logItems = emptyList();
        final CommentTestEnv commentTestEnv = new CommentTestEnv().invoke("mentioning @nonreviewer and @nonUser");
        // Moving the review from Draft to Review publishes mentions found in its comments and in
        // its description.
        final DefaultMentionParserListener l = testStateChange(commentTestEnv);

        verifyEventPublished(new UserData("fred"), "http://host:port/context/cru/CR-102#c100",
                "nonreviewer");
        verifyEventPublished(new UserData("fred"), "http://host:port/context/cru/CR-102#c100",
                "nonUser");
        // The avi mention comes from the review description "@avi". Its URL is the review URL with
        // no "#c" comment anchor.
        verifyEventPublished(new UserData("fred"), "http://host:port/context/cru/CR-102", "avi");

        verify(eventPublisher).register(l);
        verifyNoMoreInteractions(eventPublisher);
    }

    /**
     * Sends a Draft to Review change for CR-102 with fred as actioner. The listener finds the
     * review through reviewManager.getReviewByPermaId, which CommentTestEnv stubs.
     */
    private DefaultMentionParserListener testStateChange(CommentTestEnv commentTestEnv) {
        Review review = commentTestEnv.getReview();

        DefaultMentionParserListener l = getListener();
        l.reviewStateChangedEventListener(new ReviewStateChangedEventImpl(
                new PermId(review.getPermaId()),
                ReviewData.State.Draft,
                ReviewData.State.Review,
                UserActionManager.ACTION_APPROVE,
                new UserData("fred")));
        return l;
    }

    @Test
    public void testCommentsNotPublishedWhenReviewRestarted()
    {
        CommentTestEnv commentTestEnv = new CommentTestEnv().invoke("mentioning @nonreviewer and @nonUser");
        // Log items recording mentions already sent. The test expects the two comment mentions,
        // whose URLs match, to be skipped. The avi entry names CR-103 rather than CR-102, and avi
        // is still expected to be published.
        logItems = asList(
                buildMentionEventSent(commentTestEnv.getReview(), new FecruUser("fred"), "nonreviewer", "http://host:port/context/cru/CR-102#c100"),
                buildMentionEventSent(commentTestEnv.getReview(), new FecruUser("fred"), "nonUser", "http://host:port/context/cru/CR-102#c100"),
                buildMentionEventSent(commentTestEnv.getReview(), new FecruUser("fred"), "avi", "http://host:port/context/cru/CR-103"));
        final DefaultMentionParserListener l = testStateChange(commentTestEnv);

        verifyEventPublished(new UserData("fred"), "http://host:port/context/cru/CR-102", "avi");

        verify(eventPublisher).register(l);
        verifyNoMoreInteractions(eventPublisher);
    }


    private void testCsCommentUpdated(String oldMessage)
    {
        UserData actioner = new UserData("fred");
        setupMockConfig();

        // jill's changeset comment mentions reviewer. Id 101 becomes the "#c101" anchor in the
        // expected URL.
        ChangesetComment comment = new ChangesetComment(new FecruUser("jill"), "the_repo", "the_csid","hi @reviewer how are you?", null, false,false);
        comment.setId(101);
        // The handler resolves the comment from the event's "the_permid" value, so the stub must
        // use an equal PermId.
        when(changesetCommentManager.getComment(new PermId("the_permid"))).thenReturn(comment);

        DefaultMentionParserListener l = getListener();
        l.csCommentUpdatedEventListener(
                    new CsCommentUpdatedEventImpl(actioner, "the_repo", "the_csid", "the_permid", oldMessage));
    }

    private void testCsCommentCreated(UserData actioner)
    {
        setupMockConfig();


        ChangesetComment comment = new ChangesetComment(new FecruUser("jill"), "the_repo", "the_csid","hi @reviewer how are you?", null, false,false);
        comment.setId(101);
        when(changesetCommentManager.getComment(new PermId("the_permid"))).thenReturn(comment);

        DefaultMentionParserListener l = getListener();
        l.csCommentCreatedEventListener(new CsCommentCreatedEventImpl(actioner, "the_repo", "the_csid", "the_permid"));

        String url = "http://host:port/context/changelog/the_repo?cs=the_csid#c101";
        verifyEventPublished(actioner, "http://host:port/context/changelog/the_repo?cs=the_csid#c101", "reviewer");
    }

    private void verifyEventPublished(UserData actioner, String url, String mentionedUserName)
    {
        // Mockito compares this expected event with the published one by equals. The author name
        // is null when the actioner is anonymous.
        verify(eventPublisher).publish(new TestUserMentionedEventImpl(mentionedUserName,
                actioner == null ? null : actioner.getUserName(), url));
    }

    private void setupMockConfig()
    {
        AppConfig.resetConfig(rootConfig);
        when(rootConfig.getConfig()).thenReturn(config);
        when(config.getWebServer()).thenReturn(webServerType);
        when(rootConfig.getSiteURL()).thenReturn("http://host:port/context");
        when(webServerType.getContext()).thenReturn("context");
    }

    /**
     * Builds one review, mocked as CR-102, holding a single real comment. It also stubs the users
     * and managers the listener looks up.
     */
    private class CommentTestEnv
    {
        private Review review;
        private Comment comment;
        /**
         * Holds the comment so that calls to the mocked review's visit can reach it. It reports no
         * field definitions.
         */
        private CommonListMixin commentList = new CommonListMixin() {
            @Override
            public Map<String, FieldDefinition> getFieldDefinitions() {
                return Collections.emptyMap();
            }
        };

        public Review getReview()
        {
            return review;
        }

        public Comment getComment()
        {
            return comment;
        }

        /**
         * Stubs every call must be made here before the handler under test runs. Tests may still
         * change the returned comment afterwards, since the managers hand back the same object.
         */
        public CommentTestEnv invoke(String message)
        {
            setupMockConfig();
            FecruUser user = new FecruUser("fred");
            review = mock(Review.class);
            // The commenting user fred resolves both as licensed user and as UserData, so the
            // expected author name is "fred".
            when(spiUserUtils.createUserData(user)).thenReturn(new UserData(user.getUsername()));
            when(userManager.getLicensedUser(user.getUsername())).thenReturn(user);
            comment = new Comment();
            comment.setDraft(false);
            comment.setMessage(message);
            comment.setId(100);
            comment.setUser(user);
            comment.setReview(review);
            commentList.addComment(comment);
            when(review.getPermaId()).thenReturn("CR-102");
            when(reviewManager.getReviewByPermaId("CR-102")).thenReturn(review);
            // The review reports the review state from StateManager, not a draft state.
            when(review.getState()).thenReturn(StateManager.INSTANCE.getReviewState());
            // Review description containing the avi mention used by the state-change tests.
            when(review.getDescription()).thenReturn("@avi");
            when(review.isSnippet()).thenReturn(false);
            FecruUser reviewer = mock(FecruUser.class);
            UserProfile reviewerProfile = mock(UserProfile.class);
            when(reviewer.getUserProfile()).thenReturn(reviewerProfile);
            when(reviewerProfile.getCommentEmailNotification()).thenReturn(DeliverySchedule.IMMEDIATE);
            when(userManager.getLicensedUser("reviewer")).thenReturn(reviewer);
            // Marks this user as a reviewer, which makes the listener skip mentions of them.
            when(review.isReviewer(reviewer)).thenReturn(true);
            FecruUser nonReviewer = mock(FecruUser.class);
            UserProfile nonReviewerProfile = mock(UserProfile.class);
            when(nonReviewer.getUserProfile()).thenReturn(nonReviewerProfile);
            when(reviewerProfile.getCommentEmailNotification()).thenReturn(DeliverySchedule.IMMEDIATE);
            when(userManager.getLicensedUser("nonreviewer")).thenReturn(nonReviewer);
            // Marks this user as not a reviewer, so mentions of them produce events.
            when(review.isReviewer(nonReviewer)).thenReturn(false);
            when(review.getFrxs()).thenReturn(Collections.emptySet());
            // Forwards the mocked review's visit calls to commentList, so code that walks the
            // review's comments sees the one comment.
            doAnswer(new Answer<Void>() {
                        @Override
                        public Void answer(InvocationOnMock invocation) throws Throwable
                        {
                            commentList.visit((CommentVisitor)invocation.getArguments()[0]);
                            return null;
                        }
                    }).when(review).visit(anyObject());
            // Keyed by the comment's perma id, which matches the PermId the tests put in the
            // created and updated events.
            when(commentManager.getByPermId(new PermId(comment.getPermaId()))).thenReturn(comment);
            // Returns what a DefaultCommentManager built with null collaborators produces for the
            // mocked review.
            when(commentManager.comments(review)).thenReturn(new DefaultCommentManager(null, null, null, null, null, null).comments(review));
            return this;
        }


    }
}
