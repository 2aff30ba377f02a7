/*
 * Integration tests for how DefaultCommentManager records changes to a comment's resolution
 * status. They run in a Spring test context backed by Hibernate DAOs, and each test's data is
 * rolled back afterwards. setUp loads config, then creates a fresh manager, a permission scheme, a
 * project, two users and a review, in that order, because each entity is generated from the ones
 * before it. Each test calls resolveComment and then checks up to three results: the last status
 * and user stored on the comment, the log items read back in id order, and the events captured by
 * a collector registered on the shared EventPublisher. Custom Hamcrest matchers compare log items
 * and events field by field.
 */
package com.evbevex.crucible.model.managers;

import com.atlassian.crucible.event.CommentResolutionChangedEvent;
import com.atlassian.crucible.spi.data.CommentResolutionData;
import com.atlassian.crucible.spi.data.CommentResolutionStatus;
import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fisheye.gravatar.AvatarTypeInfo;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.LogItem;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.dao.Generators;
import com.evbevex.crucible.model.dao.HibernatePermissionSchemeDAO;
import com.evbevex.crucible.model.dao.HibernateProjectDAO;
import com.evbevex.crucible.model.dao.HibernateReviewDAO;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.DefaultConfigParameters;
import com.evbevex.fisheye.config.RootConfigRule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.emptyIterable;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration(locations = {"classpath:/tests-db-spring-context-level3-manager.xml"})
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultCommentManagerCommentResolutionTest
{

    // JUnit requires a @Rule field to be public. initAppConfig loads a config file through this
    // rule before setUp builds anything else.
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    // The same publisher is given to the manager and to the event collector, which is how
    // resolution events published by the manager reach the tests.
    @Autowired
    private EventPublisher eventPublisher;
    @Autowired
    private HibernateReviewDAO reviewDAO;
    @Autowired
    private FecruUserDAO userDAO;
    @Autowired
    private HibernateProjectDAO projectDAO;
    @Autowired
    private HibernatePermissionSchemeDAO permissionSchemeDAO;
    @Autowired
    private LogItemManager logItemManager;
    @Autowired
    private UnreadManager unreadManager;
    @Autowired
    private CurrentSessionProvider currentSessionProvider;

    // Built by hand in setUp rather than injected, so every test gets a new instance wired to the
    // autowired collaborators.
    private DefaultCommentManager commentManager;

    // Set only by tests that check events. JUnit creates a new test instance for every test
    // method, so in the other tests this stays null, which tearDown checks.
    private CommentResolutionChangedEventCollector eventCollector;

    private PermissionScheme permissionScheme;
    private Project project;
    private FecruUser user1;
    private FecruUser user2;
    private Review review1;

    @Before
    public void setUp() throws Exception
    {
        // The config has to be loaded before the manager is constructed and before any entities
        // are generated.
        initAppConfig();
        this.commentManager = new DefaultCommentManager(eventPublisher, unreadManager, null,
                currentSessionProvider, logItemManager, userDAO);

        // The scheme is saved before the project is generated from it, and the project and user1
        // are saved before the review is generated from them.
        permissionScheme = Generators.generatePermissionScheme();
        permissionSchemeDAO.add(permissionScheme);
        project = Generators.generateProject(permissionScheme);
        projectDAO.add(project);

        user1 = Generators.generateUser();
        userDAO.create(user1);
        // A second user lets tests check that the recorded resolution user switches between
        // people.
        user2 = Generators.generateUser();
        userDAO.create(user2);

        review1 = Generators.generateReview(project, user1);
        reviewDAO.add(review1);
    }

    private void initAppConfig() throws IOException, ConfigException
    {
        rootConfigRule.loadRootConfigFile("configs/empty.xml");

        new AvatarTypeInfo(new DefaultConfigParameters());
    }

    @After
    public void tearDown() throws Exception
    {
        // Unregistering stops a collector from one test from holding on to the publisher after the
        // test ends.
        if (eventCollector != null)
        {
            eventPublisher.unregister(eventCollector);
        }
    }

    @Test
    /* the user resolving the comment should be recorded correctly */
    public void testResolutionStatus() throws Exception
    {
        // A newly created comment has no resolution status yet.
        Comment comment = commentManager.createComment("comment", review1, user1);
        assertThat(comment.getLastResolutionStatus(), is(nullValue()));

        // The recorded user is the one whose name is passed in, here user2, not the comment's
        // creator user1.
        commentManager.resolveComment(comment.getId(), user2.getUsername(), CommentResolutionStatus.UNRESOLVED);
        assertThat(comment.getLastResolutionStatus(), is(CommentResolutionStatus.UNRESOLVED));
        assertThat(comment.getLastResolutionUser(), is(user2));

        commentManager.resolveComment(comment.getId(), user1.getUsername(), CommentResolutionStatus.RESOLVED);
        assertThat(comment.getLastResolutionStatus(), is(CommentResolutionStatus.RESOLVED));
        assertThat(comment.getLastResolutionUser(), is(user1));
    }

    @Test
    /* creates the correct log items for changes in resolution status */
    public void testLogItems() throws Exception
    {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        // The comment is made a draft and then published. Publishing yields the COMMENT_ADDED log
        // item, whose old value is null and whose new value is the comment text.
        comment1.setDraft(true);
        commentManager.publishCommentAndAnnounce(comment1);
        assertThat(getLogItems().get(0), is(logItem(review1, user1, LogAction.COMMENT_ADDED, comment1.getId(), null, "comment1")));

        // The first status change logs a null old value because there was no earlier status. Each
        // later item carries the previous status name as its old value, for example UNRESOLVED to
        // RESOLVED at index 2, then RESOLVED to UNRESOLVED at index 3.
        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.UNRESOLVED);
        assertThat(getLogItems().get(1), is(logItem(review1, user2, LogAction.COMMENT_RESOLUTION_STATUS_UNRESOLVED, comment1.getId(), null, CommentResolutionStatus.UNRESOLVED.name())));

        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.RESOLVED);
        assertThat(getLogItems().get(2), is(logItem(review1, user2, LogAction.COMMENT_RESOLUTION_STATUS_RESOLVED, comment1.getId(), CommentResolutionStatus.UNRESOLVED.name(), CommentResolutionStatus.RESOLVED.name())));

        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.UNRESOLVED);
        assertThat(getLogItems().get(3), is(logItem(review1, user1, LogAction.COMMENT_RESOLUTION_STATUS_UNRESOLVED, comment1.getId(), CommentResolutionStatus.RESOLVED.name(), CommentResolutionStatus.UNRESOLVED.name())));

        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.RESOLVED);
        assertThat(getLogItems().get(4), is(logItem(review1, user2, LogAction.COMMENT_RESOLUTION_STATUS_RESOLVED, comment1.getId(), CommentResolutionStatus.UNRESOLVED.name(), CommentResolutionStatus.RESOLVED.name())));
    }

    @Test
    public void testResolveComment() throws Exception
    {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        // A non-draft comment, so resolution changes are expected to publish events.
        comment1.setDraft(false);

        // Registered after createComment, so only events from the resolveComment calls below are
        // collected.
        eventCollector = CommentResolutionChangedEventCollector.createAndRegister(eventPublisher);

        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.UNRESOLVED);
        assertThat(comment1.getLastResolutionStatus(), equalTo(CommentResolutionStatus.UNRESOLVED));
        assertThat(comment1.getLastResolutionUser(), equalTo(user2));
        // contains with a single matcher demands exactly one event per call. On this first change
        // the old resolution is null.
        assertThat(eventCollector.getEventsAndClear(),
                contains(eventMatcher(null, null, CommentResolutionStatus.UNRESOLVED, user2.getUsername())));

        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.RESOLVED);
        assertThat(comment1.getLastResolutionStatus(), equalTo(CommentResolutionStatus.RESOLVED));
        assertThat(comment1.getLastResolutionUser(), equalTo(user2));
        // The old resolution carries the previous user as well as the previous status. Here it is
        // user2's UNRESOLVED, and the new one is user2's RESOLVED.
        assertThat(eventCollector.getEventsAndClear(),
                contains(eventMatcher(CommentResolutionStatus.UNRESOLVED, user2.getUsername(), CommentResolutionStatus.RESOLVED, user2.getUsername())));

        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.UNRESOLVED);
        assertThat(comment1.getLastResolutionStatus(), equalTo(CommentResolutionStatus.UNRESOLVED));
        assertThat(comment1.getLastResolutionUser(), equalTo(user1));
        // The actioner and the new resolution user become user1, while the old resolution still
        // names user2.
        assertThat(eventCollector.getEventsAndClear(),
                contains(eventMatcher(CommentResolutionStatus.RESOLVED, user2.getUsername(), CommentResolutionStatus.UNRESOLVED, user1.getUsername())));

        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.RESOLVED);
        assertThat(comment1.getLastResolutionStatus(), equalTo(CommentResolutionStatus.RESOLVED));
        assertThat(comment1.getLastResolutionUser(), equalTo(user2));
        assertThat(eventCollector.getEventsAndClear(),
                contains(eventMatcher(CommentResolutionStatus.UNRESOLVED, user1.getUsername(), CommentResolutionStatus.RESOLVED, user2.getUsername())));
    }

    @Test
    public void testResolveComment_noEventIfDraft() throws Exception
    {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        // Same sequence as testResolveComment, but on a draft comment.
        comment1.setDraft(true);

        eventCollector = CommentResolutionChangedEventCollector.createAndRegister(eventPublisher);

        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.UNRESOLVED);
        assertThat(comment1.getLastResolutionStatus(), equalTo(CommentResolutionStatus.UNRESOLVED));
        assertThat(comment1.getLastResolutionUser(), equalTo(user2));
        // On a draft, the status and user still change on the comment, but no event is published.
        assertThat(eventCollector.getEventsAndClear(), emptyIterable());

        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.RESOLVED);
        assertThat(comment1.getLastResolutionStatus(), equalTo(CommentResolutionStatus.RESOLVED));
        assertThat(comment1.getLastResolutionUser(), equalTo(user2));
        assertThat(eventCollector.getEventsAndClear(), emptyIterable());

        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.UNRESOLVED);
        assertThat(comment1.getLastResolutionStatus(), equalTo(CommentResolutionStatus.UNRESOLVED));
        assertThat(comment1.getLastResolutionUser(), equalTo(user1));
        assertThat(eventCollector.getEventsAndClear(), emptyIterable());

        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.RESOLVED);
        assertThat(comment1.getLastResolutionStatus(), equalTo(CommentResolutionStatus.RESOLVED));
        assertThat(comment1.getLastResolutionUser(), equalTo(user2));
        assertThat(eventCollector.getEventsAndClear(), emptyIterable());
    }


    // The actioner and the new resolution's user are both expected to equal newUserName. For a
    // first transition, pass null for oldStatus.
    private Matcher<CommentResolutionChangedEvent> eventMatcher(@Nullable CommentResolutionStatus oldStatus, @Nullable String oldUserName,
                                                                CommentResolutionStatus newStatus, String newUserName)
    {
        return allOf(
                hasProperty("actioner", userMatcher(newUserName)),
                hasProperty("oldResolution", resolutionMatcher(oldStatus, oldUserName)),
                hasProperty("newResolution", resolutionMatcher(newStatus, newUserName)));
    }

    private Matcher<CommentResolutionData> resolutionMatcher(@Nullable CommentResolutionStatus status, @Nullable String userName)
    {
        // A null status means there was no previous resolution at all. The whole
        // CommentResolutionData is then expected to be null, not an object holding a null status.
        if (status != null)
        {
            return allOf(
                    hasProperty("status", is(status)),
                    hasProperty("user", userMatcher(userName)));
        }
        else
        {
            return nullValue(CommentResolutionData.class);
        }
    }

    private Matcher<UserData> userMatcher(@Nullable String userName)
    {
        // hasProperty reads the value through the bean getter for userName.
        return hasProperty("userName", is(userName));
    }

    // The @EventListener method receives every CommentResolutionChangedEvent the publisher
    // dispatches while this object is registered, and appends it in arrival order.
    public static class CommentResolutionChangedEventCollector
    {
        private ArrayList<CommentResolutionChangedEvent> events = new ArrayList<CommentResolutionChangedEvent>();

        @EventListener
        public void onCommentResolutionChangedEvent(CommentResolutionChangedEvent event)
        {
            events.add(event);
        }

        public List<CommentResolutionChangedEvent> getEventsAndClear()
        {
            // The events are copied before clearing, so the returned list keeps them and the next
            // call sees only events that arrive later.
            List<CommentResolutionChangedEvent> events = new ArrayList<CommentResolutionChangedEvent>(this.events);
            this.events.clear();
            return events;
        }

        public static CommentResolutionChangedEventCollector createAndRegister(EventPublisher eventPublisher)
        {
            CommentResolutionChangedEventCollector collector = new CommentResolutionChangedEventCollector();
            // This must be called before the resolveComment calls it is meant to observe, and
            // tearDown unregisters the collector again.
            eventPublisher.register(collector);
            return collector;
        }
    }

    /* log items for every resolution status change should be recorded.
     they should persist when the comments are deleted. */
    @Test
    public void testDeletingCommentsDoesNotAffectLogItems() throws Exception
    {
        // These comments are never published. The exact contains check below shows that the three
        // resolution changes are the only log items before deletion, so createComment alone adds
        // none.
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        Comment comment2 = commentManager.createComment("comment2", review1, user1);

        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.UNRESOLVED);

        commentManager.resolveComment(comment2.getId(), user2.getUsername(), CommentResolutionStatus.UNRESOLVED);

        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.RESOLVED);

        // Both comments exist before the clean-up.
        assertEquals(2, commentManager.getReviewComments(review1, null, null, null, null).size());
        assertThat(getLogItems(), contains(
                logItem(review1, user1, LogAction.COMMENT_RESOLUTION_STATUS_UNRESOLVED, comment1.getId(), null, CommentResolutionStatus.UNRESOLVED.name()),
                logItem(review1, user2, LogAction.COMMENT_RESOLUTION_STATUS_UNRESOLVED, comment2.getId(), null, CommentResolutionStatus.UNRESOLVED.name()),
                logItem(review1, user1, LogAction.COMMENT_RESOLUTION_STATUS_RESOLVED, comment1.getId(), CommentResolutionStatus.UNRESOLVED.name(), CommentResolutionStatus.RESOLVED.name())
        ));

        // This removes every comment of the review and adds one COMMENT_DELETED item per comment,
        // with the comment text as the old value and null as the new value.
        commentManager.cleanReviewComments(review1);

        assertEquals(0, commentManager.getReviewComments(review1, null, null, null, null).size());

        List<LogItem> logItemsPostDelete = getLogItems();
        // The first three items are unchanged after deletion, so the resolution history outlives
        // the comments.
        assertThat(logItemsPostDelete.subList(0, 3), contains(
                logItem(review1, user1, LogAction.COMMENT_RESOLUTION_STATUS_UNRESOLVED, comment1.getId(), null, CommentResolutionStatus.UNRESOLVED.name()),
                logItem(review1, user2, LogAction.COMMENT_RESOLUTION_STATUS_UNRESOLVED, comment2.getId(), null, CommentResolutionStatus.UNRESOLVED.name()),
                logItem(review1, user1, LogAction.COMMENT_RESOLUTION_STATUS_RESOLVED, comment1.getId(), CommentResolutionStatus.UNRESOLVED.name(), CommentResolutionStatus.RESOLVED.name())
        ));
        // containsInAnyOrder is used because the test does not fix the order in which the two
        // comments are deleted. subList(3, 5) covers exactly those two deletion items.
        assertThat(logItemsPostDelete.subList(3, 5), containsInAnyOrder(
                logItem(review1, user1, LogAction.COMMENT_DELETED, comment1.getId(), "comment1", null),
                logItem(review1, user1, LogAction.COMMENT_DELETED, comment2.getId(), "comment2", null)));
    }


    @Test
    public void testTwoCommentsResolutionDoesNotCollide() throws Exception
    {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        Comment comment2 = commentManager.createComment("comment2", review1, user1);

        // Each comment keeps its own status and user: comment1 records user1 and comment2 records
        // user2.
        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.UNRESOLVED);
        commentManager.resolveComment(comment2.getId(), user2.getUsername(), CommentResolutionStatus.UNRESOLVED);

        assertThat(comment1.getLastResolutionStatus(), is(CommentResolutionStatus.UNRESOLVED));
        assertThat(comment1.getLastResolutionUser(), is(user1));
        assertThat(comment2.getLastResolutionStatus(), is(CommentResolutionStatus.UNRESOLVED));
        assertThat(comment2.getLastResolutionUser(), is(user2));

        // Resolving comment1 leaves comment2 at user2's UNRESOLVED.
        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.RESOLVED);
        assertThat(comment1.getLastResolutionStatus(), is(CommentResolutionStatus.RESOLVED));
        assertThat(comment1.getLastResolutionUser(), is(user1));
        assertThat(comment2.getLastResolutionStatus(), is(CommentResolutionStatus.UNRESOLVED));
        assertThat(comment2.getLastResolutionUser(), is(user2));
    }


    // A null target status is rejected with IllegalArgumentException, so there is no way to return
    // a comment to having no status.
    @Test(expected = IllegalArgumentException.class)
    public void testCannotExplicitlySetResolutionStatusUnset() throws Exception
    {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);

        //try to reset the resolution status to UNSET.
        commentManager.resolveComment(comment1.getId(), user1.getUsername(), null);
    }

    // A comment with no status must first be set to UNRESOLVED. Going straight to RESOLVED throws.
    @Test(expected = IllegalArgumentException.class)
    public void testCannotResolveCommentWithResolutionStatusUnset() throws Exception
    {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);

        //can't go directly from the UNSET state to the RESOLVED state.
        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.RESOLVED);
    }

    public void testIgnoreWhenResolvingCommentWithResolutionStatusResolved() throws Exception
    {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.UNRESOLVED);
        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.RESOLVED);


        //duplicate state transition
        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.RESOLVED);

        //transition should be ignored, since the comment was already resolved
        assertThat(comment1.getLastResolutionStatus(), is(CommentResolutionStatus.RESOLVED));
        assertThat(comment1.getLastResolutionUser(), is(user1));
    }

    public void testIgnoreWhenUnresolvingCommentWithResolutionStatusUnresolved() throws Exception
    {
        Comment comment1 = commentManager.createComment("comment1", review1, user1);
        commentManager.resolveComment(comment1.getId(), user1.getUsername(), CommentResolutionStatus.UNRESOLVED);

        //duplicate state transition
        commentManager.resolveComment(comment1.getId(), user2.getUsername(), CommentResolutionStatus.UNRESOLVED);

        //transition should be ignored, since the comment was already unresolved
        assertThat(comment1.getLastResolutionStatus(), is(CommentResolutionStatus.RESOLVED));
        assertThat(comment1.getLastResolutionUser(), is(user1));
    }


    // Sorting by id makes list positions follow id order. The index-based assertions in
    // testLogItems and the ordered contains checks rely on this.
    private List<LogItem> getLogItems()
    {
        return logItemManager.getLogItems(LogItemSearchCriteria.create())
                .stream()
                .sorted((o1, o2) -> o1.getId().compareTo(o2.getId()))
                .collect(Collectors.toList());
    }

    // Short factory that keeps the long expected-item lists in the assertions readable.
    private static LogItemMatcher logItem(
            Review review,
            FecruUser user,
            LogAction action,
            Integer entityId,
            String oldValue,
            String newValue)
    {
        return new LogItemMatcher(review, user, action, entityId, oldValue, newValue);
    }

    // Compares by review id, user id and action name instead of entity equality, so log items read
    // back from the DAO can match the review and user generated in setUp.
    private static class LogItemMatcher extends BaseMatcher<LogItem>
    {

        private final Integer reviewId;
        private final Integer userId;
        private final String action;
        private final Integer entityId;
        private final String oldValue;
        private final String newValue;

        private LogItemMatcher(Review review, FecruUser user, LogAction action, Integer entityId, String oldValue, String newValue)
        {
            this.entityId = entityId;
            // Only ids are kept, so the review and user must already have ids. setUp adds them
            // through the DAOs before any matcher is built.
            this.reviewId = review.getId();
            this.userId = user.getId();
            // The action is stored as the enum constant's name because it is compared with the
            // value of LogItem.getAction.
            this.action = action.name();
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        @Override
        public boolean matches(Object o)
        {
            LogItem actual = (LogItem) o;
            // Objects.equals treats two nulls as equal. So an expected null old value matches an
            // item whose old value is null, as on a first status change or in a COMMENT_DELETED
            // item's new value.
            return Objects.equals(reviewId, actual.getReviewId())
                    && Objects.equals(userId, actual.getUser().getId())
                    && Objects.equals(action, actual.getAction())
                    && Objects.equals(entityId, actual.getEntityId())
                    && Objects.equals(oldValue, actual.getOldValue())
                    && Objects.equals(newValue, actual.getNewValue());
        }

        @Override
        public void describeTo(Description description)
        {
            // The expected fields are printed in the same layout as the constructor's arguments,
            // so a failing assertion shows which field differs.
            description.appendText("LogItem{" +
                    "reviewId=" + reviewId +
                    ", userId=" + userId +
                    ", action=" + action +
                    ", entityId=" + entityId +
                    ", oldValue=" + oldValue +
                    ", newValue=" + newValue +
                    '}');
        }
    }

}
