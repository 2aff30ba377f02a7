/*
 * Exercises DefaultRecentlyVisitedManager against a blank database that is rebuilt for each test
 * and destroyed after it. setUp wires five item factories to stub project, repository, review and
 * user managers and to a mocked permission manager that grants every check, so any recorded key
 * resolves to a visible item. Each test records visits through addItemToHistory, which pauses
 * after each write, and reads them back with getAllHistory or getHistory. Between them the tests
 * check newest-first ordering, per-type caps, separation between users, refreshing of repeated
 * visits, argument validation, removal, rename events and case-insensitive usernames.
 */
package com.atlassian.fisheye.it.user;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.test.UserPrincipal;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.event.UserRenamedEvent;
import com.atlassian.fisheye.user.DefaultRecentlyVisitedManager;
import com.atlassian.fisheye.user.model.RecentlyVisitedItem;
import com.atlassian.fisheye.user.model.RecentlyVisitedItemFactory;
import com.atlassian.fisheye.user.model.RecentlyVisitedProject;
import com.atlassian.fisheye.user.model.RecentlyVisitedProjectFactory;
import com.atlassian.fisheye.user.model.RecentlyVisitedRepositoryFactory;
import com.atlassian.fisheye.user.model.RecentlyVisitedReview;
import com.atlassian.fisheye.user.model.RecentlyVisitedReviewFactory;
import com.atlassian.fisheye.user.model.RecentlyVisitedSnippetFactory;
import com.atlassian.fisheye.user.model.RecentlyVisitedUserFactory;
import com.evbevex.crucible.hibernate.HibernateUtilCurrentSessionProvider;
import com.evbevex.crucible.model.PermaIdFormatException;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.util.DummyReviewManager;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.DummyRepositoryManager;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.DummyUserManager;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.admin.actions.jira.DummyProjectManager;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class RecentlyVisitedManagerTest {

    /**
     * Manager under test. setUp builds a new one before every test, so no test sees another's
     * factories or state.
     */
    protected DefaultRecentlyVisitedManager uhm;
    /**
     * Owns the test database: created blank in setUp and destroyed in tearDown, so the counts
     * asserted in each test come only from that test's own visits.
     */
    private ModelUtils mu;

    @Before
    public void setUp() throws Exception {
        mu = new ModelUtils();
        mu.createBlankDB();

        // With MoreExecutors.directExecutor, any task the manager hands to its executor runs on
        // the calling thread before the call returns, so assertions can read results straight
        // away. The mocked EventPublisher drops whatever is published, which is why the rename
        // tests call onUserRenamedEvent directly.
        uhm = new DefaultRecentlyVisitedManager(
                MoreExecutors.directExecutor(), new HibernateUtilCurrentSessionProvider(), mock(EventPublisher.class));

        // Collected in a list and turned into an array at the end of setUp, because setFactories
        // takes an array.
        List<RecentlyVisitedItemFactory> factories = new ArrayList<RecentlyVisitedItemFactory>();

        // Returns a new Project carrying the requested key for any key, never null, so every
        // project visit recorded below resolves to an item.
        ProjectManager projectManager = new DummyProjectManager() {
            @Override
            public Project getProjectByKey(String key) {
                Project p = new Project();
                p.setProjKey(key);
                return p;
            }
        };

        // Builds a handle around a Mockito RepositoryConfig whose name and display name are both
        // the requested name. The other two constructor arguments are null, so the test relies
        // only on the config.
        RepositoryManager repositoryManager = new DummyRepositoryManager() {
            @Override
            public RepositoryHandle getRepository(String name) {
                RepositoryConfig repositoryConfig = mock(RepositoryConfig.class);
                when(repositoryConfig.getName()).thenReturn(name);
                when(repositoryConfig.getDisplayName()).thenReturn(name);
                return new RepositoryHandle(repositoryConfig, null, null);
            }
        };

        // Returns a Review that echoes the requested perma id and whose project supplies a new
        // PermissionScheme. That gives the review and snippet factories a scheme to pass into the
        // mocked permission check.
        ReviewManager reviewManager = new DummyReviewManager() {
            @Override
            public Review getReviewByPermaId(final String permaId) throws PermaIdFormatException {
                return new Review() {
                    @Override
                    public String getPermaId() {
                        return permaId;
                    }

                    @Override
                    public Project getProject() {
                        return new Project() {

                            @Override
                            public PermissionScheme getPermissionScheme() {
                                return new PermissionScheme();
                            }
                        };
                    }
                };
            }
        };

        // getLicensedUser builds a FecruUser for any name, so user visits always resolve, and
        // hasPermissionToAccess returns true for every repository.
        UserManager userManager = new DummyUserManager() {
            @Override
            public FecruUser getLicensedUser(String username) {
                return new FecruUser(username);
            }

            @Override
            public boolean hasPermissionToAccess(Principal user, RepositoryHandle handle)
            {
                return true;
            }
        };

        // Every project counts as visible and every canPrincipalDoAction call is allowed, whatever
        // the arguments. Methods that are not stubbed keep Mockito defaults (false or null).
        PermissionManager permissionManager = mock(PermissionManager.class);
        when(permissionManager.isProjectVisible(any(Principal.class), any(Project.class))).thenReturn(true);
        when(permissionManager.canPrincipalDoAction(
                any(PermissionScheme.class),
                any(Principal.class),
                any(FecruUser.class),
                anyString(),
                any(Review.class))).thenReturn(true);

        // One factory per item type used in the tests: project, repository, review, snippet and
        // user. The review and snippet factories share the same review stub and permission mock.
        factories.add(new RecentlyVisitedProjectFactory(projectManager, permissionManager));
        factories.add(new RecentlyVisitedRepositoryFactory(repositoryManager, userManager));
        factories.add(new RecentlyVisitedReviewFactory(reviewManager, permissionManager));
        factories.add(new RecentlyVisitedSnippetFactory(reviewManager, permissionManager));
        factories.add(new RecentlyVisitedUserFactory(userManager));

        // The array is sized to the list, so toArray fills it in place and keeps the order in
        // which the factories were added.
        uhm.setFactories(factories.toArray(new RecentlyVisitedItemFactory[factories.size()]));
    }

    /**
     * Runs after every test, including the ones that expect an exception, so a failed validation
     * test still leaves no database behind.
     */
    @After
    public void tearDown() throws Exception {
        mu.destroyDB();
    }

    /**
     * Checks that getAllHistory mixes types. After a review is added, it appears at index 0 ahead
     * of the earlier project, so the combined list is also newest first.
     */
    @Test
    public void testAddItemToHistory() throws Exception {
        Principal user = new UserPrincipal("seb", null);
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, user, "CR-FE");

        List<RecentlyVisitedItem> history = uhm.getAllHistory(user.getUserName());
        assertNotNull("History items should not be null", history);
        assertEquals("There should be one history item", 1, history.size());

        RecentlyVisitedItem historyItem = history.get(0);
        assertTrue("History item should be of 'RecentlyVisitedProject' class", historyItem instanceof RecentlyVisitedProject);
        assertEquals("History item entityId is CR-FE", "CR-FE", historyItem.getEntityId());
        assertEquals("History item username is seb", "seb", historyItem.getUsername());

        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, user, "CR-FE-1");

        history = uhm.getAllHistory(user.getUserName());
        assertNotNull("History items should not be null", history);
        assertEquals("There should be two history items", 2, history.size());

        historyItem = history.get(0);
        assertTrue("History item should be of 'RecentlyVisitedReview' class", historyItem instanceof RecentlyVisitedReview);
        assertEquals("History item entityId is correct", "CR-FE-1", historyItem.getEntityId());
        assertEquals("History item user is seb", "seb", historyItem.getUsername());
    }

    /**
     * Maps a Principal to a FecruUser by user name. A null principal becomes a null user so the
     * validation test reaches the manager. An exception thrown by the manager propagates before
     * the sleep.
     */
    private void addItemToHistory(final RecentlyVisitedItem.Type type, final Principal principal, final String value) throws InterruptedException
    {
        uhm.addItemToHistory(type, principal != null ? new FecruUser(principal.getUserName()) : null, value);
        // need to have enough of a delay to ensure the DB timestamp has changed
        Thread.sleep(50);
    }

    /**
     * Visits CR-FE, CR-CLOV and CR-CRUC in that order. The strict greater-than checks expect index
     * 0 to be CR-CRUC, the newest, and they rely on the helper's pause so that no two timestamps
     * are equal.
     */
    @Test
    public void testGetHistoryIsOrdered() throws Exception
    {
        Principal seb = new UserPrincipal("seb", null);
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, seb, "CR-FE");
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, seb, "CR-CLOV");
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, seb, "CR-CRUC");

        List<RecentlyVisitedItem> items = uhm.getHistory(RecentlyVisitedItem.Type.PROJECT, seb);
        assertNotNull(items);
        assertEquals(3, items.size());

        assertTrue("Zeroeth history item should be more recent than the first", items.get(0).getLastViewed() > items.get(1).getLastViewed());
        assertTrue("Zeroeth history item should be more recent than the second", items.get(0).getLastViewed() > items.get(2).getLastViewed());
        assertTrue("First history item should be more recent than the second", items.get(1).getLastViewed() > items.get(2).getLastViewed());
    }

    /**
     * Eight distinct reviews go in and only five come back. The expected ids run newest first from
     * CR-FE-8 down to CR-FE-4.
     */
    @Test
    public void testHistoryThresholding() throws Exception
    {
        Principal seb = new UserPrincipal("seb", null);
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-1");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-2");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-3");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-4");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-5");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-6");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-7");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-8");

        List<RecentlyVisitedItem> history = uhm.getHistory(RecentlyVisitedItem.Type.REVIEW, seb);
        assertNotNull(history);
        assertEquals("Should have five review history items", 5, history.size());

        //check history items are correct - thresholding removed the oldest 3
        assertEquals("CR-FE-8", history.get(0).getEntityId());
        assertEquals("CR-FE-7", history.get(1).getEntityId());
        assertEquals("CR-FE-6", history.get(2).getEntityId());
        assertEquals("CR-FE-5", history.get(3).getEntityId());
        assertEquals("CR-FE-4", history.get(4).getEntityId());
    }

    /**
     * Fills every type for seb, then shows that adam's visits, including the same project key
     * CR-FE and a visit to the user seb, do not change seb's counts.
     */
    @Test
    public void testGetHistory() throws Exception
    {
        Principal seb = new UserPrincipal("seb", null);
        Principal adam = new UserPrincipal("adam", null);

        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, seb, "CR-FE");
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, seb, "CR-CLOV");
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, seb, "CR-CRUC");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-1");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-2");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-3");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-4");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-5");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-6");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-7");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, seb, "CR-FE-8");
        addItemToHistory(RecentlyVisitedItem.Type.SNIPPET, seb, "CR-FE-2");
        addItemToHistory(RecentlyVisitedItem.Type.SNIPPET, seb, "CR-FE-3");
        addItemToHistory(RecentlyVisitedItem.Type.REPOSITORY, seb, "FE");
        addItemToHistory(RecentlyVisitedItem.Type.REPOSITORY, seb, "CLOV");
        addItemToHistory(RecentlyVisitedItem.Type.REPOSITORY, seb, "CRUC");
        addItemToHistory(RecentlyVisitedItem.Type.REPOSITORY, seb, "CRUM");
        addItemToHistory(RecentlyVisitedItem.Type.USER, seb, "seb");
        addItemToHistory(RecentlyVisitedItem.Type.USER, seb, "adam");
        addItemToHistory(RecentlyVisitedItem.Type.USER, seb, "joe");
        addItemToHistory(RecentlyVisitedItem.Type.USER, seb, "jason");
        addItemToHistory(RecentlyVisitedItem.Type.USER, seb, "craig");
        addItemToHistory(RecentlyVisitedItem.Type.USER, seb, "jake");

        // Expected counts against visits made: projects 3 of 3, reviews 5 of 8, snippets 2 of 2,
        // repositories 4 of 4, users 5 of 6. Only reviews and users are cut back to five.
        assertEquals("Seb should have three project history items", 3, uhm.getHistory(RecentlyVisitedItem.Type.PROJECT, seb).size());
        assertEquals("Seb should have five review history items", 5, uhm.getHistory(RecentlyVisitedItem.Type.REVIEW, seb).size());
        assertEquals("Seb should have two snippet history items", 2, uhm.getHistory(RecentlyVisitedItem.Type.SNIPPET, seb).size());
        assertEquals("Seb should have four repository history items", 4, uhm.getHistory(RecentlyVisitedItem.Type.REPOSITORY, seb).size());
        assertEquals("Seb should have five user history items", 5, uhm.getHistory(RecentlyVisitedItem.Type.USER, seb).size());

        // Before adam visits anything, every type must be empty for him, even though seb has
        // history in all five.
        assertEquals("Adam should have zero project history items", 0, uhm.getHistory(RecentlyVisitedItem.Type.PROJECT, adam).size());
        assertEquals("Adam should have zero review history items", 0, uhm.getHistory(RecentlyVisitedItem.Type.REVIEW, adam).size());
        assertEquals("Adam should have zero snippet history items", 0, uhm.getHistory(RecentlyVisitedItem.Type.SNIPPET, adam).size());
        assertEquals("Adam should have zero repository history items", 0, uhm.getHistory(RecentlyVisitedItem.Type.REPOSITORY, adam).size());
        assertEquals("Adam should have zero user history items", 0, uhm.getHistory(RecentlyVisitedItem.Type.USER, adam).size());

        // Adam visiting stuff shouldn't affect Seb's history; check that
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, adam, "CR-FE");
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, adam, "CR-BAM");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, adam, "CR-FE-203");
        addItemToHistory(RecentlyVisitedItem.Type.REPOSITORY, adam, "ADAM");
        addItemToHistory(RecentlyVisitedItem.Type.USER, adam, seb.getUserName());

        /* Repeat tests from above to ensure that nothing has changed */
        assertEquals("Seb should have three project history items", 3, uhm.getHistory(RecentlyVisitedItem.Type.PROJECT, seb).size());
        assertEquals("Seb should have five review history items", 5, uhm.getHistory(RecentlyVisitedItem.Type.REVIEW, seb).size());
        assertEquals("Seb should have two snippet history items", 2, uhm.getHistory(RecentlyVisitedItem.Type.SNIPPET, seb).size());
        assertEquals("Seb should have four repository history items", 4, uhm.getHistory(RecentlyVisitedItem.Type.REPOSITORY, seb).size());
        assertEquals("Seb should have five user history items", 5, uhm.getHistory(RecentlyVisitedItem.Type.USER, seb).size());

        // Adam's counts equal exactly his own visits. His USER visit whose entity is seb's name is
        // filed under adam, not under seb.
        assertEquals("Adam should have two project history items", 2, uhm.getHistory(RecentlyVisitedItem.Type.PROJECT, adam).size());
        assertEquals("Adam should have one review history item", 1, uhm.getHistory(RecentlyVisitedItem.Type.REVIEW, adam).size());
        assertEquals("Adam should have zero snippet history items", 0, uhm.getHistory(RecentlyVisitedItem.Type.SNIPPET, adam).size());
        assertEquals("Adam should have one repository history item", 1, uhm.getHistory(RecentlyVisitedItem.Type.REPOSITORY, adam).size());
        assertEquals("Adam should have one user history item", 1, uhm.getHistory(RecentlyVisitedItem.Type.USER, adam).size());
    }

    /**
     * A repeated visit to the same key must not add a row. It keeps the count at one and moves
     * lastViewed forward, and the second repeat checks that the refresh works more than once.
     */
    @Test
    public void testIdenticalHistoryItems() throws Exception
    {
        Principal seb = new UserPrincipal("seb", null);

        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, seb, "CR-FE");
        List<RecentlyVisitedItem> recentlyVisitedItems = uhm.getHistory(RecentlyVisitedItem.Type.PROJECT, seb);
        assertNotNull(recentlyVisitedItems);
        assertEquals(1, recentlyVisitedItems.size());
        // Kept as a boxed Long. The greater-than comparisons below unbox it, which would throw if
        // getLastViewed returned null.
        Long lastViewed = recentlyVisitedItems.get(0).getLastViewed();

        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, seb, "CR-FE");

        // The same history item should be in the list, but with a newer 'last viewed' date
        recentlyVisitedItems = uhm.getHistory(RecentlyVisitedItem.Type.PROJECT, seb);
        assertNotNull(recentlyVisitedItems);
        assertEquals("There should be only one history item", 1, recentlyVisitedItems.size());
        Long newerLastViewed = recentlyVisitedItems.get(0).getLastViewed();
        // The strict comparison depends on the helper's 50 ms pause. Without it, both visits could
        // share a timestamp.
        assertTrue("New history item should have a newer last viewed date", newerLastViewed > lastViewed);

        lastViewed = newerLastViewed;
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, seb, "CR-FE");

        recentlyVisitedItems = uhm.getHistory(RecentlyVisitedItem.Type.PROJECT, seb);
        assertNotNull(recentlyVisitedItems);
        assertEquals("There should be only one history item", 1, recentlyVisitedItems.size());
        newerLastViewed = recentlyVisitedItems.get(0).getLastViewed();
        assertTrue("New history item should have a newer last viewed date", newerLastViewed > lastViewed);
    }

    /**
     * A null entity id must be rejected with IllegalArgumentException. The helper passes the value
     * through unchanged.
     */
    @Test(expected = IllegalArgumentException.class)
    public void testNullEntityIdAddition() throws Exception
    {
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, new UserPrincipal("seb", null), null);
    }

    /**
     * An empty entity id is rejected just like null, so an empty key cannot be stored as a visit.
     */
    @Test(expected = IllegalArgumentException.class)
    public void testEmptyEntityIdAddition() throws Exception
    {
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, new UserPrincipal("seb", null), "");
    }

    /**
     * A null principal reaches the manager as a null user, which must raise
     * IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void testNullUserAddition() throws Exception
    {
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, null, "CR");
    }

    /**
     * A missing item type must also be rejected with IllegalArgumentException rather than stored.
     */
    @Test(expected = IllegalArgumentException.class)
    public void testNullTypeAddition() throws Exception
    {
        addItemToHistory(null, new UserPrincipal("seb", null), "CR");
    }

    /**
     * Records one item of each of four types, then checks that removeHistoryForUser clears all of
     * them. Afterwards getAllHistory returns an empty list, not null.
     */
    @Test
    public void testRemoveHistoryForUser() throws Exception
    {
        Principal user = new UserPrincipal("seb", null);
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, user, "CR-FE");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, user, "CR-FE-1");
        addItemToHistory(RecentlyVisitedItem.Type.REPOSITORY, user, "FE");
        addItemToHistory(RecentlyVisitedItem.Type.USER, user, "seb");

        List<RecentlyVisitedItem> history = uhm.getAllHistory(user.getUserName());
        assertNotNull("History items should not be null", history);
        assertEquals("There should be four history items", 4, history.size());

        uhm.removeHistoryForUser(user.getUserName());
        history = uhm.getAllHistory(user.getUserName());
        assertNotNull("History items should not be null", history);
        assertEquals("There should be no history items", 0, history.size());
    }

    /**
     * Renaming the owner moves every history row to the new name. The old name then yields an
     * empty list, and each of the four items reports username bob.
     */
    @Test
    public void testRenameUser() throws Exception
    {
        Principal user = new UserPrincipal("seb", null);
        String newUsername = "bob";
        addItemToHistory(RecentlyVisitedItem.Type.PROJECT, user, "CR-FE");
        addItemToHistory(RecentlyVisitedItem.Type.REVIEW, user, "CR-FE-1");
        addItemToHistory(RecentlyVisitedItem.Type.REPOSITORY, user, "FE");
        addItemToHistory(RecentlyVisitedItem.Type.USER, user, "seb");

        List<RecentlyVisitedItem> history = uhm.getAllHistory(user.getUserName());
        assertNotNull("History items should not be null", history);
        assertEquals("There should be four history items", 4, history.size());

        uhm.onUserRenamedEvent(new UserRenamedEvent("seb", newUsername));

        history = uhm.getAllHistory(user.getUserName());
        assertNotNull("History items should be null", history);
        assertEquals("There should be no history items for seb", 0, history.size());

        history = uhm.getAllHistory(newUsername);
        assertNotNull("History items should not be null", history);
        assertEquals("There should be four history items for bob", 4, history.size());
        // All four indexes are checked, so no item may keep the old owner name.
        assertEquals("bob", history.get(0).getUsername());
        assertEquals("bob", history.get(1).getUsername());
        assertEquals("bob", history.get(2).getUsername());
        assertEquals("bob", history.get(3).getUsername());
    }

    /**
     * Both users visit the same four people in the same order, so both lists read joe, jason,
     * adam, seb from newest to oldest. A rename must rewrite the entity id of USER items in every
     * owner's history without changing their positions.
     */
    @Test
    public void testRenameRecentlyVisitedUsers() throws Exception
    {
        Principal seb = new UserPrincipal("seb", null);
        Principal adam = new UserPrincipal("adam", null);

        addItemToHistory(RecentlyVisitedItem.Type.USER, seb, "seb");
        addItemToHistory(RecentlyVisitedItem.Type.USER, seb, "adam");
        addItemToHistory(RecentlyVisitedItem.Type.USER, seb, "jason");
        addItemToHistory(RecentlyVisitedItem.Type.USER, seb, "joe");
        addItemToHistory(RecentlyVisitedItem.Type.USER, adam, "seb");
        addItemToHistory(RecentlyVisitedItem.Type.USER, adam, "adam");
        addItemToHistory(RecentlyVisitedItem.Type.USER, adam, "jason");
        addItemToHistory(RecentlyVisitedItem.Type.USER, adam, "joe");

        List<RecentlyVisitedItem> history = uhm.getAllHistory(seb.getUserName());
        assertEquals("There should be four history items", 4, history.size());
        assertEquals("joe", history.get(0).getEntityId());
        assertEquals("jason", history.get(1).getEntityId());
        assertEquals("adam", history.get(2).getEntityId());
        assertEquals("seb", history.get(3).getEntityId());

        /* will have same list for adam */
        history = uhm.getAllHistory(adam.getUserName());
        assertEquals("There should be four history items", 4, history.size());
        assertEquals("joe", history.get(0).getEntityId());
        assertEquals("jason", history.get(1).getEntityId());
        assertEquals("adam", history.get(2).getEntityId());
        assertEquals("seb", history.get(3).getEntityId());

        /* Rename Jason and check list */
        uhm.onUserRenamedEvent(new UserRenamedEvent("jason", "bob"));

        // After jason becomes bob, bob stays at index 1, so the rename changes the entity id and
        // leaves the ordering timestamp alone.
        history = uhm.getAllHistory(seb.getUserName());
        assertEquals("There should be four history items", 4, history.size());
        assertEquals("joe", history.get(0).getEntityId());
        assertEquals("bob", history.get(1).getEntityId());
        assertEquals("adam", history.get(2).getEntityId());
        assertEquals("seb", history.get(3).getEntityId());

        /* will have same list for adam */
        history = uhm.getAllHistory(adam.getUserName());
        assertEquals("There should be four history items", 4, history.size());
        assertEquals("joe", history.get(0).getEntityId());
        assertEquals("bob", history.get(1).getEntityId());
        assertEquals("adam", history.get(2).getEntityId());
        assertEquals("seb", history.get(3).getEntityId());

        /* Rename Joe and check list */
        uhm.onUserRenamedEvent(new UserRenamedEvent("joe", "alice"));

        // A second rename, joe to alice, must also update both owners. The earlier change from
        // jason to bob is still in place.
        history = uhm.getAllHistory(seb.getUserName());
        assertEquals("There should be four history items", 4, history.size());
        assertEquals("alice", history.get(0).getEntityId());
        assertEquals("bob", history.get(1).getEntityId());
        assertEquals("adam", history.get(2).getEntityId());
        assertEquals("seb", history.get(3).getEntityId());

        /* will have same list for adam */
        history = uhm.getAllHistory(adam.getUserName());
        assertEquals("There should be four history items", 4, history.size());
        assertEquals("alice", history.get(0).getEntityId());
        assertEquals("bob", history.get(1).getEntityId());
        assertEquals("adam", history.get(2).getEntityId());
        assertEquals("seb", history.get(3).getEntityId());
    }


    /**
     * Records for BOB and boB and reads with bob, Bob and BOb, expecting them all to name one
     * owner stored as bob. USER entity ids are expected in lower case too: Tom becomes tom and
     * FRED becomes fred.
     */
    @Test
    public void shouldIgnoreUsernameCase() throws Exception
    {
        // Calls the manager directly without the helper's pause, so the two visits may share a
        // timestamp. That is why the order is checked with containsInAnyOrder.
        uhm.addItemToHistory(RecentlyVisitedItem.Type.USER, new FecruUser("BOB"), "Tom");
        uhm.addItemToHistory(RecentlyVisitedItem.Type.USER, new FecruUser("boB"), "FRED");

        final List<RecentlyVisitedItem> history = uhm.getAllHistory("bob");
        final List<RecentlyVisitedItem> userHistory = uhm.getHistory(RecentlyVisitedItem.Type.USER, new UserPrincipal("Bob", null));
        uhm.removeHistoryForUser("BOb");
        final List<RecentlyVisitedItem> afterRemoval = uhm.getAllHistory("bob");

        assertThat(history, everyItem(hasProperty("username", equalTo("bob"))));
        assertThat(history, containsInAnyOrder(
            hasProperty("entityId", equalTo("tom")), hasProperty("entityId", equalTo("fred"))));
        // getHistory for the USER type with Bob must equal the combined history read with bob,
        // because every stored item is a USER item.
        assertThat(history, equalTo(userHistory));

        // Removal with a differently cased name must still clear the history stored under bob.
        assertThat(afterRemoval, is(empty()));
    }

    /**
     * The rename from Bob to FRED matches BOB's own rows and Don's USER entry for bob regardless
     * of case. Both come out as fred, and nothing is left under bob.
     */
    @Test
    public void testRenameShouldIgnoreCase() throws Exception
    {
        uhm.addItemToHistory(RecentlyVisitedItem.Type.USER, new FecruUser("BOB"), "Tom");
        uhm.addItemToHistory(RecentlyVisitedItem.Type.USER, new FecruUser("Don"), "bob");
        uhm.onUserRenamedEvent(new UserRenamedEvent("Bob", "FRED"));
        final List<RecentlyVisitedItem> fredHistory = uhm.getAllHistory("fred");
        final List<RecentlyVisitedItem> donHistory = uhm.getAllHistory("don");
        final List<RecentlyVisitedItem> bobHistory = uhm.getAllHistory("bob");

        // BOB's visit to Tom now belongs to fred, with both the owner name and the entity id in
        // lower case.
        assertThat(fredHistory, contains(allOf(
            hasProperty("username", equalTo("fred")), hasProperty("entityId", equalTo("tom")))));
        // Don's history still has one entry, but it now points at fred instead of bob.
        assertThat(donHistory, contains(hasProperty("entityId", equalTo("fred"))));
        assertThat(bobHistory, empty());
    }
}
