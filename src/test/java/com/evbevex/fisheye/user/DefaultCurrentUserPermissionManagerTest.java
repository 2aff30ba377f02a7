/*
 * Unit tests for DefaultCurrentUserPermissionManager that drive its repository-admin check and its
 * role resolution entirely through Mockito mocks. Each test gets a fresh manager built in setUp
 * over four mocks: the effective user provider, the global permission service, the repository
 * permission cache and the repository manager. Each test then stubs only the calls its scenario
 * needs. The repository-admin cases step through the decision from system admin, to missing user,
 * to missing repository, and then to cache lookups keyed either by the repository name or by
 * "~defaults". The role cases expect ADMIN, SMALL_ADMIN, USER or ANONYMOUS depending on which
 * source grants rights.
 */
package com.evbevex.fisheye.user;

import com.atlassian.crucible.spi.services.GlobalPermissionService;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType;
import com.atlassian.fisheye.user.permissions.CurrentUserPermissionManager;
import com.atlassian.fisheye.user.permissions.DefaultCurrentUserPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.atlassian.fisheye.user.permissions.cache.RepositoryPermissionCache;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import static com.google.common.collect.ImmutableSet.of;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anySet;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class DefaultCurrentUserPermissionManagerTest
{
    /**
     * Rebuilt in setUp before every test, so stubbing done in one test never carries into another.
     */
    private DefaultCurrentUserPermissionManager currentUserPermissionManager;
    private RepositoryPermissionCache repositoryPermissionCacheMock;
    private RepositoryManager repositoryManagerMock;
    private EffectiveUserProvider effectiveUserProviderMock;
    private GlobalPermissionService globalPermissionServiceMock;
    /**
     * Shared user whose getUsername value is the user key in every permission cache stub below.
     */
    private final FecruUser fecruUser = new FecruUser("Some User");

    @Before
    public void setUp() throws Exception
    {
        // Plain mocks answer unstubbed calls with Mockito defaults: false for booleans, null for
        // objects and empty collections. Several tests rely on these defaults instead of stubbing.
        repositoryPermissionCacheMock = mock(RepositoryPermissionCache.class);
        repositoryManagerMock = mock(RepositoryManager.class);
        effectiveUserProviderMock = mock(EffectiveUserProvider.class);
        globalPermissionServiceMock = mock(GlobalPermissionService.class);
        currentUserPermissionManager =
                new DefaultCurrentUserPermissionManager(effectiveUserProviderMock, globalPermissionServiceMock, repositoryPermissionCacheMock, repositoryManagerMock);
    }

    @Test
    public void testIsCurrentUserAdminForRepositorySysAdmin() throws Exception
    {
        // Since the unstubbed cache answers false and the unstubbed repository manager returns
        // null, a true result here can only come from isAdmin.
        when(effectiveUserProviderMock.isAdmin()).thenReturn(true);
        assertThat(currentUserPermissionManager.isAdminForRepository("anyRepo"), equalTo(true));
    }

    @Test
    public void testIsCurrentUserAdminForRepositoryNoneSysAdminNotFeCruUser() throws Exception
    {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        // With neither a principal nor a user there is no username to look permissions up by, so
        // the expected answer is false.
        when(effectiveUserProviderMock.getEffectivePrincipal()).thenReturn(null);
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(null);

        assertThat(currentUserPermissionManager.isAdminForRepository("anyRepo"), equalTo(false));
    }

    @Test
    public void testIsCurrentUserAdminForRepositoryNoneSysAdminFeCruUserRepositoryNotFound() throws Exception
    {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        when(effectiveUserProviderMock.getEffectivePrincipal()).thenReturn(null);
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(fecruUser);

        // Any repository name resolves to null here, which models a repository that does not
        // exist. The answer must be false even though a user is present.
        when(repositoryManagerMock.getRepository(any(String.class))).thenReturn(null);

        assertThat(currentUserPermissionManager.isAdminForRepository("anyRepo"), equalTo(false));
    }

    @Test
    public void testIsCurrentUserAdminForRepositoryNoneSysAdminFeCruUserRepositoryFoundAndUsingDefaultPermissionsAndUserIsNotRepoAdmin()
            throws Exception
    {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        when(effectiveUserProviderMock.getEffectivePrincipal()).thenReturn(null);
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(fecruUser);

        // Deep stubs make getCfg() return a mock of its own. That is what lets the chained
        // getCfg().isUsingDefaultsPermissions() call below be stubbed, where a plain mock would
        // return null and throw.
        RepositoryHandle repositoryHandleMock = mock(RepositoryHandle.class, RETURNS_DEEP_STUBS);

        when(repositoryHandleMock.getCfg().isUsingDefaultsPermissions()).thenReturn(true);
        when(repositoryManagerMock.getRepository("someRepo")).thenReturn(repositoryHandleMock);
        // Raw arguments are allowed here because none of them is a matcher, so Mockito compares
        // them with equals. ImmutableSet equality is by content, so a set with the same single
        // element built elsewhere still matches.
        when(repositoryPermissionCacheMock
                .hasAnyPermission(fecruUser.getUsername(), "~defaults", of(RepositoryPermissionType.IS_ADMIN)))
                .thenReturn(false);

        assertThat(currentUserPermissionManager.isAdminForRepository("someRepo"), equalTo(false));
    }

    @Test
    public void testIsCurrentUserAdminForRepositoryNoneSysAdminFeCruUserRepositoryFoundAndUsingDefaultPermissionsAndUserIsRepoAdmin()
            throws Exception
    {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        when(effectiveUserProviderMock.getEffectivePrincipal()).thenReturn(null);
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(fecruUser);

        RepositoryHandle repositoryHandleMock = mock(RepositoryHandle.class, RETURNS_DEEP_STUBS);

        when(repositoryHandleMock.getCfg().isUsingDefaultsPermissions()).thenReturn(true);
        // Once one argument uses a matcher, all of them must, which is why every value in these
        // stubs is wrapped in eq().
        when(repositoryManagerMock.getRepository(eq("someRepo"))).thenReturn(repositoryHandleMock);
        when(repositoryPermissionCacheMock
                .hasAnyPermission(eq(fecruUser.getUsername()),
                                  eq("~defaults"),
                                  eq(of(RepositoryPermissionType.IS_ADMIN))))
                .thenReturn(true);

        assertThat(currentUserPermissionManager.isAdminForRepository("someRepo"), equalTo(true));

    }

    @Test
    public void testIsCurrentUserAdminForRepositoryNoneSysAdminFeCruUserRepositoryFoundAndUsingNoneDefaultPermissionsAndUserIsNotRepoAdmin()
            throws Exception
    {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        when(effectiveUserProviderMock.getEffectivePrincipal()).thenReturn(null);
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(fecruUser);

        RepositoryHandle repositoryHandleMock = mock(RepositoryHandle.class, RETURNS_DEEP_STUBS);

        // When a repository has its own permissions, the cache is expected to be queried by the
        // repository name rather than by "~defaults".
        when(repositoryHandleMock.getCfg().isUsingDefaultsPermissions()).thenReturn(false);
        when(repositoryManagerMock.getRepository("someRepo")).thenReturn(repositoryHandleMock);
        // Stubbing false only restates Mockito's boolean default, so this case passes whatever key
        // the manager queries. Only the positive case below tells the two keys apart.
        when(repositoryPermissionCacheMock
                .hasAnyPermission(eq(fecruUser.getUsername()),
                                  eq("someRepo"),
                                  eq(of(RepositoryPermissionType.IS_ADMIN))))
                .thenReturn(false);

        assertThat(currentUserPermissionManager.isAdminForRepository("someRepo"), equalTo(false));
    }

    @Test
    public void testIsCurrentUserAdminForRepositoryNoneSysAdminFeCruUserRepositoryFoundAndUsingNoneDefaultPermissionsAndUserIsRepoAdmin()
            throws Exception
    {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        when(effectiveUserProviderMock.getEffectivePrincipal()).thenReturn(null);
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(fecruUser);

        RepositoryHandle repositoryHandleMock = mock(RepositoryHandle.class, RETURNS_DEEP_STUBS);

        when(repositoryHandleMock.getCfg().isUsingDefaultsPermissions()).thenReturn(false);
        // The handle's name is stubbed to match the requested name, so the cache key comes out as
        // "someRepo" whether it is taken from the argument or from the handle.
        when(repositoryHandleMock.getName()).thenReturn("someRepo");
        when(repositoryManagerMock.getRepository("someRepo")).thenReturn(repositoryHandleMock);
        when(repositoryPermissionCacheMock
                .hasAnyPermission(eq(fecruUser.getUsername()),
                                  eq("someRepo"),
                                  eq(of(RepositoryPermissionType.IS_ADMIN))))
                .thenReturn(true);

        assertThat(currentUserPermissionManager.isAdminForRepository("someRepo"), equalTo(true));
    }

    /**
     * A repository marked as using default permissions still counts the user's own IS_ADMIN grant
     * on it. In this case a grant on "someRepo" wins over a denial on "~defaults".
     */
    @Test
    public void testIsCurrentUserAdminForRepository_mergePermissionsByUser_useRepositoryPermissionEvenIfDefaultPermissions() throws Exception
    {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(fecruUser);

        RepositoryHandle repositoryHandleMock = mock(RepositoryHandle.class, RETURNS_DEEP_STUBS);

        when(repositoryHandleMock.getCfg().isUsingDefaultsPermissions()).thenReturn(true);
        when(repositoryHandleMock.getName()).thenReturn("someRepo");
        when(repositoryManagerMock.getRepository("someRepo")).thenReturn(repositoryHandleMock);
        // Denies everything on "~defaults" for any user and permission set, so a true result can
        // only come from the repository-specific stub that follows.
        when(repositoryPermissionCacheMock
                .hasAnyPermission(anyString(),
                                  eq("~defaults"),
                                  anySet()))
                .thenReturn(false);
        when(repositoryPermissionCacheMock
                .hasAnyPermission(eq(fecruUser.getUsername()),
                                  eq("someRepo"),
                                  eq(of(RepositoryPermissionType.IS_ADMIN))))
                .thenReturn(true);

        assertThat(currentUserPermissionManager.isAdminForRepository("someRepo"), equalTo(true));
    }

    @Test
    public void testGetUserRoleReturnsAdminForAdministrators()
    {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(true);
        assertThat(currentUserPermissionManager.getUserRole(), equalTo(CurrentUserPermissionManager.UserRole.ADMIN));
    }

    /**
     * getEffectiveUser is left unstubbed and so returns null, and the global permission stub
     * matches any principal, null included. The SMALL_ADMIN result therefore rests on the
     * CAN_ADD_REPOSITORY grant alone.
     */
    @Test
    public void testGetUserRoleReturnsSmallAdminForCanAddRepoUsers()
    {
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        when(globalPermissionServiceMock
                .hasUserPermissions(any(Principal.class), eq(GlobalPermissionType.CAN_ADD_REPOSITORY)))
                .thenReturn(true);
        assertThat(currentUserPermissionManager.getUserRole(), equalTo(CurrentUserPermissionManager.UserRole.SMALL_ADMIN));
    }

    @Test
    public void testGetUserRoleReturnsSmallAdminForRepositoryAdminUsers()
    {
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(fecruUser);
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);

        RepositoryHandle repositoryHandleMock = mock(RepositoryHandle.class, RETURNS_DEEP_STUBS);
        when(repositoryHandleMock.getName()).thenReturn("someRepo");

        // The role check is expected to scan the configured handles. This single repository, on
        // which the user holds IS_ADMIN, is enough to raise the role to SMALL_ADMIN while the
        // global permission stays at its default of false.
        when(repositoryManagerMock.getHandles()).thenReturn(Collections.singletonList(repositoryHandleMock));
        when(repositoryManagerMock.getRepository("someRepo")).thenReturn(repositoryHandleMock);
        when(repositoryPermissionCacheMock
                .hasAnyPermission(eq(fecruUser.getUsername()),
                                  eq("someRepo"),
                                  eq(of(RepositoryPermissionType.IS_ADMIN))))
                .thenReturn(true);

        assertThat(currentUserPermissionManager.getUserRole(), equalTo(CurrentUserPermissionManager.UserRole.SMALL_ADMIN));
    }

    @Test
    public void testGetUserRoleReturnsUserForRegularUsers()
    {
        when(effectiveUserProviderMock.getEffectiveUser()).thenReturn(fecruUser);
        when(effectiveUserProviderMock.isAdmin()).thenReturn(false);
        when(globalPermissionServiceMock
                .hasUserPermissions(any(Principal.class), eq(GlobalPermissionType.CAN_ADD_REPOSITORY)))
                .thenReturn(false);

        RepositoryHandle repositoryHandleMock = mock(RepositoryHandle.class, RETURNS_DEEP_STUBS);
        when(repositoryHandleMock.getName()).thenReturn("someRepo");

        when(repositoryManagerMock.getHandles()).thenReturn(Collections.singletonList(repositoryHandleMock));
        when(repositoryManagerMock.getRepository("someRepo")).thenReturn(repositoryHandleMock);
        // anyString on both user and repository makes every IS_ADMIN cache lookup false. With no
        // global grant and no system admin, the role falls to USER.
        when(repositoryPermissionCacheMock.hasAnyPermission(anyString(), anyString(), eq(of(RepositoryPermissionType.IS_ADMIN)))).thenReturn(false);

        assertThat(currentUserPermissionManager.getUserRole(), equalTo(CurrentUserPermissionManager.UserRole.USER));
    }

    @Test
    public void testGetUserRoleReturnsAnonymous()
    {
        // Only isAnonymous is stubbed and isAdmin keeps its default of false, so the expected
        // ANONYMOUS role depends on that one flag.
        when(effectiveUserProviderMock.isAnonymous()).thenReturn(true);
        assertThat(currentUserPermissionManager.getUserRole(), equalTo(CurrentUserPermissionManager.UserRole.ANONYMOUS));
    }
}
