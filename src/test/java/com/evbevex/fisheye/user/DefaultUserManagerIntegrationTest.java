/*
 * Integration-tests DefaultUserManager inside a Spring test context with a real database and an
 * embedded Crowd service, while authentication, licensing, admin configuration, the auth
 * controller and committer mapping are Mockito mocks. setup builds the manager from those
 * collaborators, creates the three admin groups, runs init, resets the event publisher spy, then
 * adds the "fisheye-users" and "crucible-users" groups with their global permissions, so every
 * test starts from that state. Each test drives one manager operation (add, rename, delete,
 * import, login, password change, search, licensed lookup) and checks the outcome in both the
 * Crowd service and the FecruUserDAO table. Each test runs in a transaction that is rolled back,
 * and tearDown also deletes every user Crowd still lists.
 */
package com.evbevex.fisheye.user;

import com.atlassian.crowd.directory.InternalDirectory;
import com.atlassian.crowd.embedded.api.ApplicationFactory;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.embedded.api.DirectoryType;
import com.atlassian.crowd.embedded.api.PasswordCredential;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.crowd.embedded.impl.ImmutableDirectory;
import com.atlassian.crowd.embedded.impl.ImmutableUser;
import com.atlassian.crowd.exception.FailedAuthenticationException;
import com.atlassian.crowd.exception.OperationNotPermittedException;
import com.atlassian.crowd.exception.embedded.InvalidGroupException;
import com.atlassian.crowd.manager.application.ApplicationService;
import com.atlassian.crowd.manager.directory.DirectoryManager;
import com.atlassian.crowd.model.user.UserTemplate;
import com.atlassian.crowd.search.EntityDescriptor;
import com.atlassian.crowd.search.builder.QueryBuilder;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.extras.api.ProductLicense;
import com.atlassian.fecru.license.LicenseManager;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.properties.UserRepositoryPropertyManager;
import com.atlassian.fecru.user.AuthType;
import com.atlassian.fecru.user.CrowdTestRule;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fecru.user.LoginCookieDAO;
import com.atlassian.fecru.user.UserListChangedEvent;
import com.atlassian.fecru.user.UserMatcher;
import com.atlassian.fecru.user.UserTestRule;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.atlassian.fisheye.user.permissions.cache.RepositoryPermissionCache;
import com.atlassian.sal.api.auth.AuthenticationController;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.managers.RepositoryPermissionManager;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.SecurityType;
import com.evbevex.fisheye.license.LicenseInfo;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.embeddedcrowd.EmbeddedCrowdAuthTok;
import com.evbevex.fisheye.user.plugin.ExampleFishEyeAuthenticator;
import com.evbevex.fisheye.web.WatchDAO;
import com.evbevex.fisheye.web.filters.DummyHttpServletRequest;
import com.evbevex.fisheye.web.filters.DummyHttpServletResponse;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hamcrest.Matchers;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.emptyIterable;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.greaterThanOrEqualTo;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.iterableWithSize;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.Matchers.sameInstance;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyObject;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration("classpath:/tests-db-spring-context-crowd.xml")
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultUserManagerIntegrationTest {

    /**
     * Lowercase and free of '$', so addUser accepts it and lowercasing in the user table leaves it
     * unchanged. Many tests pass it as username, display name and email at once.
     */
    public static final String VALID_USERNAME   = "validusername";
    /**
     * Rename target in testRenameUserValidatesName; that test asserts no enabled user has this
     * name beforehand.
     */
    public static final String ANOTHER_VALID_NAME = "anothervalidname";
    /**
     * The '$' characters make addUser and renameUser throw IllegalArgumentException whose
     * lowercased message contains "invalid user name".
     */
    public static final String INVALID_USERNAME = "$invalidname$";
    /**
     * Added and then deleted inside one transaction in testRenameToInactiveUser, leaving a name
     * the manager still treats as taken.
     */
    public static final String INACTIVE_USER = "inactiveuser";
    /**
     * The user testRenameToInactiveUser tries to rename onto INACTIVE_USER.
     */
    public static final String ACTIVE_USER = "activeuser";
    /**
     * createAdminGroups stubs each of these three groups as an admin group on the mocked admin
     * config and creates it before userManager.init runs.
     */
    public static final Set<GroupName> ADMIN_GROUPS = ImmutableSet.of(
            GroupName.create("admin-group-1"),
            GroupName.create("admin-group-2"),
            GroupName.create("admin-group-3")
    );

    /**
     * Built at field initialisation, so each test instance gets its own; the validateCurrentUser
     * tests stub shouldAttemptAuthentication on it.
     */
    private final AuthenticationController mockAuthController = mock(AuthenticationController.class);

    /**
     * Returned by mockAuthenticationFactory for any SecurityType, so login,
     * tryRequestDelegatedLogin and validateCurrentUser see whatever a test stubs on it.
     */
    private Auth mockAuth;
    /**
     * Mocked from the DefaultAdminUserConfig class; testAdminGroupsPreservedOnStart verifies save
     * is never called on it.
     */
    private AdminUserConfig mockAdminUserConfig;
    private AuthenticationFactory mockAuthenticationFactory;
    /**
     * mockLicenseInfo hands out mockFeLicense and mockCruLicense; only the first has a stubbed
     * method, so the second answers Mockito defaults.
     */
    private ProductLicense mockFeLicense;
    private ProductLicense mockCruLicense;
    /**
     * Returned by the root config's getLicense; its isFishEye and isCrucible stubs decide which
     * default groups a new user joins.
     */
    private LicenseInfo mockLicenseInfo;
    private LicenseManager mockLicenseManager;

    /**
     * Supplies the root config; because tests stub its getters with when(...), the object it
     * returns is a Mockito mock.
     */
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    /**
     * Autowired from the Spring context and also run as a JUnit rule; setup uses it to create the
     * internal directory and one test to add a second directory.
     */
    @Autowired
    @Rule
    public CrowdTestRule crowdTestRule;

    /**
     * Autowired and run as a rule; setup calls setupFecruUserListener so users the rule creates in
     * Crowd also get a user-table row.
     */
    @Autowired
    @Rule
    public UserTestRule userTestRule;

    /**
     * The user table checked alongside Crowd; cleanUser and addUserToDirectory use existsAny to
     * test for a row.
     */
    @Autowired private FecruUserDAO userDAO;

    @Autowired private LoginCookieDAO loginCookieDAO;
    @Autowired private WatchDAO watchDAO;

    /**
     * Flushing its current session writes pending Hibernate changes inside the same rolled-back
     * transaction; clearing it forces later reads to come from the database.
     */
    @Autowired private SessionFactory sessionFactory;

    /**
     * Passed to the manager in setup and used directly by testRenameToInactiveUser to run several
     * calls in one transaction.
     */
    @Autowired private TxTemplate txTemplate;

    /**
     * Real Crowd service shared by the manager, the group membership manager, the user listener
     * and the assertions.
     */
    @Autowired private CrowdService crowdService;
    @Autowired private DirectoryManager directoryManager;
    @Autowired
    private ApplicationService applicationService;
    @Autowired private ApplicationFactory applicationFactory;
    @Autowired private UserRepositoryPropertyManager userRepositoryPropertyManager;
    @Autowired private GlobalPermissionManager globalPermissionManager;
    @Autowired private RepositoryPermissionManager repositoryPermissionManager;

    /**
     * Another route to the Hibernate session; the import tests flush and clear through it before
     * calling importUser.
     */
    @Autowired private CurrentSessionProvider currentSessionProvider;

    /**
     * Replaced by a spy at the start of setup, and every manager built in this class receives that
     * spy.
     */
    @Autowired private EventPublisher eventPublisher;

    /**
     * Rebuilt in every setup; testNonAnonHasPermissionToAccessFE_5081 replaces it with a second
     * instance for that test only.
     */
    private DefaultUserManager userManager;
    private CommitterUserMappingManager mockCommitterUserMappingManager;

    /**
     * The internal directory created in setup; assertUserExists requires new Crowd users to carry
     * its id.
     */
    private Directory directory;
    /**
     * Real instance wired to the same Crowd service, user DAO and spied publisher as the manager,
     * so assertions through it see the manager's group changes.
     */
    private DefaultGroupMembershipManager groupMembershipManager;

    /**
     * Mock handed to the manager; no test stubs or verifies it.
     */
    private RepositoryPermissionCache repositoryPermissionCache;

    /**
     * The order matters: mocks and stubs first, then the group manager and user manager, the
     * directory, admin groups, init, the publisher reset, and finally the default groups and their
     * permissions.
     */
    @Before
    public void setup() throws Exception {
        //Create a spy on the event publisher, so when we reset this mock, we don't clear the listeners
        eventPublisher = spy(eventPublisher);
        //Setup the FecruUserListener so that we create the FecruUser when the UserTestRule creates the user in Crowd
        userTestRule.setupFecruUserListener(crowdService);

        // New mocks per test, so stubs and recorded calls from one test never reach another.
        mockAuth = mock(Auth.class);
        mockAdminUserConfig = mock(DefaultAdminUserConfig.class);
        mockAuthenticationFactory = mock(AuthenticationFactory.class);
        mockFeLicense = mock(ProductLicense.class);
        mockCruLicense = mock(ProductLicense.class);
        mockLicenseInfo = mock(LicenseInfo.class);
        mockLicenseManager = mock(LicenseManager.class);
        mockCommitterUserMappingManager = mock(CommitterUserMappingManager.class);
        repositoryPermissionCache = mock(RepositoryPermissionCache.class);

        // The license info exposes both product licenses, and the first reports an unlimited
        // number of users.
        when(mockLicenseInfo.getFisheyeLicense()).thenReturn(mockFeLicense);
        when(mockLicenseInfo.getCrucibleLicense()).thenReturn(mockCruLicense);
        when(mockFeLicense.isUnlimitedNumberOfUsers()).thenReturn(true);

        // Routes the manager's license lookups through the root config to mockLicenseInfo.
        when(rootConfigRule.getRootConfig().getLicense()).thenReturn(mockLicenseInfo);
        // Any security type resolves to mockAuth; testNonAnonHasPermissionToAccessFE_5081
        // overrides this to return null.
        when(mockAuthenticationFactory.getAuth(any(SecurityType.class))).thenReturn(mockAuth);


        // Built before the user manager because it is a constructor argument; it gets the spy, so
        // its published events are recorded too.
        groupMembershipManager = new DefaultGroupMembershipManager(crowdService, userDAO, eventPublisher);

        // Real Spring beans are mixed with the mocks: the authentication factory, license manager,
        // auth controller, admin config and permission cache are mocks, everything else comes from
        // the context.
        userManager =
                new DefaultUserManager(loginCookieDAO,
                        watchDAO,
                        userDAO,
                        txTemplate,
                        rootConfigRule.getRootConfig(),
                        mockAuthenticationFactory,
                        mockLicenseManager,
                        directoryManager,
                        mockAuthController,
                        userRepositoryPropertyManager,
                        crowdService,
                        applicationService,
                        applicationFactory,
                        groupMembershipManager,
                        globalPermissionManager,
                        repositoryPermissionManager,
                        mockAdminUserConfig,
                        repositoryPermissionCache,
                        eventPublisher);
        // Supplied through a setter rather than the constructor, and must be set before tests that
        // delete users with their committer mappings.
        userManager.setCommitterUserMappingManager(mockCommitterUserMappingManager);

        // Code that reaches the user manager through the root config gets this same instance.
        when(rootConfigRule.getRootConfig().getUserManager()).thenReturn(userManager);

        // required by some of the tests (although setting this to true everytime might be a bit heavy handed)
        when(mockLicenseInfo.isFishEye()).thenReturn(true);
        // Both product flags are true while init and admin group creation run; tests that need a
        // narrower license override these afterwards.
        when(mockLicenseInfo.isCrucible()).thenReturn(true);


        // Created before any group or user is added, so they are stored in it; assertUserExists
        // depends on that directory id.
        directory = crowdTestRule.createInternalDirectory();

        // Admin groups must exist and be stubbed as admin before init, which
        // testAdminGroupsPreservedOnStart relies on.
        createAdminGroups();

        // init runs once per test on the fully wired manager; the publisher spy is reset right
        // afterwards so later verifications ignore events from admin group set-up.
        userManager.init();

        // initial user manager creation calls the "admin group set-up" work.
        // restart the mock's call router before creating non-admin users

        Mockito.reset(eventPublisher);

        // Added after the publisher reset, so any events from creating these two groups are
        // recorded by the spy.
        userManager.addGroup(GroupName.create("fisheye-users"));
        userManager.addGroup(GroupName.create("crucible-users"));


        // Membership in either default group grants FISHEYE_USER; only "crucible-users" also
        // grants CRUCIBLE_USER, which the licensed-user tests rely on.
        globalPermissionManager.addPermissionForGroup(GroupName.create("fisheye-users"), GlobalPermissionType.FISHEYE_USER);
        globalPermissionManager.addPermissionForGroup(GroupName.create("crucible-users"), GlobalPermissionType.FISHEYE_USER);
        globalPermissionManager.addPermissionForGroup(GroupName.create("crucible-users"), GlobalPermissionType.CRUCIBLE_USER);


        // required by some of the tests (although setting this to true everytime might be a bit heavy handed)
        when(mockLicenseInfo.isFishEye()).thenReturn(true);
        // Repeats the earlier stubs; with Mockito the latest stubbing for a call is the one that
        // answers.
        when(mockLicenseInfo.isCrucible()).thenReturn(true);
    }

    /**
     * Stubs getGroupSet and isAdminGroup for each group before adding it, so the manager already
     * sees the group as an admin group when it is created.
     */
    private void createAdminGroups() throws OperationNotPermittedException, InvalidGroupException {
        when(mockAdminUserConfig.getGroupSet()).thenReturn(ADMIN_GROUPS);
        for (GroupName adminGroup: ADMIN_GROUPS) {
            when(mockAdminUserConfig.isAdminGroup(adminGroup)).thenReturn(true);
            userManager.addGroup(adminGroup);
        }
    }

    /**
     * Rollback undoes database rows, and this loop additionally removes every user Crowd still
     * returns.
     */
    @After
    public void tearDown() throws Exception {
        // A limit of -1 asks the Crowd query for all matching user names; cleanUser skips names
        // that have no user-table row.
        for (String userName: crowdService.search(QueryBuilder.queryFor(String.class, EntityDescriptor.user()).returningAtMost(-1))) {
            cleanUser(userName);
        }
    }

    
    @Test
    public void testAddUser() throws Exception {
        // The arguments are username, display name, email, password, and whether to add the user
        // to the default groups.
        userManager.addUser(VALID_USERNAME, VALID_USERNAME, VALID_USERNAME, "password", false);

        // Flushing makes the assertion read rows that have actually been written in this
        // transaction.
        sessionFactory.getCurrentSession().flush();

        assertUserExists(VALID_USERNAME);
    }


    @Test
    public void testAddUser_shouldNotAddToDefaultGroupsByDefault() throws Exception {
        // Both products licensed, so only the false final argument can be what keeps the user out
        // of both default groups.
        when(mockLicenseInfo.isFishEye()).thenReturn(true);
        when(mockLicenseInfo.isCrucible()).thenReturn(true);

        userManager.addUser(VALID_USERNAME, VALID_USERNAME, VALID_USERNAME, "password", false);

        assertUserExists(VALID_USERNAME);

        assertThat(groupMembershipManager.isUserInGroup(GroupName.create("fisheye-users"), VALID_USERNAME), is(false));
        assertThat(groupMembershipManager.isUserInGroup(GroupName.create("crucible-users"), VALID_USERNAME), is(false));
    }


    @Test
    public void testAddUser_shouldAddToDefaultGroups() throws Exception {
        when(mockLicenseInfo.isFishEye()).thenReturn(true);
        when(mockLicenseInfo.isCrucible()).thenReturn(true);

        // With true and both products licensed, the user must join both "fisheye-users" and
        // "crucible-users".
        userManager.addUser(VALID_USERNAME, VALID_USERNAME, VALID_USERNAME, "password", true);

        assertUserExists(VALID_USERNAME);

        assertThat(groupMembershipManager.isUserInGroup(GroupName.create("fisheye-users"), VALID_USERNAME), is(true));
        assertThat(groupMembershipManager.isUserInGroup(GroupName.create("crucible-users"), VALID_USERNAME), is(true));
    }

    @Test
    public void testAddUser_shouldAddToFisheyeDefaultGroupOnlyWhenFisheyeLicenseOnly() throws Exception {
        when(mockLicenseInfo.isFishEye()).thenReturn(true);
        // With only the first product licensed, addUser with true must add the user to
        // "fisheye-users" alone.
        when(mockLicenseInfo.isCrucible()).thenReturn(false);

        userManager.addUser(VALID_USERNAME, VALID_USERNAME, VALID_USERNAME, "password", true);

        assertUserExists(VALID_USERNAME);

        assertThat(groupMembershipManager.isUserInGroup(GroupName.create("fisheye-users"), VALID_USERNAME), is(true));
        assertThat(groupMembershipManager.isUserInGroup(GroupName.create("crucible-users"), VALID_USERNAME), is(false));
    }

    @Test
    public void testAddUser_shouldGracefullyHandleDefaultGroupsNonexistance() throws Exception {
        when(mockLicenseInfo.isFishEye()).thenReturn(true);
        when(mockLicenseInfo.isCrucible()).thenReturn(true);

        // Both default groups are removed first; addUser with true must still create the user
        // rather than fail on the missing groups.
        userManager.deleteGroup(GroupName.create("fisheye-users"));
        userManager.deleteGroup(GroupName.create("crucible-users"));

        userManager.addUser(VALID_USERNAME, VALID_USERNAME, VALID_USERNAME, "password", true);
        assertUserExists(VALID_USERNAME);
    }


    @Test
    public void testAnonHasPermissionToAccess() throws Exception {
        // Checks three combinations: global and repository anonymous access both on allows the
        // anonymous principal; either one alone does not.
        when(rootConfigRule.getRootConfig().isAnonAccessAllowed()).thenReturn(true);
        // Repository config and handle are mocks; hasPermissionToAccess reads the repository flag
        // through handle.getCfg().
        RepositoryConfig cfg = mock(RepositoryConfig.class);
        RepositoryHandle handle = mock(RepositoryHandle.class);
        when(cfg.isAnonAccessAllowed()).thenReturn(true);
        when(handle.getCfg()).thenReturn(cfg);

        Assert.assertTrue("Global-anon & repo-anon should allow anon access", userManager.hasPermissionToAccess(Principal.Anonymous.ANON, handle));

        when(cfg.isAnonAccessAllowed()).thenReturn(false);

        Assert.assertFalse("Global-anon only should not allow anon access", userManager.hasPermissionToAccess(Principal.Anonymous.ANON, handle));

        when(rootConfigRule.getRootConfig().isAnonAccessAllowed()).thenReturn(false);
        when(cfg.isAnonAccessAllowed()).thenReturn(true);

        Assert.assertFalse("Repo-anon only should not allow anon access", userManager.hasPermissionToAccess(Principal.Anonymous.ANON, handle));
    }

    @Test
    public void testNonAnonHasPermissionToAccessFE_5081() throws Exception {
        // The factory now returns null, and a new manager with a DummyTxTemplate is built from the
        // same collaborators for this test.
        when(mockAuthenticationFactory.getAuth(any(SecurityType.class))).thenReturn(null);


        userManager =
                new DefaultUserManager(loginCookieDAO,
                        watchDAO,
                        userDAO,
                        new DummyTxTemplate(),
                        rootConfigRule.getRootConfig(),
                        mockAuthenticationFactory,
                        mockLicenseManager,
                        directoryManager,
                        mockAuthController,
                        userRepositoryPropertyManager,
                        crowdService,
                        applicationService,
                        applicationFactory,
                        groupMembershipManager,
                        globalPermissionManager,
                        repositoryPermissionManager,
                        mockAdminUserConfig,
                        repositoryPermissionCache,
                        eventPublisher);

        // Global anonymous access is off and repository anonymous access on; a logged-in principal
        // must still be granted access.
        when(rootConfigRule.getRootConfig().isAnonAccessAllowed()).thenReturn(false);
        RepositoryConfig cfg = mock(RepositoryConfig.class);
        RepositoryHandle handle = mock(RepositoryHandle.class);
        when(cfg.isAnonAccessAllowed()).thenReturn(true);
        when(handle.getCfg()).thenReturn(cfg);

        // UserTestHelper builds the UserLogin for "user"; no user of that name is added to Crowd
        // or the table here.
        UserLogin login = UserTestHelper.createPrincipal("user");

        Assert.assertTrue("Global-anon & repo-anon should allow logged-in access", userManager.hasPermissionToAccess(login, handle));
    }

    @Test
    public void testAddUserValidatesName() throws Exception {

        FecruUser validUserRet = userManager.addUser(VALID_USERNAME, VALID_USERNAME, VALID_USERNAME,"password", false);
        assertThat("validUserIn created properly", validUserRet, new UserMatcher.Builder().withUserName(VALID_USERNAME).build());

        try {
            // A '$'-wrapped name must be rejected with an IllegalArgumentException; the message is
            // lowercased before the substring check.
            userManager.addUser("$invalidusername$", "", "","password", false);
            Assert.fail("should throw exception, user name is invalid");
        } catch (IllegalArgumentException e) {
            assertThat(e.getMessage().toLowerCase(), containsString("invalid user name"));
        }

        // existsLicensedUser is asked with differently cased text; it must report false.
        assertThat("invalid user was NOT created", userManager.existsLicensedUser("$invalidUserName$"), is(FALSE));


        try {
            // The "$admin$" name is rejected by addUser as well, with the same message.
            userManager.addUser("$admin$", "$admin$",  "$admin$","password", false);
            Assert.fail("should throw exception, user name is invalid");
        } catch (IllegalArgumentException e) {
            assertThat(e.getMessage().toLowerCase(), containsString("invalid user name"));
        }

        assertThat("invalid user was NOT created", userManager.existsLicensedUser("$admin$"), is(FALSE));
    }


    @Test
    public void testRenameUserValidatesName() throws Exception {

        FecruUser validUserRet = userManager.addUser(VALID_USERNAME, VALID_USERNAME,  VALID_USERNAME,"password", false);
        assertThat("validUserIn created properly", validUserRet, new UserMatcher.Builder().withUserName(VALID_USERNAME).build());

        assertThat("target name does not exist prior to the test", userManager.existsEnabledUser(ANOTHER_VALID_NAME), is(FALSE));

        // The rename must make the new name an enabled user; renaming it on to INVALID_USERNAME
        // must then fail.
        userManager.renameUser(validUserRet.getUsername(), ANOTHER_VALID_NAME);
        assertThat("user renamed correctly", userManager.existsEnabledUser(ANOTHER_VALID_NAME), is(TRUE));

        try {
            userManager.renameUser(ANOTHER_VALID_NAME, INVALID_USERNAME);
            Assert.fail("should throw exception, user name is invalid");
        } catch (IllegalArgumentException e) {
            assertThat(e.getMessage().toLowerCase(), containsString("invalid user name"));
        }

        // After the failed rename no licensed user with the invalid name may exist.
        assertThat("invalid user was NOT created", userManager.existsLicensedUser(INVALID_USERNAME), is(FALSE));


    }


    @Test
    public void testRenameToInactiveUser() throws Exception {

        // Adding and then deleting with false inside one transaction leaves no Crowd user, yet the
        // later rename still reports the name as existing, so the user table keeps its row.
        txTemplate.execute((TransactionStatus status) -> {
            userManager.addUser(INACTIVE_USER, INACTIVE_USER,  INACTIVE_USER,"password", false);

            userManager.deleteUser(INACTIVE_USER, false);

            return null;
        });

        // Flush and clear so the rename below reads the deleted user's state from the database,
        // not from cached objects.
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();

        User existingUser = ImmutableUser.newUser().name(ACTIVE_USER).toUser();

        userManager.addUser(ACTIVE_USER, ACTIVE_USER,  ACTIVE_USER, "password", false);

        try {
            // Renaming onto the deleted name must throw with the exact message: User
            // "inactiveuser" already exists.
            userManager.renameUser(ACTIVE_USER, INACTIVE_USER);
            Assert.fail("Should have failed to rename");
        } catch (IllegalArgumentException e) {
            assertThat(e.getMessage(), equalTo("User \"" + INACTIVE_USER + "\" already exists."));
        }

        // The failed rename must leave both names as they were: no enabled or Crowd user for the
        // deleted name, and the active user untouched.
        Assert.assertFalse(userManager.existsEnabledUser(INACTIVE_USER));
        Assert.assertTrue(userManager.existsEnabledUser(ACTIVE_USER));

        Assert.assertNull(crowdService.getUser(INACTIVE_USER));
        Assert.assertNotNull(crowdService.getUser(ACTIVE_USER));

    }


    /**
     * Deletes only names that have a user-table row; a failure is printed rather than thrown so
     * tearDown can still clean the remaining users.
     */
    private void cleanUser(final  String userName) {
        if (userDAO.existsAny(userName)) {
            try {
                userManager.deleteUserFully(userName);
            } catch (Exception e) {
                System.out.println("Unable to clean up user " + userName);
            }
        }
    }

    //----------------------------------------------------------------------------------
    //          group testing
    //----------------------------------------------------------------------------------

    @Test
    public void testAddInternalGroup() throws Exception {

        // The group must not exist before the test, then exist after addGroup with a valid name.
        assertThat("no group exist prior to the test", userManager.groupExists(GroupName.create("validGroupName")), is(FALSE));

        userManager.addGroup(GroupName.create("validGroupName"));

        assertThat("group created for valid name", userManager.groupExists(GroupName.create("validGroupName")), is(TRUE));

        try {
            // A '$'-wrapped group name throws IllegalArgumentException containing "invalid group
            // name" and leaves no group behind.
            userManager.addGroup(GroupName.create("$invalidGroupName$"));
            Assert.fail("should throw exception, group name is invalid");
        } catch (IllegalArgumentException e) {
            assertThat(e.getMessage().toLowerCase(), containsString("invalid group name"));
        }

        assertThat("invalid group was NOT created", userManager.groupExists(GroupName.create("$invalidGroupName$")), is(FALSE));
    }

    @Test
    public void testValidateCurrentUser_doesntDeAuthIfAuthControllerAlreadyAuthorized() throws Exception {
        // The request is a mock, so its removeAttribute calls can be verified afterwards.
        HttpServletRequest req = mockRequest();
        {
            // Creates "joe" (password also "joe") in the default groups; the request's "feuser"
            // attribute then holds an AJP login for that user.
            FecruUser user = userManager.addUser("joe", "joe", "joe", "joe", true);
            when(mockAuth.getAuthType()).thenReturn(AuthType.AJP);
            // With the auth controller not asking for authentication, validateCurrentUser must
            // keep the existing "feuser" attribute.
            when(mockAuthController.shouldAttemptAuthentication(req)).thenReturn(false);
            when(req.getAttribute("feuser")).thenReturn(new UserLogin(user, new AJPAuth.AjpAuthTok(user.getUsername()), null));

            userManager.validateCurrentUser(req, mock(HttpServletResponse.class));
        }

        verify(req, never()).removeAttribute("feuser");
    }

    @Test
    public void testValidateCurrentUser_doesDeAuthIfAuthControllerHasNotAlreadyAuthorized() throws Exception {
        HttpServletRequest req = mockRequest();
        {
            FecruUser user = userManager.addUser("joe", "joe", "joe", "joe", true);
            when(mockAuth.getAuthType()).thenReturn(AuthType.AJP);
            // With the auth controller asking for authentication, validateCurrentUser must remove
            // the "feuser" attribute.
            when(mockAuthController.shouldAttemptAuthentication(req)).thenReturn(true);
            when(req.getAttribute("feuser")).thenReturn(new UserLogin(user, new AJPAuth.AjpAuthTok(user.getUsername()), null));

            userManager.validateCurrentUser(req, mock(HttpServletResponse.class));
        }

        verify(req).removeAttribute("feuser");
    }

    @Test
    public void testDeleteUser() throws Exception {
        userManager.addUser("joe", "joe", "joe", "joe", false);

        // Goes through the mocked committer mapping manager set in setup; afterwards Crowd must no
        // longer return the user.
        userManager.deleteUserAndRemoveCommitterMappings("joe");

        Assert.assertThat(crowdService.getUser("joe"), nullValue());
    }

    @Test
    public void testGetUserByEmail() throws Exception {
        String email = "joey@joey.joey";
        String username = "joey";
        // The third argument is the email; looking up by the username string must return null, so
        // the lookup matches on email only.
        userManager.addUser(username, username, email, "password", false);

        String user1 = userManager.getUsernameByEmail(email);

        String noUser = userManager.getUsernameByEmail(username);

        Assert.assertThat(user1, equalTo(username));
        Assert.assertThat(noUser, nullValue());
    }

    /**
     * Mock request whose context path is "/"; other getters answer Mockito defaults.
     */
    private HttpServletRequest mockRequest() {
        HttpServletRequest req = mock(HttpServletRequest.class);
        when(req.getContextPath()).thenReturn("/");
        return req;
    }


    /**
     * Adds users named "user0" to "user" + (userCount - 1), each using its name for all four
     * strings and joining the default groups, then flushes; for 50 the last is "user49".
     */
    private void createUsers(int userCount) throws Exception {
        for (int i = 0 ; i < userCount; i++) {
            userManager.addUser("user"+i, "user"+i, "user"+i, "user"+i, true);
        }
        sessionFactory.getCurrentSession().flush();
    }

    /**
     * Checks the admin config mock from this test's setup, so neither createAdminGroups nor init
     * may have called save.
     */
    @Test
    public void testAdminGroupsPreservedOnStart() throws IOException, OperationNotPermittedException, InvalidGroupException {
        // The admin config should not be re-written
    	verify(mockAdminUserConfig, never()).save();
    }


    @Test
    public void testChangePassword() throws Exception {
        FecruUser createdUser = userManager.addUser(VALID_USERNAME, VALID_USERNAME,  VALID_USERNAME,"secret", false);
        assertThat("user created with 'secret' password", createdUser, new UserMatcher.Builder().withUserName(VALID_USERNAME).build());
        // Checks the password against the Crowd service itself, not through the manager.
        assertThat(isPasswordValidForCrowdUser(VALID_USERNAME, "secret"), is(true));

        // log-in to persist cookie
        new LoginCookieHelper(VALID_USERNAME)
                .persistRememberMeCookie()
                .preCookUrl();

        // After the helper's two calls the user must have exactly two login cookies; the null
        // arguments leave the search otherwise unrestricted.
        assertThat("2 login cookies should get created", loginCookieDAO.findCookies(createdUser, null, null, null, null), iterableWithSize(2));


        // Changing the password must update Crowd and delete every login cookie of the user.
        userManager.changePassword(VALID_USERNAME, "newSecret");

        // Reads the user back by name from the table to confirm the row survived the change.
        final FecruUser passChangedUser = userDAO.getByUsername(VALID_USERNAME);
        assertThat("password changed", passChangedUser, new UserMatcher.Builder().withUserName(VALID_USERNAME).build());

        assertThat(isPasswordValidForCrowdUser(VALID_USERNAME, "newSecret"), is(true));

        assertThat("login cookies deleted by password change", loginCookieDAO.findCookies(createdUser, null, null, null, null), emptyIterable());
    }

    /**
     * Returns false only on FailedAuthenticationException; any other exception from authenticate
     * propagates and fails the calling test.
     */
    private boolean isPasswordValidForCrowdUser(final String username, final String password)
    {
        try
        {
            crowdService.authenticate(username, password);
            return true;
        }
        catch (FailedAuthenticationException e)
        {
            return false;
        }
    }

    @Test
    public void testPasswordReset() throws Exception {
        // add test user
        FecruUser createdUser = userManager.addUser(VALID_USERNAME, VALID_USERNAME,  VALID_USERNAME,"password", true);
        assertThat("user created with 'password' password", createdUser, new UserMatcher.Builder().withUserName(VALID_USERNAME).build());
        assertThat(isPasswordValidForCrowdUser(VALID_USERNAME, "password"), is(true));

        // log-in to persist cookie
        new LoginCookieHelper(VALID_USERNAME)
                .persistRememberMeCookie()
                .preCookUrl();
        assertThat("2 login cookies should get created", loginCookieDAO.findCookies(createdUser, null, null, null, null), iterableWithSize(2));

        // request reset
        long beforePassResetReq = System.currentTimeMillis();
        // The supplied string must be stored on the user with a reset timestamp no earlier than
        // the time taken just before the call.
        userManager.requestPasswordReset(VALID_USERNAME, "someSRnd");
        FecruUser passResetReqdUser = userDAO.getByUsername(VALID_USERNAME);
        assertThat(passResetReqdUser, notNullValue());
        assertThat(passResetReqdUser.getPasswordResetSRnd(), equalTo("someSRnd"));
        assertThat(passResetReqdUser.getPasswordResetTimeStamp(), greaterThanOrEqualTo(beforePassResetReq));

        // Requesting a reset alone must leave both cookies in place; only the actual reset deletes
        // them.
        assertThat("login cookies don't get deleted by requestPasswordReset", loginCookieDAO.findCookies(createdUser, null, null, null, null), iterableWithSize(2));

        // reset
        userManager.resetPassword(VALID_USERNAME, "newPass");

        // assert stuff
        FecruUser passResetUser = userDAO.getByUsername(VALID_USERNAME);
        // resetPassword clears the reset state: failed attempts 0, reset string null and reset
        // timestamp 0.
        assertThat(passResetUser, notNullValue());
        assertThat(passResetUser.getFailedLoginAttempts(), equalTo(0L));
        assertThat(passResetUser.getPasswordResetSRnd(), nullValue());
        assertThat(passResetUser.getPasswordResetTimeStamp(), equalTo(0L));

        assertThat("password reset", passResetUser, new UserMatcher.Builder().withUserName(VALID_USERNAME).build());
        assertThat(isPasswordValidForCrowdUser(VALID_USERNAME, "newPass"), is(true));

        // After the reset the cookies found for the originally created user must be gone.
        assertThat("login cookies deleted by password reset", loginCookieDAO.findCookies(createdUser, null, null, null, null), emptyIterable());
    }

    /**
     * importUser must return null for the given name, and neither the user table nor Crowd may
     * then hold that user.
     */
    private void testImportOfInvalidUserFails(final String userName, final String reason) throws Exception {
        assertThat(reason, userManager.importUser(new DummyAuthTok(userName)), nullValue());
        assertThat("invalid user was NOT imported", userManager.existsLicensedUser(userName), is(false));
        assertThat(crowdService.getUser(userName), nullValue());
    }

    /**
     * A successful import must return a Crowd-backed user under the expected name, recorded in the
     * table, in Crowd and in both default groups, since setup licenses both products.
     */
    private void testImportOfValidUserSucceeds(final String userName, final String expectedUserName, final String reason) throws Exception {
        final FecruUser importedUser = userManager.importUser(new DummyAuthTok(userName));
        assertThat(reason, importedUser, new UserMatcher.Builder().withUserName(expectedUserName).build());
        assertThat("valid user was imported", userManager.existsLicensedUser(expectedUserName), is(true));

        assertThat(importedUser.isCrowdBacked(), is(true));

        assertThat(groupMembershipManager.getGroupsForUser(expectedUserName), hasItems(GroupName.create("crucible-users"), GroupName.create("fisheye-users")));

        User crowdUser = crowdService.getUser(expectedUserName);
        assertThat(crowdUser.getName(), equalTo(expectedUserName));
    }

    /**
     * Import rules differ from addUser: "invalidName$$$" is accepted, while "$admin$" is refused
     * in any letter case, as the "$ADMin$" case shows.
     */
    @Test
    public void testImportUser() throws Exception {

        // password authenticated special admin user name cannot be imported
        testImportOfInvalidUserFails("$admin$", "password authenticated admin special user name disallowed");

        // user of valid name can be imported
        testImportOfValidUserSucceeds("validName", "validName", "user of valid name imported");

        // invalid name still allowed unless it is password authenticated special user name
        testImportOfValidUserSucceeds("invalidName$$$", "invalidName$$$", "invalid name still allowed unless it is password authenticated special user name");

        // case-insensitive password authenticated special user name disallowed
        testImportOfInvalidUserFails("$ADMin$", "non lowercase password authenticated special user disallowed if system forcing lowercase usernames");

    }

    /**
     * Importing the same custom token twice must not fail; the user then exists in the table, in
     * Crowd and in both default groups.
     */
    @Test
    public void testImportUser_importsExistingUserCustom() throws Exception {
        final String username = "customtwotimes";
        final CustomAuth.CustomAuthTok authTok = new CustomAuth.CustomAuthTok(new ExampleFishEyeAuthenticator.ExampleAuthToken(username));
        userManager.importUser(authTok);

        userManager.importUser(authTok);

        List<GroupName> userGroups = groupMembershipManager.getGroupsForUser(username);
        User crowdUser = crowdService.getUser(authTok.getUsername());

        assertThat("Should exist in cru_user", userDAO.existsAny(authTok.getUsername()), is(true));
        assertThat("Should be added to Crowd, as it is a Custom AuthTok", crowdUser, notNullValue());
        assertThat("Should get default groups, as it is a Custom AuthTok", userGroups, hasItems(GroupName.create("fisheye-users"), GroupName.create("crucible-users")));
    }

    /**
     * deleteUser with true leaves no enabled user but a row getUser still returns; importing via
     * an AJP token must restore the Crowd user and the default groups.
     */
    @Test
    public void testImportUser_reenablesDeletedUser() throws Exception {
        String user = "user";
        userManager.addUser(user, user, user, user, true);
        userManager.deleteUser(user, true);

        // make sure the actions are committed before importUser
        currentSessionProvider.currentSession().flush();
        currentSessionProvider.currentSession().clear();

        Optional<FecruUser> enabledUserAfterDelete = userManager.getEnabledUser(user);
        FecruUser userAfterDelete = userManager.getUser(user);
        userManager.importUser(new AJPAuth.AjpAuthTok(user));
        List<GroupName> userGroups = groupMembershipManager.getGroupsForUser(user);

        assertThat("Should exist in Crowd", crowdService.getUser(user), notNullValue());
        assertThat(enabledUserAfterDelete.isPresent(), equalTo(false));
        assertThat(userAfterDelete.getUsername(), equalTo(user));
        // should re-add the groups
        assertThat(userGroups, hasItems(GroupName.create("fisheye-users"), GroupName.create("crucible-users")));
    }

    /**
     * The user is disabled directly in Crowd; an AJP import must leave it disabled in Crowd and in
     * the table, with no groups.
     */
    @Test
    public void testImportUser_doesntReenableDisabledUser() throws Exception {
        String user = "user";
        userManager.addUser(user, user, user, user, false);
        crowdService.updateUser(ImmutableUser.newUser().name(user).active(false).toUser());

        // make sure the actions are committed before importUser
        currentSessionProvider.currentSession().flush();
        currentSessionProvider.currentSession().clear();

        userManager.importUser(new AJPAuth.AjpAuthTok(user));
        FecruUser afterImport = userManager.getUser(user);
        List<GroupName> userGroups = groupMembershipManager.getGroupsForUser(user);

        assertThat("Should still be disabled in Crowd", crowdService.getUser(user).isActive(), is(false));
        assertThat("Should be disabled in FeCru", afterImport.isEnabled(), is(false));
        assertThat("Shouldn't be in groups", userGroups, empty());
    }

    /**
     * The user is created straight in Crowd before import, so importUser must only add the table
     * row, not grant default groups.
     */
    @Test
    public void testImportUser_handlesUserAlreadyExisting() throws Exception {
        // Crowd API or other processes may create or modify the user in the external repository as the user logs in
        final String username = "createdDuringAuth";
        User user = crowdService.addUser(ImmutableUser.newUser().name(username).active(true).toUser(), "foobar");

        // make sure the actions are committed before importUser
        currentSessionProvider.currentSession().flush();
        currentSessionProvider.currentSession().clear();

        // One such scenario created by embedded crowd auth
        final FecruUser fecruUser = userManager.importUser(new EmbeddedCrowdAuthTok(user, false));
        assertThat(fecruUser.getId(), is(notNullValue()));
        assertThat(fecruUser.isCrowdBacked(), is(true));

        // Since the spy was reset in setup, verify's default of one call means exactly one
        // UserListChangedEvent was published after that reset.
        verify(eventPublisher).publish(argThat(instanceOf(UserListChangedEvent.class)));

        // In this case, the user should not get automatic default group membership.
        // The user already exists, so this client is getting the user in sync, not creating
        assertThat("Shouldn't get default groups, as it was created during auth",
                groupMembershipManager.getGroupsForUser(username),
                emptyIterable());
    }

    /**
     * mockAuth hands back a custom token and allows auto-add, so the delegated login must import
     * "user" and return a login holding that same token instance.
     */
    @Test
    public void testTryRequestDelegatedLogin() throws Exception {
        final CustomAuth.CustomAuthTok tok = new CustomAuth.CustomAuthTok(new ExampleFishEyeAuthenticator.ExampleAuthToken("user"));
        when(mockAuth.getToken(any(HttpServletRequest.class), any(HttpServletResponse.class))).thenReturn(tok);
        when(mockAuth.getAutoAdd()).thenReturn(true);

        final UserLogin userLogin = userManager.tryRequestDelegatedLogin(new MockHttpServletRequest(), new MockHttpServletResponse());

        assertThat(userLogin.getUsername(), equalTo("user"));
        assertThat(userLogin.getAuthTok(), sameInstance(tok));
    }

    @Test
    public void testTryRequestDelegatedLogin_noAutoAdd() throws Exception {
        final CustomAuth.CustomAuthTok tok = new CustomAuth.CustomAuthTok(new ExampleFishEyeAuthenticator.ExampleAuthToken("user"));
        when(mockAuth.getToken(any(HttpServletRequest.class), any(HttpServletResponse.class))).thenReturn(tok);
        // With auto-add off and no existing "user" account, the delegated login must return null.
        when(mockAuth.getAutoAdd()).thenReturn(false);

        final UserLogin userLogin = userManager.tryRequestDelegatedLogin(new MockHttpServletRequest(), new MockHttpServletResponse());

        // Since auto-add is false, unless the account exists already, this login will be considered invalid
        assertThat(userLogin, nullValue());
    }

    @Test
    public void testTryRequestDelegatedLogin_authFailed() throws Exception {
        // A null token from mockAuth means no delegated login, so the result must be null.
        when(mockAuth.getToken(any(HttpServletRequest.class), any(HttpServletResponse.class))).thenReturn(null);

        final UserLogin userLogin = userManager.tryRequestDelegatedLogin(new MockHttpServletRequest(), new MockHttpServletResponse());

        assertThat(userLogin, nullValue());
    }

    @Test
    public void testUpdateUser() throws Exception {
        final String username = "john";

        userManager.addUser(username, "John Kowalski", "kowalski@john.com", "password", false);

        String newEmail = "notkowalski@john.com";
        String newDisplayname = "John Notkowalski";

        // Arguments are username, new display name and new email, as the Crowd assertions below
        // confirm.
        userManager.updateUser(username, newDisplayname, newEmail);

        User updated = crowdService.getUser(username);

        Assert.assertThat(updated.getDisplayName(), equalTo(newDisplayname));
        Assert.assertThat(updated.getEmailAddress(), equalTo(newEmail));
    }


    /**
     * The mixed-case name is kept in Crowd and in the returned user, while lookups in both stores
     * by the lowercase form find the same user.
     */
    @Test
    public void testAddUser_shouldLowercaseUsernameInOurTableButKeepCaseInCrowd() throws Exception {
        final String username = "LOWERupper";

        final String lowerCase = username.toLowerCase();

        final FecruUser fecruUser = userManager.addUser(username, "Just in case ", "foo", "foo", false);
        final FecruUser lowerFecruUser = userManager.getUser(lowerCase);
        final User crowdUser = crowdService.getUser(username);
        final User lowerCrowdUser = crowdService.getUser(lowerCase);

        try {
            // Adding the same name again must throw IllegalArgumentException; the catch leaves the
            // test running to the assertions.
            userManager.addUser(username, "Another one", "bar", "bar", false);
            fail("Should fail creating user");
        }
        catch (IllegalArgumentException e) {
            // Should happen
        }

        Assert.assertTrue("should attach crowd user", fecruUser.isCrowdBacked());
        Assert.assertEquals("should return the preserved case name from crowd user", username, fecruUser.getUsername());
        Assert.assertEquals("crowd username should preserve case", username, crowdUser.getName());
        Assert.assertEquals("fecru user lookup should be case-insensitive", fecruUser, lowerFecruUser);
        Assert.assertEquals("crowd user lookup should be case-insensitive", crowdUser, lowerCrowdUser);
    }



    /**
     * Fifty users with default groups are paged one per request; following getNextPageRequest
     * until isLastPage must collect exactly 50 distinct users with FISHEYE_USER.
     */
    @Test
    public void testSearchPagedUsers() throws Exception {
        final int userCount = 50;
        createUsers(userCount);

        // A set drops repeats, so a size of 50 shows each created user came back on some page.
        final HashSet<FecruUser> all = new LinkedHashSet<FecruUser>();
        PageRequest pageRequest = PageRequest.create(0, 1);
        final UserSearchCriteria userSearchCriteria = UserSearchCriteria.create()
                .all()
                .withPermissions(GlobalPermissionType.FISHEYE_USER);

        boolean done = false;
        do {
            Page<FecruUser> page = userManager.searchUsers(userSearchCriteria, pageRequest);
            Iterables.addAll(all, page.getValues());

            if (!page.isLastPage()) {
                pageRequest = page.getNextPageRequest();
            } else {
                done = true;
            }
        } while (!done);

            assertThat(all, Matchers.hasSize(userCount));
    }

    @Test
    public void searchUsersShouldHandleDuplicateUsernames() throws Exception {
        // A second active directory using the internal directory implementation, so the same name
        // can exist in two directories.
        final ImmutableDirectory.Builder builder = ImmutableDirectory.newBuilder();
        builder.setName("second");
        builder.setActive(true);
        builder.setType(DirectoryType.CUSTOM);
        builder.setImplementationClass(InternalDirectory.class.getName());
        final Directory secondDir = crowdTestRule.addDirectory(builder.toDirectory());

        // "user0" goes into both directories; a search for "user" must list it once, with "user1"
        // and "user2".
        addUserToDirectory("user0", directory);
        addUserToDirectory("user1", directory);
        addUserToDirectory("user0", secondDir);
        addUserToDirectory("user2", secondDir);


        Iterable<FecruUser> users = userManager.searchUsers(UserSearchCriteria.create().named("user"), PageRequest.createDefault()).getValues();
        Assert.assertThat(users, containsInAnyOrder(hasProperty("username", equalTo("user0")),
                                                          hasProperty("username", equalTo("user1")),
                                                          hasProperty("username", equalTo("user2"))));
    }

    /**
     * With crucible-only on, a user only in "fisheye-users" is unlicensed by name, key or id,
     * while a "crucible-users" member is licensed.
     */
    @Test
    public void testLicensedUserOnCrucibleOnly() throws Exception {
        when(rootConfigRule.getRootConfig().isCrucibleOnly()).thenReturn(true);

        String feOnlyUser = "feOnlyUser";
        String fecruUser = "fecruUser";

        FecruUser feOnly = userManager.addUser(feOnlyUser, feOnlyUser, feOnlyUser, feOnlyUser, false);
        FecruUser fecru = userManager.addUser(fecruUser, fecruUser, fecruUser, fecruUser, false);

        // Add FE user to FE group
        groupMembershipManager.addUserToGroup(GroupName.create("fisheye-users"), feOnlyUser);
        // Add Fecru user to Fecru group
        groupMembershipManager.addUserToGroup(GroupName.create("crucible-users"), fecruUser);

        FecruUser resultFeOnly =  userManager.getLicensedUser(feOnlyUser);
        // Lookups by key and by id both pass the int value to the same getLicensedUser overload.
        FecruUser resultFeOnlyByKey = userManager.getLicensedUser(feOnly.getKey().intValue());
        FecruUser resultFeOnlyById = userManager.getLicensedUser(feOnly.getId().intValue());
        boolean resultExistFeOnly = userManager.existsLicensedUser(feOnlyUser);
        FecruUser resultFecru = userManager.getLicensedUser(fecruUser);
        FecruUser resultFecruByKey = userManager.getLicensedUser(fecru.getKey().intValue());
        FecruUser resultFecruById = userManager.getLicensedUser(fecru.getId().intValue());
        boolean resultExistFecru = userManager.existsLicensedUser(fecruUser);


        Assert.assertNull(resultFeOnly);
        Assert.assertNull(resultFeOnlyByKey);
        Assert.assertNull(resultFeOnlyById);
        Assert.assertFalse(resultExistFeOnly);
        Assert.assertNotNull(resultFecru);
        Assert.assertNotNull(resultFecruByKey);
        Assert.assertNotNull(resultFecruById);
        Assert.assertTrue(resultExistFecru);

    }

    /**
     * With crucible-only off, membership in either default group is enough, so every lookup for
     * both users succeeds.
     */
    @Test
    public void testLicensedUserOnFecruOnly() throws Exception {
        when(rootConfigRule.getRootConfig().isCrucibleOnly()).thenReturn(false);

        String feOnlyUser = "feOnlyUser";
        String fecruUser = "fecruUser";

        FecruUser feOnly = userManager.addUser(feOnlyUser, feOnlyUser, feOnlyUser, feOnlyUser, false);
        FecruUser fecru = userManager.addUser(fecruUser, fecruUser, fecruUser, fecruUser, false);

        // Add FE user to FE group
        groupMembershipManager.addUserToGroup(GroupName.create("fisheye-users"), feOnlyUser);
        // Add Fecru user to Fecru group
        groupMembershipManager.addUserToGroup(GroupName.create("crucible-users"), fecruUser);

        FecruUser resultFeOnly =  userManager.getLicensedUser(feOnlyUser);
        FecruUser resultFeOnlyByKey = userManager.getLicensedUser(feOnly.getKey().intValue());
        FecruUser resultFeOnlyById = userManager.getLicensedUser(feOnly.getId().intValue());
        boolean resultExistFeOnly = userManager.existsLicensedUser(feOnlyUser);
        FecruUser resultFecru = userManager.getLicensedUser(fecruUser);
        FecruUser resultFecruByKey = userManager.getLicensedUser(fecru.getKey().intValue());
        FecruUser resultFecruById = userManager.getLicensedUser(fecru.getId().intValue());
        boolean resultExistFecru = userManager.existsLicensedUser(fecruUser);


        Assert.assertNotNull(resultFeOnly);
        Assert.assertNotNull(resultFeOnlyByKey);
        Assert.assertNotNull(resultFeOnlyById);
        Assert.assertTrue(resultExistFeOnly);
        Assert.assertNotNull(resultFecru);
        Assert.assertNotNull(resultFecruByKey);
        Assert.assertNotNull(resultFecruById);
        Assert.assertTrue(resultExistFecru);

    }

    @Test
    public void testLogin_shouldFailWhenAuthReturnsNull() throws Exception {
        FecruUser user = userManager.addUser(VALID_USERNAME, VALID_USERNAME, VALID_USERNAME, "password", true);

        // authenticate returns null for any arguments, which login must treat as a failed attempt.
        when(mockAuth.authenticate(anyString(), anyString() , anyObject(), anyObject())).thenReturn(null);
        long failedLoginAttempts = user.getFailedLoginAttempts();

        final UserLogin login = userManager.login(new DummyHttpServletRequest(), new DummyHttpServletResponse(), VALID_USERNAME, "password", false);

        assertThat(login, equalTo(null));
        // The count is read from the object addUser returned and must have gone up by exactly one.
        assertThat(user.getFailedLoginAttempts(), equalTo(failedLoginAttempts+1));
    }

    @Test
    public void testLogin_shouldFailWhenAuthThrows() throws Exception {
        FecruUser user = userManager.addUser(VALID_USERNAME, VALID_USERNAME,VALID_USERNAME, "password", true);

        // authenticate throws, and login is attempted as "username", not the created user.
        when(mockAuth.authenticate(anyString(), anyString(), anyObject(), anyObject())).thenThrow(new AuthenticationException(new RuntimeException()));
        long failedLoginAttempts = user.getFailedLoginAttempts();

        final UserLogin login = userManager.login(new DummyHttpServletRequest(), new DummyHttpServletResponse(), "username", "password", false);

        assertThat(login, equalTo(null));
        // login must return null, and the created user's failed-attempt count must be unchanged.
        assertThat(user.getFailedLoginAttempts(), equalTo(failedLoginAttempts));
    }

    @Test
    public void testLogin_shouldImportUsers() throws Exception {
        final HttpServletRequest req = new MockHttpServletRequest();
        final HttpServletResponse resp = new MockHttpServletResponse();

        final CustomAuth.CustomAuthTok tok = new CustomAuth.CustomAuthTok(new ExampleFishEyeAuthenticator.ExampleAuthToken("username"));

        // Stubbed only for these exact request and response objects, so login must pass them
        // through unchanged.
        when(mockAuth.authenticate("username", "password", req, resp)).thenReturn(tok);
        when(mockAuth.getAutoAdd()).thenReturn(true);

        final UserLogin login = userManager.login(req, resp, "username", "password", false);

        assertThat(login.getUsername(), equalTo("username"));
        // With auto-add on, login must import the user and return a login holding the same token
        // instance.
        assertThat(login.getAuthTok(), sameInstance((AuthTok) tok));

    }

    @Test
    public void testLogin_shouldntImportDisabledUsers() throws Exception {
        // The user exists but is disabled in Crowd, while mockAuth still authenticates it and
        // allows auto-add.
        String user = "user";
        userManager.addUser(user, user, user, user, false);
        crowdService.updateUser(ImmutableUser.newUser().name(user).active(false).toUser());

        final HttpServletRequest req = new MockHttpServletRequest();
        final HttpServletResponse resp = new MockHttpServletResponse();

        final CustomAuth.CustomAuthTok tok = new CustomAuth.CustomAuthTok(new ExampleFishEyeAuthenticator.ExampleAuthToken("username"));

        when(mockAuth.authenticate(user, user, req, resp)).thenReturn(tok);
        when(mockAuth.getAutoAdd()).thenReturn(true);

        final UserLogin login = userManager.login(req, resp, user, user, false);
        final FecruUser dbUser = userManager.getUser(user);
        final User crowdUser = crowdService.getUser(user);
        final List<GroupName> userGroups = groupMembershipManager.getGroupsForUser(user);

        // login must return null and leave the user disabled in both stores and outside every
        // group.
        assertThat(login, nullValue());
        assertThat(dbUser.isEnabled(), is(false));
        assertThat(crowdUser.isActive(), is(false));
        assertThat(userGroups, is(empty()));
    }

    @Test
    public void testAutoAutoAddGroupOnUserAuthentication() throws Exception {
        // The user is added without default groups and then marked active in Crowd before logging
        // in.
        String user = "user";
        // create a new user without default groups
        userManager.addUser(user, user, user, user, false);
        // enable the user in crowd
        crowdService.updateUser(ImmutableUser.newUser().name(user).active(true).toUser());

        final HttpServletRequest req = new MockHttpServletRequest();
        final HttpServletResponse resp = new MockHttpServletResponse();

        // answer to the AuthTok that would be created from authentication and, that assigns a fisheye user to fisheye enabled group
        final EmbeddedCrowdAuthTok tok = new EmbeddedCrowdAuthTok(mock(User.class), false);
        // The answer adds the user to "fisheye-users" while login is inside authenticate, then
        // returns the token, so membership exists before login checks the user.
        when(mockAuth.authenticate(user, user, req, resp)).thenAnswer(new Answer<AuthTok>() {
            @Override
            public AuthTok answer(InvocationOnMock invocation) throws Throwable {
                groupMembershipManager.addUserToGroup(GroupName.create("fisheye-users"), user);
                return tok;
            }
        });

        when(mockAuth.getAutoAdd()).thenReturn(true);


        final UserLogin login = userManager.login(req, resp, user, user, false);

        // With that membership, login must succeed and return the answer's token instance.
        assertNotNull("user should be successfully authenticated", login);

        assertThat(login.getUsername(), equalTo(user));
        assertThat(login.getAuthTok(), sameInstance((AuthTok)tok));
    }

    /**
     * Adds a passwordless user to the given directory through the directory manager, and creates a
     * table row only if none exists, so a name added to two directories gets one row.
     */
    private void addUserToDirectory(String username, Directory directory) throws Exception {
        directoryManager.addUser(directory.getId(), new UserTemplate(ImmutableUser.newUser().name(username).directoryId(directory.getId()).toUser()), PasswordCredential.NONE);

        if (!userDAO.existsAny(username)) {
            userDAO.create(new FecruUser(username));
        }
    }

    /**
     * The Crowd user must be in the setup directory and the table user must carry the same name.
     */
    private void assertUserExists(String username) {
        User crowdUser = crowdService.getUser(username);
        FecruUser fecruUser = userManager.getUser(username);

        assertThat(crowdUser.getName(), equalTo(username));
        assertThat(crowdUser.getDirectoryId(), equalTo(directory.getId()));

        assertThat(fecruUser.getUsername(), equalTo(username));
    }

    /**
     * Fluent helper for the cookie tests; each step returns this so calls can be chained.
     */
    private class LoginCookieHelper {
        private final String userName;

        LoginCookieHelper(String userName) {
            this.userName = userName;
        }

        /**
         * Requires a table row for the name, then asks the manager to create a remember-me cookie
         * for that user.
         */
        LoginCookieHelper persistRememberMeCookie() {
            FecruUser user = userDAO.getByUsername(userName);
            Assert.assertThat(user, notNullValue());
            userManager.createRememberMeCookie(user, true);
            return this;
        }

        /**
         * Builds a mock request whose "feuser" attribute is a mock login returning the helper's
         * name, then calls preCookUrl on "/static" with true.
         */
        LoginCookieHelper preCookUrl() {
            HttpServletRequest  reqMock = mock(HttpServletRequest.class);
            UserLogin ulMock = mock(UserLogin.class);
            when(reqMock.getAttribute("feuser")).thenReturn(ulMock);
            when(ulMock.getUsername()).thenReturn(userName);

            userManager.preCookUrl(reqMock, "/static", true);
            return this;
        }
    }
}
