/*
 * Unit tests for DefaultRepositoryPermissionService, run with Mockito mocks for its permission
 * store, repository lookup and user manager. The service also gets a real
 * DefaultCurrentUserPermissionManager built over a mocked effective-user provider, global
 * permission service and permission cache. setUp sets shared defaults. Each test then calls a
 * configure helper to choose the caller (system admin, admin of one repository, or neither), may
 * override whether a repository or group exists, and calls one service method. Allowed calls are
 * checked by verifying the exact arguments forwarded to repositoryPermissionManagerMock, and
 * refused or unresolvable calls by the expected NotPermittedException or NotFoundException.
 * Helpers must run before the service call, because a stub only affects calls made after it.
 */
package com.atlassian.fisheye.spi.admin.impl;

import com.atlassian.crucible.spi.services.GlobalPermissionService;
import com.atlassian.crucible.spi.services.NotFoundException;
import com.atlassian.crucible.spi.services.NotPermittedException;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionSearchCriteria;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType;
import com.atlassian.fisheye.user.permissions.CurrentUserPermissionManager;
import com.atlassian.fisheye.user.permissions.DefaultCurrentUserPermissionManager;
import com.atlassian.fisheye.user.permissions.cache.RepositoryPermissionCache;
import com.evbevex.crucible.model.managers.RepositoryPermissionManager;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.GroupInfo;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Matchers;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class DefaultRepositoryPermissionServiceTest {
    /**
     * Object under test, rebuilt in setUp before each test together with fresh mocks, so stubs and
     * recorded calls do not carry over between tests.
     */
    private DefaultRepositoryPermissionService defaultRepositoryPermissionService;

    /**
     * Store that the service forwards permitted operations to; most tests check it with verify,
     * and the searchGroups tests also stub what it returns.
     */
    private RepositoryPermissionManager repositoryPermissionManagerMock;
    /**
     * Consulted for repository-level admin rights through currentUserPermissionManager; only
     * configureCurrentUserIsRepositoryAdmin stubs it, so otherwise its boolean hasAnyPermission
     * answers Mockito's default false.
     */
    private RepositoryPermissionCache repositoryPermissionCacheMock;
    private GroupMembershipManager groupMembershipManagerMock;
    /**
     * Shared by the service and currentUserPermissionManager; configureRepositoryExists makes it
     * return repositoryHandleMock for any name.
     */
    private RepositoryManager repositoryManagerMock;
    private UserManager userManagerMock;
    /**
     * Decides who the caller is: isAdmin marks a system admin, and getEffectiveUser supplies the
     * user whose username is checked against the cache.
     */
    private EffectiveUserProvider effectiveUserProviderMock;

    /**
     * Real implementation rather than a mock, so the service's caller checks run its logic over
     * the stubbed provider and cache instead of a canned answer.
     */
    private CurrentUserPermissionManager currentUserPermissionManager;

    /**
     * Caller returned by getEffectiveUser in the two non-system-admin helpers, both of which give
     * it the username janekRepo1Admin.
     */
    private FecruUser fecruUser1Mock;
    /**
     * Repository returned for lookups after configureRepositoryExists; its getCfg yields
     * repositoryConfigMock.
     */
    private RepositoryHandle repositoryHandleMock;
    private RepositoryConfig repositoryConfigMock;

    @Before
    public void setUp() throws Exception {
        repositoryPermissionManagerMock = mock(RepositoryPermissionManager.class);
        repositoryPermissionCacheMock = mock(RepositoryPermissionCache.class);
        groupMembershipManagerMock = mock(GroupMembershipManager.class);
        repositoryManagerMock = mock(RepositoryManager.class);
        userManagerMock = mock(UserManager.class);
        effectiveUserProviderMock = mock(EffectiveUserProvider.class);
        repositoryHandleMock = mock(RepositoryHandle.class);
        repositoryConfigMock = mock(RepositoryConfig.class);
        // The GlobalPermissionService mock is not kept in a field and is never stubbed, so every
        // call on it returns Mockito defaults.
        currentUserPermissionManager = new DefaultCurrentUserPermissionManager(effectiveUserProviderMock, mock(GlobalPermissionService.class),
                repositoryPermissionCacheMock, repositoryManagerMock);
        fecruUser1Mock = mock(FecruUser.class);

        // Default: every group lookup throws NotFoundException, so adding a group permission fails
        // unless configureGroupExists replaces this stub.
        when(userManagerMock.ensureGroupExists(any(GroupName.class))).thenThrow(NotFoundException.class);
        // Only userA is an enabled user; any other name, such as userIamNotHere, gets Mockito's
        // default false.
        when(userManagerMock.existsEnabledUser("userA")).thenReturn(true);

        // Together with the next line, any repository resolved through repositoryManagerMock
        // reports isUsingDefaultsPermissions as false.
        when(repositoryHandleMock.getCfg()).thenReturn(repositoryConfigMock);
        when(repositoryConfigMock.isUsingDefaultsPermissions()).thenReturn(false);

        // Default so that every test can resolve repository1 (or any other name) without further
        // setup; tests that need a missing repository override it.
        configureRepositoryExists("repository1");

        defaultRepositoryPermissionService = new DefaultRepositoryPermissionService(repositoryPermissionManagerMock,
                repositoryManagerMock, userManagerMock, currentUserPermissionManager);
    }

    /**
     * System-admin path: only isAdmin is stubbed, so the effective user and the cache stay
     * unstubbed.
     */
    void configureCurrentUserIsSystemAdmin() {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(true);
    }

    /**
     * Grants admin on the given repository only. The cache answers true for exactly the username
     * janekRepo1Admin, that repository and the set {IS_ADMIN}, and any other repository, username
     * or permission set still gets false. isAdmin is false, so the system-admin path is not taken.
     */
    void configureCurrentUserIsRepositoryAdmin(String repository) {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(fecruUser1Mock);
        when(fecruUser1Mock.getUsername()).thenReturn("janekRepo1Admin");

        when(repositoryPermissionCacheMock.hasAnyPermission("janekRepo1Admin", repository, ImmutableSet.of(RepositoryPermissionType.IS_ADMIN)))
                .thenReturn(true);
    }

    /**
     * Makes the caller a plain user: isAdmin is false and the cache is left unstubbed, so its
     * hasAnyPermission check returns false for janekRepo1Admin. Every test using this helper
     * expects NotPermittedException.
     */
    void configureCurrentUserIsNotAnAdmin(String repository) {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(fecruUser1Mock);
        when(fecruUser1Mock.getUsername()).thenReturn("janekRepo1Admin");

        when(repositoryPermissionManagerMock.hasUserAnyPermissions(repository, ImmutableSet.of(RepositoryPermissionType.IS_ADMIN), "janekRepo1Admin"))
                .thenReturn(false);

        // The user belongs to group1, group2 and group3. The stub below makes the store's
        // group-based check answer false whatever repository, permission set or group set it
        // receives.
        List<GroupName> groups = ImmutableList.of(GroupName.create("group1"), GroupName.create("group2"), GroupName.create("group3"));
        when(groupMembershipManagerMock.getGroupsForUser("janekRepo1Admin")).thenReturn(groups);

        when(repositoryPermissionManagerMock.hasAnyGroupsAnyPermissions(anyString(), Matchers.anySetOf(RepositoryPermissionType.class), Matchers.anySetOf(GroupName.class))).thenReturn(false);
    }

    /**
     * any(String.class) matches every name, so the parameter only sets what the handle's getName
     * reports; lookups for other names resolve to the same handle.
     */
    void configureRepositoryExists(String name) {
        when(repositoryHandleMock.getName()).thenReturn(name);
        when(repositoryManagerMock.getRepository(any(String.class))).thenReturn(repositoryHandleMock);
    }

    /**
     * Stubs only this exact name to return null; because it is the later stubbing, it wins over
     * the any(String.class) stub from setUp for that name.
     */
    void configureRepositoryDoesntExists(String name) {
        when(repositoryManagerMock.getRepository(name)).thenReturn(null);
    }

    /**
     * reset removes every stub on userManagerMock, including setUp's existsEnabledUser("userA")
     * and the NotFoundException default. After this, only the given group resolves to a GroupInfo,
     * and other group names get Mockito's default null.
     */
    void configureGroupExists(GroupName group) {
        reset(userManagerMock);
        when(userManagerMock.ensureGroupExists(group)).thenReturn(new GroupInfo(group, true));
    }

    @Test
    public void testAddUserPermissionCurrentUserSystemAdmin() throws Exception {
        configureCurrentUserIsSystemAdmin();
        configureRepositoryExists("repository1");

        defaultRepositoryPermissionService.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
        // verify passes only if the service forwarded these same three arguments to the store
        // exactly once.
        verify(repositoryPermissionManagerMock).addUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
    }

    @Test
    public void testAddUserPermissionCurrentUserRepositoryAdminByUserName() throws Exception {
        // The caller is admin of repository1, the repository being changed, so the cache check
        // matches its stub and answers true.
        configureCurrentUserIsRepositoryAdmin("repository1");
        configureRepositoryExists("repository1");

        defaultRepositoryPermissionService.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
        verify(repositoryPermissionManagerMock).addUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
    }

    @Test(expected = NotPermittedException.class)
    public void testAddUserPermissionCurrentUserIsNotAnAdmin() throws Exception {
        // repository1 and userA both still resolve from setUp, and JUnit passes this test only if
        // NotPermittedException escapes the call.
        configureCurrentUserIsNotAnAdmin("repository1");

        defaultRepositoryPermissionService.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
    }

    @Test(expected = NotFoundException.class)
    public void testAddUserPermissionRepositoryDoesntExistThrows() throws Exception {
        configureCurrentUserIsSystemAdmin();
        // Makes repository1 alone resolve to null. A system admin is used, as in the passing add
        // test, so the caller check is not what fails.
        configureRepositoryDoesntExists("repository1");

        defaultRepositoryPermissionService.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
    }

    @Test(expected = NotFoundException.class)
    public void testAddUserPermissionUserDoesntExistThrows() throws Exception {
        configureCurrentUserIsSystemAdmin();

        // userIamNotHere has no existsEnabledUser stub, so it answers false and the test expects
        // NotFoundException.
        defaultRepositoryPermissionService.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userIamNotHere");
    }

    @Test
    public void testDeleteUserPermissionCurrentUserSystemAdmin() throws Exception {
        configureCurrentUserIsSystemAdmin();

        defaultRepositoryPermissionService.deleteUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
        // Only the delegation is checked: the same repository, permission type and username must
        // reach the store once.
        verify(repositoryPermissionManagerMock).deleteUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
    }

    @Test
    public void testDeleteUserPermissionCurrentUserRepositoryAdminByUserName() throws Exception {
        configureCurrentUserIsRepositoryAdmin("repository1");

        defaultRepositoryPermissionService.deleteUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
        verify(repositoryPermissionManagerMock).deleteUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
    }

    @Test(expected = NotPermittedException.class)
    public void testDeleteUserPermissionCurrentUserIsNotAnAdmin() throws Exception {
        configureCurrentUserIsNotAnAdmin("repository1");

        defaultRepositoryPermissionService.deleteUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
    }

    @Test
    public void testListUsersPermissionCurrentUserSystemAdmin() throws Exception {
        configureCurrentUserIsSystemAdmin();

        // verify compares arguments with equals, so the freshly built criteria and default
        // PageRequest must equal the ones the service forwards; the search result itself is not
        // checked.
        defaultRepositoryPermissionService.searchUsers(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), PageRequest.createDefault());
        verify(repositoryPermissionManagerMock).searchUsers(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), PageRequest.createDefault());
    }

    @Test
    public void testListUsersPermissionCurrentUserRepositoryAdminByUserName() throws Exception {
        configureCurrentUserIsRepositoryAdmin("repository1");

        defaultRepositoryPermissionService.searchUsers(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), PageRequest.createDefault());
        verify(repositoryPermissionManagerMock).searchUsers(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), PageRequest.createDefault());
    }

    @Test(expected = NotPermittedException.class)
    public void testListUsersPermissionCurrentUserIsNotAnAdmin() throws Exception {
        configureCurrentUserIsNotAnAdmin("repository1");

        // searchUsers is refused for a plain user just like the mutating calls.
        defaultRepositoryPermissionService.searchUsers(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), PageRequest.createDefault());
    }

    @Test
    public void testHasUserPermissionCurrentUserSystemAdmin() throws Exception {
        configureCurrentUserIsSystemAdmin();

        defaultRepositoryPermissionService.hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
        // Only the delegation is checked; the value hasUserPermission returns is not asserted.
        verify(repositoryPermissionManagerMock).hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
    }

    @Test
    public void testHasUserPermissionCurrentUserRepositoryAdminByUserName() throws Exception {
        configureCurrentUserIsRepositoryAdmin("repository1");

        defaultRepositoryPermissionService.hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
        verify(repositoryPermissionManagerMock).hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
    }

    @Test(expected = NotPermittedException.class)
    public void testHasUserPermissionCurrentUserIsNotAnAdmin() throws Exception {
        configureCurrentUserIsNotAnAdmin("repository1");

        defaultRepositoryPermissionService.hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, "userA");
    }

    @Test
    public void testAddGroupPermissionCurrentUserSystemAdmin() throws Exception {
        configureCurrentUserIsSystemAdmin();
        // Needed because setUp makes ensureGroupExists throw for every group; this replaces that
        // stub with a GroupInfo for groupA.
        configureGroupExists(GroupName.create("groupA"));

        defaultRepositoryPermissionService.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
        // The service takes the group as a plain string and is expected to forward it as
        // GroupName.create("groupA"), which verify matches by equals.
        verify(repositoryPermissionManagerMock).addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("groupA"));
    }

    @Test
    public void testAddGroupPermissionCurrentUserRepositoryAdminByUserName() throws Exception {
        configureCurrentUserIsRepositoryAdmin("repository1");
        configureGroupExists(GroupName.create("groupA"));

        defaultRepositoryPermissionService.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
        verify(repositoryPermissionManagerMock).addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("groupA"));
    }

    @Test(expected = NotPermittedException.class)
    public void testAddGroupPermissionCurrentUserIsNotAnAdmin() throws Exception {
        configureCurrentUserIsNotAnAdmin("repository1");

        defaultRepositoryPermissionService.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
    }

    @Test(expected = NotFoundException.class)
    public void testAddGroupPermissionRepositoryDoesntExistThrows() throws Exception {
        configureCurrentUserIsSystemAdmin();

        defaultRepositoryPermissionService.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
    }

    @Test(expected = NotFoundException.class)
    public void testAddGroupPermissionGroupDoesntExistThrows() throws Exception {
        configureCurrentUserIsSystemAdmin();

        // No configureGroupExists call, so setUp's stub throws NotFoundException for groupA.
        defaultRepositoryPermissionService.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
    }

    @Test
    public void testDeleteGroupPermissionCurrentUserSystemAdmin() throws Exception {
        configureCurrentUserIsSystemAdmin();

        defaultRepositoryPermissionService.deleteGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
        // This test expects the call to reach the store without configureGroupExists, even though
        // setUp's ensureGroupExists stub throws for every group.
        verify(repositoryPermissionManagerMock).deleteGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("groupA"));
    }

    @Test
    public void testDeleteGroupPermissionCurrentUserRepositoryAdminByUserName() throws Exception {
        configureCurrentUserIsRepositoryAdmin("repository1");

        defaultRepositoryPermissionService.deleteGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
        verify(repositoryPermissionManagerMock).deleteGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("groupA"));
    }

    @Test(expected = NotPermittedException.class)
    public void testDeleteGroupPermissionCurrentUserIsNotAnAdmin() throws Exception {
        configureCurrentUserIsNotAnAdmin("repository1");

        defaultRepositoryPermissionService.deleteGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
    }

    @Test
    public void testListGroupsWithPermissionCurrentUserSystemAdmin() throws Exception {
        configureCurrentUserIsSystemAdmin();

        // The store is stubbed to return a page of three GroupName values; the service is expected
        // to hand back their names as strings in the same order.
        when(repositoryPermissionManagerMock.searchGroups(
                RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ),
                PageRequest.createDefault()))
                .thenReturn(new Page.Builder<GroupName>().start(0).size(2).limit(100).lastPage(true).values(
                        ImmutableList.of(GroupName.create("g1"), GroupName.create("g2"), GroupName.create("g3"))
                ).build());

        // Trace: GroupName.create("g1"), ("g2") and ("g3") from the stubbed page come back from
        // the service as the strings g1, g2 and g3, and assertEquals compares the two lists
        // element by element.
        assertEquals(defaultRepositoryPermissionService.searchGroups(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), PageRequest.createDefault()).getValues(),
                ImmutableList.of("g1", "g2", "g3"));
        verify(repositoryPermissionManagerMock).searchGroups(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), PageRequest.createDefault());
    }

    @Test
    public void testListGroupsWithPermissionCurrentUserRepositoryAdminByUserName() throws Exception {
        configureCurrentUserIsRepositoryAdmin("repository1");

        // Same stub as the system-admin case, so the two tests differ only in who the caller is.
        when(repositoryPermissionManagerMock.searchGroups(
                RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ),
                PageRequest.createDefault()))
                .thenReturn(new Page.Builder<GroupName>().start(0).size(2).limit(100).lastPage(true).values(
                ImmutableList.of(GroupName.create("g1"), GroupName.create("g2"), GroupName.create("g3"))
        ).build());

        assertEquals(defaultRepositoryPermissionService.searchGroups(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), PageRequest.createDefault()).getValues(),
                     ImmutableList.of("g1", "g2", "g3"));
        verify(repositoryPermissionManagerMock).searchGroups(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), PageRequest.createDefault());
    }

    @Test(expected = NotPermittedException.class)
    public void testListGroupsWithPermissionCurrentUserIsNotAnAdmin() throws Exception {
        configureCurrentUserIsNotAnAdmin("repository1");

        defaultRepositoryPermissionService.searchGroups(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), PageRequest.createDefault());
    }

    @Test
    public void testHasGroupPermissionCurrentUserSystemAdmin() throws Exception {
        configureCurrentUserIsSystemAdmin();

        defaultRepositoryPermissionService.hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
        // As with add and delete, the string groupA reaches the store as
        // GroupName.create("groupA").
        verify(repositoryPermissionManagerMock).hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("groupA"));
    }

    @Test
    public void testHasGroupPermissionCurrentUserRepositoryAdminByUserName() throws Exception {
        configureCurrentUserIsRepositoryAdmin("repository1");

        defaultRepositoryPermissionService.hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
        verify(repositoryPermissionManagerMock).hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("groupA"));
    }

    @Test(expected = NotPermittedException.class)
    public void testHasGroupPermissionCurrentUserIsNotAnAdmin() throws Exception {
        // A caller with no admin rights is refused even for hasGroupPermission, which only reads.
        configureCurrentUserIsNotAnAdmin("repository1");

        defaultRepositoryPermissionService.hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, "groupA");
    }
}
