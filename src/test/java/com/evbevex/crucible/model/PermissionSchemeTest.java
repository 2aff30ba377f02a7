/*
 * Exercises permission schemes against a blank database built by ModelUtils. It uses a real
 * DefaultPermissionManager over Hibernate DAOs, while the user, group and global-permission
 * managers are mocked. setUp installs a RootConfig whose security type and user manager the tests
 * control, and tearDown commits the open transaction, drops the database and restores the earlier
 * config. The tests cover refusing to delete the default scheme, resolving grants for all users,
 * anonymous users, named users, groups and review roles, and case-insensitive group matching.
 * Several mock answers read the cruDisabledUsers and addedUsers fields at call time, so filling
 * those fields after a stub is registered still changes what it returns.
 */
package com.evbevex.crucible.model;

import com.atlassian.crucible.activity.lucene.ReviewItemIndexer;
import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAOImpl;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.hibernate.HibernateUtilCurrentSessionProvider;
import com.evbevex.crucible.model.dao.HibernatePermissionSchemeDAO;
import com.evbevex.crucible.model.dao.HibernateProjectDAO;
import com.evbevex.crucible.model.dao.HibernateReviewDAO;
import com.evbevex.crucible.model.dao.PermissionSchemeDAO;
import com.evbevex.crucible.model.dao.ProjectDAO;
import com.evbevex.crucible.model.dao.ReviewDAO;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.model.managers.impl.DefaultPermissionManager;
import com.evbevex.crucible.model.managers.impl.DefaultSecureProjectManager;
import com.evbevex.crucible.util.DummyConfig;
import com.evbevex.crucible.util.DummyConfigDocument;
import com.evbevex.crucible.util.DummyReviewItemIndexer;
import com.evbevex.crucible.util.DummyReviewManager;
import com.evbevex.crucible.util.DummySPIUserUtils;
import com.evbevex.crucible.util.DummySecurityType;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.config1.SecurityType;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.DummyWatchManager;
import com.evbevex.fisheye.web.WatchManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;
import org.springframework.context.ApplicationContext;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.core.Is.is;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class PermissionSchemeTest extends PrincipalTestSupport {
    private ModelUtils mu;
    private SecurityType securityType;
    /**
     * User names for which the stubbed isCrucibleEnabled answers false; the stub reads this set on
     * every call, so names added mid-test take effect at once.
     */
    private Set<String> cruDisabledUsers = new HashSet<String>();
    /**
     * Every user created through addUser, keyed by user name; the licensed-user stub in
     * testPermScheme looks names up here, so any name never added comes back as null.
     */
    private Map<String, FecruUser> addedUsers = new HashMap<String, FecruUser>();
    /**
     * AppConfig holds its config statically, so the config in place before setUp is kept here and
     * put back in tearDown to stop one test's config leaking into the next.
     */
    private RootConfig oldRootConfig;
    private PermissionManager permissionManager;
    private UserManager userManager;
    private GroupMembershipManager groupMembershipManager;
    private DefaultSecureProjectManager secureProjectManager;
    private GlobalPermissionManager globalPermissionManager;
    private PermissionSchemeDAO permissionSchemeDAO ;
    private ProjectDAO projectDAO;
    private ReviewDAO reviewDAO;
    private FecruUserDAOImpl userDAO;

    @Override
    protected void setUp() throws Exception {
        // Each test gets a fresh blank database, so scheme counts and ids start from the same
        // baseline every time.
        mu = new ModelUtils();
        mu.createBlankDB();
        // Security config
        securityType = new DummySecurityType(true, true);

        DummyConfigDocument config = new DummyConfigDocument(new DummyConfig(securityType));

        // Set up Crucible AppConfig -- just enough so project manager thinks this is initialized.

        userManager = mock(UserManager.class);
        // The answer is computed per call: any user name not in cruDisabledUsers counts as
        // Crucible-enabled, including names never created.
        when(userManager.isCrucibleEnabled(anyString())).thenAnswer(new Answer<Boolean>() {
            public Boolean answer(InvocationOnMock invocation) throws Throwable {
                return !cruDisabledUsers.contains(invocation.getArguments()[0]);
            }
        });
        groupMembershipManager = mock(GroupMembershipManager.class);
        // Anonymous RootConfig that only overrides getUserManager, so code that reaches the user
        // manager through the global config gets the mock above.
        RootConfig root = new RootConfig() {
            public UserManager getUserManager() {
                return userManager;
            }
        };

        root.setConfig(config);
        // The current config must be saved before resetConfig replaces it; doing it the other way
        // round would lose the config tearDown needs to restore.
        oldRootConfig = AppConfig.getsConfig();
        AppConfig.resetConfig(root);

        // Every DAO gets a session provider over HibernateUtil's current session, so all of them
        // share whatever transaction the test has open.
        permissionSchemeDAO = new HibernatePermissionSchemeDAO(new HibernateUtilCurrentSessionProvider());
        projectDAO = new HibernateProjectDAO(new HibernateUtilCurrentSessionProvider());
        reviewDAO = new HibernateReviewDAO(new HibernateUtilCurrentSessionProvider());
        userDAO = new FecruUserDAOImpl();
        userDAO.setCurrentSessionProvider(new HibernateUtilCurrentSessionProvider());
        // Unstubbed boolean calls on a Mockito mock return false, so no user holds a global
        // permission until testPermScheme stubs hasPermission.
        globalPermissionManager = mock(GlobalPermissionManager.class);
        permissionManager = new DefaultPermissionManager(permissionSchemeDAO, projectDAO, reviewDAO, new HibernateUtilCurrentSessionProvider(), userManager, groupMembershipManager, mock(EffectiveUserProvider.class), globalPermissionManager, ModelUtils.getTxTemplate());
        // Kept in a field so setupSpringContext can hand this instance back as the
        // "secureProjectManager" bean.
        secureProjectManager = new DefaultSecureProjectManager(permissionManager, groupMembershipManager, ModelUtils.getProjectManager(), root, new HibernateUtilCurrentSessionProvider());
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // Commits whatever transaction the test left open before the database is destroyed.
        HibernateUtil.commitTransaction();
        mu.destroyDB();

        AppConfig.resetConfig(oldRootConfig);
    }

    /**
     * The default scheme must survive a delete request, while an ordinary scheme created here must
     * really disappear.
     */
    public void testShouldNotAllowDefaultPermissionSchemeDeletion() throws Exception {

        PermissionScheme defaultScheme = permissionManager.getDefaultPermissionScheme();
        try {
            // Deleting by the default scheme's name is expected to throw IllegalArgumentException;
            // reaching the next line means it did not.
            permissionManager.deletePermissionSchemeByName(defaultScheme.getName());
            fail("should throw IllegalArgumentException when deleting default permission scheme");
        }
        catch (IllegalArgumentException expected) {
        }
        assertTrue(permissionManager.getDefaultPermissionScheme() != null );
        // Comparing ids shows that the default scheme is still the same persisted row, not merely
        // that some default exists.
        assertTrue(defaultScheme.getId().equals(permissionManager.getDefaultPermissionScheme().getId()));

        // A new scheme gets an id once created; that id is what the loop below uses to confirm the
        // deletion.
        PermissionScheme deletableScheme = permissionManager.createPermissionScheme("deletable scheme");
        Integer id = deletableScheme.getId();
        assertNotNull(id);
        try {
            permissionManager.deletePermissionSchemeByName(deletableScheme.getName());
        }
        catch (IllegalArgumentException ignore) {
            fail("should not throw IllegalArgumentException when deleting a deletable permission scheme");
        }
        // Deletion is checked by scanning every remaining scheme for the saved id, because
        // deletePermissionSchemeByName returns nothing to check.
        for(PermissionScheme permissionScheme : permissionManager.getPermissionSchemes()){
            if(id.equals(permissionScheme.getId())){
                fail("deletion failed");
            }
        }
    }



    public void testPermScheme() throws Exception {
        // Registers the mocked Spring beans before any manager work inside the transaction begins.
        setupSpringContext();
        HibernateUtil.beginTransaction();

        // setup review permission scheme
        assertEquals(2, Iterables.size(permissionManager.getPermissionSchemes()));

        // create principals for test permissions
        FecruUser fred = addUser("fred");
        FecruUser jim = addUser("jim");
        FecruUser jane = addUser("jane");
        FecruUser notCruUser = addUser("notCruUser");
        // notCruUser stays a persisted user but is made Crucible-disabled below, so the checks can
        // tell disabled users from ordinary ones.
        userDAO.create(notCruUser);
        HibernateUtil.currentSession().flush();

        // From here on the isCrucibleEnabled stub answers false for notCruUser.
        cruDisabledUsers.add(notCruUser.getUsername());
        HibernateUtil.currentSession().flush();

        // create project
        PermissionScheme permissionScheme1 = new PermissionScheme("ps1");
        // The scheme is persisted before the project refers to it, and the session is flushed
        // before the project is added.
        permissionSchemeDAO.add(permissionScheme1);

        Project project1 = new Project();
        project1.setName("Project1");
        project1.setProjKey("pk1");
        project1.setPermissionScheme(permissionScheme1);

        HibernateUtil.currentSession().flush();

        projectDAO.add(project1);

        // create  a review with user roles
        Review r = new Review();
        // The review gets a fixed id and belongs to project1, whose scheme is ps1.
        r.setId(111);
        r.setProject(project1);
        reviewDAO.add(r);
        HibernateUtil.currentSession().flush();

        // These roles drive the review-role checks later: fred is moderator, jim is author and
        // jane is reviewer.
        r.setModerator(fred);
        r.setAuthor(jim);
        r.addReviewer(jane);

        HibernateUtil.currentSession().flush();


        //...set up test permissions
        MockGroupManager groupManager = new MockGroupManager();

        // This scheme is only named "fred"; it has no link to the user fred. It is the one every
        // permission check below runs against.
        PermissionScheme ps = permissionManager.createPermissionScheme("fred");
        assertEquals(ps.getName(), "fred");

        ps.addAllUsersAction(UserActionManager.ACTION_CREATE);
        ps.addAllUsersAction("action:2");
        ps.addAllUsersAction("action:3");
        // test duplicate setting is ok & results in no dupe
        ps.addAllUsersAction("action:3");
        // The repeated action:3 is not stored twice, which leaves create, action:2 and action:3, a
        // count of 3.
        assertEquals(3, ps.getAllUsersPAs().size());

        ps.addAnonAction("action:2");
        ps.addAnonAction("action:4");

        // test duplicate setting is ok & results in no dupe
        ps.addAnonAction("action:4");
        // action:2 plus action:4 added twice gives 2 anonymous grants.
        assertEquals(2, ps.getAnonymousPAs().size());

        // Group memberships are fred in ateam and bteam, jim in ateam, and jane in bteam, cteam
        // and dteam. notCruUser is given no groups.
        Principal fredPrincipal = new MockPrincipal(fred.getUsername());
        groupManager.addPrincipalToGroup(fredPrincipal, "ateam");
        groupManager.addPrincipalToGroup(fredPrincipal, "bteam");

        Principal jimPrincipal = new MockPrincipal(jim.getUsername());
        groupManager.addPrincipalToGroup(jimPrincipal, "ateam");

        Principal janePrincipal = new MockPrincipal(jane.getUsername());
        groupManager.addPrincipalToGroup(janePrincipal, "bteam");
        groupManager.addPrincipalToGroup(janePrincipal, "cteam");
        groupManager.addPrincipalToGroup(janePrincipal, "dteam");

        Principal pNotCruUser = new MockPrincipal(notCruUser.getUsername());

        ps.addUserAction(fredPrincipal.getUserName(), "action:5");
        ps.addUserAction(jimPrincipal.getUserName(), "action:5");
        ps.addUserAction(janePrincipal.getUserName(), "action:5");
        ps.addUserAction(janePrincipal.getUserName(), "action:6");
        // test duplicate setting is ok & results in no dupe
        ps.addUserAction(janePrincipal.getUserName(), "action:6");

        // Grants are counted per user and action pair: fred/5, jim/5, jane/5 and jane/6 make 4,
        // and the repeated jane/6 adds none.
        assertEquals(4, ps.getUserPAs().size());


        ps.addGroupAction(GroupName.create("ateam"), "action:5");
        ps.addGroupAction(GroupName.create("bteam"), "action:5");
        ps.addGroupAction(GroupName.create("bteam"), "action:7");
        ps.addGroupAction(GroupName.create("cteam"), "action:5");
        // test duplicate setting is ok & results in no dupe
        ps.addGroupAction(GroupName.create("cteam"), "action:5");

        // The pairs ateam/5, bteam/5, bteam/7 and cteam/5 make 4; dteam gets no grant at all.
        assertEquals(4, ps.getGroupPAs().size());

        ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(), "action:11");
        ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(), "action:8");
        ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(), "action:9");
        ps.addReviewRoleAction(ReviewManager.AUTHOR.getName(), "action:11");
        ps.addReviewRoleAction(ReviewManager.AUTHOR.getName(), "action:8");
        ps.addReviewRoleAction(ReviewManager.AUTHOR.getName(), "action:9");
        ps.addReviewRoleAction(ReviewManager.REVIEWER.getName(), "action:10");
        // test duplicate setting is ok & results in no dupe
        ps.addReviewRoleAction(ReviewManager.REVIEWER.getName(), "action:10");
        // Moderator and author each get 11, 8 and 9, and reviewer gets 10, for 7 distinct role
        // grants.
        assertEquals(7, ps.getReviewRolePAs().size());

        // Commits the new scheme and its grants so the lookups below read persisted state.
        HibernateUtil.commitTransaction();


        // tx committed; get and find permission schemes
        Iterable<PermissionScheme> schemes = permissionManager.getPermissionSchemes();
        // The 2 schemes present at the start, plus ps1 and "fred", make 4.
        assertEquals("Wrong number of schemes found", 4, Iterables.size(schemes));
        ps = permissionManager.findPermissionSchemeByName("fred");
        assertTrue("Created scheme not in list", Iterables.contains(schemes, ps));


        // Licensed-user lookups resolve against addedUsers. The stub is registered after the
        // commit but before the fresh manager below starts using it.
        when(userManager.getLicensedUser(anyString())).thenAnswer(new Answer<FecruUser>() {
            public FecruUser answer(InvocationOnMock invocation) throws Throwable {
                return addedUsers.get(invocation.getArguments()[0]);
            }
        });
        // Wrapping the name in a new MockPrincipal works because MockPrincipal equality is by user
        // name only, so it finds the groups recorded for fred, jim and jane.
        when(groupMembershipManager.getGroupsForUser(anyString())).thenAnswer(new Answer<List<GroupName>>() {
            public List<GroupName> answer(InvocationOnMock invocation) throws Throwable {
                return groupManager.getPrincipalGroups(new MockPrincipal((String) invocation.getArguments()[0]));
            }
        });
        // Make a new permission manager with new DAOs to clear out the session cache
        PermissionManager permissionManager = new DefaultPermissionManager(new HibernatePermissionSchemeDAO(new HibernateUtilCurrentSessionProvider()), new HibernateProjectDAO(new HibernateUtilCurrentSessionProvider()), new HibernateReviewDAO(new HibernateUtilCurrentSessionProvider()), new HibernateUtilCurrentSessionProvider(), userManager, groupMembershipManager, mock(EffectiveUserProvider.class), globalPermissionManager, ModelUtils.getTxTemplate());
        // Only fred, jane and jim hold CRUCIBLE_USER; notCruUser is left unstubbed, so
        // hasPermission answers false for it.
        when(globalPermissionManager.hasPermission(fredPrincipal.getUserName(), GlobalPermissionType.CRUCIBLE_USER)).thenReturn(true);
        when(globalPermissionManager.hasPermission(janePrincipal.getUserName(), GlobalPermissionType.CRUCIBLE_USER)).thenReturn(true);
        when(globalPermissionManager.hasPermission(jimPrincipal.getUserName(), GlobalPermissionType.CRUCIBLE_USER)).thenReturn(true);
        // Now test permissions

        // can anon do 2? 2 is granted to all users, but anon's can't be all users
        assertTrue(permissionManager.canPrincipalDoAction(ps, Principal.Anonymous.ANON, null, "action:2", r));

        assertTrue(permissionManager.canPrincipalDoAction(ps, Principal.Anonymous.ANON, null, "action:2", r));

        // create permissions should not work for anon users
        assertFalse(permissionManager.canPrincipalDoAction(ps, Principal.Anonymous.ANON, null, UserActionManager.ACTION_CREATE, r));
        // fred gets create through the all-users grant. notCruUser is denied on the next line;
        // that user is both Crucible-disabled and lacks the global permission.
        assertTrue(permissionManager.canPrincipalDoAction(ps, fredPrincipal, null, UserActionManager.ACTION_CREATE, r));
        assertFalse(permissionManager.canPrincipalDoAction(ps, pNotCruUser, null, UserActionManager.ACTION_CREATE, r));

        // by default, there is a Default Project, which uses the default permission scheme.
        // disabled cru users should not be able to create
        Project defaultProject = ModelUtils.getProjectManager().getDefaultProject();
        // The static lookup uses the test's MockGroupManager. For notCruUser that manager returns
        // null groups, since the user was never added to one.
        Set projects = DefaultPermissionManager.getProjectsPrincipalCanDoActionIn(pNotCruUser, UserActionManager.ACTION_CREATE, groupManager);
        assertFalse(projects.contains(defaultProject));

        // move to a new project which uses a new permission scheme that allows any user to create
        HibernateUtil.beginTransaction();
        // The project is created and bound to ps inside its own transaction, which is committed
        // before the static lookup so that lookup can see it.
        Project newProject = ModelUtils.getProjectManager().createProject("testProject", "TP");
        newProject.setPermissionScheme(ps);
        HibernateUtil.commitTransaction();
        // fred should now see the new project, because ps grants create to all users.
        projects = DefaultPermissionManager.getProjectsPrincipalCanDoActionIn(fredPrincipal, UserActionManager.ACTION_CREATE, groupManager);
        assertTrue("Expecting project to be visible",projects.contains(newProject));

        assertTrue(permissionManager.canPrincipalDoAction(ps, fredPrincipal, null, UserActionManager.ACTION_CREATE, r));


        // he should also be able to do 5 because he's a member of ateam which was granted action 5
        assertTrue(permissionManager.canPrincipalDoAction(ps, fredPrincipal, null, "action:5", r));

        // but not 6 because there's no 6 for ateam
        assertTrue(permissionManager.canPrincipalDoAction(ps, janePrincipal, null, "action:6", r));
        // Only jane has a direct grant of action:6, and no group fred is in grants it, so fred is
        // denied.
        assertFalse(permissionManager.canPrincipalDoAction(ps, fredPrincipal, null, "action:6", r));

        // action 7 gets granted to fred via bteam
        assertTrue(permissionManager.canPrincipalDoAction(ps, fredPrincipal, null, "action:7", r));

        // and 5 as well
        assertTrue(permissionManager.canPrincipalDoAction(ps, fredPrincipal, null, "action:5", r));

        // jim gets 5, because he's on ateam
        assertTrue(permissionManager.canPrincipalDoAction(ps, jimPrincipal, null, "action:5", r));

        // but not 7
        assertFalse(permissionManager.canPrincipalDoAction(ps, jimPrincipal, null, "action:7", r));

        // fred is the moderator, so he can do 11, 8 but not 10
        assertTrue(permissionManager.canPrincipalDoAction(ps, fredPrincipal, null, "action:11", r));
        // fred, as moderator, gets 8 through the moderator role grant, but 10 is granted only to
        // the reviewer role.
        assertTrue(permissionManager.canPrincipalDoAction(ps, fredPrincipal, null, "action:8", r));
        assertFalse(permissionManager.canPrincipalDoAction(ps, fredPrincipal, null, "action:10", r));

        // jim is the author, so 11 & 8
        assertTrue(permissionManager.canPrincipalDoAction(ps, jimPrincipal, null, "action:11", r));
        // jim, as author, gets the same 11 and 8 as the moderator, and is likewise refused the
        // reviewer-only 10.
        assertTrue(permissionManager.canPrincipalDoAction(ps, jimPrincipal, null, "action:8", r));
        assertFalse(permissionManager.canPrincipalDoAction(ps, jimPrincipal, null, "action:10", r));

        // and jane can do 10
        assertFalse(permissionManager.canPrincipalDoAction(ps, janePrincipal, null, "action:11", r));
        // jane, as reviewer, gets only 10; 11 and 8 belong to the moderator and author roles.
        assertFalse(permissionManager.canPrincipalDoAction(ps, janePrincipal, null, "action:8", r));
        assertTrue(permissionManager.canPrincipalDoAction(ps, janePrincipal, null, "action:10", r));

        // if we switch off anon's, they can't do action:2
        securityType.setAllowAnon(false);
        // The same action:2 check that passed earlier now fails, because only the config flag
        // changed.
        assertFalse(permissionManager.canPrincipalDoAction(ps, Principal.Anonymous.ANON, null, "action:2", r));

        // switch back on anon's and turn off anon crucible users
        securityType.setAllowAnon(true);
        // Anonymous access is back on but Crucible anonymous access is off, and the anonymous
        // check still fails, so action:2 needs both flags on.
        securityType.setAllowCruAnon(false);
        assertFalse(permissionManager.canPrincipalDoAction(ps, Principal.Anonymous.ANON, null, "action:2", r));
    }

    /**
     * Group grants should match regardless of case, while an unrelated group is still refused.
     */
    public void testPermScheme_shouldBeGroupNameCaseInsensitive() {
        setupSpringContext();
        HibernateUtil.beginTransaction();
        // Given
        final PermissionScheme permissionScheme = new PermissionScheme("ps1");
        permissionSchemeDAO.add(permissionScheme);
        final String ACTION_NAME = "some-action";
        permissionScheme.addGroupAction(GroupName.create("group1"), "some-action");

        // When / Then
        assertThat(permissionScheme.isAllowedByGroup(ImmutableList.of(GroupName.create("group1")), "some-action"), is(true));
        // The grant was stored under "group1", so an upper-case "GROUP1" is expected to match it.
        assertThat(permissionScheme.isAllowedByGroup(ImmutableList.of(GroupName.create("GROUP1")), "some-action"), is(true));
        assertThat(permissionScheme.isAllowedByGroup(ImmutableList.of(GroupName.create("group2")), "some-action"), is(false));
        HibernateUtil.commitTransaction();
    }

    /**
     * Builds a mocked ApplicationContext that returns dummy or test-owned beans by name and type,
     * then installs it as the static Spring context.
     */
    private void setupSpringContext() {
        ApplicationContext mockApplicationContext = mock(ApplicationContext.class);
        CrucibleUserManager crucibleUserManager = mock(CrucibleUserManager.class);
        ReviewItemIndexer reviewItemIndexer = new DummyReviewItemIndexer();
        WatchManager watchManager = new DummyWatchManager();
        SPIUserUtils spiUserUtils = new DummySPIUserUtils();
        ReviewManager reviewManager = new DummyReviewManager();
        // Mockito needs every argument to be a matcher once one of them is, which is why names and
        // classes are all wrapped in eq.
        when(mockApplicationContext.getBean(eq("crucibleUserManager"))).thenReturn(crucibleUserManager);
        when(mockApplicationContext.getBean(eq("reviewItemIndexer"), eq(ReviewItemIndexer.class))).thenReturn(reviewItemIndexer);
        when(mockApplicationContext.getBean(eq("watchManager"), eq(WatchManager.class))).thenReturn(watchManager);
        when(mockApplicationContext.getBean(eq("secureProjectManager"))).thenReturn(secureProjectManager);
        // Each lookup by type gets a one-entry map, so code that collects beans of that type finds
        // exactly one.
        when(mockApplicationContext.getBeansOfType(eq(SPIUserUtils.class))).thenReturn(ImmutableMap.of("", spiUserUtils));
        when(mockApplicationContext.getBeansOfType(eq(ReviewManager.class))).thenReturn(ImmutableMap.of("", reviewManager));
        SpringContext.setApplicationContext(mockApplicationContext);
    }

    /**
     * Persists the user and records it in addedUsers, which the licensed-user stub reads.
     */
    private FecruUser addUser(String username) {
        FecruUser user = new FecruUser(username);
        userDAO.create(user);
        addedUsers.put(username, user);
        return user;
    }
}
