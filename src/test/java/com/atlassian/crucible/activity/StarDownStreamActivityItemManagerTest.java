/*
 * Integration tests for the star-driven activity search: each test stars reviews, comments,
 * projects, users, committers, repositories, directories or files through the star manager. It
 * then asks the downstream activity item manager for recent items and checks their count, types
 * and newest-first order. setUp clears the starring user's stars, rebuilds the review item index
 * and unregisters event listeners; tearDown clears those stars again and deletes the three users
 * made in setUp. Database work runs in explicit Hibernate transactions, and the Crucible test
 * pauses between commits so each event is stamped later than the one before.
 */
package com.atlassian.crucible.activity;

import com.atlassian.crucible.activity.lucene.ReviewItemIndexer;
import com.atlassian.crucible.activity.review.ActivityItemTestBase;
import com.atlassian.crucible.activity.review.ReviewCommentActivityItem;
import com.atlassian.crucible.activity.review.ReviewCompletionActivityItem;
import com.atlassian.crucible.activity.review.ReviewStateChangeActivityItem;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.activity.ActivityItem;
import com.atlassian.fisheye.activity.ActivityItemList;
import com.atlassian.fisheye.activity.ActivityItemSearchParams;
import com.atlassian.fisheye.activity.ActivitySearchMonitor;
import com.atlassian.fisheye.activity.StarDownStreamActivityItemManager;
import com.atlassian.fisheye.search.SearchSortOrder;
import com.atlassian.fisheye.stars.StarManager;
import com.atlassian.fisheye.stars.StarType;
import com.atlassian.fisheye.stars.model.Star;
import com.atlassian.fisheye.stars.model.StarKey;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.util.ReviewCreationHelper;
import com.evbevex.crucible.util.ReviewCreationTestHelper;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.ChangeSetHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SimpleTimeZone;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * reviewManager, pm, commentManager, contentManager, currentUser, cvsSource, effectiveUserProvider
 * and userPermissionsTestRule are not declared here and come from the base class.
 */
public class StarDownStreamActivityItemManagerTest extends ActivityItemTestBase
{

    /**
     * Fetched from the Spring context in setUp; every helper below adds or removes stars through
     * it.
     */
    private StarManager starManager = null;
    private UserManager um;
    /**
     * Login of the starman user. createIntStar and removeStar always act as this login, and setUp
     * and tearDown clear its stars.
     */
    private UserLogin userLogin;
    /**
     * Owner of most stars in these tests. The usernames of userA and userB are the same names that
     * appear in the changeset ids asserted below.
     */
    private FecruUser starman;
    private FecruUser userA;
    private FecruUser userB;

    /**
     * Stars made by the current test, in creation order. removeStar deletes a star from the store
     * but leaves its entry here, so indexes into this list stay stable across removals.
     */
    private List<Star> stars;

    @Before
    @Override
    public void setUp() throws Exception
    {
        // Runs the base setup first, because the permission rule and managers used below come from
        // the base class.
        super.setUp();

        starManager = (StarManager) SpringContext.getComponentByClass(StarManager.class);
        ReviewItemIndexer indexer =
            (ReviewItemIndexer) SpringContext.getComponentByClass(ReviewItemIndexer.class);
        // Rebuilds the review item index before any test creates review data.
        indexer.forceIndexRebuild();

        um = (UserManager) SpringContext.getComponentByClass(UserManager.class);

        // Adding the users and clearing starman's old stars share one transaction, committed at
        // the end of this block.
        HibernateUtil.beginTransaction();
        starman = userPermissionsTestRule.addFecruUser("starman");
        userA = userPermissionsTestRule.addFecruUser("kestrel");
        userB = userPermissionsTestRule.addFecruUser("heron");
        // Logs in the starman user added just above; this login owns the stars the tests create.
        userLogin = um.createTrustedUserLogin("starman");

        // test db might have some stuff from other tests. Clear it for now
        List<Star> starList = starManager.getStarsForUser(userLogin.getUsername());
        for (Star star : starList)
        {
            starManager.removeStar(star.getId(), userLogin);
        }
        HibernateUtil.commitTransaction();

        // A new list for each test, so counts compared against the star manager cover only this
        // test's stars.
        stars = new ArrayList<Star>();


        EventPublisher eventPublisher = (EventPublisher) SpringContext.getComponent("eventPublisher");
        // Clears every listener from the shared event publisher, so the review and comment events
        // fired in these tests reach no listeners registered earlier.
        eventPublisher.unregisterAll();

    }

    @After
    @Override
    public void tearDown() throws Exception
    {
        // Removes only starman's stars; stars added under other logins are not touched by this
        // loop.
        HibernateUtil.beginTransaction();

        // test db might have some stuff from other tests. Clear it for now
        List<Star> starList = starManager.getStarsForUser(userLogin.getUsername());
        for (Star star : starList)
        {
            starManager.removeStar(star.getId(), userLogin);
        }
        HibernateUtil.commitTransaction();
        // Users are deleted after the star cleanup has been committed.
        um.deleteUserFully(userA.getUsername());
        um.deleteUserFully(userB.getUsername());
        um.deleteUserFully(starman.getUsername());
        // The session is closed before the base teardown runs.
        HibernateUtil.closeSession();
        super.tearDown();
    }

    @Test
    public void testCruStarDownStreamActivity() throws Exception
    {

        // Changeset ids from the cvs test repository. Each is attached to a review below and
        // quoted in that review's comment text.
        String review1Csid = "MAIN:kestrel:20041205010425";
        String review2Csid = "MAIN:kestrel:20050113032653";

        HibernateUtil.beginTransaction();
        // Two reviewers shared by every review in this test; their completions drive the
        // completion items checked at the end.
        FecruUser r1 = userPermissionsTestRule.addFecruUser("r1");
        FecruUser r2 = userPermissionsTestRule.addFecruUser("r2");
        // Only project2 is starred later, which brings in reviews 3 and 4 through their project.
        Project project = pm.createProject("Project1", "PR");
        Project project2 = pm.createProject("Project2", "PR2");

        Review review1 = reviewManager.createReview(pm, project, "test review1", currentUser);
        review1.setModerator(currentUser);
        review1.setAuthor(currentUser);
        review1.setCreator(currentUser);

        reviewManager.addReviewer(review1, r1);
        reviewManager.addReviewer(review1, r2);

        // This approval is the state change expected at the oldest position, index 9.
        reviewManager.changeState(review1, UserActionManager.ACTION_APPROVE, currentUser);

        HibernateUtil.commitTransaction();
        // Each commit is followed by a two-second pause, so the events of successive transactions
        // have strictly increasing times and a fixed order in the results.
        shortWait();
        // Built after the review is committed, with a Mockito mock in place of the notification
        // manager.
        ReviewCreationHelper cvsRch1 = new ReviewCreationHelper(cvsSource, review1, contentManager,
            Mockito.mock(NotificationManager.class), spiUtils, commentManager, eventPublisher);
        HibernateUtil.beginTransaction();
        ReviewCreationTestHelper.addChangeSet(cvsRch1, cvsSource, currentUser, review1Csid, null, null,
            ReviewCreationHelper.MetadataFilter.NONE);
        // comment1 is committed before reviews 3 and 4 exist, so it sorts older than their
        // approvals.
        Comment comment1 = commentManager.createComment("comment1 on " + review1Csid, review1, currentUser);
        HibernateUtil.commitTransaction();
        shortWait();

        HibernateUtil.beginTransaction();
        // review2 is never starred itself, so its approval and completion must not appear; only
        // comment2 on it is starred.
        Review review2 = reviewManager.createReview(pm, project, "test review2", currentUser);
        review2.setModerator(currentUser);
        review2.setAuthor(currentUser);
        review2.setCreator(currentUser);

        reviewManager.addReviewer(review2, r1);
        reviewManager.addReviewer(review2, r2);

        reviewManager.changeState(review2, UserActionManager.ACTION_APPROVE, currentUser);

        HibernateUtil.commitTransaction();
        shortWait();
        ReviewCreationHelper cvsRch2 = new ReviewCreationHelper(cvsSource, review2, contentManager,
            Mockito.mock(NotificationManager.class), spiUtils, commentManager, eventPublisher);
        HibernateUtil.beginTransaction();

        // review3 is in project2 and is also starred directly, yet the assertions expect one item
        // per event, not one per matching star.
        Review review3 = reviewManager.createReview(pm, project2, "test review3", currentUser);
        review3.setModerator(currentUser);
        review3.setAuthor(currentUser);
        review3.setCreator(currentUser);

        reviewManager.addReviewer(review3, r1);
        reviewManager.addReviewer(review3, r2);

        reviewManager.changeState(review3, UserActionManager.ACTION_APPROVE, currentUser);

        HibernateUtil.commitTransaction();
        shortWait();

        HibernateUtil.beginTransaction();

        // review4 is reached only through the project2 star.
        Review review4 = reviewManager.createReview(pm, project2, "test review4", currentUser);
        review4.setModerator(currentUser);
        review4.setAuthor(currentUser);
        review4.setCreator(currentUser);

        reviewManager.addReviewer(review4, r1);
        reviewManager.addReviewer(review4, r2);

        reviewManager.changeState(review4, UserActionManager.ACTION_APPROVE, currentUser);

        HibernateUtil.commitTransaction();
        shortWait();

        HibernateUtil.beginTransaction();

        ReviewCreationTestHelper.addChangeSet(cvsRch2, cvsSource, currentUser, review2Csid, null, null,
            ReviewCreationHelper.MetadataFilter.NONE);
        // Created after review4's approval, so comment2 sorts newer than it even though review2 is
        // older than review4.
        Comment comment2 = commentManager.createComment("comment2 on " + review2Csid, review2, currentUser);
        HibernateUtil.commitTransaction();
        shortWait();

        HibernateUtil.beginTransaction();
        Comment comment3 = commentManager.createComment("comment3", review3, currentUser);
        HibernateUtil.commitTransaction();
        shortWait();

        HibernateUtil.beginTransaction();
        Comment comment4 = commentManager.createComment("comment4", review4, currentUser);
        HibernateUtil.commitTransaction();
        shortWait();


        HibernateUtil.beginTransaction();
        // Both reviewers finish review1, giving a completion item with two participants.
        review1.setReviewerComplete(r1);
        review1.setReviewerComplete(r2);
        HibernateUtil.commitTransaction();
        shortWait();


        HibernateUtil.beginTransaction();
        // review2's completion is left out of the results because review2 is not starred.
        review2.setReviewerComplete(r1);
        HibernateUtil.commitTransaction();
        shortWait();

        HibernateUtil.beginTransaction();
        // Only r2 finishes review3, so its completion item has one participant.
        review3.setReviewerComplete(r2);
        HibernateUtil.commitTransaction();
        shortWait();

        HibernateUtil.beginTransaction();
        // No pause follows this commit; the search runs right after it.
        review4.setReviewerComplete(r1);
        review4.setReviewerComplete(r2);
        HibernateUtil.commitTransaction();

        // Integer stars keyed by entity id: reviews 1 and 3, the four comments, then project2.
        stars.add(createIntStar(StarType.REVIEW, review1.getId()));
        stars.add(createIntStar(StarType.REVIEW, review3.getId()));

        stars.add(createIntStar(StarType.COMMENT, comment1.getId()));
        stars.add(createIntStar(StarType.COMMENT, comment2.getId()));
        stars.add(createIntStar(StarType.COMMENT, comment3.getId()));
        stars.add(createIntStar(StarType.COMMENT, comment4.getId()));

        stars.add(createIntStar(StarType.PROJECT, project2.getId()));

        // Seven stars are expected; equality also shows that setUp left no older stars for
        // starman.
        Assert.assertEquals(stars.size(), starManager.getStarsForUser(userLogin.getUsername()).size());

        StarDownStreamActivityItemManager itemManager = (StarDownStreamActivityItemManager)
            SpringContext.getComponentByClass(StarDownStreamActivityItemManager.class);

        // Newest first, in GMT, up to 30 items dated no later than now, with Crucible items
        // included.
        ActivityItemSearchParams.Builder builder = ActivityItemSearchParams.builder();
        builder.searchDirection(SearchSortOrder.TOWARDS_PAST);
        builder.timeZone(new SimpleTimeZone(0, "GMT"));
        builder.maxItems(30);
        builder.maxDate(new Date(System.currentTimeMillis()));
        builder.includeCrucible();
        ActivityItemList itemList = itemManager.findActivityItems(builder.build(), userLogin,
            new ActivitySearchMonitor());
        List<ActivityItem> items = itemList.getItems();
        // Prints every returned item before the count assertion fails, to show what was found.
        if (items.size() != 10)
        {
            for (ActivityItem ai : items)
            {
                System.out.println("+++ " + ai.getDate().getTime() + ":" + ai.getType() + ": " + ai.toString());
            }
        }
        // 3 approvals (reviews 1, 3, 4) + 4 comments + 3 completions (reviews 1, 3, 4) = 10.
        // Review2's approval and completion are excluded, and review3 appears once despite two
        // matching stars.
        Assert.assertEquals(10, items.size());

        ActivityItem item;
        ReviewStateChangeActivityItem stateChangeActivityItem;
        ReviewCommentActivityItem commentActivityItem;
        ReviewCompletionActivityItem completionActivityItem;

        // TOWARDS_PAST puts the newest item at index 0, so index 9 holds the oldest event.
        item = items.get(9);
        Assert.assertEquals(item.getType(), "review-stateChange");
        stateChangeActivityItem = (ReviewStateChangeActivityItem) item;
        Assert.assertEquals(stateChangeActivityItem.getReviewPermaId(), review1.getPermaId());

        item = items.get(8);
        Assert.assertEquals("review-comment", item.getType());
        commentActivityItem = (ReviewCommentActivityItem) item;
        Assert.assertEquals(comment1, commentActivityItem.getComment());

        // review3's approval follows comment1 because comment1 was committed before review3 was
        // created.
        item = items.get(7);
        Assert.assertEquals(item.getType(), "review-stateChange");
        stateChangeActivityItem = (ReviewStateChangeActivityItem) item;
        Assert.assertEquals(stateChangeActivityItem.getReviewPermaId(), review3.getPermaId());

        item = items.get(6);
        Assert.assertEquals(item.getType(), "review-stateChange");
        stateChangeActivityItem = (ReviewStateChangeActivityItem) item;
        Assert.assertEquals(stateChangeActivityItem.getReviewPermaId(), review4.getPermaId());

        item = items.get(5);
        Assert.assertEquals("review-comment", item.getType());
        commentActivityItem = (ReviewCommentActivityItem) item;
        Assert.assertEquals(comment2, commentActivityItem.getComment());

        item = items.get(4);
        Assert.assertEquals("review-comment", item.getType());
        commentActivityItem = (ReviewCommentActivityItem) item;
        Assert.assertEquals(comment3, commentActivityItem.getComment());

        item = items.get(3);
        Assert.assertEquals("review-comment", item.getType());
        commentActivityItem = (ReviewCommentActivityItem) item;
        Assert.assertEquals(comment4, commentActivityItem.getComment());

        // The three completions are the newest events, with review1's the oldest of them.
        item = items.get(2);
        Assert.assertEquals("review-completion", item.getType());
        completionActivityItem = (ReviewCompletionActivityItem) item;
        Assert.assertEquals(2, completionActivityItem.getParticipants().size());
        Assert.assertEquals(review1, completionActivityItem.getReview());

        item = items.get(1);
        Assert.assertEquals("review-completion", item.getType());
        completionActivityItem = (ReviewCompletionActivityItem) item;
        Assert.assertEquals(1, completionActivityItem.getParticipants().size());
        Assert.assertEquals(review3, completionActivityItem.getReview());

        item = items.get(0);
        Assert.assertEquals("review-completion", item.getType());
        completionActivityItem = (ReviewCompletionActivityItem) item;
        Assert.assertEquals(2, completionActivityItem.getParticipants().size());
        Assert.assertEquals(review4, completionActivityItem.getReview());
    }

    @Test
    public void testActivityStreamStarredDownstream() throws Exception
    {
        // The review here is created and approved by currentUser, not by userA.
        HibernateUtil.beginTransaction();
        FecruUser r1 = userPermissionsTestRule.addFecruUser("r1");
        FecruUser r2 = userPermissionsTestRule.addFecruUser("r2");
        Project project = pm.createProject("Project1", "PR");

        Review review1 = reviewManager.createReview(pm, project, "test review1", currentUser);
        review1.setModerator(currentUser);
        review1.setAuthor(currentUser);
        review1.setCreator(currentUser);

        reviewManager.addReviewer(review1, r1);
        reviewManager.addReviewer(review1, r2);

        reviewManager.changeState(review1, UserActionManager.ACTION_APPROVE, currentUser);

        HibernateUtil.commitTransaction();
        shortWait();

        // Login for userA, the user who owns the star in this test.
        final UserLogin userAPrincipal = createTrustedUserLogin(userA.getUsername());
        try
        {
            // Makes userA the effective user while the star is added and the search runs; popped
            // in the finally block so later code does not run as userA.
            effectiveUserProvider.pushEffectivePrincipal(userAPrincipal, userA);
            // userA stars their own user record. The second string key is null and the star is
            // added as userAPrincipal rather than starman.
            stars.add(createTwoStringStar(StarType.USER.getName(), userA.getUsername(), null, userAPrincipal));

            StarDownStreamActivityItemManager itemManager = (StarDownStreamActivityItemManager)
                    SpringContext.getComponentByClass(StarDownStreamActivityItemManager.class);
            // The list holds only this one star at this point.
            Assert.assertEquals(stars.size(), starManager.getStarsForUser(userA.getUsername()).size());

            ActivityItemSearchParams.Builder builder = ActivityItemSearchParams.builder();
            // Includes FishEye, Crucible and external items and enables downstream mode, newest
            // first in userA's configured time zone.
            builder.searchDirection(SearchSortOrder.TOWARDS_PAST).timeZone(AppConfig.getUserTimeZone(userA.getUsername())).maxItems(30).maxDate(new Date(System.currentTimeMillis())).includeFisheye().includeCrucible().includeExternals().downstream();
            ActivityItemList items = itemManager.findActivityItems(builder.build(), userAPrincipal, new ActivitySearchMonitor());
            // The 30-item cap must be filled by changesets alone, so the review approved by
            // currentUser contributes nothing here.
            Assert.assertEquals("wrong number of activity items", 30, items.getItems().size());
            for (ActivityItem item : items.getItems())
            {
                // Each item is checked by type; a single non-changeset item fails the test.
                Assert.assertEquals("Found a " + item.getType() + " item when there should only be " + "changeset" + " items", "changeset", item.getType());
            }
        } finally
        {
            effectiveUserProvider.popEffectivePrincipal();
        }
    }


    @Test
    public void testFEStarDownStreamActivity() throws Exception
    {
        // String stars. The second key is null for user and repository stars and holds a further
        // name for committer and directory stars.
        stars.add(createTwoStringStar("atlassian-user", "kestrel", null, userLogin));
        stars.add(createTwoStringStar("atlassian-user", "heron", null, userLogin));

        stars.add(createTwoStringStar("atlassian-committer", "cvs", "osprey", userLogin));
        stars.add(createTwoStringStar("atlassian-committer", "cvs2", "osprey", userLogin));
        stars.add(createTwoStringStar("atlassian-committer", "cvs", "kestrel", userLogin));

        stars.add(createTwoStringStar("atlassian-repository", "cvs2", null, userLogin));
        stars.add(createTwoStringStar("atlassian-directory", "test", "cvs", userLogin));

        // Seven stars, all owned by starman.
        Assert.assertEquals(stars.size(), starManager.getStarsForUser(userLogin.getUsername()).size());

        StarDownStreamActivityItemManager itemManager = (StarDownStreamActivityItemManager)
            SpringContext.getComponentByClass(StarDownStreamActivityItemManager.class);

        ActivityItemSearchParams.Builder builder = ActivityItemSearchParams.builder();
        builder.searchDirection(SearchSortOrder.TOWARDS_PAST);
        builder.timeZone(new SimpleTimeZone(0, "GMT"));
        builder.maxItems(30);
        builder.maxDate(new Date(System.currentTimeMillis()));
        builder.includeFisheye();
        ActivityItemList activityItemList = itemManager.findActivityItems(builder.build(), userLogin,
            new ActivitySearchMonitor());
        List<ActivityItem> items = activityItemList.getItems();
        Assert.assertEquals(30, items.size());

        Iterator<ActivityItem> it = items.iterator();
        // Only the five newest of the thirty items are checked, newest first.
        assertChangeSet(it.next(), "BRANCH_2_2:kestrel:20050517064053", "cvs");
        assertChangeSet(it.next(), "BRANCH_2:kestrel:20050323231241", "cvs");
        assertChangeSet(it.next(), "BRANCH1:kestrel:20050113032802", "cvs");
        assertChangeSet(it.next(), "MAIN:kestrel:20050113032653", "cvs");
        assertChangeSet(it.next(), "MAIN:kestrel:20050113032614", "cvs");

        // now delete few stars and test again
        removeStar(stars.get(0));
        removeStar(stars.get(6));
        removeStar(stars.get(4));

        // A fresh builder is used for each search, so no setting carries over from the previous
        // one.
        builder = ActivityItemSearchParams.builder();
        builder.searchDirection(SearchSortOrder.TOWARDS_PAST);
        builder.timeZone(new SimpleTimeZone(0, "GMT"));
        builder.maxDate(new Date(System.currentTimeMillis()));
        builder.maxItems(10);
        builder.includeFisheye();
        activityItemList = itemManager.findActivityItems(builder.build(), userLogin,
            new ActivitySearchMonitor());
        items = activityItemList.getItems();
        it = items.iterator();
        Assert.assertEquals(10, items.size());
        // All ten are heron changesets in cvs. No kestrel changeset appears once both kestrel
        // stars are removed.
        assertChangeSet(it.next(), "MAIN:heron:20041014145930", "cvs");
        assertChangeSet(it.next(), "MAIN:heron:20041012133813", "cvs");
        assertChangeSet(it.next(), "MAIN:heron:20041012105308", "cvs");
        assertChangeSet(it.next(), "MAIN:heron:20041011005813", "cvs");
        assertChangeSet(it.next(), "MAIN:heron:20040927035147", "cvs");
        assertChangeSet(it.next(), "MAIN:heron:20040927034003", "cvs");
        assertChangeSet(it.next(), "MAIN:heron:20040924055317", "cvs");
        assertChangeSet(it.next(), "MAIN:heron:20040924054708", "cvs");
        assertChangeSet(it.next(), "MAIN:heron:20040723071526", "cvs");
        assertChangeSet(it.next(), "MAIN:heron:20040526080128", "cvs");


        // add one more folder star
        stars.add(createTwoStringStar("atlassian-directory", "test/test", "cvs", userLogin));

        // Removes the heron user star at index 1; the star added just above went to the end of the
        // list, so index 1 is unchanged.
        removeStar(stars.get(1));

        builder = ActivityItemSearchParams.builder();
        builder.searchDirection(SearchSortOrder.TOWARDS_PAST);
        builder.timeZone(new SimpleTimeZone(0, "GMT"));

        builder.includeFisheye();
        // Calendar months are zero-based, so 5 is the sixth month. The instance uses the default
        // time zone, and the milliseconds field keeps its current value because this set call does
        // not reset it.
        Calendar cal = Calendar.getInstance();
        cal.set(2004, 5, 1, 0, 0, 0);
        builder.maxDate(cal.getTime());
        // Older window, capped at six items.
        builder.maxItems(6);
        activityItemList = itemManager.findActivityItems(builder.build(), userLogin,
            new ActivitySearchMonitor());
        items = activityItemList.getItems();
        it = items.iterator();
        Assert.assertEquals(6, items.size());
        // This item was also the last one of the previous search, so the two result windows share
        // it; cvs and cvs2 changesets are interleaved by time.
        assertChangeSet(it.next(), "MAIN:heron:20040526080128", "cvs");
        assertChangeSet(it.next(), "MAIN:heron:20040421023211", "cvs");
        assertChangeSet(it.next(), "PROD_136:heron:20031127062444", "cvs2");
        assertChangeSet(it.next(), "PROD_136:heron:20031120042248", "cvs2");
        assertChangeSet(it.next(), "MAIN:plover:20031014014458", "cvs");
        assertChangeSet(it.next(), "MAIN:plover:20030918062902", "cvs");
    }

    @Test
    public void testFileStarDownStream() throws Exception
    {
        // A single file star, with the file name in the first key and the repository in the
        // second. No star count is asserted in this test.
        stars.add(createTwoStringStar("atlassian-file", "CleanSweeper.java", "cvs2", userLogin));

        StarDownStreamActivityItemManager itemManager = (StarDownStreamActivityItemManager)
            SpringContext.getComponentByClass(StarDownStreamActivityItemManager.class);

        ActivityItemSearchParams.Builder builder = ActivityItemSearchParams.builder();
        builder.searchDirection(SearchSortOrder.TOWARDS_PAST);
        builder.timeZone(new SimpleTimeZone(0, "GMT"));
        // Five items are requested and next is called exactly five times; a shorter list would
        // throw NoSuchElementException.
        builder.maxItems(5);
        builder.maxDate(new Date(System.currentTimeMillis()));
        builder.includeFisheye();
        ActivityItemList items = itemManager.findActivityItems(builder.build(), userLogin,
            new ActivitySearchMonitor());
        Iterator<ActivityItem> it = items.getItems().iterator();
        assertChangeSet(it.next(), "PROD_136:heron:20031127062444", "cvs2");
        assertChangeSet(it.next(), "PROD_136:heron:20031120042248", "cvs2");
        assertChangeSet(it.next(), "MAIN:heron:20030410072242", "cvs2");
        assertChangeSet(it.next(), "MAIN:osprey:20030325235829", "cvs2");
        assertChangeSet(it.next(), "MAIN:osprey:20030214044800", "cvs2");
    }


    /**
     * Casts to ChangeSetHolder, so any other item type fails with ClassCastException before the id
     * and repository name are compared.
     */
    private void assertChangeSet(ActivityItem holder, String csid, String repoName)
    {
        Assert.assertEquals(csid, ((ChangeSetHolder) holder).getChangeset().getId());
        Assert.assertEquals(repoName, ((ChangeSetHolder) holder).getContext().getRepoName());
    }

    /**
     * Commits each star in its own transaction before returning, so the search that follows sees
     * it. The login parameter lets a star be added for a user other than starman.
     */
    private Star createTwoStringStar(String type, String stringKey1, String stringKey2,
                                     UserLogin u) throws Exception
    {
        HibernateUtil.beginTransaction();
        StarKey key = new StarKey(type);
        key.setStringKey1(stringKey1);
        key.setStringKey2(stringKey2);
        Star star = starManager.addStar(key, u);
        HibernateUtil.commitTransaction();
        return star;
    }

    /**
     * Always removes as starman's login and leaves the stars list unchanged.
     */
    private void removeStar(Star star)
    {
        HibernateUtil.beginTransaction();
        starManager.removeStar(star.getId(), userLogin);
        HibernateUtil.commitTransaction();
    }

    /**
     * Always adds as starman's login; intKey1 holds the id of the starred review, comment or
     * project.
     */
    private Star createIntStar(StarType type, int intKey1) throws Exception
    {
        HibernateUtil.beginTransaction();
        StarKey key = new StarKey(type.getName());
        key.setIntKey1(intKey1);
        Star star = starManager.addStar(key, userLogin);
        HibernateUtil.commitTransaction();
        return star;
    }

    /**
     * Sleeps two seconds between commits; an interruption only ends the pause early.
     */
    private void shortWait()
    {
        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {

        }
    }
}
