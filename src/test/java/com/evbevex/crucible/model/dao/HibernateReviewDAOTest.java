/*
 * Integration tests for HibernateReviewDAO that run against a Spring test context and a live
 * Hibernate session. setUp stores a permission scheme, a project under it and two users. Each test
 * then builds reviews with the Generators helpers, stores them through the DAO, and checks the
 * listing, counting, searching and deleting queries. Every test runs in one transaction that
 * Spring rolls back afterwards, so the empty-list checks at the start of some tests rely on
 * nothing leaking between tests. Several tests flush and evict the current session so that a later
 * getById reads the row back rather than returning the cached object.
 */
package com.evbevex.crucible.model.dao;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.evbevex.crucible.model.PermaIdKey;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewLinkedIssue;
import com.evbevex.crucible.model.ReviewParticipant;
import com.evbevex.crucible.model.ReviewPermaId;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.log4j.Level;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static com.evbevex.crucible.model.dao.Generators.generateProject;
import static com.evbevex.crucible.model.dao.Generators.generateReview;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@ContextConfiguration("classpath:/tests-db-spring-context-level3-manager.xml")
@TransactionConfiguration(defaultRollback = true)
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class HibernateReviewDAOTest {
    /**
     * The DAO under test. The other DAOs are only used to store the projects, schemes and users
     * that reviews refer to.
     */
    @Autowired
    private HibernateReviewDAO reviewDAO;
    @Autowired
    private FecruUserDAO userDAO;
    @Autowired
    private HibernateProjectDAO projectDAO;
    @Autowired
    private HibernatePermissionSchemeDAO permissionSchemeDAO;
    @Autowired
    private HibernateFileRevisionExtraInfoDAO fileRevisionExtraInfoDAO;
    /**
     * Gives direct access to the current session, so tests can flush, evict, save participants and
     * run criteria queries outside the DAO.
     */
    @Autowired
    private SessionFactory sessionFactory;

    /**
     * Created afresh in setUp for every test and shared by all tests and helpers as the default
     * owner of new projects.
     */
    private PermissionScheme permissionScheme;

    /**
     * Default project for most generated reviews; some tests add a second project to check
     * per-project filtering.
     */
    private Project project;

    /**
     * Two stored users, so tests can tell apart reviews by creator or by participant.
     */
    private FecruUser user1;
    private FecruUser user2;

    @Rule
    public CaptureLog4jLogsRule logs = new CaptureLog4jLogsRule();

    @Before
    public void setUp() throws Exception {
        // The scheme is stored first and then handed to the project generator, so the stored
        // project refers to a scheme that already exists in the session.
        permissionScheme = Generators.generatePermissionScheme();
        permissionSchemeDAO.add(permissionScheme);
        project = Generators.generateProject(permissionScheme);
        projectDAO.add(project);
        // Both users are created through the user DAO before any review names them as creator or
        // participant.
        user1 = Generators.generateUser();
        userDAO.create(user1);
        user2 = Generators.generateUser();
        userDAO.create(user2);
    }

    @Test
    public void testApplicationContextSetUp() throws Exception {
        assertThat(reviewDAO, notNullValue());
        assertThat(userDAO, notNullValue());
        assertThat(projectDAO, notNullValue());
        assertThat(sessionFactory, notNullValue());
    }

    @Test
    public void testAddAndListOrdered() throws Exception {
        // The DB starts empty because the previous test's transaction was rolled back; each later
        // step expects list() to return reviews in the order they were added.
        assertThat(reviewDAO.list(), is(empty()));

        Review review1 = generateReview(project, user1);
        reviewDAO.add(review1);
        assertThat(reviewDAO.list(), contains(review1));

        Review review2 = generateReview(project, user1);
        reviewDAO.add(review2);
        assertThat(reviewDAO.list(), contains(review1, review2));

        Review review3 = generateReview(project, user1);
        reviewDAO.add(review3);
        assertThat(reviewDAO.list(), contains(review1, review2, review3));
    }

    @Test
    public void testDelete() throws Exception {
        assertThat(reviewDAO.list(), is(empty()));

        Review review1 = generateReview(project, user1);
        reviewDAO.add(review1);
        Review review2 = generateReview(project, user1);
        reviewDAO.add(review2);
        Review review3 = generateReview(project, user2);
        reviewDAO.add(review3);
        assertThat(reviewDAO.list(), contains(review1, review2, review3));

        // Deleting from the middle, then the end, then the start checks that each removal leaves
        // the others in their original order.
        reviewDAO.delete(review2);
        assertThat(reviewDAO.list(), contains(review1, review3));
        reviewDAO.delete(review3);
        assertThat(reviewDAO.list(), contains(review1));
        reviewDAO.delete(review1);
        assertThat(reviewDAO.list(), is(empty()));
    }

    @Test
    public void testPermaIdHistoryAddRemove() throws Exception {
        Review review = generateReview(project, user1);
        reviewDAO.add(review);
        // The flush writes the insert and the evict detaches the object, so the getById below must
        // load the review from the database instead of the session cache.
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().evict(review);

        review = reviewDAO.getById(review.getId());
        // The entry is added to the history of a managed instance with no DAO call, so the
        // following flush is what has to write it.
        review.getPermaIdHistory().add(new ReviewPermaId(review, "AAA", 1));
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().evict(review);

        review = reviewDAO.getById(review.getId());
        // A freshly built ReviewPermaId must equal the loaded entry for contains to match, so the
        // check depends on value equality of key and number.
        assertThat(review.getPermaIdHistory(),
                contains(new ReviewPermaId(review, "AAA", 1)));

        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().evict(review);

        review = reviewDAO.getById(review.getId());
        // A second entry with the same key "AAA" but number 2 must be kept beside the first rather
        // than replacing it.
        review.getPermaIdHistory().add(new ReviewPermaId(review, "AAA", 2));

        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().evict(review);
        assertThat(review.getPermaIdHistory(),
                containsInAnyOrder(new ReviewPermaId(review, "AAA", 1), new ReviewPermaId(review, "AAA", 2)));

        review = reviewDAO.getById(review.getId());
        // The entry is removed by a new, equal instance, so the removal also depends on
        // ReviewPermaId value equality.
        review.getPermaIdHistory().remove(new ReviewPermaId(review, "AAA", 1));

        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().evict(review);
        assertThat(review.getPermaIdHistory(),
                containsInAnyOrder(new ReviewPermaId(review, "AAA", 2)));
    }

    @Test
    public void testGetReviewById() throws Exception {
        Review review1 = generateReview(project, user1);
        reviewDAO.add(review1);
        String review1Name = review1.getName();
        Review review2 = generateReview(project, user1);
        reviewDAO.add(review2);
        String review2Name = review2.getName();

        assertThat(reviewDAO.getById(review1.getId()).getName(), equalTo(review1Name));
        assertThat(reviewDAO.getById(review2.getId()).getName(), equalTo(review2Name));
    }

    @Test
    public void testGetReviewByPermaId() throws Exception {
        // The mocked ProjectManager stands in for perma id allocation, so addPermaId can run
        // without a real manager.
        ProjectManager projectManagerMock = mock(ProjectManager.class);

        // Shared counter that gives each allocated perma id a distinct number.
        final AtomicInteger uniqueIdGenerator = new AtomicInteger();
        when(projectManagerMock.getNextPermaId(any(Project.class), any(Review.class))).thenAnswer(new Answer<ReviewPermaId>() {
            @Override
            public ReviewPermaId answer(InvocationOnMock invocation) throws Throwable {
                Project projectArg = (Project) invocation.getArguments()[0];
                Review reviewArg = (Review) invocation.getArguments()[1];
                // getAndIncrement returns the old value, so review1, review2 and review3 get
                // numbers 0, 1 and 2 under the project's key.
                return new ReviewPermaId(reviewArg, projectArg.getProjKey(), uniqueIdGenerator.getAndIncrement());
            }
        });

        Review review1 = generateReview(project, user1);
        review1.addPermaId(projectManagerMock, project);
        reviewDAO.add(review1);
        String permaId1 = review1.getPermaId();
        String review1Name = review1.getName();

        Review review2 = generateReview(project, user2);
        review2.addPermaId(projectManagerMock, project);
        reviewDAO.add(review2);
        String permaId2 = review2.getPermaId();
        String review2Name = review2.getName();

        Review review3 = generateReview(project, user1);
        review3.addPermaId(projectManagerMock, project);
        reviewDAO.add(review3);
        String permaId3 = review3.getPermaId();
        String review3Name = review3.getName();

        // Each perma id string is parsed back into a key and looked up, so this checks a round
        // trip from string to stored review.
        assertThat(reviewDAO.getReviewByPermaId(PermaIdKey.parsePermaId(permaId1)).getName(), equalTo(review1Name));
        assertThat(reviewDAO.getReviewByPermaId(PermaIdKey.parsePermaId(permaId2)).getName(), equalTo(review2Name));
        assertThat(reviewDAO.getReviewByPermaId(PermaIdKey.parsePermaId(permaId3)).getName(), equalTo(review3Name));
    }

    @Test
    public void testCountReviewsInProject() throws Exception {
        Project project1 = generateProject(permissionScheme);
        projectDAO.add(project1);

        Review review1 = generateReview(project, user1);
        reviewDAO.add(review1);

        Review review2 = generateReview(project1, user1);
        reviewDAO.add(review2);

        Review review3 = generateReview(project, user1);
        reviewDAO.add(review3);

        // review2 belongs to project1, so project counts review1 and review3 for 2, and project1
        // counts only review2 for 1.
        assertThat(reviewDAO.countReviewsInProject(project), equalTo(2));
        assertThat(reviewDAO.countReviewsInProject(project1), equalTo(1));
    }

    @Test
    public void testListWithProject() throws Exception {
        Project project1 = generateProject(permissionScheme);
        projectDAO.add(project1);

        Review review1 = generateReview(project, user1);
        reviewDAO.add(review1);

        Review review2 = generateReview(project1, user1);
        reviewDAO.add(review2);

        Review review3 = generateReview(project, user1);
        reviewDAO.add(review3);

        // Per-project listing keeps insertion order: project gives review1 then review3, and
        // project1 gives only review2.
        assertThat(reviewDAO.listWithProject(project), contains(review1, review3));
        assertThat(reviewDAO.listWithProject(project1), contains(review2));
    }

    @Test
    public void testListWithJiraIssueKey() throws Exception {
        Review review1 = generateReview(project, user1);
        review1.addLinkedIssue("jira-1");
        reviewDAO.add(review1);
        Review review2 = generateReview(project, user1);
        review2.addLinkedIssue("jira-2");
        reviewDAO.add(review2);
        Review review3 = generateReview(project, user1);
        review3.addLinkedIssue("jira-1");
        reviewDAO.add(review3);
        Review review4 = generateReview(project, user1);
        review4.addLinkedIssue("jira-1");
        review4.addLinkedIssue("jira-2");
        review4.addLinkedIssue("jira-3");
        review4.addLinkedIssue("jira-4");
        reviewDAO.add(review4);

        // jira-1 is on reviews 1, 3 and 4 and jira-2 on reviews 2 and 4, so review4, with four
        // keys, shows up in every result; results keep insertion order.
        assertThat(reviewDAO.listWithJiraIssueKey("jira-1"), contains(review1, review3, review4));
        assertThat(reviewDAO.listWithJiraIssueKey("jira-2"), contains(review2, review4));
        assertThat(reviewDAO.listWithJiraIssueKey("jira-3"), contains(review4));
        assertThat(reviewDAO.listWithJiraIssueKey("jira-4"), contains(review4));

    }

    @Test
    public void testListReviewsInStateOrderedByCreateDateTime() throws Exception {
        // The create times are spread out so that ordering by creation time interleaves states,
        // e.g. Draft at 0 and 100 around Closed at 20.
        Review reviewA1 = createReviewInState("Draft", 0);
        Review reviewA2 = createReviewInState("Draft", 100);
        Review reviewA3 = createReviewInState("Draft", 500);
        Review reviewB1 = createReviewInState("Review", 10);
        Review reviewB2 = createReviewInState("Review", 110);
        Review reviewC1 = createReviewInState("Closed", 20);

        // With true, only Draft and Closed reviews are returned, sorted by create time: A1 at 0,
        // C1 at 20, A2 at 100, A3 at 500.
        assertThat(reviewDAO.listReviewsInStateOrderedByCreateDateTime(new String[]{"Draft", "Closed"}, true),
                contains(reviewA1, reviewC1, reviewA2, reviewA3));
        // With false, the named states are excluded instead, leaving the two Review-state reviews
        // in create order: B1 at 10, B2 at 110.
        assertThat(reviewDAO.listReviewsInStateOrderedByCreateDateTime(new String[]{"Draft", "Closed"}, false),
                contains(reviewB1, reviewB2));
    }

    /**
     * Stores a review of the default project created by user1, with the given state and a create
     * date of createdTime milliseconds after the epoch.
     */
    private Review createReviewInState(String state, long createdTime) {
        Review review = generateReview(project, user1);
        review.setCreateDate(new Date(createdTime));
        review.setStateName(state);
        reviewDAO.add(review);
        return review;
    }

    @Test
    public void testListReviewsByDueDate() throws Exception {
        long now = System.currentTimeMillis();

        // This due date is after the cutoff passed below, so this review is expected to be left
        // out of the result.
        createRevieWithDueDate(now + 10);
        Review review1 = createRevieWithDueDate(now - 10);
        Review review2 = createRevieWithDueDate(now - 500);
        Review review3 = createRevieWithDueDate(now - 200);
        Review review4 = createRevieWithDueDate(now - 400);

        // Only reviews due before now come back, earliest due first: review2 at -500, review4 at
        // -400, review3 at -200, review1 at -10.
        assertThat(reviewDAO.listReviewsByDueDate(project, new Date(now)), contains(review2, review4, review3, review1));
    }

    /**
     * Stores a review of the default project with the given due time in milliseconds and the state
     * "Review".
     */
    private Review createRevieWithDueDate(long dueDate) {
        Review review = generateReview(project, user1);
        review.setDueDateTime(dueDate);
        review.setStateName("Review");
        reviewDAO.add(review);
        return review;
    }


    @Test
    public void testListWithProjectStartLimit() throws Exception {
        List<Review> reviews = Lists.newArrayList();
        // The loop stores 100 reviews and keeps them in a list in the same order, which serves as
        // the expected order for the paging checks.
        for (int i = 0; i < 100; ++i) {
            Review review = generateReview(project, user1);
            reviews.add(review);
            reviewDAO.add(review);
        }

        // The second and third arguments act as start offset and maximum count: (50, 20) yields
        // items 50 to 69.
        assertThat(reviewDAO.listWithProject(project, 0, 10), is(reviews.subList(0, 10)));
        assertThat(reviewDAO.listWithProject(project, 50, 20), is(reviews.subList(50, 70)));
        // A count past the end is cut short: starting at 90 leaves only the 10 remaining reviews,
        // and a start of 101 gives an empty list.
        assertThat(reviewDAO.listWithProject(project, 90, 110), is(reviews.subList(90, 100)));
        assertThat(reviewDAO.listWithProject(project, 101, 150), is(empty()));
    }

    @Test
    public void testGetReviewCountForUsers() throws Exception {
        // user1 takes part in the first, third and fifth reviews and user2 in the second and
        // fourth, so the expected counts are 3 and 2.
        createReviewWithParticipant(user1);
        createReviewWithParticipant(user2);
        createReviewWithParticipant(user1);
        createReviewWithParticipant(user2);
        createReviewWithParticipant(user1);

        // The result maps each username to a Long count; the first two arguments are passed as
        // null here.
        assertThat(reviewDAO.getReviewCountForUsers(null, null, Sets.newHashSet(user1.getUsername())).get(user1.getUsername()), is(3L));
        assertThat(reviewDAO.getReviewCountForUsers(null, null, Sets.newHashSet(user2.getUsername())).get(user2.getUsername()), is(2L));
        // Asking for both users at once must still give user2 its own count of 2 rather than a
        // combined total.
        assertThat(reviewDAO.getReviewCountForUsers(null, null,
                Sets.newHashSet(user1.getUsername(), user2.getUsername())).get(user2.getUsername()), is(2L));

    }


    @Test
    public void testGetReviewCountForUsersAllNullNotFailing() throws Exception {
        // A null set of usernames must give an empty map rather than throw.
        assertThat(reviewDAO.getReviewCountForUsers(null, null, null).entrySet(), is(empty()));
    }


    @Test
    public void testGetReviewCountForUsersNotNormalizedLogsWarning() throws Exception {
        // A username the DAO treats as not normalized gets no entry and raises a warning instead.
        assertThat(reviewDAO.getReviewCountForUsers(null, null, ImmutableSet.of("Zosia")).entrySet(), is(empty()));
        // The first WARN event captured by the rule must carry the exact message; if no warning
        // was logged, get() throws and the test fails.
        assertThat(
                logs.getEvents().stream().filter(loggingEvent -> loggingEvent.getLevel() == Level.WARN).findFirst().get().getMessage(),
                equalTo("getReviewCountForUsers expects usernames to be normalized but received username: Zosia")
        );
    }

    /**
     * The creator is always user1; only the participant comes from the argument, so the counts
     * above measure participation, not authorship.
     */
    private Review createReviewWithParticipant(FecruUser user) {
        Review review = generateReview(project, user1);
        review.setStateName("Review");
        reviewDAO.add(review);
        ReviewParticipant reviewParticipant = new ReviewParticipant();
        reviewParticipant.setReviewer(true);
        reviewParticipant.setUser(user);
        reviewParticipant.setReview(review);
        // The participant is saved directly through the session and also added to the review's
        // in-memory collection, so both sides agree within this transaction.
        sessionFactory.getCurrentSession().save(reviewParticipant);
        review.getParticipants().add(reviewParticipant);
        return review;
    }

    @Test
    public void testSearchReviewForTerms() throws Exception {
        // Each term is placed in one review's description and another review's name, so a match
        // must look at both fields.
        String term1 = "Abrakadabra";
        String term2 = "Wawaweewaaa";
        String term3 = "Wooooooooow";

        Review review1 = generateReview(project, user1);
        review1.setDescription("bla bla bla " + term1 + " bla bla bla");
        review1.setName("name " + term3);
        reviewDAO.add(review1);

        Review review2 = generateReview(project, user1);
        review2.setDescription("bla bla bla " + term2 + " bla bla bla");
        review2.setName("name " + term2);
        reviewDAO.add(review2);

        Review review3 = generateReview(project, user1);
        review3.setDescription("bla bla bla " + term3 + " bla bla bla");
        review3.setName("name " + term1);
        reviewDAO.add(review3);

        // term1 is in review1's description and in review3's name, so both ids are expected; 100
        // and the project key are passed through with the term list.
        assertThat(reviewDAO.searchReviewForTerms(Arrays.asList(term1), "review.id", "review.id", 100, project.getProjKey()),
                containsInAnyOrder(review3.getId(), review1.getId()));
        assertThat(reviewDAO.searchReviewForTerms(Arrays.asList(term2), "review.id", "review.id", 100, project.getProjKey()),
                containsInAnyOrder(review2.getId()));
        // review1 and review3 each contain both term1 and term3, so this result is the same
        // whether the terms are combined with AND or with OR.
        assertThat(reviewDAO.searchReviewForTerms(Arrays.asList(term1, term3), "review.id", "review.id", 100, project.getProjKey()),
                containsInAnyOrder(review3.getId(), review1.getId()));

    }

    @Test
    public void testCountReviewsCreatedInPeriod() throws Exception {
        // The period covers the 10 seconds up to now; review0 falls one second before it and
        // review3 two seconds after it.
        long end = System.currentTimeMillis();
        long start = end - 10000;

        Review review0 = generateReview(project, user1);
        review0.setCreateDateTime(start - 1000);
        reviewDAO.add(review0);

        Review review1 = generateReview(project, user1);
        review1.setCreateDateTime(start + 1000);
        reviewDAO.add(review1);

        Review review2 = generateReview(project, user1);
        review2.setCreateDateTime(start + 2000);
        reviewDAO.add(review2);

        Review review3 = generateReview(project, user1);
        review3.setCreateDateTime(end + 2000);
        reviewDAO.add(review3);

        // Only review1 and review2, at 1 and 2 seconds after the start, fall inside the period,
        // giving 2.
        assertThat(reviewDAO.countReviewsCreatedInPeriod(new Date(start), new Date(end), project),
                is(2));
    }

    @Test
    public void testGetReviewsByIds() throws Exception {
        Review review1 = generateReview(project, user1);
        reviewDAO.add(review1);

        Review review2 = generateReview(project, user1);
        reviewDAO.add(review2);

        Review review3 = generateReview(project, user1);
        reviewDAO.add(review3);

        // Only the requested ids come back, and the order is not checked.
        assertThat(reviewDAO.getReviewsByIds(Arrays.asList(review1.getId(), review3.getId())),
                containsInAnyOrder(review1, review3));
    }

    @Test
    public void testCascadeDeleteIssueKeys() {
        Review review1 = generateReview(project, user1);
        review1.addLinkedIssue("jira-1");
        review1.addLinkedIssue("jira-2");
        review1.addLinkedIssue("jira-3");
        reviewDAO.add(review1);

        Review review2 = generateReview(project, user1);
        review2.addLinkedIssue("jira-1");
        review2.addLinkedIssue("jira-4");
        reviewDAO.add(review2);

        Review review3 = generateReview(project, user1);
        review3.addLinkedIssue("jira-3");
        reviewDAO.add(review3);

        // The review1 object in memory still holds its linked issues, so their ids can be looked
        // up in the session after the delete.
        reviewDAO.delete(review1);

        Review review1Update = reviewDAO.getById(review1.getId());
        assertThat(review1Update, nullValue());
        for (ReviewLinkedIssue issue : review1.getLinkedIssues()) {
            // A null lookup for each of review1's issue ids shows its linked issue rows went with
            // it.
            Object deletedIssue = sessionFactory.getCurrentSession().get(ReviewLinkedIssue.class, issue.getId());
            assertThat(deletedIssue, nullValue());
        }
        Review review2Update = reviewDAO.getById(review2.getId());
        // review2 and review3 keep their own rows for jira-1 and jira-3, so linked issues are per
        // review and not shared by key.
        assertThat(mapToIssueKeys(review2Update.getLinkedIssues()), containsInAnyOrder("jira-1", "jira-4"));
        Review review3Update = reviewDAO.getById(review3.getId());
        assertThat(mapToIssueKeys(review3Update.getLinkedIssues()), containsInAnyOrder("jira-3"));
    }

    @Test
    public void testDeleteOrphanIssueKey() {
        Review review = generateReview(project, user1);
        review.addLinkedIssue("jira-1");
        review.addLinkedIssue("jira-2");
        review.addLinkedIssue("jira-3");
        reviewDAO.add(review);

        // The key is removed only from the in-memory collection, with no DAO call or flush.
        review.removeLinkedIssue("jira-1");

        // No explicit flush is issued, so the empty result depends on the pending removal reaching
        // the database before this criteria query runs.
        List<ReviewLinkedIssue> issueKey = sessionFactory.getCurrentSession().createCriteria(ReviewLinkedIssue.class)
                .add(Restrictions.eq("issueKey", "jira-1")).list();
        assertThat(issueKey, empty());
    }

    /**
     * Collects to a set, so duplicate keys collapse and the order of the input collection does not
     * matter to the caller's containsInAnyOrder check.
     */
    private static Set<String> mapToIssueKeys(Collection<ReviewLinkedIssue> issues) {
        return issues.stream().map(ReviewLinkedIssue::getIssueKey).collect(Collectors.toSet());
    }
}
