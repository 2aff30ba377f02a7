/*
 * Exercises the action's execute path to pin down how it chooses a review project and which result
 * string it returns: "done" when one project is settled and a review is created, "selectProject"
 * when the user must pick, and "xsrfError" when adding to an existing review with a bad token.
 * Mockito injects the mocked managers and services into the action. setUp makes every permission
 * and XSRF check pass, fixes the effective user and principal, and builds changesets from whatever
 * csid array the action holds at call time. Each test narrows the candidates through an explicit
 * project key, a requested repository, repositories inside changeset ids, issue-key prefixes, or
 * recently visited history, then checks the chosen and preselected project.
 */
package com.atlassian.crucible.actions.create;

import com.atlassian.crucible.event.ReviewCreateJiraAdded;
import com.atlassian.crucible.explorers.ChangeSetPair;
import com.atlassian.crucible.explorers.CrucibleChangeSet;
import com.atlassian.crucible.explorers.CrucibleChangeSetsHelper;
import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.services.ReviewService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.review.StripedLockReviewLockManager;
import com.atlassian.fecru.test.UserPrincipal;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.jira.issue.JiraIssueService;
import com.atlassian.fisheye.user.RecentlyVisitedManager;
import com.atlassian.fisheye.user.model.RecentlyVisitedProject;
import com.atlassian.sal.api.xsrf.XsrfTokenValidator;
import com.evbevex.crucible.hibernate.TxHelper;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.ProjectBuilder;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.crossrepo.ChangesetQueryBuilder;
import com.evbevex.fisheye.crossrepo.ChangesetSearcher;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.fisheye.user.model.RecentlyVisitedItem.Type.PROJECT;
import static com.google.common.collect.ImmutableList.copyOf;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Lists.transform;
import static java.lang.String.format;
import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class CreateReviewFromChangesetAjaxActionTest {
    /**
     * Repository names used both as project default repositories and inside changeset ids built
     * with ChangeSetPair.
     */
    private static final String REPO1 = "repo1";
    private static final String REPO2 = "repo2";
    private final Project project1 = new ProjectBuilder().key("PROJ1").name("Project 1").build();
    private final Project project2 = new ProjectBuilder().key("PROJ2").name("Project 2").build();
    private final Project project3 = new ProjectBuilder().key("PROJ3").name("Project 3").build();
    /**
     * Fixed candidate list returned by getProjectsCanCreateIn; the expected defaults line up with
     * this order, e.g. project1 when nothing narrows the choice.
     */
    private final List<Project> availableProjects = ImmutableList.of(project1, project2, project3);

    /**
     * One user for every test; the principal copies its username and display name so user and
     * principal lookups describe the same account.
     */
    private static final FecruUser USER = new FecruUser("CreateReviewFromChangesetAjaxActionTest");
    private static final Principal PRINCIPAL = new UserPrincipal(USER.getUsername(), USER.getDisplayName());

    @Mock RecentlyVisitedManager recentlyVisitedManager;
    @Mock TxHelper txHelper;
    @Mock EffectiveUserProvider effectiveUserProvider;
    @Mock ReviewManager reviewManager;
    @Mock CommitterUserMappingManager committerMappingManager;
    @Mock Source source;
    @Mock JiraIssueService jiraIssueService;
    @Mock ReviewService reviewService;
    @Mock CrucibleChangeSetsHelper ccsHelper;
    @Mock PermissionManager permissionManager;
    @Mock XsrfTokenValidator xsrfTokenValidator;
    @Mock ChangesetSearcher changesetSearcher;
    @Mock ProjectManager projectManager;
    @Mock EventPublisher eventPublisher;
    @Mock RepositoryManager repositoryManager;
    @InjectMocks
    private final CreateReviewFromChangesetAjaxAction action = new CreateReviewFromChangesetAjaxAction() {
        public List<Project> getProjectsCanCreateIn() {
            return availableProjects;
        }
    };


    @Before
    public void setUp() throws Exception {
        // A real StripedLockReviewLockManager gives execute working review locks; the publisher
        // mock is also set through its setter so the publish call verified in
        // testExecute_createFromJiraIssue reaches it.
        action.setReviewLockManager(new StripedLockReviewLockManager());
        action.setEventPublisher(eventPublisher);

        // Review-creation stubs match eq(USER), so execute must act as this user to receive a
        // stubbed review.
        when(effectiveUserProvider.getEffectiveUser()).thenReturn(USER);
        when(effectiveUserProvider.getEffectivePrincipal()).thenReturn(PRINCIPAL);
        // Any principal may create in any project and any token is valid, unless a test re-stubs
        // the validator to false; the later stub replaces this one.
        when(permissionManager.canPrincipalCreateIn(Matchers.any(Principal.class), Matchers.any(Project.class))).thenReturn(true);
        when(xsrfTokenValidator.validateFormEncodedToken(Matchers.any(HttpServletRequest.class))).thenReturn(true);

        // set up default csid
        action.setCsid(new String[] {"1"});
        // The answer reads action.getCsid() on each call, not during setUp, so tests that call
        // setCsid later get one CrucibleChangeSet per current id, with author "author" and the
        // shared source mock. Lists.transform is a lazy view, so newArrayList copies it into a
        // concrete list.
        when(ccsHelper.createChangeSets(false)).thenAnswer(invocation -> newArrayList(transform(asList(action.getCsid()), csid ->
            new CrucibleChangeSet(csid, csid, Collections.emptyList(), csid, new Date(), "author", source))));
    }

    /**
     * An explicit project key wins: with project2's key set and a review stubbed for project2,
     * execute finishes with "done" and skips selection.
     */
    @Test
    public void testExecute_projectNameGiven() throws Exception {
        // Arrange
        action.setCrucibleProject(project2.getProjKey());
        // Without this stub createReviewWithDefaults returns null, because the helper matches only
        // the given project and USER.
        mockReviewManagerCreateReviewWithDefaults(project2);

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("done")); // didn't go through project selection
        assertThat(action.getProject(), is(project2)); // chose the selected one
    }

    /**
     * With no key, no repo and the default csid "1", nothing narrows the candidates, so project1,
     * first in availableProjects, is both the project and the preselection while the user is asked
     * to choose.
     */
    @Test
    public void testExecute_noProjectNameOrRepoGiven() throws Exception {
        // Arrange

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("selectProject")); // showed the project selection page
        // default to first project
        assertThat(action.getProject(), is(project1));
        assertThat(action.getPreSelectedProject(), is(project1));
    }

    /**
     * A requested repository that is the default repository of exactly one project, project3,
     * selects it and creates the review directly.
     */
    @Test
    public void testExecute_RepoNameGiven_oneMatches() throws Exception {
        // Arrange
        setUpProjectsMatchRepo("testExecute_RepoNameGiven_oneMatches", project3);
        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("done")); // didn't go through project selection
        assertThat(action.getProject(), is(project3)); // chose the one that matched
    }

    /**
     * Two projects share the requested repository, so the user must choose; project2, the earlier
     * of the two in availableProjects, is expected as preselected.
     */
    @Test
    public void testExecute_RepoNameGiven_manyMatch() throws Exception {
        // Arrange
        setUpProjectsMatchRepo("testExecute_RepoNameGiven_manyMatch", project2, project3);

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("selectProject")); // showed the project selection page
        // but preselected one of them as more likely
        assertThat(action.getProject(), is(project2));
        assertThat(action.getPreSelectedProject(), is(project2));
    }

    /**
     * Here the repository comes from the encoded changeset id rather than setRepo; project1 and
     * project2 both default to REPO1, so selection is shown with project1 preselected.
     */
    @Test
    public void testExecute_RepoNameFromCsid_manyMatch() throws Exception {
        // Arrange
        project1.setDefaultRepositoryName(REPO1);
        project2.setDefaultRepositoryName(REPO1);
        action.setCsid(new String[] {ChangeSetPair.newInstance(REPO1, "123").toString()});

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("selectProject")); // showed the project selection page
        // but preselected one of them as more likely
        assertThat(action.getProject(), is(project1));
        assertThat(action.getPreSelectedProject(), is(project1));
    }

    /**
     * Only project2 defaults to REPO1, so the repository read from the id settles on it without
     * selection.
     */
    @Test
    public void testExecute_RepoNameFromCsid_oneMatches() throws Exception {
        // Arrange
        project2.setDefaultRepositoryName(REPO1);
        mockReviewManagerCreateReviewWithDefaults(project2);
        action.setCsid(new String[] {ChangeSetPair.newInstance(REPO1, "123").toString()});

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("done")); // didn't go through project selection
        assertThat(action.getProject(), is(project2)); // chose the one that matched
    }

    /**
     * Two ids from the same repository still name one repository, so the single match project2 is
     * used directly.
     */
    @Test
    public void testExecute_RepoNameFromMultipleCsid_oneMatches() throws Exception {
        // Arrange
        project2.setDefaultRepositoryName(REPO1);
        mockReviewManagerCreateReviewWithDefaults(project2);
        action.setCsid(new String[] {ChangeSetPair.newInstance(REPO1, "123").toString(),
                                     ChangeSetPair.newInstance(REPO1, "456").toString()});

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("done")); // didn't go through project selection
        assertThat(action.getProject(), is(project2)); // chose the one that matched
    }

    /**
     * Ids from REPO1 and REPO2 match project2 and project3 respectively; two candidates force
     * selection, with project2 expected as preselected.
     */
    @Test
    public void testExecute_RepoNameFromMultipleCsid_manyMatch() throws Exception {
        // Arrange
        project2.setDefaultRepositoryName(REPO1);
        project3.setDefaultRepositoryName(REPO2);
        action.setCsid(new String[] {ChangeSetPair.newInstance(REPO1, "123").toString(),
                                     ChangeSetPair.newInstance(REPO2, "456").toString()});

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("selectProject")); // showed the project selection page
        assertThat(action.getProject(), is(project2));
        assertThat(action.getPreSelectedProject(), is(project2));
    }

    /**
     * History order breaks ties: candidates are project2 and project3 (both on REPO1), history is
     * project1, project3, project2, and project1 is no candidate, so project3 is the first
     * candidate in history and is preselected.
     */
    @Test
    public void testExecute_picksMostRecentlyUsedCandidate() throws Exception {
        // Arrange
        project2.setDefaultRepositoryName(REPO1);
        project3.setDefaultRepositoryName(REPO1);
        action.setCsid(new String[] {ChangeSetPair.newInstance(REPO1, "123").toString()});

        // Setup recently visited to return the first project
        final List<RecentlyVisitedProject> recentProjects = createRecentlyVisitedList(project1, project3, project2);
        when(recentlyVisitedManager.getHistory(PROJECT, PRINCIPAL)).thenReturn(recentProjects);

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("selectProject")); // showed the project selection page
        assertThat(action.getProject(), is(project3)); // preselected most recent one
        assertThat(action.getPreSelectedProject(), is(project3)); // preselected most recent one
    }

    /**
     * With no repository and no issue keys there are no candidates, so the first history entry
     * among available projects, project2, is preselected instead of project1.
     */
    @Test
    public void testExecute_picksMostRecentlyUsedAvailableIfNoCandidates() throws Exception {
        // Setup recently visited to return the first project
        final List<RecentlyVisitedProject> recentProjects = createRecentlyVisitedList(project2, project1, project3);
        when(recentlyVisitedManager.getHistory(PROJECT, PRINCIPAL)).thenReturn(recentProjects);

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("selectProject")); // showed the project selection page
        assertThat(action.getProject(), is(project2)); // preselected most recent one
        assertThat(action.getPreSelectedProject(), is(project2)); // preselected most recent one
    }

    /**
     * Wraps each project in a mock history item whose getEntity returns it, keeping argument order
     * as most-recent-first. copyOf materialises the lazy transform once, so each item is created
     * and stubbed here instead of on every read while execute runs.
     */
    private List<RecentlyVisitedProject> createRecentlyVisitedList(final Project... projects) {
        return copyOf(transform(asList(projects), project -> {
            RecentlyVisitedProject mockItem = mock(RecentlyVisitedProject.class);
            when(mockItem.getEntity()).thenReturn(project);
            return mockItem;
        }));
    }

    /**
     * The changeset id carries no repository, so the repository in the description must come from
     * the changeset's source. Traced: the first format gives "{cs:id=6sabbeef|rep=repo1}", and the
     * expected description is that macro, ": ", then the id.
     */
    @Test
    public void testExecute_NullRequestedRepoReviewHasProperMacroChangesetLink() throws Exception {
        // arrange
        // act as if CSID was given, but repo was null
        String changesetId = "6sabbeef";

        action.setCsid(new String[]{changesetId});
        // project3 becomes the only match for the requested repository, so execute goes on to
        // create a review and write its description.
        setUpProjectsMatchRepo("FOO-1", project3);

        // A real Review rather than a Mockito mock, so setDescription stores the text and
        // getDescription returns it afterwards; the overridden setters leave moderator and author
        // calls without effect.
        Review review = new Review() {
            @Override
            public void setModerator(FecruUser fecruUser) {
            }

            @Override
            public void setAuthor(FecruUser fecruUser) {
            }
        };
        review.setId(Integer.MIN_VALUE);
        // Every changeset built in setUp shares this source, so REPO1 is the repository name
        // expected in the macro.
        when(source.getName()).thenReturn(REPO1);
        // Matches any arguments, so whichever project execute settles on receives this review.
        when(reviewManager.createReviewWithDefaults(
                Matchers.any(ProjectManager.class),
                Matchers.any(Project.class),
                anyString(),
                Matchers.any(FecruUser.class))).thenReturn(review);

        // act
        action.execute();

        String result = action.getReview().getDescription();

        // assert
        String expectedMacro = format("{%s:%s=%s|%s=%s}", "cs", "id", changesetId, "rep", REPO1);
        String expected = format("%s: %s", expectedMacro, changesetId);
        assertEquals("Produced cs", result, expected);
    }

    /**
     * With no csid, the requested repo alone forms the result: one element, "FOO-1".
     */
    @Test
    public void testExtractRequestedRepositories_WithoutChangesetIdShouldHaveRequestedRepo() throws Exception {
        // Given
        String requestedRepo = "FOO-1";
        action.setRepo(requestedRepo);
        action.setCsid(null);

        // When
        final Set<String> result = action.extractRequestedRepositories();

        // Then
        assertEquals("Returned set should contain only entity", 1, result.size());
        assertTrue(format("Expected %s repo only but was %s", requestedRepo, result), result.contains(requestedRepo));
    }

    /**
     * With neither repo nor csid set, the result is an empty set rather than null.
     */
    @Test
    public void testExtractRequestedRepositories_WithoutChangesetIdAndRequestedRepoShouldHaveEmptySet() throws Exception {
        // Given
        action.setRepo(null);
        action.setCsid(null);

        // When
        final Set<String> result = action.extractRequestedRepositories();

        // Then
        assertTrue("Given none CsId And RequestedRepo returned set should be empty", result.isEmpty());
    }

    /**
     * The ids read like commit messages; FOO appears twice and BAR once, and both prefixes link to
     * project3, so a single candidate remains and the review is created directly.
     */
    @Test
    public void testExecute_MatchOneJiraProjectFromComments() throws Exception {
        // Arrange
        // three test csids
        action.setCsid(new String[] {"FOO-1: fixed foobar",
                "FOO-15: fixed barbar, broke STUFF",
                "BAR-42"});

        when(jiraIssueService.findLinkedCrucibleProjects(availableProjects, "FOO")).thenReturn(singletonList(project3));
        when(jiraIssueService.findLinkedCrucibleProjects(availableProjects, "BAR")).thenReturn(singletonList(project3));

        // jira service should listen after the review is created
        doAnswer(invocation -> null).when(reviewService)
                .tryAutomaticJiraLinking(new PermId(""));

        mockReviewManagerCreateReviewWithDefaults(project3);

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("done")); // didn't go through project selection
        assertThat(action.getProject(), is(project3)); // chose the one that matched
    }

    /**
     * FOO links to project3 and BAR to project2, giving two candidates; selection is shown, and
     * project2, earlier in availableProjects, is expected as preselected.
     */
    @Test
    public void testExecute_MatchManyJiraProjectsFromComments() throws Exception {
        // Arrange


        // three test csids
        action.setCsid(new String[] {"FOO-1: fixed foobar",
                "FOO-15: fixed barbar, broke STUFF",
                "BAR-42"});

        when(jiraIssueService.findLinkedCrucibleProjects(availableProjects, "FOO")).thenReturn(singletonList(project3));
        when(jiraIssueService.findLinkedCrucibleProjects(availableProjects, "BAR")).thenReturn(singletonList(project2));

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("selectProject")); // showed the project selection page
        // but preselected
        assertThat(action.getProject(), is(project2));
        assertThat(action.getPreSelectedProject(), is(project2));
    }

    /**
     * With an invalid token and exactly one matching project, execute returns the selection page
     * with a create confirmation requested instead of "done".
     */
    @Test
    public void testExecute_createNewReview_InvalidXsrfTokenCausesConfirmationIfProjectFound() throws Exception {
        // Arrange
        setUpProjectsMatchRepo("testExecute_createNewReview_InvalidXsrfTokenCausesSelectProjectDialogIfProjectFound",
                               project3);
        // This later stub overrides the valid-token default from setUp.
        when(xsrfTokenValidator.validateFormEncodedToken(Matchers.any(HttpServletRequest.class))).thenReturn(false);

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, is("selectProject")); // showed the project selection page
        assertThat(action.isConfirmCreateRequested(), is(true));
    }

    /**
     * With no matching project, an invalid token still yields the selection page, but without the
     * confirmation flag.
     */
    @Test
    public void testExecute_createNewReview_InvalidXsrfTokenDoesntCauseConfirmIfProjectNotFound() throws Exception {
        // Arrange
        when(xsrfTokenValidator.validateFormEncodedToken(Matchers.any(HttpServletRequest.class))).thenReturn(false);

        // Act
        final String result = action.execute();

        // Assert
        // an automatically selected project requires an extra round to get an XSRF token.
        assertThat(result, is("selectProject")); // showed the project selection page
        assertThat(action.isConfirmCreateRequested(), is(false));
    }

    /**
     * With two matching projects, an invalid token gives the selection page and no confirmation
     * flag, the same as when nothing matches.
     */
    @Test
    public void testExecute_createNewReview_InvalidXsrfTokenDoesntCauseConfirmIfManyProjectsFound() throws Exception {
        // Arrange
        when(xsrfTokenValidator.validateFormEncodedToken(Matchers.any(HttpServletRequest.class))).thenReturn(false);
        setUpProjectsMatchRepo("testExecute_createNewReview_InvalidXsrfTokenDoesntCauseConfirmIfManyProjectsFound", project2, project3);

        // Act
        final String result = action.execute();

        // Assert
        // an automatically selected project requires an extra round to get an XSRF token.
        assertThat(result, is("selectProject")); // showed the project selection page
        assertThat(action.isConfirmCreateRequested(), is(false));
    }


    /**
     * Setting a task makes this an add-to-review request, and there an invalid token yields
     * "xsrfError" instead of the selection page.
     */
    @Test
    public void testExecute_addToReview_InvalidXsrfTokenCausesXsrfError() throws Exception {
        // Arrange
        when(xsrfTokenValidator.validateFormEncodedToken(Matchers.any(HttpServletRequest.class))).thenReturn(false);
        action.setTask("CR-2");

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, is("xsrfError"));
    }


    /**
     * With csid null the changesets come from changesetSearcher, and project lookups cover the
     * prefixes of both issue keys (BAR, RAR) and found ids (FOO, MOO). Every lookup returns
     * project1, so the review is named "BAR-1: summary" from the first key and the summary, gets
     * the issue description and both changesets, and a ReviewCreateJiraAdded event is published.
     */
    @Test
    public void testExecute_createFromJiraIssue() throws Exception {
        // Arrange
        String[] issueKeys = {"BAR-1", "RAR-2"};
        when(projectManager.getProjectByKey(project1.getProjKey())).thenReturn(project1);
        action.setIssueKey(issueKeys);
        action.setIssueSummary("summary");
        action.setIssueDescription("description");
        action.setCsid(null); // trigger the crossrepo search for changesets

        // The returned mock is kept so its setName and setDescription calls can be verified.
        final Review review = mockReviewManagerCreateReviewWithDefaults(project1);

        when(changesetSearcher.getChangesetsForQuery(Matchers.any(ChangesetQueryBuilder.class))).thenReturn(ImmutableList.of(
                ChangeSetPair.newInstance("fe", "FOO-1"),
                ChangeSetPair.newInstance("fe", "MOO-1")));

        // only project1 matches any of the jira keys
        when(jiraIssueService.findLinkedCrucibleProjects(Matchers.eq(availableProjects), Matchers.anyString())).thenReturn(singleton(project1));

        // Act
        action.execute();

        // Verify
        verify(review).setName("BAR-1: summary");
        verify(review).setDescription("description");
        verify(ccsHelper).addCrucibleChangeSet(ChangeSetPair.newInstance("fe", "FOO-1"));
        verify(ccsHelper).addCrucibleChangeSet(ChangeSetPair.newInstance("fe", "MOO-1"));
        verify(jiraIssueService).findLinkedCrucibleProjects(availableProjects, "BAR");
        verify(jiraIssueService).findLinkedCrucibleProjects(availableProjects, "RAR");
        verify(jiraIssueService).findLinkedCrucibleProjects(availableProjects, "FOO");
        verify(jiraIssueService).findLinkedCrucibleProjects(availableProjects, "MOO");

        verify(eventPublisher).publish(Matchers.any(ReviewCreateJiraAdded.class));
    }

    /**
     * When one prefix links to several projects, selection is shown and the first project in the
     * returned list, project2, is preselected.
     */
    @Test
    public void testExecute_createFromJiraIssue_preselectsFirstLinkedProject() throws Exception {
        // Arrange
        action.setIssueKey(new String[]{"BAR-1"});

        when(jiraIssueService.findLinkedCrucibleProjects(availableProjects, "BAR")).thenReturn(ImmutableList.of(project2, project3));

        // Act
        final String result = action.execute();

        // Assert
        assertThat(result, equalTo("selectProject")); // showed the project selection page
        // but preselected
        assertThat(action.getProject(), is(project2));
        assertThat(action.getPreSelectedProject(), is(project2));
    }


    // test helper methods

    private void setUpProjectsMatchRepo(String repoName, Project... reviewProjects) {
        // Makes repoName both the requested repository and each given project's default
        // repository, and stubs review creation for each, so one project gives a direct match and
        // several give a choice.
        action.setRepo(repoName);
        for (Project reviewProject : reviewProjects) {
            reviewProject.setDefaultRepositoryName(repoName);
            mockReviewManagerCreateReviewWithDefaults(reviewProject);
        }
    }

    /**
     * Returns a fresh mock review that createReviewWithDefaults hands back only for this project
     * and USER, with any ProjectManager and any string; calls for other projects keep their own
     * stubs or return null.
     */
    private Review mockReviewManagerCreateReviewWithDefaults(Project reviewProject) {
        final Review review = mock(Review.class);
        when(reviewManager.createReviewWithDefaults(
                Matchers.any(ProjectManager.class),
                eq(reviewProject),
                anyString(),
                eq(USER))).thenReturn(review);
        return review;
    }

}
