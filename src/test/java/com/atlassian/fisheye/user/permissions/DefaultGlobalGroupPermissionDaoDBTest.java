/*
 * Integration-tests the global group permission DAO against a real Hibernate session from the
 * Spring test context. Each test runs in a transaction that is rolled back afterwards, and setUp
 * also bulk-deletes every GlobalGroupPermission row, so each test starts from an empty table.
 * Fixture rows are written straight through the session by addPermissionNotUsingDao, then read or
 * changed through the DAO, so the checks see persisted state rather than only what the DAO itself
 * wrote. The tests cover adding and removing single or all permissions, duplicate adds, the
 * any-group-any-permission check, per-group permission maps, and paged, name-filtered listing of
 * group names.
 */
package com.atlassian.fisheye.user.permissions;

import com.atlassian.crucible.spi.services.GlobalPermissionSearchCriteria;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.user.permissions.model.GlobalGroupPermission;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

import org.hamcrest.Matchers;
import org.hibernate.Query;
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

@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration("classpath:/tests-db-spring-context-level1-session.xml")
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultGlobalGroupPermissionDaoDBTest {

    /**
     * Names are picked so substrings separate them: "a-" fits only GROUP1, "-1" fits GROUP1 and
     * GROUP2, "-2" fits only GROUP3, and "b-" fits GROUP2 and GROUP3. They also sort in
     * declaration order, which the listing tests rely on.
     */
    private static final GroupName GROUP1 = GroupName.create("a-1-group1");
    private static final GroupName GROUP2 = GroupName.create("b-1-group2");
    private static final GroupName GROUP3 = GroupName.create("b-2-group3");

    /**
     * Criteria with no filter set; the tests expect it to match every group that has a permission.
     */
    private static final GlobalPermissionSearchCriteria EMPTY_SEARCH_CRITERIA = new GlobalPermissionSearchCriteria();
    @Autowired
    private CurrentSessionProvider sessionProvider;

    /**
     * Rebuilt in setUp for every test over the shared session provider.
     */
    private GlobalGroupPermissionDao dao;


    @Before
    public void setUp() throws Exception {
        dao = new DefaultGlobalGroupPermissionDao(sessionProvider);

        // Runs inside the test transaction, so this delete is also rolled back when the test ends.
        clearAllObjectsAndCloseSession();
    }

    private void clearAllObjectsAndCloseSession() {
        Session session = sessionProvider.currentSession();
        // An HQL bulk delete goes straight to the database and bypasses the session cache, which
        // is why the session is cleared afterwards.
        Query query = session.createQuery("DELETE FROM GlobalGroupPermission");
        query.executeUpdate();
        // flush pushes pending work to the database; clear then detaches every loaded object so
        // later reads in the test load fresh rows.
        session.flush();
        session.clear();
    }

    @Test
    public void testAddPermissionForGroup() throws Exception {
        // when
        dao.addPermission(GROUP1, GlobalPermissionType.CRUCIBLE_USER);

        // then
        Assert.assertEquals(
                ImmutableMap.of(GROUP1, ImmutableSet.of(GlobalPermissionType.CRUCIBLE_USER)),
                dao.getPermissions(ImmutableList.of(GROUP1)));
    }

    @Test
    public void testAddAndRemoveAllPermissions() throws Exception {
        // Adds every constant of GlobalPermissionType, so the test also covers any constant added
        // later without edits.
        for (GlobalPermissionType permission : GlobalPermissionType.values()) {
            dao.addPermission(GROUP1, permission);
        }
        Assert.assertEquals(ImmutableMap.of(GROUP1, ImmutableSet.copyOf(GlobalPermissionType.values())), dao.getPermissions(ImmutableList.of(GROUP1)));

        for (GlobalPermissionType permission : GlobalPermissionType.values()) {
            dao.removePermission(GROUP1, permission);
        }
        // A group with no rows left still appears in the result, mapped to an empty set rather
        // than left out.
        Assert.assertEquals(ImmutableMap.of(GROUP1, ImmutableSet.of()), dao.getPermissions(ImmutableList.of(GROUP1)));
    }

    @Test
    public void testUpdateWithTheSamePermissionForGroup() throws Exception {
        // when
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.FISHEYE_USER);
        // The same pair already exists in the table; the DAO must neither fail nor store a second
        // copy, as the single-element set below checks.
        dao.addPermission(GROUP1, GlobalPermissionType.FISHEYE_USER);

        // then
        Assert.assertEquals(
                ImmutableMap.of(GROUP1, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER)),
                dao.getPermissions(ImmutableList.of(GROUP1)));
    }

    @Test
    public void testGetThenUpdateWithTheSamePermissionForGroup() throws Exception {
        // when
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.FISHEYE_USER);
        // Loading first puts the group's permission into the session, so the following add meets
        // an already loaded entity rather than only a database row.
        dao.getPermissions(ImmutableList.of(GROUP1));
        dao.addPermission(GROUP1, GlobalPermissionType.FISHEYE_USER);

        // then
        Assert.assertEquals(
                ImmutableMap.of(GROUP1, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER)),
                dao.getPermissions(ImmutableList.of(GROUP1)));
    }

    @Test
    public void testAnyOfGroupHasPermissionsRequireAllPermissions() throws Exception {
        // given
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(GROUP3, GlobalPermissionType.FISHEYE_USER);

        // when:
        boolean feGroups1_2 = dao.hasAnyGroupAnyPermission(Lists.newArrayList(GROUP1, GROUP2), EnumSet.of(GlobalPermissionType.FISHEYE_USER));
        // GROUP3 holds only FISHEYE_USER, so asking for CRUCIBLE_USER on it alone yields false;
        // adding GROUP1 and GROUP2 on the next line makes the same question true.
        boolean cruGroup3 = dao.hasAnyGroupAnyPermission(Lists.newArrayList(GROUP3), EnumSet.of(GlobalPermissionType.CRUCIBLE_USER));
        boolean cruAllGroups = dao.hasAnyGroupAnyPermission(Lists.newArrayList(GROUP1, GROUP2, GROUP3), EnumSet.of(GlobalPermissionType.CRUCIBLE_USER));
        boolean feAllGroups = dao.hasAnyGroupAnyPermission(Lists.newArrayList(GROUP1, GROUP2, GROUP3), EnumSet.of(GlobalPermissionType.FISHEYE_USER));

        // then
        Assert.assertTrue(feGroups1_2);
        Assert.assertFalse(cruGroup3);
        Assert.assertTrue(cruAllGroups);
        Assert.assertTrue(feAllGroups);
    }

    @Test
    public void testRemovePermissionsForGroup() throws Exception {
        // given group has CRUCIBLE and FISHEYE
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.CRUCIBLE_USER);

        // when
        dao.removePermission(GROUP1, GlobalPermissionType.CRUCIBLE_USER);

        // then
        boolean feOnly = dao.hasAnyGroupAnyPermission(Collections.singleton(GROUP1), EnumSet.of(GlobalPermissionType.FISHEYE_USER));
        // Removing CRUCIBLE_USER must leave FISHEYE_USER on the same group untouched.
        boolean cruOnly = dao.hasAnyGroupAnyPermission(Collections.singleton(GROUP1), EnumSet.of(GlobalPermissionType.CRUCIBLE_USER));

        Assert.assertTrue(feOnly);
        Assert.assertFalse(cruOnly);
    }


    @Test
    public void testRemoveMultiPermissionsForGroup() throws Exception {
        // given group has CRUCIBLE and FISHEYE
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.CRUCIBLE_USER);

        // when
        dao.removePermissions(GROUP1);

        // then
        boolean feOnly = dao.hasAnyGroupAnyPermission(Collections.singleton(GROUP1), EnumSet.of(GlobalPermissionType.FISHEYE_USER));
        // removePermissions drops every permission of the group, so both checks turn false.
        boolean cruOnly = dao.hasAnyGroupAnyPermission(Collections.singleton(GROUP1), EnumSet.of(GlobalPermissionType.CRUCIBLE_USER));

        Assert.assertFalse(feOnly);
        Assert.assertFalse(cruOnly);
    }


    @Test
    public void testRemovePermissionsWhenNoExistForGroup() throws Exception {
        // No assertions: the test passes as long as removing from groups with nothing stored
        // throws no exception.
        dao.removePermissions(GROUP1);
        dao.removePermission(GROUP2, GlobalPermissionType.CRUCIBLE_USER);
    }

    @Test
    public void testGetGroupNamesBySubstring() throws Exception {
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP3, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(GROUP3, GlobalPermissionType.FISHEYE_USER);

        // The second argument is the offset and the third caps the number of names returned, as
        // the getGroupNamesEmptyCriteria cases show; 30 exceeds the fixture, so these calls return
        // every match.
        Assert.assertEquals(ImmutableList.of(GROUP1), dao.getGroupNames(new GlobalPermissionSearchCriteria().nameSubstring("a-"), 0, 30));
        Assert.assertEquals(ImmutableList.of(GROUP3), dao.getGroupNames(new GlobalPermissionSearchCriteria().nameSubstring("-2"), 0, 30));
        Assert.assertEquals(ImmutableList.of(GROUP1, GROUP2), dao.getGroupNames(new GlobalPermissionSearchCriteria().nameSubstring("-1"), 0, 30));
        // Upper-case "GROUP" matches the lower-case names, so the filter is expected to ignore
        // case.
        Assert.assertEquals(ImmutableList.of(GROUP1, GROUP2, GROUP3), dao.getGroupNames(new GlobalPermissionSearchCriteria().nameSubstring("GROUP"), 0, 30));
        // An empty substring filters nothing and returns all three groups.
        Assert.assertEquals(ImmutableList.of(GROUP1, GROUP2, GROUP3), dao.getGroupNames(new GlobalPermissionSearchCriteria().nameSubstring(""), 0, 30));
        // With a cap of 1, "b-" matches GROUP2 and GROUP3 but only GROUP2 comes back, so results
        // are expected in ascending name order.
        Assert.assertEquals(ImmutableList.of(GROUP2), dao.getGroupNames(new GlobalPermissionSearchCriteria().nameSubstring("b-"), 0, 1));
    }

    @Test
    public void testGetGroupNamesEmptyCriteria() throws Exception {
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(GROUP3, GlobalPermissionType.FISHEYE_USER);

        // GROUP1 has two rows but is listed once; names are distinct, so offset and limit count
        // groups, not rows: (0,1) gives GROUP1 and (1,1) gives GROUP2.
        Assert.assertEquals(ImmutableList.of(GROUP1), dao.getGroupNames(EMPTY_SEARCH_CRITERIA, 0, 1));
        Assert.assertEquals(ImmutableList.of(GROUP1, GROUP2), dao.getGroupNames(EMPTY_SEARCH_CRITERIA, 0, 2));
        Assert.assertEquals(ImmutableList.of(GROUP2), dao.getGroupNames(EMPTY_SEARCH_CRITERIA, 1, 1));
        Assert.assertEquals(ImmutableList.of(GROUP1, GROUP2, GROUP3), dao.getGroupNames(EMPTY_SEARCH_CRITERIA, 0, 30));
    }

    @Test
    public void testGetGroupNamesEmptyPermissions() throws Exception {
        // With the table empty, every page is an empty list rather than null.
        Assert.assertEquals(ImmutableList.of(), dao.getGroupNames(EMPTY_SEARCH_CRITERIA, 0, 1));
        Assert.assertEquals(ImmutableList.of(), dao.getGroupNames(EMPTY_SEARCH_CRITERIA, 0, 30));
    }

    @Test
    public void testGetGroupNamesBeyondLimit() throws Exception {
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(GROUP3, GlobalPermissionType.FISHEYE_USER);

        // Offset 1000 is past the three groups present, giving an empty list rather than an error.
        Assert.assertEquals(ImmutableList.of(), dao.getGroupNames(EMPTY_SEARCH_CRITERIA, 1000, 30));
    }

    @Test
    public void testGetGroupPermissions() throws Exception {
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.CRUCIBLE_USER);

        // The map holds exactly the requested groups, each with its full permission set.
        Assert.assertEquals(
                ImmutableMap.of(GROUP1, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER), GROUP2, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER, GlobalPermissionType.CRUCIBLE_USER)),
                dao.getPermissions(ImmutableList.of(GROUP1, GROUP2)));
        Assert.assertEquals(
                ImmutableMap.of(GROUP2, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER, GlobalPermissionType.CRUCIBLE_USER)),
                dao.getPermissions(ImmutableList.of(GROUP2)));
        Assert.assertEquals(
                ImmutableMap.of(GROUP1, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER)),
                dao.getPermissions(ImmutableList.of(GROUP1)));
        // GROUP3 has no rows yet is present with an empty set, so every requested group gets a
        // key.
        Assert.assertEquals(
                ImmutableMap.of(GROUP1, ImmutableSet.of(GlobalPermissionType.FISHEYE_USER), GROUP3, ImmutableSet.of()),
                dao.getPermissions(ImmutableList.of(GROUP1, GROUP3)));
    }

    @Test
    public void testGetGroupsWithWithPermissions() throws Exception {
        addPermissionNotUsingDao(GROUP3, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.CRUCIBLE_USER);

        // Expected to return one GlobalGroupPermission per stored pair, four here for three
        // groups.
        Collection<GlobalGroupPermission> allPermissions = dao.getAllPermissions();

        // containsInAnyOrder compares with equals, so freshly built instances match the loaded
        // ones only if equality goes by group and permission; the rows were inserted out of name
        // order, and order is not checked.
        Assert.assertThat(
                allPermissions,
                Matchers.containsInAnyOrder(
                        new GlobalGroupPermission(GROUP3, GlobalPermissionType.CRUCIBLE_USER),
                        new GlobalGroupPermission(GROUP2, GlobalPermissionType.FISHEYE_USER),
                        new GlobalGroupPermission(GROUP1, GlobalPermissionType.FISHEYE_USER),
                        new GlobalGroupPermission(GROUP1, GlobalPermissionType.CRUCIBLE_USER)
                )
        );
    }

    @Test
    public void testHasAnyGroupPermissionWithNoGroupsSpecifiedReturnsFalse() throws Exception {
        // given
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP1, GlobalPermissionType.CRUCIBLE_USER);
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.FISHEYE_USER);
        addPermissionNotUsingDao(GROUP3, GlobalPermissionType.CRUCIBLE_USER);

        // when
        boolean feOnly = dao.hasAnyGroupAnyPermission(Collections.emptySet(), EnumSet.of(GlobalPermissionType.FISHEYE_USER));

        // then
        Assert.assertFalse("Without specifying any groups permission is denied", feOnly);
    }

    @Test
    public void testWhenRemovingAllPermissionsEntityShallBeDeleted() throws Exception {
        // given one permission is stored for a group
        addPermissionNotUsingDao(GROUP2, GlobalPermissionType.FISHEYE_USER);

        // when all permissions are removed
        dao.removePermissions(GROUP2);

        // then entity is deleted
        long count = (Long) sessionProvider.currentSession()
                .createQuery("SELECT count(*) FROM GlobalGroupPermission")
                .uniqueResult();
        // HQL count(*) yields a Long, hence the cast above; zero means that removing the group's
        // last permission leaves no row behind.
        Assert.assertEquals("Expecting 0 entities in db", 0L, count);
    }

    /**
     * Writes a fixture row through the raw session, so setting up state does not run the DAO's own
     * add logic.
     */
    private void addPermissionNotUsingDao(GroupName group, GlobalPermissionType globalPermissionType) {
        Session session = sessionProvider.currentSession();
        GlobalGroupPermission globalPermission = new GlobalGroupPermission(
                group, globalPermissionType);

        session.save(globalPermission);
        // Flush makes the row visible to the queries the DAO issues; clear detaches the saved
        // object so the DAO reads it back from the database instead of getting this instance from
        // the session.
        session.flush();
        session.clear();
    }
}
