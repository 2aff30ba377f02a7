/*
 * Unit tests for DefaultGlobalPermissionManager, built fresh before each test over Mockito mocks
 * of the group and user permission DAOs, the user DAO, the event publisher and the permission
 * cache. Permission queries are answered from the cache, while grants and revocations are checked
 * through the DAO calls they make and the events they publish. Across the tests three rules are
 * fixed: names match regardless of letter case, CRUCIBLE_USER cannot be held without FISHEYE_USER,
 * and paged lookups ask the DAO for one row more than the page limit.
 */
package com.atlassian.fisheye.user.permissions;

import com.atlassian.crucible.spi.services.GlobalPermissionSearchCriteria;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.user.permissions.cache.GlobalPermissionCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.hamcrest.Matcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentMatcher;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.fisheye.user.permissions.GlobalPermissionType.FISHEYE_USER;
import static org.hamcrest.CoreMatchers.instanceOf;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.argThat;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultGlobalPermissionManagerTest {

    private static final GroupName GROUP1 = GroupName.create("testgroup");
    /**
     * Mixed-case spelling of GROUP1; tests pass this in and verify the DAO receives GROUP1, so the
     * manager must reduce the name to the form that equals GROUP1.
     */
    private static final GroupName GRouP1 = GroupName.create("TEstGRouP");
    private static final String USERNAME1 = "username1";
    /**
     * Only USERNAME1 is stubbed on the user DAO in setUp, and an unstubbed Mockito call returns
     * null, so passing UserNAME1 resolves to USER1 only if the manager lowercases the name before
     * the lookup.
     */
    private static final String UserNAME1 = "USerNAME1";
    private static final FecruUser USER1 = new FecruUser(1, USERNAME1);
    /**
     * Shared across tests and matched by equality in DAO stubs, so it must not be modified.
     */
    private static final GlobalPermissionSearchCriteria EMPTY_SEARCH_CRITERIA = new GlobalPermissionSearchCriteria();

    private GlobalPermissionManager manager;
    @Mock private GlobalGroupPermissionDao groupPermissionDao;
    @Mock private GlobalUserPermissionDao userPermissionDao;
    @Mock private FecruUserDAO fecruUserDAO;
    @Mock private EventPublisher eventPublisher;
    @Mock private GlobalPermissionCache globalPermissionCache;


    @Before
    public void setUp() throws Exception {
        manager = new DefaultGlobalPermissionManager(groupPermissionDao, userPermissionDao, fecruUserDAO, eventPublisher, globalPermissionCache);
        // Every user-based mutation resolves the name through this lookup before touching the user
        // permission DAO.
        when(fecruUserDAO.getByUsername(USERNAME1)).thenReturn(USER1);
    }
    @Test
    public void testUserAllGroupsHasPermission() throws Exception {
        // The cache holds the lowercase name while the query below uses "testUser", so the check
        // must ignore case to return true.
        when(globalPermissionCache.getUsersWithPermission(FISHEYE_USER))
                .thenReturn(ImmutableSet.of("testuser"));
        // Call it with mixed upper / lowercase for username
        boolean result = manager.hasPermission("testUser", FISHEYE_USER);
        assertTrue(result);
    }

    @Test
    public void testUserDoesNotHavePermissionToAllGroups() throws Exception {
        when(globalPermissionCache.getUsersWithPermission(FISHEYE_USER))
                .thenReturn(ImmutableSet.of("testuser"));
        when(globalPermissionCache.getUsersWithPermission(GlobalPermissionType.CRUCIBLE_USER))
                .thenReturn(ImmutableSet.of());
        // FISHEYE_AND_CRUCIBLE is a set of types and every one must be held: FISHEYE_USER matches
        // but the CRUCIBLE_USER set is empty, so the result is false.
        boolean result = manager.hasPermissions("testUser", GlobalPermissionType.FISHEYE_AND_CRUCIBLE);
        assertFalse(result);
    }

    @Test
    public void testHasPermissions_shouldReturnTrueOnEmptyList() throws Exception {
        // With no types required nothing can fail, so an empty set yields true even though no
        // cache lookup is stubbed.
        boolean hasNoPermissions = manager.hasPermissions("testUser", Collections.<GlobalPermissionType>emptySet());
        assertTrue(hasNoPermissions);
    }

    @Test
    public void testCountUsersWithPermission() throws Exception {
        when(globalPermissionCache.getUsersWithPermission(FISHEYE_USER))
                .thenReturn(ImmutableSet.of("user1", "user2", "user3", "user4"));
        when(globalPermissionCache.getUsersWithPermission(GlobalPermissionType.CRUCIBLE_USER))
                .thenReturn(ImmutableSet.of("user1", "user2", "user5"));

        // Each count is the size of that type's set alone; user1 and user2 appear in both sets and
        // are counted once in each, giving 4 and 3.
        assertEquals(4, manager.countUsersWithPermission(FISHEYE_USER));
        assertEquals(3, manager.countUsersWithPermission(GlobalPermissionType.CRUCIBLE_USER));
    }

    @Test
    public void testGetUsersWithPermission() throws Exception {
        ImmutableSet<String> expectedSet = ImmutableSet.of("user1", "user2", "user3", "user4");
        when(globalPermissionCache.getUsersWithPermission(FISHEYE_USER))
                .thenReturn(expectedSet);

        // assertSame means the cache's set is handed back as the very same instance, not a copy.
        assertSame(expectedSet, manager.getUsersWithPermission(FISHEYE_USER));
    }

    @Test
    public void testAddGroupPermissionForFishEye() throws Exception {
        // The manager reads the group's current permissions before adding, so the lookup is
        // stubbed with an empty set to pass the FishEye precondition.
        when(groupPermissionDao.getPermissions(ImmutableSet.of(GROUP1)))
                .thenReturn(ImmutableMap.<GroupName, Set<GlobalPermissionType>> of(GROUP1, ImmutableSet.<GlobalPermissionType> of()));

        manager.addPermissionForGroup(GRouP1, FISHEYE_USER); // Try to add permission with mixed upper / lower case for group name
        verify(groupPermissionDao).addPermission(GROUP1, FISHEYE_USER); // Verify proper character casing is used in addPermission
        verify(eventPublisher).publish(argThat(instanceOf(GlobalPermissionModifiedEvent.class)));
    }

    @Test
    public void testAddGroupPermissionForCruWhenFeAlreadyGranted() throws Exception {
        when(groupPermissionDao.getPermissions(ImmutableSet.of(GROUP1)))
                .thenReturn(ImmutableMap.<GroupName, Set<GlobalPermissionType>>of(GROUP1, ImmutableSet.<GlobalPermissionType>of(FISHEYE_USER)));

        // Adding CRUCIBLE_USER is allowed here only because the stubbed lookup already reports
        // FISHEYE_USER for the group.
        manager.addPermissionForGroup(GRouP1, GlobalPermissionType.CRUCIBLE_USER);
        verify(groupPermissionDao).addPermission(GROUP1, GlobalPermissionType.CRUCIBLE_USER);
        verify(eventPublisher).publish(argThat(instanceOf(GlobalPermissionModifiedEvent.class)));
    }

    @Test(expected = IllegalStateException.class)
    public void testAddGroupPermissionToCruOnlyWithoutFishEye() {
        // With no FISHEYE_USER on record, adding CRUCIBLE_USER must be refused with
        // IllegalStateException before any DAO write.
        when(groupPermissionDao.getPermissions(ImmutableSet.of(GROUP1)))
                .thenReturn(ImmutableMap.<GroupName, Set<GlobalPermissionType>> of(GROUP1, ImmutableSet.<GlobalPermissionType> of()));
        // This should throw exception as the group doesn't have FishEye yet
        manager.addPermissionForGroup(GROUP1, GlobalPermissionType.CRUCIBLE_USER);
    }

    @Test
    public void testRemoveAllGroupPermissionsForGroup() throws Exception {
        // Try to remove group permissions with mixed lower / uppercase character group name
        manager.removeAllPermissionsForGroup(GRouP1);
        verify(groupPermissionDao).removePermissions(GROUP1);
        // times(1) makes sure removing all of a group's permissions publishes exactly one event,
        // not one per removed type.
        verify(eventPublisher, times(1)).publish(argThat(instanceOf(GlobalPermissionModifiedEvent.class)));
    }

    @Test
    public void testRemoveGroupPermissionToCruWhenFePermissionExists() {
        when(groupPermissionDao.getPermissions(ImmutableSet.of(GROUP1)))
                .thenReturn(ImmutableMap.<GroupName, Set<GlobalPermissionType>> of(GROUP1, GlobalPermissionType.FISHEYE_AND_CRUCIBLE));
        manager.removePermissionForGroup(GRouP1, GlobalPermissionType.CRUCIBLE_USER); // Try to remove with mixed lower / uppercase character group name
        // Dropping CRUCIBLE_USER leaves FISHEYE_USER in place, so the dependency rule is kept and
        // the removal goes through.
        verify(groupPermissionDao).removePermission(GROUP1, GlobalPermissionType.CRUCIBLE_USER);
    }

    @Test(expected = IllegalStateException.class)
    public void testRemoveGroupPermissionToFeWhenCruPermissionExists() {
        when(groupPermissionDao.getPermissions(ImmutableSet.of(GROUP1)))
                .thenReturn(ImmutableMap.<GroupName, Set<GlobalPermissionType>> of(GROUP1, GlobalPermissionType.FISHEYE_AND_CRUCIBLE));
        // Removing FISHEYE_USER while CRUCIBLE_USER remains would leave Crucible without FishEye,
        // so IllegalStateException is expected.
        manager.removePermissionForGroup(GROUP1, GlobalPermissionType.FISHEYE_USER);
    }

    @Test
    public void testGetGroupNames() throws Exception {
        // Start 12 and limit 4 make the manager query the DAO with limit 5, one row more than the
        // page; the DAO returns 2 rows, fewer than 5, so the page reports size 2, start 12, limit
        // 4 and isLastPage true.
        PageRequest pageRequest = PageRequest.create(12, 4);
        ImmutableList<GroupName> expected = ImmutableList.of(GroupName.create("group1"), GroupName.create("group2"));
        when(groupPermissionDao.getGroupNames(EMPTY_SEARCH_CRITERIA, 12, 5)).thenReturn(expected);

        Page<GroupName> actual = manager.getGroupNames(EMPTY_SEARCH_CRITERIA, pageRequest);

        assertEquals(expected, actual.getValues());
        assertEquals(12, actual.getStart());
        assertEquals(4, actual.getLimit());
        assertEquals(2, actual.getSize());
        assertTrue(actual.isLastPage());
    }

    @Test
    public void testGetGroupNamesWithNullSearchCriteria() throws Exception {
        manager.getGroupNames(null, PageRequest.create(12, 4));
        // Null criteria are passed to the DAO unchanged rather than replaced by an empty criteria
        // object; the limit is still 4 plus 1.
        verify(groupPermissionDao).getGroupNames(null, 12, 5);
    }

    @Test
    public void testGetGroupPermissions() throws Exception {
        Map<GroupName,Set<GlobalPermissionType>> expected = ImmutableMap.<GroupName,Set<GlobalPermissionType>> of(GROUP1, GlobalPermissionType.FISHEYE_AND_CRUCIBLE);
        // A custom matcher is used because the manager may pass any Iterable type after
        // normalising names; it accepts an argument whose single element equals GROUP1.
        ArgumentMatcher<Iterable<GroupName>> iterableMatcher = new ArgumentMatcher<Iterable<GroupName>>() {
            @Override
            public boolean matches(Object argument) {
                return argument instanceof Iterable && Iterables.getOnlyElement((Iterable<GroupName>) argument).equals(GROUP1);
            }
        };
        when(groupPermissionDao.getPermissions(Matchers.argThat(iterableMatcher))).thenReturn(expected);

        // The returned map is compared with the stubbed one, so the manager must pass the DAO map
        // back keyed by GroupName as stored.
        assertEquals(expected, manager.getGroupPermissions(ImmutableList.of(GRouP1))); // Try to use mixed lower / uppercased character group name
    }

    @Test
    public void shouldEmitEventsOnGroupPermissionChanges() throws Exception {
        when(groupPermissionDao.getPermissions(ImmutableSet.of(GROUP1)))
                .thenReturn(ImmutableMap.<GroupName, Set<GlobalPermissionType>> of(GROUP1, ImmutableSet.<GlobalPermissionType> of()));

        // The lookup stub still reports no permissions, so removing FISHEYE_USER next does not
        // trip the Crucible dependency check.
        manager.addPermissionForGroup(GROUP1, FISHEYE_USER);
        manager.removePermissionForGroup(GROUP1, FISHEYE_USER);
        manager.removeAllPermissionsForGroup(GROUP1);

        // Group operations publish on every call without consulting a DAO return value, so three
        // calls give three events.
        verify(eventPublisher, times(3)).publish(any(GlobalPermissionModifiedEvent.class));
    }

    @Test
    public void testAddUserPermissionForFishEye() throws Exception {
        when(userPermissionDao.getPermissions(ImmutableSet.of(USER1)))
                .thenReturn(ImmutableMap.<FecruUser, Set<GlobalPermissionType>>of(USER1, ImmutableSet.<GlobalPermissionType>of()));
        // User DAO writes return whether anything changed; Mockito defaults a boolean to false,
        // which would suppress the event, so true is stubbed explicitly.
        when(userPermissionDao.addPermission(any(FecruUser.class), any(GlobalPermissionType.class))).thenReturn(true);

        // The mixed-case name must be lowercased to USERNAME1 for the setUp stub to return USER1.
        manager.addPermissionForUser(UserNAME1, GlobalPermissionType.FISHEYE_USER);
        verify(userPermissionDao).addPermission(USER1, GlobalPermissionType.FISHEYE_USER);
        verify(eventPublisher).publish(argThat(instanceOf(GlobalPermissionModifiedEvent.class)));
    }

    @Test
    public void testAddUserPermissionForCruWhenFeAlreadyGranted() throws Exception {
        when(userPermissionDao.getPermissions(ImmutableSet.of(USER1)))
                .thenReturn(ImmutableMap.<FecruUser, Set<GlobalPermissionType>>of(USER1,
                        ImmutableSet.<GlobalPermissionType>of(GlobalPermissionType.FISHEYE_USER)));
        // Returning true marks the grant as a real change, which is what lets the event be
        // published.
        when(userPermissionDao.addPermission(any(FecruUser.class), any(GlobalPermissionType.class))).thenReturn(true);

        manager.addPermissionForUser(UserNAME1, GlobalPermissionType.CRUCIBLE_USER);
        verify(userPermissionDao).addPermission(USER1, GlobalPermissionType.CRUCIBLE_USER);
        verify(eventPublisher).publish(argThat(instanceOf(GlobalPermissionModifiedEvent.class)));
    }

    @Test(expected = IllegalStateException.class)
    public void testAddUserPermissionToCruOnlyWithoutFishEye() {
        // Same FishEye-before-Crucible rule as for groups, applied to users through the user DAO's
        // permission lookup.
        when(userPermissionDao.getPermissions(ImmutableSet.of(USER1)))
                .thenReturn(ImmutableMap.<FecruUser, Set<GlobalPermissionType>> of(USER1, ImmutableSet.<GlobalPermissionType> of()));

        manager.addPermissionForUser(USERNAME1, GlobalPermissionType.CRUCIBLE_USER);
    }

    @Test
    public void testRemoveAllPermissionsForUser() throws Exception {
        // True signals that permissions were actually removed; only then does the manager publish
        // its single event.
        when(userPermissionDao.removePermissions(any(FecruUser.class))).thenReturn(true);

        manager.removeAllPermissionsForUser(UserNAME1);
        verify(userPermissionDao).removePermissions(USER1);
        verify(eventPublisher, times(1)).publish(argThat(instanceOf(GlobalPermissionModifiedEvent.class)));
    }

    @Test
    public void testRemoveUserPermissionToCruWhenFePermissionExists() {
        when(userPermissionDao.getPermissions(ImmutableSet.of(USER1)))
                .thenReturn(ImmutableMap.<FecruUser, Set<GlobalPermissionType>> of(USER1, GlobalPermissionType.FISHEYE_AND_CRUCIBLE));
        // Removal resolves the mixed-case name to USER1 and checks current permissions before
        // calling the DAO.
        manager.removePermissionForUser(UserNAME1, GlobalPermissionType.CRUCIBLE_USER);
        verify(userPermissionDao).removePermission(USER1, GlobalPermissionType.CRUCIBLE_USER);
    }

    @Test(expected = IllegalStateException.class)
    public void testRemoveUserPermissionToFeWhenCruPermissionExists() {
        when(userPermissionDao.getPermissions(ImmutableSet.of(USER1)))
                .thenReturn(ImmutableMap.<FecruUser, Set<GlobalPermissionType>> of(USER1, GlobalPermissionType.FISHEYE_AND_CRUCIBLE));
        // Like the group case, taking FishEye from a user who still holds Crucible must throw
        // IllegalStateException.
        manager.removePermissionForUser(USERNAME1, GlobalPermissionType.FISHEYE_USER);
    }

    @Test
    public void testGetUserNames() throws Exception {
        PageRequest pageRequest = PageRequest.create(12, 4);
        // The DAO returns FecruUser objects; the manager maps them to their user names in the same
        // order for the page values.
        when(userPermissionDao.getUsers(EMPTY_SEARCH_CRITERIA, 12, 5))
                .thenReturn(ImmutableList.of(new FecruUser(1, "user1"), new FecruUser(2, "user2")));

        Page<String> actual = manager.getUserNames(EMPTY_SEARCH_CRITERIA, pageRequest);

        // Same paging arithmetic as the group case: limit 4 asks for 5, 2 come back, so this is
        // the last page of size 2.
        assertThat(actual, pageMatcher(12, 4, 2, true, "user1", "user2"));
    }

    @Test
    public void testGetUserNamesWithNullSearchCriteria() throws Exception {
        manager.getUserNames(null, PageRequest.create(12, 4));
        // Null criteria again pass straight through to the DAO with start 12 and limit 5.
        verify(userPermissionDao).getUsers(null, 12, 5);
    }

    @Test
    public void testGetUserPermissionsWithNormalizedName() throws Exception {
        // containsInAnyOrder accepts any Iterable holding exactly USER1, whatever collection type
        // the manager builds.
        Matcher<Iterable<FecruUser>> iterableMatcher = containsInAnyOrder(USER1);
        when(userPermissionDao.getPermissions(Matchers.argThat(iterableMatcher)))
                .thenReturn(ImmutableMap.<FecruUser, Set<GlobalPermissionType>> of(USER1, GlobalPermissionType.FISHEYE_AND_CRUCIBLE));

        when(fecruUserDAO.getByUsername(USERNAME1)).thenReturn(USER1);

        Map<String, Set<GlobalPermissionType>> actual = manager.getUserPermissions(ImmutableList.of(USERNAME1));

        // Result keys are user names, not FecruUser objects, so the manager converts the DAO's
        // keys back into names.
        assertThat(actual, is(ImmutableMap.<String, Set<GlobalPermissionType>>of(USERNAME1, GlobalPermissionType.FISHEYE_AND_CRUCIBLE)));
    }

    @Test
    public void testGetUserPermissionsWithNotNormalizedName() throws Exception {
        Matcher<Iterable<FecruUser>> iterableMatcher = containsInAnyOrder(USER1);
        when(userPermissionDao.getPermissions(Matchers.argThat(iterableMatcher)))
                .thenReturn(ImmutableMap.<FecruUser, Set<GlobalPermissionType>> of(USER1, GlobalPermissionType.FISHEYE_AND_CRUCIBLE));

        // Here the mixed-case name itself is stubbed, so USER1 is found whether or not the manager
        // lowercases first.
        when(fecruUserDAO.getByUsername(UserNAME1)).thenReturn(USER1);

        Map<String, Set<GlobalPermissionType>> actual = manager.getUserPermissions(ImmutableList.of(UserNAME1));

        // The key is the name exactly as the caller passed it, UserNAME1, not the user's stored
        // name, so callers can look up their own input.
        assertThat(actual, is(ImmutableMap.<String, Set<GlobalPermissionType>>of(UserNAME1, GlobalPermissionType.FISHEYE_AND_CRUCIBLE)));
    }

    @Test
    public void testNoGlobalPermissionModifiedEventWhenNoChanges() throws Exception {
        when(userPermissionDao.getPermissions(ImmutableSet.of(USER1)))
                .thenReturn(ImmutableMap.<FecruUser, Set<GlobalPermissionType>> of(USER1, ImmutableSet.<GlobalPermissionType> of()));
        // All three DAO writes report no change, so none of the three calls below may publish.
        when(userPermissionDao.addPermission(any(FecruUser.class), any(GlobalPermissionType.class))).thenReturn(false);
        when(userPermissionDao.removePermission(any(FecruUser.class), any(GlobalPermissionType.class))).thenReturn(false);
        when(userPermissionDao.removePermissions(any(FecruUser.class))).thenReturn(false);

        manager.addPermissionForUser(USERNAME1, FISHEYE_USER);
        manager.removePermissionForUser(USERNAME1, FISHEYE_USER);
        manager.removeAllPermissionsForUser(USERNAME1);

        // times(0) confirms that user operations publish only when the DAO reports a change,
        // unlike the group operations above.
        verify(eventPublisher, times(0)).publish(any(GlobalPermissionModifiedEvent.class));
    }

    /**
     * Builds one matcher over the Page's bean properties; hasProperty reads them through getters
     * such as getStart and isLastPage, and contains requires the values in exactly the given
     * order.
     */
    private <T> Matcher<Page<T>> pageMatcher(final int start, final int limit, int size, final boolean lastPage,
            final T... values)
    {
        return allOf(hasProperty("start", is(start)), hasProperty("limit", is(limit)), hasProperty("size", is(size)),
                hasProperty("lastPage", is(lastPage)), hasProperty("values", contains(values)));
    }

}
