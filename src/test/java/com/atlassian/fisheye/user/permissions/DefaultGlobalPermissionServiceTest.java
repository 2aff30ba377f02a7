/*
 * Unit tests for DefaultGlobalPermissionService that build the service around four Mockito mocks
 * and check two rules: name-based permission reads need no admin check, while each add, remove and
 * listing call tested here is refused with NotPermittedException unless the test first calls
 * becomeAdmin. setUp runs before each test, wires the mocks into the service and stubs a default
 * non-admin context; tests then add their own stubs and either assert the returned value or verify
 * which manager method received the call. Group operations take plain strings but reach the
 * manager as GroupName values, and their results come back keyed by plain names again.
 */
package com.atlassian.fisheye.user.permissions;

import com.atlassian.crucible.spi.impl.DefaultGlobalPermissionService;
import com.atlassian.crucible.spi.services.GlobalPermissionSearchCriteria;
import com.atlassian.crucible.spi.services.GlobalPermissionService;
import com.atlassian.crucible.spi.services.GroupService;
import com.atlassian.crucible.spi.services.NotPermittedException;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.PrincipalTestSupport.MockPrincipal;
import com.evbevex.fisheye.user.UserManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Matchers.isNull;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith (MockitoJUnitRunner.class)
public class DefaultGlobalPermissionServiceTest {

    // The store the service delegates to; most write tests end by verifying a call on this mock.
    @Mock
    private GlobalPermissionManager globalPermissionManager;
    @Mock
    private GroupService groupService;
    @Mock
    private UserManager userManager;
    @Mock
    private EffectiveUserProvider effectiveUserProvider;

    // Rebuilt in setUp for each test so that it always holds the current set of mocks.
    private GlobalPermissionService globalPermissionService;

    @Before
    public void setUp() throws Exception {
        globalPermissionService = new DefaultGlobalPermissionService(globalPermissionManager,
                groupService, userManager, effectiveUserProvider);

        // Blanket stub: any user name with any permission set answers true unless a test overrides
        // it.
        when(globalPermissionManager.hasPermissions(any(String.class), any(Set.class))).thenReturn(true);
        // Only "gr1" is stubbed as existing; other names get Mockito's default false, which the
        // group404 test relies on.
        when(groupService.exist("gr1")).thenReturn(true);

        // Any user lookup returns this one mock user, stubbed as enabled.
        FecruUser fecruUser = mock(FecruUser.class);
        when(userManager.getUser(anyString())).thenReturn(fecruUser);
        when(fecruUser.isEnabled()).thenReturn(true);

        // Default context is non-admin: every ensureAdminPermission call throws until becomeAdmin
        // replaces this stubbing.
        doThrow(NotPermittedException.class).when(effectiveUserProvider).ensureAdminPermission();
    }

    // ensureAdminPermission still throws here, so reaching both asserts shows this name-based
    // check never asks for admin rights; each answer follows the per-type stub below.
    @Test
    public void testHasUserPermissionsDoesntNeedAdminPermissions() throws Exception {

        when(globalPermissionManager.hasPermission("user", GlobalPermissionType.FISHEYE_USER)).thenReturn(true);
        when(globalPermissionManager.hasPermission("user", GlobalPermissionType.CRUCIBLE_USER)).thenReturn(false);
        when(userManager.existsEnabledUser("user")).thenReturn(true);

        assertTrue(globalPermissionService.hasUserPermissions("user", GlobalPermissionType.FISHEYE_USER));
        assertFalse(globalPermissionService.hasUserPermissions("user", GlobalPermissionType.CRUCIBLE_USER));
    }

    // No stubs are added; a null principal must yield false rather than an exception.
    @Test
    public void testHasUserPermissionsOnNullPrincipal() throws Exception {
        assertFalse(globalPermissionService.hasUserPermissions((Principal)null, GlobalPermissionType.FISHEYE_USER));
    }

    // The anonymous principal is expected to be denied even though setUp's blanket hasPermissions
    // stub answers true.
    @Test
    public void testHasUserPermissionsOnAnonymousPrincipal() throws Exception {
        assertFalse(globalPermissionService.hasUserPermissions(Principal.Anonymous.ANON,
                GlobalPermissionType.FISHEYE_USER));
    }

    // The superuser is expected to pass without any per-test stubbing for a user name.
    @Test
    public void testHasUserPermissionsOnPasswordAdmin() throws Exception {
        assertTrue(globalPermissionService.hasUserPermissions(Principal.SuperUser.INSTANCE,
                GlobalPermissionType.FISHEYE_USER));
    }

    // Same stubs as the name-based test, reached through a Principal wrapping "user", so both
    // entry points must give the same answers.
    @Test
    public void testHasUserPermissionsOnPlainUserPrincipal() throws Exception {
        when(globalPermissionManager.hasPermission("user", GlobalPermissionType.FISHEYE_USER)).thenReturn(true);
        when(globalPermissionManager.hasPermission("user", GlobalPermissionType.CRUCIBLE_USER)).thenReturn(false);
        when(userManager.existsEnabledUser("user")).thenReturn(true);

        assertTrue(globalPermissionService.hasUserPermissions(new MockPrincipal("user"),
                GlobalPermissionType.FISHEYE_USER));
        assertFalse(globalPermissionService.hasUserPermissions(new MockPrincipal("user"),
                GlobalPermissionType.CRUCIBLE_USER));
    }

    @Test(expected = NotPermittedException.class)
    public void testAddGroupPermissionsWithoutAdmin() throws Exception {
        // Existence is forced true so the only possible cause of the expected exception is the
        // failing admin check.
        when(groupService.exist(anyString())).thenReturn(true);
        globalPermissionService.addGroupPermission("gr1", GlobalPermissionType.FISHEYE_USER);
    }

    @Test(expected = IllegalArgumentException.class)
    public void testAddGroupPermissionsWhenDoesNotExist() throws Exception {
        // Admin check passes, and "group404" is not stubbed, so exist returns false and the
        // service must throw IllegalArgumentException.
        becomeAdmin();
        globalPermissionService.addGroupPermission("group404", GlobalPermissionType.FISHEYE_USER);
    }

    @Test
    public void testAddGroupPermissionsWithAdmin() throws Exception {
        becomeAdmin();
        when(groupService.exist(anyString())).thenReturn(true);
        globalPermissionService.addGroupPermission("gr1", GlobalPermissionType.FISHEYE_USER);

        // verify matches arguments with equals, so the service must pass a GroupName equal to
        // GroupName.create("gr1"), not the raw string.
        verify(globalPermissionManager).addPermissionForGroup(GroupName.create("gr1"), GlobalPermissionType.FISHEYE_USER);
    }

    @Test(expected = NotPermittedException.class)
    public void testRemoveGroupPermissionWithoutAdmin() throws Exception {
        // No becomeAdmin call, so setUp's throwing stub must stop the removal.
        globalPermissionService.removeGroupPermission("gr1", GlobalPermissionType.FISHEYE_USER);
    }

    @Test
    public void testRemoveGroupPermissionWithAdmin() throws Exception {
        becomeAdmin();
        globalPermissionService.removeGroupPermission("gr1", GlobalPermissionType.FISHEYE_USER);

        // As with adding, the plain group name must be wrapped into a GroupName before it reaches
        // the manager.
        verify(globalPermissionManager).removePermissionForGroup(GroupName.create("gr1"), GlobalPermissionType.FISHEYE_USER);
    }

    @Test(expected = NotPermittedException.class)
    public void testRemoveAllGroupPermissionWithoutAdmin() throws Exception {
        globalPermissionService.removeAllPermissionsForGroup("g1");
    }

    @Test
    public void testRemoveAllGroupPermissionWithAdmin() throws Exception {
        becomeAdmin();
        globalPermissionService.removeAllPermissionsForGroup("g1");

        verify(globalPermissionManager).removeAllPermissionsForGroup(GroupName.create("g1"));
    }

    @Test(expected = NotPermittedException.class)
    public void testGetGroupNamesWithoutAdmin() throws Exception {
        // Null criteria and a default page request; the admin check must fire before the arguments
        // matter.
        globalPermissionService.getGroupNames(null, PageRequest.createDefault());
    }

    @Test
    public void testGetGroupNamesWithAdmin() throws Exception {
        becomeAdmin();
        PageRequest paramPageRequest = PageRequest.createDefault();
        // A two-entry page of GroupName values that the manager mock will return.
        Page<GroupName> expected = new Page.Builder<GroupName>()
                .start(0)
                .size(2)
                .limit(100)
                .lastPage(false)
                .values(ImmutableList.of(GroupName.create("g1"), GroupName.create("g2")))
                .build();
        // isNull matches the null criteria the test passes; eq ties the stub to this exact
        // PageRequest instance's value.
        when(globalPermissionManager.getGroupNames(isNull(GlobalPermissionSearchCriteria.class),
                eq(paramPageRequest))).thenReturn(expected);

        Page<String> actual = globalPermissionService.getGroupNames(null, paramPageRequest);

        // Only the values are compared: the service must map the page to ["g1", "g2"]; start,
        // size, limit and lastPage are not checked.
        assertEquals(expected.transform(groupName -> groupName.getName()).getValues(), actual.getValues());
    }

    @Test(expected = NotPermittedException.class)
    public void testGetGroupPermissionsWithoutAdmin() throws Exception {
        globalPermissionService.getGroupPermissions(ImmutableList.of("g1", "g2"));
    }

    @Test
    public void testGetGroupPermissionsWithAdmin() throws Exception {
        becomeAdmin();
        List<GroupName> groups = ImmutableList.of(GroupName.create("g1"), GroupName.create("g2"));
        // Both groups map to empty sets, so only the key conversion is under test.
        Map<GroupName, Set<GlobalPermissionType>> expectedMap = ImmutableMap.of(GroupName.create("g1"), ImmutableSet.of(),
                GroupName.create("g2"), ImmutableSet.of());
        // The stub answers only if the service builds a list equal to groups, in the same order,
        // from the plain names it receives.
        when(globalPermissionManager.getGroupPermissions(groups)).thenReturn(expectedMap);

        Map<String, Set<GlobalPermissionType>> permissions = globalPermissionService.getGroupPermissions(
                groups.stream().map(GroupName::getName).collect(Collectors.toList()));

        // Expected result re-keys the manager's map by name, e.g. {GroupName g1 -> [], GroupName
        // g2 -> []} becomes {"g1" -> [], "g2" -> []}.
        assertEquals(expectedMap.entrySet().stream()
                .collect(Collectors.toMap(entry -> entry.getKey().getName(), Map.Entry::getValue)), permissions);
    }

    @Test
    public void testGetGroupPermissionsEmptyList() throws Exception {
        becomeAdmin();
        List<GroupName> emptyList = ImmutableList.of();
        globalPermissionService.getGroupPermissions(emptyList.stream().map(GroupName::getName).collect(Collectors.toList()));

        // An empty input must still reach the manager as an empty list rather than being answered
        // directly by the service.
        verify(globalPermissionManager).getGroupPermissions(emptyList);
    }

    @Test(expected = NotPermittedException.class)
    public void testAddUserPermissionsWithoutAdmin() throws Exception {
        // Existence is forced true so the expected exception can come only from the admin check.
        when(userManager.existsEnabledUser(anyString())).thenReturn(true);
        globalPermissionService.addUserPermission("us1", GlobalPermissionType.FISHEYE_USER);
    }

    @Test(expected = IllegalArgumentException.class)
    public void testAddUserPermissionsWhenDoesNotExist() throws Exception {
        becomeAdmin();
        // "user404" is not stubbed, so existsEnabledUser returns false and the service must reject
        // it with IllegalArgumentException.
        globalPermissionService.addUserPermission("user404", GlobalPermissionType.FISHEYE_USER);
    }

    @Test
    public void testAddUserPermissionsWithAdmin() throws Exception {
        becomeAdmin();
        when(userManager.existsEnabledUser("us1")).thenReturn(true);
        globalPermissionService.addUserPermission("us1", GlobalPermissionType.FISHEYE_USER);

        // Unlike group operations, the user name reaches the manager unchanged as a string.
        verify(globalPermissionManager).addPermissionForUser("us1", GlobalPermissionType.FISHEYE_USER);
    }

    @Test(expected = NotPermittedException.class)
    public void testRemoveUserPermissionWithoutAdmin() throws Exception {
        // Without becomeAdmin the removal must be refused before any manager call matters.
        globalPermissionService.removeUserPermission("us1", GlobalPermissionType.FISHEYE_USER);
    }

    @Test
    public void testRemoveUserPermissionWithAdmin() throws Exception {
        becomeAdmin();
        globalPermissionService.removeUserPermission("us1", GlobalPermissionType.FISHEYE_USER);

        verify(globalPermissionManager).removePermissionForUser("us1", GlobalPermissionType.FISHEYE_USER);
    }

    @Test(expected = NotPermittedException.class)
    public void testRemoveAllUserPermissionWithoutAdmin() throws Exception {
        // Removing all permissions for a user is gated by the same admin check as single removals.
        globalPermissionService.removeAllPermissionsForUser("us1");
    }

    @Test
    public void testRemoveAllUserPermissionWithAdmin() throws Exception {
        becomeAdmin();
        globalPermissionService.removeAllPermissionsForUser("us1");

        verify(globalPermissionManager).removeAllPermissionsForUser("us1");
    }

    @Test(expected = NotPermittedException.class)
    public void testGetUserNamesWithoutAdmin() throws Exception {
        // Null criteria are passed; the admin check must reject the call regardless.
        globalPermissionService.getUserNames(null, PageRequest.createDefault());
    }

    @Test
    public void testGetUserNamesWithAdmin() throws Exception {
        becomeAdmin();
        PageRequest paramPageRequest = PageRequest.createDefault();
        // A plain mock page is enough because the result is compared by identity below.
        Page<String> expected = mock(Page.class);
        when(globalPermissionManager.getUserNames(isNull(GlobalPermissionSearchCriteria.class),
                eq(paramPageRequest))).thenReturn(expected);

        Page<String> actual = globalPermissionService.getUserNames(null, paramPageRequest);

        // assertSame requires the manager's page to be returned as is, with no transformation or
        // copy.
        assertSame(expected, actual);
    }

    @Test(expected = NotPermittedException.class)
    public void testGetUserPermissionsWithoutAdmin() throws Exception {
        globalPermissionService.getUserPermissions(ImmutableList.of("us1"));
    }

    @Test
    public void testGetUserPermissionsWithAdmin() throws Exception {
        becomeAdmin();
        List<String> userNames = ImmutableList.of("us1", "us2");
        Map<String, Set<GlobalPermissionType>> expectedMap = ImmutableMap.of("us1", ImmutableSet.of(), "us2", ImmutableSet.of());
        when(globalPermissionManager.getUserPermissions(userNames)).thenReturn(expectedMap);

        Map<String, Set<GlobalPermissionType>> permissions = globalPermissionService.getUserPermissions(userNames);

        // The user permission map must likewise be the manager's own object, not a rebuilt map.
        assertSame(expectedMap, permissions);
    }

    @Test
    public void testGetUserPermissionsEmptyList() throws Exception {
        becomeAdmin();
        List<String> emptyList = ImmutableList.of();
        globalPermissionService.getUserPermissions(emptyList);

        // As with groups, an empty name list is still handed to the manager.
        verify(globalPermissionManager).getUserPermissions(emptyList);
    }

    // Replaces setUp's throwing stub for ensureAdminPermission; it must be called before the
    // service method under test, or the default NotPermittedException still applies.
    private void becomeAdmin() {
        doNothing().when(effectiveUserProvider).ensureAdminPermission();
    }
}
