/*
 * Unit tests for QuickSearchAction, run against a Mockito-mocked RepositoryManager. They check the
 * paging offset in the built search scope, which messages prepareNotifications adds for given
 * indexing states and repositories, which filters are reported as unavailable per search type,
 * what execute returns for JSON versus HTML requests, and how repository display names are looked
 * up. Each test works on a freshly built action, and mockRepoHandle supplies repository handles
 * whose name, display name and status are stubbed.
 */
package com.atlassian.fisheye.quicksearch.action;

import com.atlassian.fecru.search.common.api.QuickSearchTimeBucket;
import com.atlassian.fecru.search.common.api.SearchScope;
import com.atlassian.fecru.search.common.api.SearchType;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.ping.CrossRepositoryRescanRequest;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import static com.google.common.collect.Iterables.cycle;
import static com.google.common.collect.Iterables.limit;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class QuickSearchActionTest {

    /**
     * Rebuilt in setUp before every test, so messages and settings from one test never reach
     * another.
     */
    QuickSearchAction action;
    QuickSearchAction.IndexingStatus indexingStatus;
    /**
     * JUnit 4 creates a new test instance per test method, so each test also gets a fresh mock
     * with no stubbing left over from another test.
     */
    final RepositoryManager repositoryManager = mock(RepositoryManager.class);

    @Before
    public void setUp() throws Exception {
        action = new QuickSearchAction();
        // Tests that stub repositoryManager.getRepository depend on this wiring for the action to
        // see their handles.
        action.setRepositoryManager(repositoryManager);
    }

    @Test
    public void testNewSearchScope() {
        // Page 10 is expected to start at offset 90, which matches (10 - 1) * 10.
        action.setPage(10);
        SearchScope scope = action.newSearchScopeBuilder(Collections.emptyList(), null, new HintParser(SearchType.ALL_SEARCH_TYPES)).build();
        assertThat(scope.from(), is(90));

        // A negative page is expected to leave the offset at 90, the value from the earlier page
        // 10, rather than produce a negative start.
        action.setPage(-1);
        scope = action.newSearchScopeBuilder(Collections.emptyList(), null, new HintParser(SearchType.ALL_SEARCH_TYPES)).build();
        assertThat(scope.from(), is(90));

        try {
            // Under the same (page - 1) * 10 arithmetic this page would give 2386092930, which is
            // above Integer.MAX_VALUE (2147483647), so building the scope must throw
            // IllegalArgumentException instead of wrapping.
            action.setPage(238609294);
            scope = action.newSearchScopeBuilder(Collections.emptyList(), null, new HintParser(SearchType.ALL_SEARCH_TYPES)).build();
            // Reached only if no exception was thrown; the catch below treats
            // IllegalArgumentException as the passing outcome.
            throw new AssertionError("Did not detect integer overflow");
        } catch (IllegalArgumentException ex) {
            // do nothing
        }
    }

    @Test
    public void testPrepareNotificationsSlurpingRepositories() throws Exception {
        action.setQ("some query");
        indexingStatus = new QuickSearchAction.IndexingStatus(false, false, false);
        // The four handles cover every combination of initial indexing complete or not and
        // cross-repository upgrade ongoing or not.
        List<RepositoryHandle> repositories = ImmutableList.of(
                mockRepoHandle("repo_InitialIndexComplete_NoCrossRepoUpgrade", "repo_InitialIndexComplete_NoCrossRepoUpgrade-disp", true, false),
                mockRepoHandle("repo_InitialIndexComplete_CrossRepoUpgrade", "repo_InitialIndexComplete_CrossRepoUpgrade-disp", true, true),
                mockRepoHandle("repo_InitialIndexUnComplete_NoCrossRepoUpgrade", "repo_InitialIndexUnComplete_NoCrossRepoUpgrade-disp", false, false),
                mockRepoHandle("repo_InitialIndexUnComplete_CrossRepoUpgrade", "repo_InitialIndexUnComplete_CrossRepoUpgrade-disp", false, true)
        );
        // No single repository is selected here, so all four handles are considered together.
        action.prepareNotifications(repositories, indexingStatus);
        List<SearchMessage> messages = action.getMessages();
        String subText = messages.get(0).getSubText();
        assertEquals("expected only one message", 1, messages.size());
        assertNotNull("message should contains list of affected repositories", subText);
        // Only the repository that has finished initial indexing and has no cross-repository
        // upgrade is expected to be left out; the rest appear by display name, in input order.
        List<String> expectedRepositories = new ArrayList<String>();
        expectedRepositories.add("repo_InitialIndexComplete_CrossRepoUpgrade-disp");
        expectedRepositories.add("repo_InitialIndexUnComplete_NoCrossRepoUpgrade-disp");
        expectedRepositories.add("repo_InitialIndexUnComplete_CrossRepoUpgrade-disp");
        List<String> actual = new ArrayList<String>();
        // The sub text is split back on ", " and compared as an ordered list, so both the
        // separator and the ordering are part of the contract.
        Collections.addAll(actual, subText.split(", "));
        assertThat("expected the following repositories in message", actual, is(expectedRepositories));
        // With three names the list is below the cap tested further down, so no ellipsis is
        // expected.
        assertThat(subText, not(endsWith("...")));
    }

    @Test
    public void testPrepareNotificationsWarningMessage() {
        // With the selected repository's handle available and all three status flags true, a
        // single WARNING that names the display name is expected.
        indexingStatus = new QuickSearchAction.IndexingStatus(true, true, true);
        RepositoryHandle exampleRepo = mockRepoHandle("ExampleRepo", "ExampleRepo-disp", true, false);
        List<RepositoryHandle> repositories = ImmutableList.of(exampleRepo);
        // getRepository is stubbed so that the name passed to setRepository resolves to the mocked
        // handle.
        when(repositoryManager.getRepository(exampleRepo.getName())).thenReturn(exampleRepo);
        action.setRepository(exampleRepo.getName());

        action.prepareNotifications(repositories, indexingStatus);

        SearchMessage expectedMessage = new SearchMessage(
                "Results might be incomplete",
                "Repository 'ExampleRepo-disp' is still being indexed. Some of the results might not be available yet.",
                null,
                SearchMessage.MessageStatus.WARNING, false);

        List<SearchMessage> messages = action.getMessages();
        assertEquals("expected only one message", 1, messages.size());
        assertThat("expected warning message", messages.get(0), is(expectedMessage));
    }

    @Test
    public void testPrepareNotificationsHintMessage() {
        // Same setup as the warning test except the third flag is false, which changes the message
        // to an INFO note about comprehensive indexing.
        indexingStatus = new QuickSearchAction.IndexingStatus(true, true, false);
        RepositoryHandle exampleRepo = mockRepoHandle("ExampleRepo", "ExampleRepo-disp", true, false);
        List<RepositoryHandle> repositories = ImmutableList.of(exampleRepo);
        when(repositoryManager.getRepository(exampleRepo.getName())).thenReturn(exampleRepo);
        action.setRepository(exampleRepo.getName());

        action.prepareNotifications(repositories, indexingStatus);

        SearchMessage expectedMessage = new SearchMessage(
                "Results might be incomplete",
                "Scanning of repository 'ExampleRepo-disp' is complete, comprehensive indexing is in progress. " +
                        "Some details might be available later.",
                null,
                SearchMessage.MessageStatus.INFO, false);

        List<SearchMessage> messages = action.getMessages();
        assertEquals("expected only one message", 1, messages.size());
        assertThat("expected warning message", messages.get(0), is(expectedMessage));
    }

    @Test
    public void testPrepareNotificationsLimitsRepos() throws Exception {
        action.setQ("query");
        indexingStatus = new QuickSearchAction.IndexingStatus(false, false, false);
        // cycle plus limit yields the same mocked handle 100 times, a cheap way to build a long
        // list of repositories that are still indexing.
        final Iterable<RepositoryHandle> repositories = limit(cycle(mockRepoHandle("IndexingRepo", "IndexingRepo-disp", false, false)), 100);
        action.prepareNotifications(repositories, indexingStatus);
        final List<SearchMessage> messages = action.getMessages();
        final String subText = messages.get(0).getSubText();
        assertThat(messages.size(), equalTo(1));
        // Only 10 of the 100 names are expected in the sub text, followed by "..." to show the
        // list was cut.
        assertThat(StringUtils.countMatches(subText, "IndexingRepo"), equalTo(10));
        assertThat(subText, endsWith("..."));
    }


    @Test
    public void testUnavailableFilterForCommitters() throws Exception {
        action.setQ("query");
        // The search type is passed as the string form of the enum ordinal.
        action.setT(String.valueOf(SearchType.COMMITTERS.ordinal()));
        action.setBucket(QuickSearchTimeBucket.LAST_MONTH.name());
        // Setting both a time bucket and a user filter is expected to produce one combined message
        // naming both filters.
        action.setUserFilter("joe");
        action.prepareNotifications(Collections.<RepositoryHandle>emptyList(), new QuickSearchAction.IndexingStatus(false, false, false));
        List<SearchMessage> messages = action.getMessages();
        Assert.assertThat(messages, hasItem(new SearchMessage("The user and last modified filters are not available for committer search. Showing all results")));
    }

    @Test
    public void testSingleFilterUnavailableForCommitters() throws Exception {
        action.setQ("query");
        action.setT(String.valueOf(SearchType.COMMITTERS.ordinal()));
        action.setBucket(QuickSearchTimeBucket.LAST_MONTH.name());
        // With only the time bucket set, the message names just the last modified filter.
        action.prepareNotifications(Collections.<RepositoryHandle>emptyList(), new QuickSearchAction.IndexingStatus(false, false, false));
        List<SearchMessage> messages = action.getMessages();
        Assert.assertThat(messages, hasItem(new SearchMessage("The last modified filter is not available for committer search. Showing all results")));
    }

    @Test
    public void testSingleFilterUnavailableForPaths() throws Exception {
        action.setQ("query");
        action.setT(String.valueOf(SearchType.FILE_PATHS.ordinal()));
        // For FILE_PATHS, a user filter alone is expected to be reported as unavailable, in
        // wording for file or directory search.
        action.setUserFilter("joe");
        action.prepareNotifications(Collections.<RepositoryHandle>emptyList(), new QuickSearchAction.IndexingStatus(false, false, false));
        List<SearchMessage> messages = action.getMessages();
        Assert.assertThat(messages, hasItem(new SearchMessage("The user filter is not available for file or directory search. Showing all results")));
    }

    @Test
    public void testHandleTooManyFileException() {
        // A new action starts with no messages, so the size of 1 below comes from
        // handleTooManyFileException alone.
        assertThat(action.getMessages(), hasSize(0));
        action.handleTooManyFileException();

        assertThat(action.getMessages(), hasSize(1));
    }

    @Test
    public void shouldReturnErrorJsonOnJsonRequest() throws Exception {
        // With resultsOnly set, a failing execute is expected to return the "error-json" result
        // instead of throwing.
        action.setResultsOnly(true);
        action.setQ("query");
        String result = action.execute();
        assertThat(result, equalTo("error-json"));
    }

    /**
     * Without resultsOnly, the same failure is expected to reach the caller as
     * IllegalArgumentException.
     */
    @Test(expected = java.lang.IllegalArgumentException.class)
    public void shouldPropagateExceptionOnHtmlRequest() throws Exception {
        action.setQ("query");
        action.execute();
    }

    @Test
    public void testGetRepositoryDisplayName() {
        RepositoryHandle exampleRepo = mockRepoHandle("ExampleRepo", "ExampleRepo-disp", true, false);
        when(repositoryManager.getRepository(exampleRepo.getName())).thenReturn(exampleRepo);
        action.setRepository(exampleRepo.getName());

        String repositoryDisplayName = action.getRepositoryDisplayName();

        // The display name, not the plain name, is expected once the repository resolves.
        assertThat(repositoryDisplayName, equalTo(exampleRepo.getDisplayName()));
    }

    @Test
    public void testGetRepositoryDisplayName_shouldReturnName_whenRepositoryMissing() {
        final String repoName = "NonexistentRepo";
        // When the manager returns null for the name, getRepositoryDisplayName is expected to fall
        // back to the raw name that was set.
        when(repositoryManager.getRepository(repoName)).thenReturn(null);
        action.setRepository(repoName);

        String repositoryDisplayName = action.getRepositoryDisplayName();

        assertThat(repositoryDisplayName, equalTo(repoName));
    }

    /**
     * Name and display name are kept distinct (with a "-disp" suffix) so assertions can tell which
     * one the action used.
     */
    private RepositoryHandle mockRepoHandle(String name, String displayName, boolean isInitialIndexingComplete, boolean crossRepoUpgradeOngoing) {
        RepositoryHandle handleMock = mock(RepositoryHandle.class);
        RepositoryStatus statusMock = mock(RepositoryStatus.class);
        // Status flags sit on a separate RepositoryStatus mock reached through getStatus, so both
        // mocks have to be stubbed.
        when(handleMock.getStatus()).thenReturn(statusMock);
        when(handleMock.getName()).thenReturn(name);
        when(handleMock.getDisplayName()).thenReturn(displayName);
        when(statusMock.isInitialIndexingComplete()).thenReturn(isInitialIndexingComplete);
        if(crossRepoUpgradeOngoing) {
            // created only for its side effects on the handle
            new CrossRepositoryRescanRequest(handleMock, false);
        }
        return handleMock;
    }
}
