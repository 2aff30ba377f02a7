/*
 * Integration tests for the repository admin RPC service. They check which repositories each
 * seeded user may list, create and operate on. setUp loads a test instance, looks up service beans
 * from the Spring context and, as a privileged action, seeds users, groups and global and
 * per-repository permissions. Every service call runs through the impersonation service, so the
 * RPC service sees the named user. commonActions builds an ordered repository lifecycle ending in
 * deletion: positive tests run all of it as one user, and negative tests split it at each index to
 * find where access must be denied.
 */
package com.atlassian.fecru.gwt.admin.server;

import com.atlassian.crowd.exception.InvalidCredentialException;
import com.atlassian.crowd.exception.InvalidUserException;
import com.atlassian.crowd.exception.OperationNotPermittedException;
import com.atlassian.crucible.spi.services.GlobalPermissionService;
import com.atlassian.crucible.spi.services.ImpersonationService;
import com.atlassian.fecru.gwt.admin.client.RepositoryAdminRpcService;
import com.atlassian.fecru.gwt.admin.shared.AuthorizationException;
import com.atlassian.fecru.gwt.admin.shared.InvalidRepositoryStateException;
import com.atlassian.fecru.gwt.admin.shared.NoSuchRepositoryException;
import com.atlassian.fecru.gwt.admin.shared.OperationFailureException;
import com.atlassian.fecru.gwt.admin.shared.auth.AuthenticationStyle;
import com.atlassian.fecru.gwt.admin.shared.repositories.AuthenticationOptions;
import com.atlassian.fecru.gwt.admin.shared.repositories.CheckoutURLAttributes;
import com.atlassian.fecru.gwt.admin.shared.repositories.FullRepositoryInfo;
import com.atlassian.fecru.gwt.admin.shared.repositories.GitRepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoriesSummary;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoryDetails;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoryOperationalSummary;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositoryState;
import com.atlassian.fecru.gwt.admin.shared.repositories.RepositorySummary;
import com.atlassian.fecru.gwt.admin.shared.validation.ValidationException;
import com.atlassian.fecru.gwt.admin.shared.validation.ValidationMessage;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.spi.admin.services.RepositoryAdminService;
import com.atlassian.fisheye.spi.admin.services.RepositoryConfigException;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionService;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.AdminUserConfig;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.Disposer;
import com.google.common.base.Stopwatch;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static junit.framework.TestCase.assertTrue;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

public class RepositoryAdminRpcServiceImplTest
{
    /**
     * Upper bound for waitUntilRepositoryInState. The check is a strict "greater than" on whole
     * elapsed seconds, so the timeout only fires once 31 truncated seconds have passed.
     */
    private static final int TIMEOUT_SECONDS = 30;
    private RepositoryAdminRpcService repositoryAdminRpcService;
    private RepositoryAdminService repositoryAdminService;
    private ImpersonationService impersonationService;
    private UserManager userManager;
    private AdminUserConfig adminUserConfig;
    private GlobalPermissionService globalPermissionService;
    private RepositoryPermissionService repositoryPermissionService;
    private GroupMembershipManager groupMembershipManager;

    private static final String USER_ADMIN = "userAdmin";
    private static final String USER_CAN_CREATE_REPOSITORY = "userCanCreateRepository";
    private static final String USER_CAN_ADMIN_CVS_REPOSITORIES = "userCanAdminCvsRepositories";
    private static final String USER_CAN_ADMIN_SVN_REPOSITORIES = "userCanAdminSvnRepositories";
    private static final String USER_SIMPLE = "userSimple";
    /**
     * Every name here becomes a user and a member of TEAM_ALL. Adding a user means updating both
     * this list and the specific grants in setUpTestScenario.
     */
    private static final List<String> USERNAMES = ImmutableList.of(USER_ADMIN, USER_CAN_CREATE_REPOSITORY,
            USER_CAN_ADMIN_CVS_REPOSITORIES, USER_CAN_ADMIN_SVN_REPOSITORIES, USER_SIMPLE);

    /**
     * TEAM_A holds the CVS repository admin, TEAM_B the SVN repository admin and TEAM_C the simple
     * user. Only TEAM_B receives a repository permission, so membership in the others grants
     * nothing.
     */
    private static final GroupName TEAM_A = GroupName.create("teamA");
    private static final GroupName TEAM_B = GroupName.create("teamB");
    private static final GroupName TEAM_C = GroupName.create("teamC");
    private static final GroupName TEAM_ALL = GroupName.create("teamAll");

    private static final List<GroupName> GROUPNAMES = ImmutableList.of(TEAM_A, TEAM_B, TEAM_C, TEAM_ALL);

    /**
     * These names must match repositories in the fixture loaded by loadSanity1, because the
     * sysadmin test expects exactly these six. svn_bible and svn10 receive no per-repository grant
     * in setUpTestScenario.
     */
    private static final String REPOSITORY_CVS = "cvs";
    private static final String REPOSITORY_CVS2 = "cvs2";
    private static final String REPOSITORY_SVN = "svn";
    private static final String REPOSITORY_SVNPROPS = "svnprops";
    private static final String REPOSITORY_SVNBIBLE = "svn_bible";
    private static final String REPOSITORY_SVN10 = "svn10";

    @Before
    public void setUp() throws Exception
    {
        // Paired with popThreadInstance in tearDown; the push and pop must stay balanced across
        // each test.
        Disposer.pushThreadInstance();
        TestFishEyeInstances.loadSanity1();
        repositoryAdminRpcService = SpringContext.getComponentByClass(RepositoryAdminRpcService.class);

        repositoryAdminService = SpringContext.getComponentByClass(RepositoryAdminService.class);
        impersonationService = SpringContext.getComponentByClass(ImpersonationService.class);
        userManager = SpringContext.getComponentByClass(UserManager.class);
        adminUserConfig = SpringContext.getComponentByClass(AdminUserConfig.class);
        globalPermissionService = SpringContext.getComponentByClass(GlobalPermissionService.class);
        repositoryPermissionService = SpringContext.getComponentByClass(RepositoryPermissionService.class);
        groupMembershipManager = SpringContext.getComponentByClass(GroupMembershipManager.class);

        // Seeding runs as a privileged action rather than as any test user; the lambda's null
        // return value is discarded.
        impersonationService.doPrivilegedAction(null, () -> {
            setUpTestScenario();
            return null;

        });
    }

    /**
     * Order matters: users and groups are created before memberships are added, and each
     * repository gets setUseDefaults(repo, false) before its permission is granted. Only the four
     * repositories touched here are expected to be visible to the repository admins.
     */
    private void setUpTestScenario() throws LicensePolicyException, OperationNotPermittedException, InvalidUserException, InvalidCredentialException, RepositoryConfigException
    {
        for (String username : USERNAMES)
        {
            // The user name is passed for all four string arguments, so each user's values all
            // equal its name.
            userManager.addUser(username, username, username, username, true);
        }

        for (GroupName group : GROUPNAMES)
        {
            userManager.addGroup(group);
        }

        for (String username : USERNAMES)
        {
            // Every user joins TEAM_ALL, yet the simple user is still expected to be refused a
            // listing, so this membership carries no repository rights.
            groupMembershipManager.addUserToGroup(TEAM_ALL, username);
        }

        groupMembershipManager.addUserToGroup(TEAM_A, USER_CAN_ADMIN_CVS_REPOSITORIES);
        groupMembershipManager.addUserToGroup(TEAM_B, USER_CAN_ADMIN_SVN_REPOSITORIES);
        groupMembershipManager.addUserToGroup(TEAM_C, USER_SIMPLE);

        // USER_ADMIN becomes a system admin, while USER_CAN_CREATE_REPOSITORY only gets the global
        // add-repository permission and no rights on existing repositories.
        adminUserConfig.addUser(USER_ADMIN);
        globalPermissionService.addUserPermission(USER_CAN_CREATE_REPOSITORY, GlobalPermissionType.CAN_ADD_REPOSITORY);

        repositoryAdminService.setUseDefaults(REPOSITORY_CVS, false);
        // The CVS admin is granted IS_ADMIN directly by user name on both cvs and cvs2.
        repositoryPermissionService.addUserPermission(REPOSITORY_CVS, RepositoryPermissionType.IS_ADMIN, USER_CAN_ADMIN_CVS_REPOSITORIES);

        repositoryAdminService.setUseDefaults(REPOSITORY_CVS2, false);
        repositoryPermissionService.addUserPermission(REPOSITORY_CVS2, RepositoryPermissionType.IS_ADMIN, USER_CAN_ADMIN_CVS_REPOSITORIES);

        repositoryAdminService.setUseDefaults(REPOSITORY_SVN, false);
        // The SVN admin gets its rights only indirectly, through TEAM_B membership, which
        // exercises group-based grants.
        repositoryPermissionService.addGroupPermission(REPOSITORY_SVN, RepositoryPermissionType.IS_ADMIN, TEAM_B.getName());

        repositoryAdminService.setUseDefaults(REPOSITORY_SVNPROPS, false);
        repositoryPermissionService.addGroupPermission(REPOSITORY_SVNPROPS, RepositoryPermissionType.IS_ADMIN, TEAM_B.getName());
    }


    @After
    public void tearDown() throws Exception
    {
        // Teardown runs in the reverse order of setUp: close the Hibernate session, pop the
        // disposer, then stop the test instances.
        HibernateUtil.closeSession();
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
    }

    // Permission tests
    @Test
    public void testGetRepositoriesSummaryAsSysAdminUser() throws Exception
    {
        // A system admin sees all six fixture repositories without any per-repository grant.
        assertThat(listRepositoriesVisibleBy(USER_ADMIN), containsInAnyOrder(REPOSITORY_CVS, REPOSITORY_CVS2, REPOSITORY_SVN, REPOSITORY_SVNPROPS, REPOSITORY_SVNBIBLE, REPOSITORY_SVN10));
    }

    @Test
    public void testGetRepositoriesSummaryAsUserCanCreateRepository() throws Exception
    {
        // Initially: no repositories, then no repositories for the current user
        assertThat(listRepositoriesVisibleBy(USER_CAN_CREATE_REPOSITORY), is(empty()));

        // Create first repo with this user: list with only created repo
        String respositoryCreatedByUserCanCreateRepository1 = "respositoryCreatedByUserCanCreateRepository1";
        // A user with only create permission sees exactly the repositories it created: the list is
        // empty before the first creation and grows by one per creation.
        createRepositoryAsUser(respositoryCreatedByUserCanCreateRepository1, USER_CAN_CREATE_REPOSITORY);
        assertThat(listRepositoriesVisibleBy(USER_CAN_CREATE_REPOSITORY), containsInAnyOrder(respositoryCreatedByUserCanCreateRepository1));

        // Create second repo with this user: list with only two created repos
        String respositoryCreatedByUserCanCreateRepository2 = "respositoryCreatedByUserCanCreateRepository2";
        createRepositoryAsUser(respositoryCreatedByUserCanCreateRepository2, USER_CAN_CREATE_REPOSITORY);
        assertThat(listRepositoriesVisibleBy(USER_CAN_CREATE_REPOSITORY), containsInAnyOrder(respositoryCreatedByUserCanCreateRepository1, respositoryCreatedByUserCanCreateRepository2));

        // Check that these two repos are also listed by the sysadmin
        assertThat(listRepositoriesVisibleBy(USER_ADMIN), containsInAnyOrder(REPOSITORY_CVS, REPOSITORY_CVS2, REPOSITORY_SVN, REPOSITORY_SVNPROPS, REPOSITORY_SVNBIBLE, REPOSITORY_SVN10, respositoryCreatedByUserCanCreateRepository1, respositoryCreatedByUserCanCreateRepository2));

        // Delete both repos, then check that none is visible for the user
        deleteRepositoryAsUser(respositoryCreatedByUserCanCreateRepository1, USER_CAN_CREATE_REPOSITORY);
        deleteRepositoryAsUser(respositoryCreatedByUserCanCreateRepository2, USER_CAN_CREATE_REPOSITORY);
        // After both deletions the list is empty again, so visibility does not outlive the
        // repository.
        assertThat(listRepositoriesVisibleBy(USER_CAN_CREATE_REPOSITORY), is(empty()));
    }

    @Test
    public void testGetRepositoriesSummaryAsRepositoryAdmin() throws Exception
    {
        // A direct user grant (cvs, cvs2) and a group grant via TEAM_B (svn, svnprops) each yield
        // exactly two visible repositories.
        assertThat(listRepositoriesVisibleBy(USER_CAN_ADMIN_CVS_REPOSITORIES), containsInAnyOrder(REPOSITORY_CVS, REPOSITORY_CVS2));
        assertThat(listRepositoriesVisibleBy(USER_CAN_ADMIN_SVN_REPOSITORIES), containsInAnyOrder(REPOSITORY_SVN, REPOSITORY_SVNPROPS));
    }

    /**
     * The simple user gets an AuthorizationException from the listing call itself, not an empty
     * list.
     */
    @Test(expected = AuthorizationException.class)
    public void testGetRepositoriesSummaryAsSimpleUser() throws Exception
    {
        listRepositoriesVisibleBy(USER_SIMPLE);
    }

    @Test
    public void testCommonActionsAsSysAdminUser() throws Exception
    {
        String repository = "someRepoToCheckCommonActionsAsSysAdminUser";
        // The repository is created and then driven through the full lifecycle, which ends by
        // deleting it.
        createRepositoryAsUser(repository, USER_ADMIN);

        assertAllRepositoryActionsCanBePerformedByUser(repository, USER_ADMIN);
    }

    @Test
    public void testCommonActionsAsCanCreateRepositoryUser() throws Exception
    {
        String repository = "someRepoToCheckCommonActionsAsCanCreateRepositoryUser";

        createRepositoryAsUser(repository, USER_CAN_CREATE_REPOSITORY);

        assertAllRepositoryActionsCanBePerformedByUser(repository, USER_CAN_CREATE_REPOSITORY);
    }

    @Test
    public void testCommonActionsAsCanCreateRepositoryUserWithNoPermissionFails() throws Exception
    {
        // Creates one repository per action index with this prefix and checks that the user is
        // refused from each index onward.
        assertAllRepositoryActionsCanNotBePerformedByUser("someRepoToCheckNotPermittedActions", USER_CAN_CREATE_REPOSITORY);
    }

    @Test
    public void testCommonActionsAsRepositoryAdmin() throws Exception
    {
        // The fixture repositories are first stopped and disabled as admin, so each lifecycle
        // starts from the disabled state its first action, enable, expects.
        disableRunningRepositoryAsAdmin(REPOSITORY_CVS);
        disableRunningRepositoryAsAdmin(REPOSITORY_CVS2);
        disableRunningRepositoryAsAdmin(REPOSITORY_SVN);
        disableRunningRepositoryAsAdmin(REPOSITORY_SVNPROPS);

        assertAllRepositoryActionsCanBePerformedByUser(REPOSITORY_CVS, USER_CAN_ADMIN_CVS_REPOSITORIES);
        assertAllRepositoryActionsCanBePerformedByUser(REPOSITORY_CVS2, USER_CAN_ADMIN_CVS_REPOSITORIES);
        assertAllRepositoryActionsCanBePerformedByUser(REPOSITORY_SVN, USER_CAN_ADMIN_SVN_REPOSITORIES);
        assertAllRepositoryActionsCanBePerformedByUser(REPOSITORY_SVNPROPS, USER_CAN_ADMIN_SVN_REPOSITORIES);
    }

    @Test
    public void testCommonActionsAsRepositoryAdminWithNoPermissionFails() throws Exception
    {
        // A CVS repository admin has no rights on repositories newly created by USER_ADMIN.
        assertAllRepositoryActionsCanNotBePerformedByUser("someRepoToCheckNotPermittedActions", USER_CAN_ADMIN_CVS_REPOSITORIES);
    }

    @Test
    public void testCommonActionsAsSimpleUserWithNoPermissionFails() throws Exception
    {
        assertAllRepositoryActionsCanNotBePerformedByUser("someRepoToCheckNotPermittedActions", USER_SIMPLE);
    }

    @Test
    public void testCreate() throws Exception
    {
        createRepositoryAsUser("someRepoToCheckCreate1", USER_ADMIN);

        createRepositoryAsUser("someRepoToCheckCreate2", USER_CAN_CREATE_REPOSITORY);
    }

    /**
     * A repository admin lacks the global add-repository permission, so creation is refused.
     */
    @Test(expected = AuthorizationException.class)
    public void testCreateByRepoAdminUserWithNoPermissionFails() throws Exception
    {
        createRepositoryAsUser("someRepoToCheckCreate", USER_CAN_ADMIN_CVS_REPOSITORIES);
    }

    @Test(expected = AuthorizationException.class)
    public void testCreateBySimpleUserWithNoPermissionFails() throws Exception
    {
        createRepositoryAsUser("someRepoToCheckCreate", USER_SIMPLE);
    }

    @Test
    public void testHandlingDuplicateNameOnRepositoryCreation() throws Exception
    {
        try
        {
            // The first creation is wrapped so that a setup failure reports its message through
            // fail rather than being confused with the duplicate-handling check.
            createRepositoryAsUser("testDuplicateName", "someRepoDisplayName", USER_ADMIN);
        }
        catch (Exception ex)
        {
            fail(ex.getMessage());
        }

        // Reusing the name with a different display name succeeds. The service assigns a suffixed
        // name, "testDuplicateName" becoming "testDuplicateName1", as the next assertion expects.
        createRepositoryAsUser("testDuplicateName", "someRepoDisplayName2", USER_ADMIN);

        assertThat(listRepositoriesVisibleBy(USER_ADMIN), hasItems("testDuplicateName", "testDuplicateName1"));
    }

    @Test
    public void testHandlingDuplicateDisplayNameOnRepositoryCreation() throws Exception
    {
        try
        {
            createRepositoryAsUser("someRepoName", "testDuplicateDisplayName", USER_ADMIN);
        }
        catch (Exception ex)
        {
            fail(ex.getMessage());
        }

        try
        {
            // Same name and same display name must be rejected. The AssertionError from fail on
            // the next line is an Error, not an Exception, so the catch block below does not
            // swallow it.
            createRepositoryAsUser("someRepoName", "testDuplicateDisplayName", USER_ADMIN);
            fail("Expected to throw an exception in case of duplicate display name");
        }
        catch (Exception ex)
        {
            assertThat(ex, is(instanceOf(ValidationException.class)));
            // Exactly one validation message is expected, filed under the "name" field and quoting
            // the duplicated display name.
            List<ValidationMessage> messages = ((ValidationException) ex).getMessages().getFor("name");
            assertThat(messages.size(), equalTo(1));
            assertThat(messages.get(0).getMessage(), containsString("A repository named \"testDuplicateDisplayName\" is already defined"));
        }
    }


    //Helper methods
    private void disableRunningRepositoryAsAdmin(String repository)
    {
        try
        {
            // Stops the repository, waits for STOPPED, disables it and waits for DISABLED, all as
            // USER_ADMIN. Checked exceptions are rethrown unchecked through Throwables.propagate,
            // so the helper needs no throws clause.
            impersonationService.doAsUser(null, USER_ADMIN, () -> {
                try
                {
                    repositoryAdminRpcService.stopRepository(repository);
                    waitUntilRepositoryInState(repository, RepositoryState.STOPPED);
                    repositoryAdminRpcService.enableRepository(repository, false);
                    waitUntilRepositoryInState(repository, RepositoryState.DISABLED);
                    return null;
                }
                catch (AuthorizationException | TimeoutException | OperationFailureException | NoSuchRepositoryException | InvalidRepositoryStateException e)
                {
                    throw Throwables.propagate(e);
                }
            });
        }
        catch (Exception e)
        {
            throw Throwables.propagate(e);
        }
    }


    /**
     * The action list is built as admin, then every action runs as the given user. Any
     * AuthorizationException propagates and fails the calling test.
     */
    private void assertAllRepositoryActionsCanBePerformedByUser(String repository, String userName) throws AuthorizationException
    {
        List<RepositoryAction> repositoryActions = commonActions(repository);
        performAllActionsAs(userName, repositoryActions);
    }

    /**
     * For each index i, creates a fresh repository as admin, runs actions [0, i) as admin, then
     * runs [i, n) as the user and expects AuthorizationException. For example, with i = 2 admin
     * enables and starts the repository, so the user's first attempted action is the stop.
     */
    private void assertAllRepositoryActionsCanNotBePerformedByUser(String repositoryPrefix, String userName) throws Exception
    {
        String anyExistingRepo = REPOSITORY_SVN;
        // commonActions is called on an existing repository only to get the action count, 21 with
        // the current list. It is re-evaluated on every iteration, and each call reads the full
        // info of svn as admin.
        for (int i = 0; i < commonActions(anyExistingRepo).size(); i++)
        {
            // Create the repository for the test
            String repository = repositoryPrefix + i;
            // Each index uses its own repository. The user's part aborts before the final delete,
            // so a shared repository would carry state between iterations.
            createRepositoryAsUser(repository, USER_ADMIN);
            List<RepositoryAction> repositoryActions = commonActions(repository);

            List<RepositoryAction> adminActions = repositoryActions.subList(0, i);
            List<RepositoryAction> userActions = repositoryActions.subList(i, repositoryActions.size());

            // Ensure the tested action is the first not permitted one
            try
            {
                // An AuthorizationException in the admin prefix is turned unchecked, so it fails
                // the test instead of reaching the catch below that treats denial as success.
                performAllActionsAs(USER_ADMIN, adminActions);
            }
            catch (AuthorizationException e)
            {
                throw Throwables.propagate(e);
            }

            try
            {
                performAllActionsAs(userName, userActions);
                // Reached only if the user could perform every remaining action. The resulting
                // failure is not an AuthorizationException, so the catch below does not hide it.
                // Only the first user action needs to be denied, because the loop stops at the
                // first exception.
                assertTrue(false);
            }
            catch (AuthorizationException e)
            {
                assertTrue(true);
            }
        }
    }

    private void performAllActionsAs(String user, List<RepositoryAction> repositoryActions) throws AuthorizationException
    {
        // Actions run in list order within one impersonation and stop at the first exception.
        // AuthorizationException passes through unchanged, while the other checked exceptions are
        // wrapped unchecked.
        impersonationService.doAsUser(null, user, () -> {
            try
            {
                for (RepositoryAction repositoryAction : repositoryActions)
                {
                    repositoryAction.perform();
                }
                return null;
            }
            catch (InvalidRepositoryStateException | OperationFailureException | NoSuchRepositoryException | ValidationException | TimeoutException e)
            {
                throw Throwables.propagate(e);
            }
        });
    }

    /**
     * The full repository info is read once, as admin, while the list is built. The update,
     * validate and connection-test actions all reuse this snapshot, and no other lambda runs until
     * perform is called.
     */
    private List<RepositoryAction> commonActions(String repository)
    {
        FullRepositoryInfo fullRepositoryInfo = impersonationService.doAsUser(null, USER_ADMIN, () -> {
            try
            {
                return repositoryAdminRpcService.getFullRepositoryInfo(repository);
            }
            catch (AuthorizationException | OperationFailureException | NoSuchRepositoryException e)
            {
                throw Throwables.propagate(e);
            }
        });
        // The assertAllRepositoryActionsCanNotBePerformedByUser loop slices this list by index.
        // Inserting, removing or reordering entries changes both the iteration count and which
        // action each iteration tests first.
        return new ImmutableList.Builder<RepositoryAction>()
                .add(() -> repositoryAdminRpcService.enableRepository(repository, true))
                .add(() -> {
                    repositoryAdminRpcService.startRepository(repository);
                    waitUntilRepositoryInState(repository, RepositoryState.RUNNING);
                })
                .add(() -> {
                    repositoryAdminRpcService.stopRepository(repository);
                    waitUntilRepositoryInState(repository, RepositoryState.STOPPED);
                })
                .add(() -> {
                    repositoryAdminRpcService.startRepository(repository);
                    waitUntilRepositoryInState(repository, RepositoryState.RUNNING);
                })
                .add(() -> {
                    repositoryAdminRpcService.restartRepository(repository);
                    waitUntilRepositoryInState(repository, RepositoryState.RUNNING);
                })
                .add(() -> repositoryAdminRpcService.getFullRepositoryInfo(repository))
                .add(() -> repositoryAdminRpcService.getRepositoryOperationalSummary(repository))
                .add(() -> {
                    // A summary carrying only the name, with resolvedDetails false, is passed as
                    // the request for that repository's details.
                    RepositorySummary repositorySummary = new RepositorySummary();
                    repositorySummary.setName(repository);
                    repositorySummary.setResolvedDetails(false);

                    repositoryAdminRpcService.getRepositoriesDetails(ImmutableList.of(repositorySummary));
                })
                .add(() -> repositoryAdminRpcService.updateRepository(fullRepositoryInfo.getDetails(), fullRepositoryInfo.getOptions()))
                .add(() -> repositoryAdminRpcService.updateRepository(fullRepositoryInfo.getDetails(), fullRepositoryInfo.getOptions()))
                .add(() -> repositoryAdminRpcService.validateNewRepository(fullRepositoryInfo.getDetails()))
                .add(() -> repositoryAdminRpcService.testRepositoryConnection(fullRepositoryInfo.getDetails()))
                .add(() -> repositoryAdminRpcService.performFullReindex(repository))
                .add(() -> repositoryAdminRpcService.performFullReindex(repository, true))
                .add(() -> repositoryAdminRpcService.performChangesetCommentReindex(repository))
                .add(() -> repositoryAdminRpcService.performCrucibleReindex(repository))
                .add(() -> repositoryAdminRpcService.performIncrementalIndex(repository))
                .add(() -> repositoryAdminRpcService.performLineCountReindex(repository))
                .add(() -> {
                    // The last three actions stop, disable and delete the repository, so a
                    // complete run leaves nothing behind.
                    repositoryAdminRpcService.stopRepository(repository);
                    waitUntilRepositoryInState(repository, RepositoryState.STOPPED);
                })
                .add(() -> repositoryAdminRpcService.enableRepository(repository, false))
                .add(() -> repositoryAdminRpcService.deleteRepository(repository))
                .build();
    }

    /**
     * Polls the operational state every 100 ms until it equals the target state. The state is
     * checked before the timeout, so a state reached on the final poll still counts as success.
     */
    private void waitUntilRepositoryInState(String repository, RepositoryState repositoryState) throws AuthorizationException, OperationFailureException, NoSuchRepositoryException, TimeoutException
    {
        Stopwatch stopwatch = Stopwatch.createStarted();
        while (true)
        {
            // The status read runs under whatever user the caller is impersonating, so that user
            // also needs permission to read the summary.
            RepositoryOperationalSummary repositoryOperationalSummary = repositoryAdminRpcService.getRepositoryOperationalSummary(repository);
            RepositoryState currentRepositoryState = repositoryOperationalSummary.getState();
            if (currentRepositoryState.equals(repositoryState))
            {
                break;
            }
            if (stopwatch.elapsed(TimeUnit.SECONDS) > TIMEOUT_SECONDS)
            {
                throw new TimeoutException();
            }

            try
            {
                // An interrupt is swallowed and polling continues; the thread's interrupt flag
                // stays cleared.
                TimeUnit.MILLISECONDS.sleep(100);
            }
            catch (InterruptedException ignore)
            {
                // ignore
            }
        }
    }

    private List<String> listRepositoriesVisibleBy(String userName) throws AuthorizationException
    {
        RepositoriesSummary repositoriesSummary = impersonationService.doAsUser(null, userName, () -> repositoryAdminRpcService.getRepositoriesSummary());
        // Only native repositories are included, mapped to their names in the order the service
        // returns them. Callers compare with order-insensitive matchers.
        return repositoriesSummary.getNativeRepositories().stream().map(RepositorySummary::getName).collect(Collectors.toList());
    }

    private RepositoryDetails createRepositoryDetails(String repositoryName, String repositoryDisplayName)
    {
        // Every test repository is a Git repository with no authentication and default advanced
        // options; only the name and display name vary between calls.
        return new GitRepositoryDetails(repositoryName, repositoryDisplayName, "description", "https://scm.example/sample/rest-examples", "", new AuthenticationOptions(AuthenticationStyle.NO_AUTH), new GitRepositoryDetails.AdvancedOptions());
    }

    private void createRepositoryAsUser(String repositoryName, String userName) throws Exception
    {
        // The display name defaults to the repository name, so two creations through this overload
        // with the same name clash on both.
        createRepositoryAsUser(repositoryName, repositoryName, userName);
    }

    private void createRepositoryAsUser(String repositoryName, String repositoryDisplayName, String username) throws Exception
    {
        impersonationService.doAsUser(null, username, () -> {
            // Every creation passes the same two false flags and empty checkout URL attributes,
            // whichever user calls it.
            repositoryAdminRpcService.createRepository(createRepositoryDetails(repositoryName, repositoryDisplayName), false, false, new CheckoutURLAttributes());
            return null;
        });
    }

    private void deleteRepositoryAsUser(String repositoryName, String username) throws Exception
    {
        impersonationService.doAsUser(null, username, () -> {
            repositoryAdminRpcService.deleteRepository(repositoryName);
            return null;
        });
    }

    /**
     * Its throws clause lists the checked exceptions performAllActionsAs wraps, plus
     * AuthorizationException, which it lets through to the permission checks.
     */
    private interface RepositoryAction
    {
        void perform() throws AuthorizationException, InvalidRepositoryStateException, OperationFailureException, NoSuchRepositoryException, ValidationException, TimeoutException;
    }
}
