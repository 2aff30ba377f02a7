/*
 * Exercises the Hibernate-backed global user permission DAO against a real database wired by a
 * Spring test context. Each test runs in a transaction that is rolled back afterwards, so the
 * three users made in setUp and any permission rows vanish between tests. Most tests seed rows
 * directly through the session with addPermissionNotUsingDao. They then check the DAO's add,
 * remove, lookup and paged user search against those rows. The expected search order follows user
 * names, not ids or creation order.
 */
package com.atlassian.fisheye.user.permissions;

import com.atlassian.crucible.spi.services.GlobalPermissionSearchCriteria;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fisheye.user.permissions.model.GlobalUserPermission;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.emptyIterable;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

@ContextConfiguration("classpath:/tests-db-spring-context-level2-dao.xml")
@Transactional
@TransactionConfiguration(defaultRollback = true)
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultGlobalUserPermissionDaoDBTest {
    /**
     * Criteria with no name filter; getUsers with it still returns only users that hold at least
     * one permission, as the empty-permissions test shows.
     */
    private static final GlobalPermissionSearchCriteria EMPTY_SEARCH_CRITERIA = new GlobalPermissionSearchCriteria();

    private FecruUser user1;
    private FecruUser user2;
    private FecruUser user3;

    @Autowired
    private CurrentSessionProvider sessionProvider;

    @Autowired
    private FecruUserDAO fecruUserDAO;

    private GlobalUserPermissionDao dao;

    @Before
    public void setUp() throws Exception {
        // A fresh DAO per test, sharing the Spring session provider so its queries see rows saved
        // earlier in the same open transaction.
        dao = new DefaultGlobalUserPermissionDao(sessionProvider);

        // Ids and names cross over: user3 gets id 2 and user2 gets id 3, so name order a-1, b-1,
        // b-2 gives user1, user2, user3 while id order would give user1, user3, user2.
        user1 = createUser(1, "a-1-user1");
        user3 = createUser(2, "b-2-user3");
        user2 = createUser(3, "b-1-user2");
    }

    @Test
    public void testAddPermission() throws Exception {
        // addPermission returns true when the user and type pair was not yet stored.
        boolean added = dao.addPermission(user1, GlobalPermissionType.CRUCIBLE_USER);

        assertThat(added, is(true));
        assertThat(dao.getPermissions(ImmutableList.of(user1)),
                is(ImmutableMap.of(user1, EnumSet.of(GlobalPermissionType.CRUCIBLE_USER))));
    }

    @Test
    public void testAddAndRemoveAllPermissions() throws Exception {
        for (GlobalPermissionType permission : GlobalPermissionType.values()) {
            dao.addPermission(user1, permission);
        }

        // Set equality ignores the implementation, so an ImmutableSet of every type matches
        // whatever set the DAO returns with the same contents.
        Assert.assertEquals(ImmutableMap.of(user1, ImmutableSet.copyOf(GlobalPermissionType.values())),
                dao.getPermissions(ImmutableList.of(user1)));

        for (GlobalPermissionType permission : GlobalPermissionType.values()) {
            dao.removePermission(user1, permission);
        }

        // After every type is removed the user still appears in the result, mapped to an empty set
        // rather than left out.
        Assert.assertEquals(ImmutableMap.of(user1, ImmutableSet.of()), dao.getPermissions(ImmutableList.of(user1)));
    }

    @Test
    public void testUpdateWithTheSamePermission() throws Exception {
        addPermissionNotUsingDao(user1, GlobalPermissionType.FISHEYE_USER);

        // Adding a pair that already exists in the database returns false and still leaves a
        // single FISHEYE_USER entry.
        boolean added = dao.addPermission(user1, GlobalPermissionType.FISHEYE_USER);

        assertThat(added, is(false));
        assertThat(dao.getPermissions(ImmutableList.of(user1)),
                is(ImmutableMap.of(user1, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER))));
    }

    @Test
    public void testGetThenUpdateWithTheSamePermission() throws Exception {
        addPermissionNotUsingDao(user1, GlobalPermissionType.FISHEYE_USER);

        // Loading first puts the user's permission row into the session before the duplicate add,
        // so this covers the add path when the entity is already loaded rather than only stored.
        dao.getPermissions(ImmutableList.of(user1));

        dao.addPermission(user1, GlobalPermissionType.FISHEYE_USER);

        assertThat(dao.getPermissions(ImmutableList.of(user1)),
                is(ImmutableMap.of(user1, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER))));
    }

    @Test
    public void testRemovePermission() throws Exception {
        addPermissionNotUsingDao(user1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user1, GlobalPermissionType.CRUCIBLE_USER);

        dao.removePermission(user1, GlobalPermissionType.CRUCIBLE_USER);

        Map<FecruUser, Set<GlobalPermissionType>> permissions = dao.getPermissions(Collections.singleton(user1));

        assertThat(permissions, is(ImmutableMap.of(user1, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER))));
    }


    @Test
    public void testRemovePermissions() throws Exception {
        addPermissionNotUsingDao(user1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user1, GlobalPermissionType.CRUCIBLE_USER);

        // removePermissions drops every type for the user at once; the user still maps to an empty
        // set afterwards.
        dao.removePermissions(user1);

        Map<FecruUser, Set<GlobalPermissionType>> permissions = dao.getPermissions(Collections.singleton(user1));

        assertThat(permissions, is(ImmutableMap.of(user1, ImmutableSet.of())));
    }

    @Test
    public void testRemovePermissionsWhenNoExist() throws Exception {
        dao.removePermissions(user1);
        // Neither call has anything to remove; removePermissions must not throw and
        // removePermission reports false.
        boolean removed = dao.removePermission(user2, GlobalPermissionType.CRUCIBLE_USER);

        assertThat("False if nothing to be removed", removed, is(false));
    }


    @Test
    public void testGetGroupNamesBySubstring() throws Exception {
        addPermissionNotUsingDao(user1, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(user2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user3, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(user3, GlobalPermissionType.FISHEYE_USER);

        // The substring matches anywhere in the name: "a-" finds only a-1-user1 and "-2" only
        // b-2-user3.
        assertThat(dao.getUsers(new GlobalPermissionSearchCriteria().nameSubstring("a-"), 0, 30), contains(user1));
        assertThat(dao.getUsers(new GlobalPermissionSearchCriteria().nameSubstring("-2"), 0, 30), contains(user3));
        assertThat(dao.getUsers(new GlobalPermissionSearchCriteria().nameSubstring("-1"), 0, 30),
                contains(user1, user2));
        // Upper-case "USER" matches the lower-case names, so the match ignores case; the empty
        // substring below matches every user with a permission.
        assertThat(dao.getUsers(new GlobalPermissionSearchCriteria().nameSubstring("USER"), 0, 30),
                contains(user1, user2, user3));
        assertThat(dao.getUsers(new GlobalPermissionSearchCriteria().nameSubstring(""), 0, 30),
                contains(user1, user2, user3));

        // Offset 0, limit 1 over "b-" matches b-1-user2 and b-2-user3, and name order puts user2
        // first.
        assertThat(dao.getUsers(new GlobalPermissionSearchCriteria().nameSubstring("b-"), 0, 1), contains(user2));
    }

    @Test
    public void testGetGroupNamesEmptyCriteria() throws Exception {
        addPermissionNotUsingDao(user1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user1, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(user2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user2, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(user3, GlobalPermissionType.FISHEYE_USER);

        // Arguments are offset then limit: (0,1) yields user1, (0,2) user1 and user2, (1,1) skips
        // user1 and yields user2. user1 and user2 each hold two permissions yet count once toward
        // the limit.
        assertThat(dao.getUsers(EMPTY_SEARCH_CRITERIA, 0, 1), contains(user1));

        assertThat(dao.getUsers(EMPTY_SEARCH_CRITERIA, 0, 2), contains(user1, user2));
        assertThat(dao.getUsers(EMPTY_SEARCH_CRITERIA, 1, 1), contains(user2));

        assertThat(dao.getUsers(EMPTY_SEARCH_CRITERIA, 0, 30), contains(user1, user2, user3));
    }

    @Test
    public void testGetGroupNamesEmptyPermissions() throws Exception {
        // Three users exist but none holds a permission, so the search is empty.
        assertThat(dao.getUsers(EMPTY_SEARCH_CRITERIA, 0, 1), emptyIterable());

        assertThat(dao.getUsers(EMPTY_SEARCH_CRITERIA, 0, 30), emptyIterable());
    }

    @Test
    public void testGetGroupNamesBeyondLimit() throws Exception {
        addPermissionNotUsingDao(user1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user1, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(user2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user2, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(user3, GlobalPermissionType.FISHEYE_USER);

        // An offset far past the three matching users returns an empty result rather than failing.
        assertThat(dao.getUsers(EMPTY_SEARCH_CRITERIA, 1000, 30), emptyIterable());
    }

    @Test
    public void testGetPermissions() throws Exception {
        addPermissionNotUsingDao(user1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user2, GlobalPermissionType.CRUCIBLE_USER);

        // Every requested user appears as a key, and the DAO's sets compare equal to these
        // EnumSets by contents.
        Assert.assertEquals(ImmutableMap.of(
                user1, EnumSet.of(GlobalPermissionType.FISHEYE_USER),
                user2, EnumSet.of(GlobalPermissionType.FISHEYE_USER, GlobalPermissionType.CRUCIBLE_USER)),
                dao.getPermissions(ImmutableList.of(user1, user2)));

        Assert.assertEquals(ImmutableMap.of(user2, ImmutableSet.of(
                GlobalPermissionType.FISHEYE_USER,
                GlobalPermissionType.CRUCIBLE_USER)),
                dao.getPermissions(ImmutableList.of(user2)));

        Assert.assertEquals(ImmutableMap.of(user1, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER)), dao
                .getPermissions(ImmutableList.of(user1)));

        // user3 has no rows yet is still a key, mapped to an empty set.
        Assert.assertEquals(ImmutableMap.of(user1, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER), user3,
                ImmutableSet.of()), dao.getPermissions(ImmutableList.of(user1, user3)));

    }

    @Test
    public void testGetAllPermissions() throws Exception {
        addPermissionNotUsingDao(user3, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(user2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(user1, GlobalPermissionType.CRUCIBLE_USER);

        Collection<GlobalUserPermission> allPermissions = dao.getAllPermissions();

        // One GlobalUserPermission per user and type pair, in no fixed order; the match relies on
        // its equals.
        assertThat(allPermissions, containsInAnyOrder(
                new GlobalUserPermission(user3, GlobalPermissionType.CRUCIBLE_USER),
                new GlobalUserPermission(user2, GlobalPermissionType.FISHEYE_USER),
                new GlobalUserPermission(user1, GlobalPermissionType.FISHEYE_USER),
                new GlobalUserPermission(user1, GlobalPermissionType.CRUCIBLE_USER)));
    }

    @Test
    public void testWhenRemovingAllPermissionsEntityShallBeDeleted() throws Exception {
        addPermissionNotUsingDao(user2, GlobalPermissionType.FISHEYE_USER);

        dao.removePermissions(user2);

        // HQL count(*) comes back as a Long; zero rows shows the removal deletes the stored entity
        // rather than leaving an empty one behind.
        long count = (Long) sessionProvider.currentSession().createQuery("SELECT count(*) FROM GlobalUserPermission")
                .uniqueResult();
        Assert.assertEquals("Expecting 0 entities in db", 0L, count);
    }

    /**
     * Writes a row straight through the session, bypassing the DAO, so each test's setup does not
     * depend on the code under test.
     */
    private void addPermissionNotUsingDao(FecruUser fecruUser, GlobalPermissionType globalPermissionType) {
        final Session session = sessionProvider.currentSession();
        final GlobalUserPermission globalPermission = new GlobalUserPermission(fecruUser, globalPermissionType);
        session.save(globalPermission);
        // flush sends the insert to the database and clear empties the session cache, so later DAO
        // reads must query the rows instead of getting the saved object back from memory.
        session.flush();
        session.clear();
    }

    /**
     * Persists the user through the user DAO so permission rows can refer to it; the user is
     * rolled back with the test.
     */
    private FecruUser createUser(int userId, String userName) {
        FecruUser fecruUser = new FecruUser(userId, userName);
        fecruUserDAO.create(fecruUser);
        return fecruUser;
    }
}
