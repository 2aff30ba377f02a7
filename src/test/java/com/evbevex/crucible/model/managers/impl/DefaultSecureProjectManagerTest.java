/*
 * Tests DefaultSecureProjectManager's checks of which projects a principal may act in, against a
 * database session from a Spring test context. The permission, group-membership, project and
 * config collaborators are Mockito mocks; only the session provider is real. Each test saves a
 * permission scheme, its principal associations and one project through the current session, then
 * stubs anonymous access or group membership. It then asks which projects a given principal may
 * view, or whether there is at least one. Each test runs in a transaction that is rolled back, and
 * the Spring context is marked dirty so it is not reused.
 */
package com.evbevex.crucible.model.managers.impl;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.UserActionManager.Action;
import com.evbevex.crucible.model.principalAssociations.AnonymousPA;
import com.evbevex.crucible.model.principalAssociations.BasePrincipalAssociation;
import com.evbevex.crucible.model.principalAssociations.GroupPA;
import com.evbevex.crucible.model.principalAssociations.UserPA;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.evbevex.fisheye.user.UserLogin;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static com.evbevex.fisheye.user.UserTestHelper.createPrincipal;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;
import static org.mockito.MockitoAnnotations.initMocks;

/**
 * Rollback discards the schemes, associations and projects each test saves, so every test starts
 * with only its own project.
 */
@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration ("classpath:/tests-db-spring-context-level3-manager.xml")
@Transactional
@RunWith (SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultSecureProjectManagerTest {

    @Mock
    private PermissionManager permissionManager;

    @Mock
    private GroupMembershipManager groupMembershipManager;

    @Mock
    private ProjectManager projectManager;

    @Mock
    private RootConfig rootConfig;
    
    // The real session provider is handed to the manager, so the manager and the test's save
    // helper use the same provider.
    @Autowired
    private CurrentSessionProvider currentSessionProvider;

    private DefaultSecureProjectManager secureProjectManager;

    @Before
    public void setUp() throws Exception {
        // initMocks must run before the constructor below; otherwise the manager would receive
        // null collaborators.
        initMocks(this);

        secureProjectManager = new DefaultSecureProjectManager(permissionManager, groupMembershipManager, projectManager, rootConfig, currentSessionProvider);
    }


    @Test
    public void testGetProjectsCanDoActionIn_anon_withAnonAccessDisabled() throws Exception {
        // Even though the project grants view to anonymous users, disabling anonymous access must
        // leave the anonymous principal with no projects.
        createAnonymouslyVisibleProject();

        when(rootConfig.isCruAnonAccessAllowed()).thenReturn(false);

        List<Project> anonVisibleProjects = secureProjectManager.getProjectsCanDoActionIn(Principal.Anonymous.ANON, Action.ACTION_VIEW);

        assertThat(anonVisibleProjects, empty());
    }


    @Test
    public void testGetProjectsCanDoActionIn_nonAnon() throws Exception {
        final Project project = createAnonymouslyVisibleProject();

        when(rootConfig.isCruAnonAccessAllowed()).thenReturn(false);

        // A named user who is not listed in the scheme is still expected to see a project whose
        // only grant is anonymous, with anonymous access disabled.
        List<Project> userVisibleProjects = secureProjectManager.getProjectsCanDoActionIn(new UserLogin(new FecruUser("joe"),null, null), Action.ACTION_VIEW);

        assertThat(userVisibleProjects, contains(project));
    }


    @Test
    public void testGetProjectsCanDoActionIn_anon() throws Exception {
        final Project project = createAnonymouslyVisibleProject();

        when(rootConfig.isCruAnonAccessAllowed()).thenReturn(true);

        List<Project> visibleProjects = secureProjectManager.getProjectsCanDoActionIn(Principal.Anonymous.ANON, Action.ACTION_VIEW);

        assertThat(visibleProjects, contains(project));
    }

    @Test
    public void getProjectsCanDoActionInShouldIgnoreUserCase() throws Exception {
        // The scheme names tom, don and BOB, while the queries use TOM, DON, bob and NO, so each
        // of the first three matches only when case is ignored.
        final Project restrictedProject = restrictedProject(permissionScheme -> ImmutableList.of(
                        new UserPA(permissionScheme, "tom", Action.ACTION_VIEW.getName()),
                        new UserPA(permissionScheme, "don", Action.ACTION_VIEW.getName()),
                        new UserPA(permissionScheme, "BOB", Action.ACTION_VIEW.getName())));

        // DON's stubbed group, group1, has no grant in this scheme, so DON must match through the
        // user name alone.
        when(groupMembershipManager.getGroupsForUser("DON")).thenReturn(ImmutableList.of(GroupName.create("group1")));

        List<Project> tomProjects = secureProjectManager.getProjectsCanDoActionIn(createPrincipal("TOM"), Action.ACTION_VIEW);
        List<Project> donProjects = secureProjectManager.getProjectsCanDoActionIn(createPrincipal("DON"), Action.ACTION_VIEW);
        List<Project> bobProjects = secureProjectManager.getProjectsCanDoActionIn(createPrincipal("bob"), Action.ACTION_VIEW);
        List<Project> noProjects = secureProjectManager.getProjectsCanDoActionIn(createPrincipal("NO"), Action.ACTION_VIEW);

        assertThat(tomProjects, contains(restrictedProject));
        assertThat(donProjects, contains(restrictedProject));
        assertThat(bobProjects, contains(restrictedProject));
        // NO has neither a user grant nor a stubbed group, so the result must be empty.
        assertThat(noProjects, empty());
    }

    @Test
    public void getProjectsCanDoActionInShouldIgnoreGroupCase() throws Exception {
        // Grants go to group1 and GROUP2, while tom is stubbed into GROUP1 and don into group2, so
        // each user matches only across case.
        final Project userOnlyProject = restrictedProject(permissionScheme -> ImmutableList.of(
                        new GroupPA(permissionScheme, GroupName.create("group1"), Action.ACTION_VIEW.getName()),
                        new GroupPA(permissionScheme, GroupName.create("GROUP2"), Action.ACTION_VIEW.getName())));

        when(groupMembershipManager.getGroupsForUser("tom")).thenReturn(ImmutableList.of(GroupName.create("GROUP1")));
        when(groupMembershipManager.getGroupsForUser("don")).thenReturn(ImmutableList.of(GroupName.create("group2")));

        List<Project> tomProjects = secureProjectManager.getProjectsCanDoActionIn(createPrincipal("tom"), Action.ACTION_VIEW);
        List<Project> donProjects = secureProjectManager.getProjectsCanDoActionIn(createPrincipal("don"), Action.ACTION_VIEW);

        assertThat(donProjects, contains(userOnlyProject));
        assertThat(tomProjects, contains(userOnlyProject));
    }

    // Same scheme as the previous test, checked through the boolean method; brendan's only group,
    // otherGroup, has no grant and must yield false.
    @Test
    public void isAtLeastOneProjectCanDoActionInShouldIgnoreGroupCase() throws Exception {
        restrictedProject(permissionScheme -> ImmutableList.of(
                        new GroupPA(permissionScheme, GroupName.create("group1"), Action.ACTION_VIEW.getName()),
                        new GroupPA(permissionScheme, GroupName.create("GROUP2"), Action.ACTION_VIEW.getName())));

        when(groupMembershipManager.getGroupsForUser("tom")).thenReturn(ImmutableList.of(GroupName.create("GROUP1")));
        when(groupMembershipManager.getGroupsForUser("don")).thenReturn(ImmutableList.of(GroupName.create("group2")));
        when(groupMembershipManager.getGroupsForUser("brendan")).thenReturn(ImmutableList.of(GroupName.create("otherGroup")));

        boolean tomIsAllowed = secureProjectManager.isAtLeastOneProjectCanDoActionIn(createPrincipal("tom"), Action.ACTION_VIEW);
        boolean donIsAllowed = secureProjectManager.isAtLeastOneProjectCanDoActionIn(createPrincipal("don"), Action.ACTION_VIEW);
        boolean brendanIsAllowed = secureProjectManager.isAtLeastOneProjectCanDoActionIn(createPrincipal("brendan"), Action.ACTION_VIEW);

        assertTrue("Tom should be allowed", tomIsAllowed);
        assertTrue("Don should be allowed", donIsAllowed);
        assertFalse("Brendan shouldn't be allowed", brendanIsAllowed);
    }

    // Builds a project whose scheme holds a single view grant for anonymous principals.
    private Project createAnonymouslyVisibleProject() {
        return restrictedProject(permissionScheme ->
                ImmutableList.of(new AnonymousPA(permissionScheme, Action.ACTION_VIEW.getName())));
    }

    /**
     * Create a restricted project
     *
     * @param createPAs A function that creates the Principal associations for this project
     */
    private Project restrictedProject(Function<PermissionScheme, Iterable<? extends BasePrincipalAssociation>> createPAs) {
        // Every call saves a scheme and a project with the same name and key. Each test calls this
        // once, and the contains(...) assertions expect that single project to be the whole
        // result.
        final PermissionScheme scheme = new PermissionScheme("anonymousAllowedInPS");
        save(scheme);

        // The scheme is saved before the associations that reference it, and the project last,
        // once its scheme exists in the session.
        for (BasePrincipalAssociation pa : createPAs.apply(scheme)) {
            save(pa);
        }

        final Project p = new Project();
        p.setName("AnonProject");
        p.setProjKey("AP");
        p.setPermissionScheme(scheme);
        save(p);
        return p;
    }

    // Saves through the provider's current session and returns the generated identifier, which the
    // callers ignore.
    private Serializable save(Object entity) {
        return currentSessionProvider.currentSession().save(entity);
    }
}
