package com.atlassian.fisheye.jira.issue;

import com.atlassian.applinks.api.ApplicationId;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.AuthorisationURIGenerator;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.applinks.api.EntityLink;
import com.atlassian.applinks.api.EntityLinkService;
import com.atlassian.applinks.api.application.jira.JiraProjectEntityType;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.EffectiveUserProviderImpl;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.jira.JiraIssue;
import com.atlassian.fisheye.jira.JiraServer;
import com.atlassian.fisheye.jira.JiraServerService;
import com.atlassian.fisheye.jira.RemoteJiraException;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.UserAppLink;
import com.evbevex.crucible.model.managers.UserAppLinkManager;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.anyObject;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Functional test for {@link JiraIssueServiceImpl}
 */
public class JiraIssueServiceImplTest {

    EffectiveUserProvider userProvider;
    JiraServerService jiraServerService;
    JiraIssueServiceImpl issueService;
    UserAppLinkManager userAppLinkManager;
    RemoteExceptionHandler remoteExceptionHandler;
    EventPublisher eventPublisher;
    EntityLinkService entityLinkService;

    UserAppLink userAppLink;

    JiraServer noIssues;
    JiraServer noIssues2;

    JiraServer hasTst1;

    JiraServer hasTst1AndTst2;

    JiraIssue tst1;
    JiraIssue tst1Duplicate;
    JiraIssue tst2;

    List<ApplicationId> notifiedCredentials;
    List<ApplicationId> notifiedException;

    final Principal TIM = new Principal() {
        @Override
		public String getUserName() {
            return "tim";
        }

        public String getDisplayName() {
            return "Tim";
        }
    };
    final Principal BECKY = new Principal() {
        @Override
		public String getUserName() {
            return "becky";
        }

        public String getDisplayName() {
            return "Becky";
        }
    };

    final ApplicationId ID0 = new ApplicationId("aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa");
    final ApplicationId ID1 = new ApplicationId("bbbbbbbb-bbbb-bbbb-bbbb-bbbbbbbbbbbb");
    final ApplicationId ID2 = new ApplicationId("cccccccc-cccc-cccc-cccc-cccccccccccc");
    final ApplicationId ID3 = new ApplicationId("dddddddd-dddd-dddd-dddd-dddddddddddd");

    @Before
    public void setUp() throws Exception
    {
        userProvider = mock(EffectiveUserProviderImpl.class);
        jiraServerService = mock(JiraServerService.class);
        userAppLinkManager = mock(UserAppLinkManager.class);
        eventPublisher = mock(EventPublisher.class);
        entityLinkService = mock(EntityLinkService.class);
        // This handler records the application id of each server that failed, so tests can check
        // which callback ran for which server.
        remoteExceptionHandler = new RemoteExceptionHandler() {
            @Override
            public void acceptCredentialsRequired(JiraServer jiraServer, CredentialsRequiredException cre)
            {
                notifiedCredentials.add(jiraServer.getApplicationLink().getId());
            }

            @Override
            public void acceptException(JiraServer jiraServer, Exception e)
            {
                notifiedException.add(jiraServer.getApplicationLink().getId());
            }
        };

        // The service is built by hand rather than injected, so this parameter order has to match
        // the constructor.
        issueService = new JiraIssueServiceImpl(userProvider, jiraServerService, userAppLinkManager, eventPublisher,
                remoteExceptionHandler, entityLinkService);

        // JIRA issues: TST-1, a duplicate of TST-1 and TST-2
        tst1 = mock(JiraIssue.class);
        tst1Duplicate = mock(JiraIssue.class);
        tst2 = mock(JiraIssue.class);


        noIssues = mock(JiraServer.class);
        // Returning null stands for "no such issue" on this server, which is not the same as
        // throwing.
        when(noIssues.getIssue(anyString())).thenReturn(null);
        setUpApplicationLink(noIssues, ID0);
        
        noIssues2 = mock(JiraServer.class);
        when(noIssues2.getIssue(anyString())).thenReturn(null);
        setUpApplicationLink(noIssues2, ID1);
        

        hasTst1 = mock(JiraServer.class);
        // Only "TST-1" is stubbed, so any other key returns Mockito's default of null.
        when(hasTst1.getIssue("TST-1")).thenReturn(tst1);
        setUpApplicationLink(hasTst1, ID2);
        

        hasTst1AndTst2 = mock(JiraServer.class);
        // Both this server and hasTst1 hold a TST-1, each as a different object, so a test can
        // tell which server answered from which one comes back.
        when(hasTst1AndTst2.getIssue("TST-1")).thenReturn(tst1Duplicate);
        when(hasTst1AndTst2.getIssue("TST-2")).thenReturn(tst2);
        setUpApplicationLink(hasTst1AndTst2, ID3);

        // These lists are created after the handler, but the handler reads the fields only when it
        // is called, so each test starts with empty lists.
        notifiedCredentials = new ArrayList<ApplicationId>();
        notifiedException = new ArrayList<ApplicationId>();

        // default userAppLink states to ignore off so we pick up the auth settings of the server if it throws..
        userAppLink = mock(UserAppLink.class);
        // By default every user/link pair resolves to one shared UserAppLink that is not ignored,
        // so every server is queried.
        when(userAppLinkManager.getUserAppLink((FecruUser) anyObject(), (ApplicationLink) anyObject())).thenReturn(userAppLink);
        when(userAppLink.isIgnore()).thenReturn(false);
    }

    /**
     * test the service will return null if no servers are configured.
     */
    @Test
    public void testNoJiraServers()
    {
        setJiraServers();

        setEffectivePrincipal(TIM);
        assertNull(issueService.getJiraIssue("TST-1"));
        assertNull(issueService.getJiraIssue("TST-2"));
    }

    /**
     * test the service will return null if a server has service but no issues.
     */
    @Test
    public void testIssueDoesNotExist()
    {
        setJiraServers(noIssues, noIssues2);

        setEffectivePrincipal(TIM);
        assertNull(issueService.getJiraIssue("TST-1"));
        assertNull(issueService.getJiraIssue("TST-2"));
    }

    /**
     * test the service will not cache at query specific level
     */
    @Test
    public void testContextSpecifiesNoCache() throws Exception {
        setJiraServers(noIssues, noIssues2, hasTst1, hasTst1AndTst2);

        setEffectivePrincipal(TIM);
        // hasTst1 comes before hasTst1AndTst2 in the server list, so the first match is tst1 and
        // not its duplicate.
        assertEquals(tst1, issueService.getJiraIssue("TST-1"));

        // if we return the new value it means we queried the underlying service.. good.
        JiraIssue freshTst1 = Mockito.mock(JiraIssue.class);
        // Re-stubbing after the first call means only a fresh remote lookup can return freshTst1.
        when(hasTst1.getIssue("TST-1")).thenReturn(freshTst1);
        // if our query context specifies no cache.. we should get the new value
        assertEquals(freshTst1, issueService.getJiraIssue("TST-1", QueryContextImpl.Builder.newInstance(jiraServerService).build()));
    }

    /**
     * test the service will query only JIRA instances defined in a context but maintaining the issues state..
     *
     * so if i'm in a review that is associated with project X and Y, I should hit and cache only the X and Y instances
     * but this shouldn't forget about issues hit elsewhere outside the context.
     */
    @Test
    public void testIssueCachedButOutOfContextBounds() throws Exception {
        setJiraServers(noIssues, noIssues2, hasTst1, hasTst1AndTst2);

        setEffectivePrincipal(TIM);
        assertEquals(tst1, issueService.getJiraIssue("TST-1"));

        // The context leaves out hasTst1, so TST-1 fetched earlier through it must not be returned
        // here.
        QueryContext queryContext = limitedQueryContext(true, noIssues, noIssues2);

        // we have it cached but its not in the context
        assertNull(issueService.getJiraIssue("TST-1", queryContext));
    }

    @Test
    public void testIssueExistsWithinContextBounds() throws Exception {
        setJiraServers(noIssues, noIssues2, hasTst1, hasTst1AndTst2);
        setEffectivePrincipal(TIM);

        // only the duplicate of TST-1 is within this context
        QueryContext queryContext = limitedQueryContext(true, noIssues, noIssues2, hasTst1AndTst2);
        // hasTst1 is outside the context, so the only TST-1 within reach is the duplicate.
        assertEquals(tst1Duplicate, issueService.getJiraIssue("TST-1", queryContext));
    }

    private QueryContext limitedQueryContext(boolean withCache, JiraServer... jiraServers) {
        QueryContext queryContext = Mockito.mock(QueryContext.class);

        ArrayList<JiraServer> jiraServerList = Lists.newArrayList(jiraServers);
        when(queryContext.getJiraServers()).thenReturn(jiraServerList);
        // The ids are a lazy view that calls getApplicationLink() each time it is iterated, so it
        // relies on setUpApplicationLink having run for every server passed in.
        Iterable<ApplicationId> linkIds = Iterables.transform(jiraServerList,
                new Function<JiraServer, ApplicationId>() {
                    @Override
                    public ApplicationId apply(JiraServer jiraServer)
                    {
                        return jiraServer.getApplicationLink().getId();
                    }
                });
        when(queryContext.getJiraServerIds()).thenReturn(linkIds);

        return queryContext;
    }

    /**
     * test the service will not roll back to a previously indexed version of the issue if the user doesn't have
     * permission to access that issue.
     */
    @Test
    public void testIssueExistsInCacheButUserDoesNotHavePermission() throws Exception {
        setJiraServers(noIssues, noIssues2, hasTst1);

        setEffectivePrincipal(TIM);
        assertEquals(tst1, issueService.getJiraIssue("TST-1"));

        // BECKY has no permission on hasTst1, so it returns nothing
        setEffectivePrincipal(BECKY);
        // This re-stub applies from here on, so for BECKY's lookup hasTst1 no longer has the
        // issue.
        when(hasTst1.getIssue("TST-1")).thenReturn(null);
        assertNull(issueService.getJiraIssue("TST-1"));
    }

    /**
     * test the service will notify our remote exception handler if something went wrong talking to the connector
     */
    @Test
    public void testJiraServerThrowsCredentialsRequiredException() throws Exception {
        setJiraServers(noIssues, noIssues2, hasTst1);

        when(noIssues.getIssue("TST-1")).thenThrow(new RemoteJiraException("ARG!"));
        AuthorisationURIGenerator aug = mock(AuthorisationURIGenerator.class);
        when(noIssues2.getIssue("TST-1")).thenThrow(new CredentialsRequiredException(aug, "BLARG!"));

        setEffectivePrincipal(TIM);
        // Neither failing server has the issue anyway, so null is returned and each failure goes
        // to the matching handler callback.
        assertNull(issueService.getJiraIssue("TST-1"));

        // lets make sure we did get notified of the exception and the notified of the required credentials throws
        assertEquals(noIssues.getApplicationLink().getId(), notifiedException.iterator().next());
        assertEquals(noIssues2.getApplicationLink().getId(), notifiedCredentials.iterator().next());
    }

    @Test
    public void testJiraServerThrowsException() throws Exception
    {
        setJiraServers(noIssues, noIssues2, hasTst1);

        when(noIssues.getIssue("TST-1")).thenThrow(new RemoteJiraException("ARG!"));
        AuthorisationURIGenerator aug = mock(AuthorisationURIGenerator.class);
        // A plain RuntimeException goes to the general callback, not the credentials one, and the
        // lookup still goes on to hasTst1.
        when(noIssues2.getIssue("TST-1")).thenThrow(new RuntimeException("BLARG!"));

        setEffectivePrincipal(TIM);
        // Earlier servers throwing does not stop the lookup from reaching hasTst1 and returning
        // tst1.
        assertEquals(tst1, issueService.getJiraIssue("TST-1"));

        // lets make sure we did get notified of the exception but not of required credentials
        assertEquals(noIssues.getApplicationLink().getId(), notifiedException.iterator().next());
        assertFalse(notifiedCredentials.iterator().hasNext());
    }

    /**
     * test the service will not roll back to a previously indexed version of the issue if the applink is no longer accessible.
     */
    @Test
    public void testJiraServerServiceOutOfSync() throws Exception {
        setJiraServers(noIssues, noIssues2, hasTst1);

        setEffectivePrincipal(TIM);
        assertEquals(tst1, issueService.getJiraIssue("TST-1"));

        // hasTst1 is removed from the configured servers, so the TST-1 found earlier through it
        // must not be served.
        setJiraServers(noIssues, noIssues2);
        setEffectivePrincipal(BECKY);
        assertNull(issueService.getJiraIssue("TST-1"));
    }

    /**
     * tests the ignore user application link flag..  change it from false to true and ensure it 'ignores' the same way as the tests above.
     */
    @Test
    public void testIgnoreAllJiraServers() throws Exception {
        setJiraServers(noIssues, noIssues2, hasTst1);

        setEffectivePrincipal(TIM);
        assertEquals(tst1, issueService.getJiraIssue("TST-1"));
        
        setEffectivePrincipal(BECKY);
        // The shared UserAppLink is changed, so from here every server is ignored for every user.
        when(userAppLink.isIgnore()).thenReturn(true);

        assertNull(issueService.getJiraIssue("TST-1"));
    }

    /**
     * tests the ignore user application link flag but only for the hasTst1 JIRA Server
     */
    @Test
    public void testIgnoreOneJiraServer() throws Exception {
        setJiraServers(noIssues, noIssues2, hasTst1, hasTst1AndTst2);

        setEffectivePrincipal(TIM);
        assertEquals(tst1, issueService.getJiraIssue("TST-1"));
        setEffectivePrincipal(BECKY);
        // This overrides only hasTst1's link, so the other servers keep the shared, non-ignored
        // UserAppLink.
        ignoreJiraServer(hasTst1);
        // we should ignore TST-1 from this instance and fall back to the duplicate from hasTst1AndTst2
        assertEquals(tst1Duplicate, issueService.getJiraIssue("TST-1"));
    }

    @Test
    public void testFindLinkedCrucibleProjects() throws Exception {
        // these projects have mixed entity links.
        Project project1 = mock(Project.class, "project1");
        Project project2 = mock(Project.class, "project2");
        Project project3 = mock(Project.class, "project3");

        List<EntityLink> project2links = ImmutableList.of(mockEntityLink("JRA"), mockEntityLink("NOTJRA"));
        List<EntityLink> project3Links = ImmutableList.of(mockEntityLink("JRA"));

        when(entityLinkService.getEntityLinks(project1, JiraProjectEntityType.class))
                .thenReturn(ImmutableList.<EntityLink>of());
        when(entityLinkService.getEntityLinks(project2, JiraProjectEntityType.class))
                .thenReturn(project2links);
        when(entityLinkService.getEntityLinks(project3, JiraProjectEntityType.class))
                .thenReturn(project3Links);

        // find those who terminate in a link matching the JRA key.
        Iterable<Project> linkedProjects = issueService.findLinkedCrucibleProjects(
                ImmutableList.of(project1, project2, project3), "JRA"
        );

        // project1 has no links and is left out, project2 counts because it has at least one
        // matching link, and input order is kept.
        assertThat(linkedProjects, contains(project2, project3));
    }

    private EntityLink mockEntityLink(String jiraProjectKey) {
        EntityLink entityLink = mock(EntityLink.class, "EntityLink for " + jiraProjectKey);
        when(entityLink.getKey()).thenReturn(jiraProjectKey);
        return entityLink;
    }

    /// Mock Setup

    private void setUpApplicationLink(JiraServer jiraServer, ApplicationId id)
    {
        ApplicationLink appLink = mock(ApplicationLink.class);
        when(appLink.getId()).thenReturn(id);
        when(jiraServer.getApplicationLink()).thenReturn(appLink);
    }

    /**
     * tells the jira server to not accept remote calls for the issueKeys..  this lets us test that cache hits short circuit..
     */
    private void noMoreRemoteCalls(JiraServer jiraServer, String... issueKeys) throws Exception {
        for (String key : issueKeys) {
            // this should never happen..
            when(jiraServer.getIssue(key)).thenThrow(
                    new AssertionError("Requested " + key + ", should have hit cache."));
        }
    }

    private void setEffectivePrincipal(Principal principal) {
        when(userProvider.getEffectivePrincipal()).thenReturn(principal);
        // A fresh FecruUser is created on each switch, so a lookup keyed by user cannot reuse the
        // previous principal's user.
        FecruUser crucibleUser = mock(FecruUser.class);
        when(userProvider.getEffectiveUser()).thenReturn(crucibleUser);
    }

    private void setJiraServers(JiraServer... jiraServers) {
        // A reset drops stubs from earlier calls, so servers left out of this list can no longer
        // be resolved by id.
        Mockito.reset(jiraServerService);
        when(jiraServerService.getJiraServers())
                .thenReturn(Lists.newArrayList(jiraServers));
        for (JiraServer jiraServer : jiraServers) {
            // Each server must already have an application link set up, otherwise
            // getApplicationLink() returns null and this throws.
            ApplicationId id = jiraServer.getApplicationLink().getId();
            when(jiraServerService.getJiraServer(id)).thenReturn(jiraServer);
        }
    }

    private void ignoreJiraServer(JiraServer jiraServer) {
        UserAppLink ignoredUserAppLink = mock(UserAppLink.class);
        when(ignoredUserAppLink.isIgnore()).thenReturn(true);
        ApplicationLink hasTst1ApplicationLink = jiraServer.getApplicationLink();
        // eq limits this stub to the given server's link, and because it is declared after the
        // catch-all stub it takes precedence for that link.
        when(userAppLinkManager.getUserAppLink((FecruUser) anyObject(), (ApplicationLink)eq(hasTst1ApplicationLink))).thenReturn(ignoredUserAppLink);
    }
}
