/*
 * Integration test for paged user search: it builds a real DefaultUserManager from Spring-supplied
 * DAOs and services plus Mockito mocks, creates users named with a common prefix and a running
 * number, and checks the pages that searchUsers returns. Some users are added through
 * UserPermissionsTestRule.addFecruUser and the rest through userManager.addUser. The assertions
 * expect only the addFecruUser ones to match a FISHEYE_USER permission filter. Pages are walked by
 * PagedResourceFetchHelper, and each user is reduced to its number so that pages can be compared
 * as integer lists. Class-level @Transactional with defaultRollback discards the users created by
 * each test.
 */
package com.evbevex.fisheye.user;

import com.atlassian.crowd.embedded.api.ApplicationFactory;
import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.manager.application.ApplicationService;
import com.atlassian.crowd.manager.directory.DirectoryManager;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.extras.api.ProductLicense;
import com.atlassian.fecru.license.LicenseManager;
import com.atlassian.fecru.properties.UserRepositoryPropertyManager;
import com.atlassian.fecru.user.CrowdTestRule;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fecru.user.LoginCookieDAO;
import com.atlassian.fecru.user.UserPermissionsTestRule;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.fisheye.user.permissions.DefaultGlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalGroupPermissionDao;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.atlassian.fisheye.user.permissions.GlobalUserPermissionDao;
import com.atlassian.fisheye.user.permissions.PagedResourceFetchHelper;
import com.atlassian.fisheye.user.permissions.cache.EagerGlobalPermissionCacheLoader;
import com.atlassian.fisheye.user.permissions.cache.GlobalPermissionCache;
import com.atlassian.fisheye.user.permissions.cache.RepositoryPermissionCache;
import com.atlassian.fisheye.user.permissions.cache.SyncGlobalPermissionCache;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.crucible.model.managers.RepositoryPermissionManager;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.SecurityType;
import com.evbevex.fisheye.license.LicenseInfo;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.evbevex.fisheye.web.WatchDAO;

import java.util.List;
import java.util.function.Function;

import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Checks whether search works correctly with pagination
 */
@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration(value = {"classpath:/tests-db-spring-context-level3-manager.xml",
        "classpath:/tests-db-spring-context-crowd.xml"})
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultUserManagerPermissionSearchTest {

    // Used both to group created users into blocks and as the requested search page size, so when
    // every user matches, each block of three becomes one result page.
    private static final int PAGE_SIZE = 3;

    // Common prefix shared by user creation, the named() search filter and the result mapper,
    // which strips exactly this many characters before parsing the number.
    private static final String USER_NAME = "paged-search-user";

    private Auth mockAuth;

    private AdminUserConfig mockAdminUserConfig;


    private AuthenticationFactory mockAuthenticationFactory;

    private ProductLicense mockFeLicense;
    private ProductLicense mockCruLicense;

    private LicenseInfo mockLicenseInfo;

    private LicenseManager mockLicenseManager;

    // Its root config is stubbed in setup with Mockito's when(), so getRootConfig() must return a
    // mock.
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    // Injected by the Spring runner when the test instance is prepared, and then applied by JUnit
    // as a rule. setup also calls createInternalDirectory on it.
    @Autowired
    @Rule
    public CrowdTestRule crowdTestRule;

    // Not annotated @Rule, so JUnit never runs it. setup builds it from the managers created there
    // and calls before(), and tearDown calls after().
    public UserPermissionsTestRule userPermissionsTestRule;




    @Autowired
    private FecruUserDAO userDAO;

    @Autowired
    private LoginCookieDAO loginCookieDAO;

    @Autowired
    private WatchDAO watchDAO;

    @Autowired
    private TxTemplate txTemplate;

    @Autowired
    private CrowdService crowdService;

    @Autowired
    private DirectoryManager directoryManager;

    @Autowired
    private ApplicationService applicationService;

    @Autowired
    private ApplicationFactory applicationFactory;

    @Autowired
    private UserRepositoryPropertyManager userRepositoryPropertyManager;

    @Autowired
    private GlobalGroupPermissionDao globalGroupPermissionDao;

    @Autowired
    private GlobalUserPermissionDao globalUserPermissionDao;

    // Second field of the same type as userDAO. Only this one is passed to
    // DefaultGlobalPermissionManager; userDAO goes to the group membership and user managers.
    @Autowired
    private FecruUserDAO fecruUserDAO;

    @Autowired
    private RepositoryPermissionManager repositoryPermissionManager;

    @Autowired
    private EventPublisher eventPublisher;

    private DefaultGlobalPermissionManager globalPermissionManager;

    private DefaultUserManager userManager;

    private CommitterUserMappingManager mockCommitterUserMappingManager;

    private CurrentSessionProvider mockCurrentSessionProvider;

    private RepositoryPermissionCache mockRepositoryPermissionCache;

    private DefaultGroupMembershipManager groupMembershipManager;

    @Before
    public void setup() throws Exception {
        mockAuth = mock(Auth.class);
        mockAdminUserConfig = mock(DefaultAdminUserConfig.class);
        mockAuthenticationFactory = mock(AuthenticationFactory.class);
        mockFeLicense = mock(ProductLicense.class);
        mockCruLicense = mock(ProductLicense.class);
        mockLicenseInfo = mock(LicenseInfo.class);
        mockLicenseManager = mock(LicenseManager.class);
        mockCurrentSessionProvider = mock(CurrentSessionProvider.class);
        // Any code under test that asks for the current Hibernate session gets a mock Session
        // instead of null.
        when(mockCurrentSessionProvider.currentSession()).thenReturn(mock(Session.class));
        mockCommitterUserMappingManager = mock(CommitterUserMappingManager.class);
        mockRepositoryPermissionCache = mock(RepositoryPermissionCache.class);

        when(mockLicenseInfo.getFisheyeLicense()).thenReturn(mockFeLicense);
        when(mockLicenseInfo.getCrucibleLicense()).thenReturn(mockCruLicense);
        // Only the FishEye license reports unlimited users. The Crucible license mock is
        // unstubbed, so its boolean methods return Mockito's default false.
        when(mockFeLicense.isUnlimitedNumberOfUsers()).thenReturn(true);
        when(rootConfigRule.getRootConfig().getLicense()).thenReturn(mockLicenseInfo);

        // Every SecurityType maps to the same mock Auth.
        when(mockAuthenticationFactory.getAuth(any(SecurityType.class))).thenReturn(mockAuth);
        groupMembershipManager = new DefaultGroupMembershipManager(crowdService, userDAO, eventPublisher);
        // This single cache instance, loaded eagerly from the group and user permission DAOs and
        // group memberships, is shared by the global permission manager and by the permissions
        // test rule built below.
        final GlobalPermissionCache globalPermissionCache = new SyncGlobalPermissionCache(
                new EagerGlobalPermissionCacheLoader(globalGroupPermissionDao, globalUserPermissionDao, groupMembershipManager));
        globalPermissionManager = new DefaultGlobalPermissionManager(globalGroupPermissionDao, globalUserPermissionDao, fecruUserDAO, eventPublisher, globalPermissionCache);
        // Mixes real beans with mocks. The root config comes from the rule, licensing and admin
        // configuration are mocks, and the null argument is passed as is.
        userManager = new DefaultUserManager(loginCookieDAO, watchDAO, userDAO, txTemplate, rootConfigRule.getRootConfig(),
                mockAuthenticationFactory, mockLicenseManager, directoryManager,
                null, userRepositoryPropertyManager, crowdService, applicationService, applicationFactory, groupMembershipManager,
                globalPermissionManager, repositoryPermissionManager, mockAdminUserConfig, mockRepositoryPermissionCache, eventPublisher);
        userManager.setCommitterUserMappingManager(mockCommitterUserMappingManager);

        // Stubbed after construction, so the root config hands out this exact manager from here
        // on.
        when(rootConfigRule.getRootConfig().getUserManager()).thenReturn(userManager);
        // The directory is created before the permissions rule's before() and before
        // userManager.init(). init runs last, once all collaborators and stubs are in place.
        crowdTestRule.createInternalDirectory();
        userPermissionsTestRule = new UserPermissionsTestRule(globalPermissionManager, globalPermissionCache, groupMembershipManager, userManager);
        userPermissionsTestRule.before();

        userManager.init();
    }

    @After
    public void tearDown() throws Exception {
        // Pairs with the manual before() call in setup, since JUnit does not manage this rule.
        userPermissionsTestRule.after();
    }

    @Test
    public void testSearchUsersWithoutSpecifyingPermissions() throws Exception {
        // Three blocks of three FISHEYE_USER users give numbers 0..8. A search by name alone
        // yields three full pages in ascending order.
        final int noExpectedPages = 3;
        buildPagesAndAddUsers(noExpectedPages, i -> GlobalPermissionType.FISHEYE_USER);

        final UserSearchCriteria userSearchCriteria = UserSearchCriteria.create().named(USER_NAME);
        final List<List<Integer>> pages = fetchPagedUsers(userSearchCriteria, PAGE_SIZE, noExpectedPages);

        assertEquals("Size of pages doesn't match", 3, pages.size());
        assertThat(pages.get(0), contains(0, 1, 2));
        assertThat(pages.get(1), contains(3, 4, 5));
        assertThat(pages.get(2), contains(6, 7, 8));
    }

    @Test
    public void testSearchUsersWithAllUsersMatchingPermissions() throws Exception {
        // Same data as the previous test, but the permission filter is applied. Since every user
        // qualifies, the pages are identical.
        final int noExpectedPages = 3;
        buildPagesAndAddUsers(noExpectedPages, i -> GlobalPermissionType.FISHEYE_USER);

        final UserSearchCriteria userSearchCriteria = UserSearchCriteria.create().named(USER_NAME)
                .withPermissions(GlobalPermissionType.FISHEYE_USER);
        final List<List<Integer>> pages = fetchPagedUsers(userSearchCriteria, PAGE_SIZE, noExpectedPages);

        assertEquals("Size of pages doesn't match", 3, pages.size());
        assertThat(pages.get(0), contains(0, 1, 2));
        assertThat(pages.get(1), contains(3, 4, 5));
        assertThat(pages.get(2), contains(6, 7, 8));
    }

    @Test
    public void testSearchUsersWithEverySecondUserMatchingPermissions() throws Exception {
        // Three blocks are built (nine users, 0..8), but only the even numbers 0, 2, 4, 6 and 8
        // get the permission. Five matches at page size 3 fill two pages: [0, 2, 4] and [6, 8].
        final int noExpectedPages = 2;
        buildPagesAndAddUsers(noExpectedPages + 1, i -> (i % 2 == 0) ? GlobalPermissionType.FISHEYE_USER : null);

        final UserSearchCriteria userSearchCriteria = UserSearchCriteria.create().named(USER_NAME)
                .withPermissions(GlobalPermissionType.FISHEYE_USER);
        final List<List<Integer>> pages = fetchPagedUsers(userSearchCriteria, PAGE_SIZE, noExpectedPages);

        assertEquals("Size of pages doesn't match", 2, pages.size());
        assertThat(pages.get(0), contains(0, 2, 4));
        assertThat(pages.get(1), contains(6, 8));
    }

    @Test
    public void testSearchUsersOnlyLastPageMatching() throws Exception {
        final int noExpectedPages = 1;
        // Nine users are built; the lambda grants the permission only to numbers 6, 7 and 8. The
        // two leading blocks of non-matching users must be skipped to yield a single full page.
        buildPagesAndAddUsers(noExpectedPages + 2, i -> (i >= 6) ? GlobalPermissionType.FISHEYE_USER : null);

        final UserSearchCriteria userSearchCriteria = UserSearchCriteria.create().named(USER_NAME)
                .withPermissions(GlobalPermissionType.FISHEYE_USER);
        final List<List<Integer>> pages = fetchPagedUsers(userSearchCriteria, PAGE_SIZE, noExpectedPages);

        assertEquals("Size of pages doesn't match", 1, pages.size());
        assertThat(pages.get(0), contains(6, 7, 8));
    }

    @Test
    public void testSearchUsersOnlyFirstPageMatching() throws Exception {
        final int noExpectedPages = 1;
        // Only numbers 0, 1 and 2 match, so the first block forms the only page and the six plain
        // users after it add nothing.
        buildPagesAndAddUsers(noExpectedPages + 2, i -> (i < 3) ? GlobalPermissionType.FISHEYE_USER : null);

        final UserSearchCriteria userSearchCriteria = UserSearchCriteria.create().named(USER_NAME)
                .withPermissions(GlobalPermissionType.FISHEYE_USER);
        final List<List<Integer>> pages = fetchPagedUsers(userSearchCriteria, PAGE_SIZE, noExpectedPages);

        assertEquals("Size of pages doesn't match", 1, pages.size());
        assertThat(pages.get(0), contains(0, 1, 2));
    }

    @Test
    public void testSearchUsersOnlyOneItem() throws Exception {
        final int noExpectedPages = 1;
        // Of the nine users only number 5, the last of the middle block, matches, giving one page
        // holding a single element.
        buildPagesAndAddUsers(noExpectedPages + 2, i -> (i == 5) ? GlobalPermissionType.FISHEYE_USER : null);

        final UserSearchCriteria userSearchCriteria = UserSearchCriteria.create().named(USER_NAME)
                .withPermissions(GlobalPermissionType.FISHEYE_USER);
        final List<List<Integer>> pages = fetchPagedUsers(userSearchCriteria, PAGE_SIZE, noExpectedPages);

        assertEquals("Size of pages doesn't match", 1, pages.size());
        assertThat(pages.get(0), contains(5));
    }

    @Test
    public void testSearchUsersWithNoneUserMatchingPermissions() throws Exception {
        final int noExpectedPages = 1;
        // Every user is created through addUser without the permission. With expectedNoPages of 1,
        // the helper returns one page, which must be empty.
        buildPagesAndAddUsers(noExpectedPages + 2, i -> null);

        final UserSearchCriteria userSearchCriteria = UserSearchCriteria.create().named(USER_NAME)
                .withPermissions(GlobalPermissionType.FISHEYE_USER);
        final List<List<Integer>> pages = fetchPagedUsers(userSearchCriteria, PAGE_SIZE, noExpectedPages);

        assertEquals("Size of pages doesn't match", 1, pages.size());
        assertTrue("Page should be empty", pages.get(0).isEmpty());
    }

    /**
     * Builds specified number of pages for test purposes.
     * Each user has name built using this sequence: {USER_NAME}(userNumber)
     * User numbering is continuous, typical user list would look like this: paged-search-user0, paged-search-user1, paged-search-user2
     *
     * @param noPages         number of pages
     * @param userPermissions permissions of user having index number
     * @throws LicensePolicyException
     */
    private void buildPagesAndAddUsers(int noPages, Function<Integer, GlobalPermissionType> userPermissions) throws LicensePolicyException {
        // User numbers run continuously across blocks: no = i * PAGE_SIZE + j. For example, block
        // 2 slot 1 gives 2 * 3 + 1 = 7, so the name is USER_NAME + 7.
        for (int i = 0; i < noPages; i++) {
            for (int j = 0; j < PAGE_SIZE; j++) {
                final int no = i * PAGE_SIZE + j;
                final String userName = USER_NAME + no;
                // The function receives the user's overall number, not the slot within the block.
                // This lets tests pick matching users by position, as in i % 2 == 0 or i >= 6.
                final GlobalPermissionType permission = userPermissions.apply(no);
                // A null result still creates the user, through userManager.addUser with the name
                // repeated in all four string arguments and false. The test rule is bypassed here.
                if (permission == null) {
                    userManager.addUser(userName, userName, userName, userName, false).getDisplayName();
                } else if (permission == GlobalPermissionType.CRUCIBLE_USER) {
                    userPermissionsTestRule.addFecruUser(userName)
                            .getDisplayName();
                } else if (permission == GlobalPermissionType.FISHEYE_USER) {
                    userPermissionsTestRule.addFecruUser(userName)
                            .getDisplayName();
                }
            }
        }
    }

    /**
     * Searches users for specified criteria fetching all pages using pagination helper
     *
     * @param criteria        search criteria
     * @param requestedSize   page size
     * @param expectedNoPages expecting fetched number of pages
     * @return returns all pages, page is represented as list of users - each user is represented as an integer
     */
    private List<List<Integer>> fetchPagedUsers(UserSearchCriteria criteria, int requestedSize, int expectedNoPages) {
        // The helper receives the page size, the number of pages expected, a function that runs
        // the search for each page request, and a mapper that turns each returned user into its
        // number.
        return PagedResourceFetchHelper.fetchPagedResource(requestedSize, expectedNoPages,
                pageRequest -> userManager.searchUsers(criteria, pageRequest),
                fecruUser -> {
                    // Drops the USER_NAME prefix, e.g. "paged-search-user7" becomes "7". A
                    // username that does not start with the prefix would leave non-digits, and
                    // parseInt would throw NumberFormatException.
                    String usernameWithoutPrefix = fecruUser.getUsername().substring(USER_NAME.length());
                    return Integer.parseInt(usernameWithoutPrefix);
                });
    }
}
