/*
 * Tests how DefaultRepositoryService lists repositories from two sources: FishEye repository
 * handles from the RepositoryManager and plugin SCM repositories from the SCMModuleManager. setUp
 * wires mocks so that the sources return three fixed repositories: a running enabled Git handle, a
 * stopped disabled SVN handle and one available plugin repository. It also grants access by
 * default. Tests then re-stub the permissions, or pass search criteria and page requests, and
 * compare the results in order through RepoDataMatcher, which fixes FishEye repositories ahead of
 * plugin ones. Several tests also verify which source was queried, showing that a source is
 * skipped when the criteria or the page size make it unnecessary.
 */
package com.atlassian.crucible.spi.impl;

import com.atlassian.crucible.scm.SCMModule;
import com.atlassian.crucible.scm.SCMRepository;
import com.atlassian.crucible.spi.data.GitRepositoryData;
import com.atlassian.crucible.spi.data.PluginRepositoryData;
import com.atlassian.crucible.spi.data.RepositoryData;
import com.atlassian.crucible.spi.data.RepositoryDataSearchCriteria;
import com.atlassian.crucible.spi.data.SvnRepositoryData;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fisheye.scm.SCMModuleManager;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.ScmType;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.UserManager;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Answers;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultRepositoryServiceTest
{
    /**
     * Rebuilt in setUp for every test, so stubbing and call counts never carry over between tests.
     */
    private DefaultRepositoryService repositoryService;

    @Mock
    private EffectiveUserProvider effectiveUserProviderMock;
    @Mock
    private SCMModuleManager scmModuleManagerMock;
    @Mock
    private UserManager userManagerMock;
    /**
     * Deep stubs answer chained calls on the module with further mocks instead of null.
     */
    @Mock(answer = Answers.RETURNS_DEEP_STUBS)
    private SCMModule scmModuleMock;
    @Mock
    private RepositoryManager repositoryManagerMock;
    /**
     * Deep stubs are what let a single when() stub the chained call getSecurity().getAllowAnon()
     * in setUp and in the access test.
     */
    @Mock(answer = Answers.RETURNS_DEEP_STUBS)
    private ConfigDocument.Config configMock;
    /**
     * The one plugin repository; its name, display name and availability are stubbed directly in
     * setUp.
     */
    @Mock
    private SCMRepository scmRepoDeltaPluginEnabled;
    /**
     * Attached to the Git handle as its engine; deep stubs cover any chained call the service
     * makes on it.
     */
    @Mock(answer = Answers.RETURNS_DEEP_STUBS)
    private RepositoryEngine repoAlphaGitEnabledEngineMock;

    /**
     * Built per test by the FisheyeTestUtil builder; its display name deliberately differs from
     * its name.
     */
    private RepositoryHandle repoHandleAlphaGitEnabled;
    private RepositoryHandle repoHandleOmegaSvnDisabled;

    /**
     * The expected name is the handle name, not the display name "differentDisplayName1", so the
     * returned data must take its name from the handle.
     */
    private final RepoDataMatcher repoAlphaGitEnabledMatcher = new RepoDataMatcher.Builder()
            .setExpectedType(GitRepositoryData.class)
            .setExpectedName("repoAlphaGitEnabled")
            .setExpectedAvailable(true)
            .setExpectedEnabled(true)
            .build();
    /**
     * The SVN handle is neither enabled nor running, so both flags are expected false.
     */
    private final RepoDataMatcher repoOmegaSvnDisabledMatcher = new RepoDataMatcher.Builder()
            .setExpectedType(SvnRepositoryData.class)
            .setExpectedName("repoOmegaSvnDisabled")
            .setExpectedAvailable(false)
            .setExpectedEnabled(false)
            .build();
    /**
     * Availability here comes from the isAvailable stub in setUp rather than from a handle.
     */
    private final RepoDataMatcher repoDeltaPluginEnabledMatcher = new RepoDataMatcher.Builder()
            .setExpectedType(PluginRepositoryData.class)
            .setExpectedName("repoDeltaPluginEnabled")
            .setExpectedAvailable(true)
            .setExpectedEnabled(true)
            .build();

    @Before
    public void setUp() throws Exception
    {
        // Every collaborator is a mock, so the results depend only on the stubbing below.
        repositoryService = new DefaultRepositoryService(effectiveUserProviderMock, scmModuleManagerMock, userManagerMock, repositoryManagerMock, configMock);

        // The display names differ from the names so the name-filter tests can show that filtering
        // looks at the display name while results are still identified by name.
        repoHandleAlphaGitEnabled = FisheyeTestUtil.createRepositoryHandleMockBuilder("repoAlphaGitEnabled")
                .setDisplayName("differentDisplayName1")
                .setScmType(ScmType.GIT)
                .setEnabled(true)
                .setRunning(true)
                .setRepositoryEngine(repoAlphaGitEnabledEngineMock)
                .build();
        repoHandleOmegaSvnDisabled = FisheyeTestUtil.createRepositoryHandleMockBuilder("repoOmegaSvnDisabled")
                .setDisplayName("differentDisplayName2")
                .setScmType(ScmType.SVN)
                .setEnabled(false)
                .setRunning(false)
                .build();

        // Matching any(Principal.class) makes the plugin repository available whatever principal
        // the service passes.
        when(scmRepoDeltaPluginEnabled.getName()).thenReturn("repoDeltaPluginEnabled");
        when(scmRepoDeltaPluginEnabled.getDisplayName()).thenReturn("repoDeltaPluginEnabled");
        when(scmRepoDeltaPluginEnabled.isAvailable(any(Principal.class))).thenReturn(Boolean.TRUE);

        // The list order fixes alpha before omega, which the contains() assertions rely on.
        when(repositoryManagerMock.getHandles()).thenReturn(ImmutableList.<RepositoryHandle>of(repoHandleAlphaGitEnabled, repoHandleOmegaSvnDisabled));
        // The plugin repository is reachable both directly and through its module; the skip tests
        // verify calls only on this direct getRepositories().
        when(scmModuleManagerMock.getRepositories()).thenReturn(ImmutableSet.<SCMRepository>of(scmRepoDeltaPluginEnabled));
        when(scmModuleManagerMock.getModules()).thenReturn(ImmutableList.<SCMModule>of(scmModuleMock));
        when(scmModuleMock.getRepositories()).thenReturn(ImmutableList.<SCMRepository>of(scmRepoDeltaPluginEnabled));

        // Default access: handle permission is granted and anonymous access is allowed, so
        // unfiltered calls see all three repositories.
        when(userManagerMock.hasPermissionToAccess(any(Principal.class), any(RepositoryHandle.class))).thenReturn(Boolean.TRUE);
        when(configMock.getSecurity().getAllowAnon()).thenReturn(Boolean.TRUE);
    }

    @Test
    public void testGetRepositories() throws Exception {
        // The overload without criteria returns the full list: two FishEye repositories first,
        // then the plugin one.
        List<RepositoryData> repositories = repositoryService.getRepositories();

        assertThat("all repositories returned with no criteria", repositories, contains(
                repoAlphaGitEnabledMatcher,
                repoOmegaSvnDisabledMatcher,
                repoDeltaPluginEnabledMatcher));
    }

    @Test
    public void testGetRepositoriesAccessibleOnly() throws Exception {
        // Restubbing replaces the setUp answer for the rest of this test; the later calls flip the
        // two switches one at a time.
        when(userManagerMock.hasPermissionToAccess(any(Principal.class), any(RepositoryHandle.class))).thenReturn(Boolean.FALSE);
        when(configMock.getSecurity().getAllowAnon()).thenReturn(Boolean.TRUE);

        List<RepositoryData> fishEyeReposNotAvailable = repositoryService.getRepositories();
        // With handle permission denied, both FishEye repositories disappear while the plugin
        // repository stays, because anonymous access is still allowed.
        assertThat("no fisheye repos returned if not available", fishEyeReposNotAvailable, contains(repoDeltaPluginEnabledMatcher));

        when(userManagerMock.hasPermissionToAccess(any(Principal.class), any(RepositoryHandle.class))).thenReturn(Boolean.TRUE);
        // Handle permission is restored but anonymous access is off.
        when(configMock.getSecurity().getAllowAnon()).thenReturn(Boolean.FALSE);

        List<RepositoryData> scmReposNotAvailable = repositoryService.getRepositories();
        // Only the FishEye repositories remain, so allowAnon governs the plugin repository in this
        // setup.
        assertThat("no scm repos returned if not available", scmReposNotAvailable, contains(
                repoAlphaGitEnabledMatcher,
                repoOmegaSvnDisabledMatcher));

        when(userManagerMock.hasPermissionToAccess(any(Principal.class), any(RepositoryHandle.class))).thenReturn(Boolean.FALSE);
        when(configMock.getSecurity().getAllowAnon()).thenReturn(Boolean.FALSE);

        List<RepositoryData> noReposAvailable = repositoryService.getRepositories();
        // With both checks failing, the result is an empty list rather than null.
        assertThat("no repos returned if none available", noReposAvailable, hasSize(0));
    }

    @Test
    public void testGetRepositoriesWithLimit() throws Exception {
        // Start 0 with a page size of 3 covers exactly the three repositories, so nothing is cut.
        Iterable<RepositoryData> all = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder().build(),
                PageRequest.create(0, 3)).getValues();
        assertThat("all repositories returned if limit high enough", all, contains(
                repoAlphaGitEnabledMatcher,
                repoOmegaSvnDisabledMatcher,
                repoDeltaPluginEnabledMatcher));

        // A page size of 2 ends after the two FishEye repositories, so the plugin repository,
        // third in order, is dropped.
        Iterable<RepositoryData> first2 = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder().build(),
                PageRequest.create(0, 2)).getValues();
        assertThat("only first two repositories returned only", first2, contains(
                repoAlphaGitEnabledMatcher,
                repoOmegaSvnDisabledMatcher));

        Iterable<RepositoryData> justTheFirst = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder().build(),
                PageRequest.create(0, 1)).getValues();
        // A page size of 1 keeps only the first FishEye handle.
        assertThat("just the first repository returned only", justTheFirst, contains(
                repoAlphaGitEnabledMatcher));
    }

    @Test
    public void testGetRepositoriesNameFilter() throws Exception {
        // The filter is omega's display name, and the match is reported under the handle name
        // repoOmegaSvnDisabled.
        Iterable<RepositoryData> repositories = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder()
                        .setNameFilter("differentDisplayName2")
                        .build(),
                PageRequest.create(0, 10)).getValues();

        assertThat("repositories of names containing omega case insensitive returned only", repositories, contains(repoOmegaSvnDisabledMatcher));
    }

    @Test
    public void testGetRepositoriesTypeFilter() throws Exception {
        // Type names are the lower-case strings "git", "svn" and "plugin"; the SVN handle is
        // excluded here.
        Iterable<RepositoryData> repositories = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder()
                        .setTypeFilter(ImmutableSet.<String>of("git", "plugin"))
                        .build(),
                PageRequest.create(0, 10)).getValues();

        assertThat("git and plugin repositories returned only", repositories, contains(
                repoAlphaGitEnabledMatcher,
                repoDeltaPluginEnabledMatcher));
    }

    @Test
    public void testGetRepositoriesEnabledFilter() throws Exception {
        // The enabled filter keeps the enabled Git handle and the plugin repository and drops the
        // disabled SVN handle.
        Iterable<RepositoryData> repositories = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder()
                        .setEnabledFilter(Boolean.TRUE)
                        .build(),
                PageRequest.create(0, 10)).getValues();

        assertThat("enabled repositories returned only", repositories, contains(
                repoAlphaGitEnabledMatcher,
                repoDeltaPluginEnabledMatcher));
    }

    @Test
    public void testGetRepositoriesRunningFilter() throws Exception {
        // The available filter keeps the running Git handle and the plugin repository whose
        // isAvailable stub returns true.
        Iterable<RepositoryData> repositories = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder()
                        .setAvailableFilter(Boolean.TRUE)
                        .build(),
                PageRequest.create(0, 10)).getValues();

        assertThat("started and available repositories only", repositories, contains(
                repoAlphaGitEnabledMatcher,
                repoDeltaPluginEnabledMatcher));
    }

    @Test
    public void testGetRepositoriesMixedFilter() throws Exception {
        // The lower-case "differentdisplayname" matches both display names, so the name filter
        // must ignore case and match substrings. The type, enabled and available filters then
        // narrow the results to omega, and a page of 1 is enough.
        Iterable<RepositoryData> repositories = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder()
                        .setNameFilter("differentdisplayname")
                        .setTypeFilter(ImmutableSet.<String>of("svn"))
                        .setEnabledFilter(Boolean.FALSE)
                        .setAvailableFilter(Boolean.FALSE)
                        .build(),
                PageRequest.create(0, 1)).getValues();

        assertThat("only repo matching criteria returned", repositories, contains(repoOmegaSvnDisabledMatcher));
    }

    @Test
    public void testGetRepositoriesNoFishEyeRepCriteriaSkipFishEyeSource() throws Exception {
        // With only "plugin" requested, no handle can match.
        Iterable<RepositoryData> repositories = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder()
                        .setTypeFilter(ImmutableSet.<String>of("plugin"))
                        .build(),
                PageRequest.create(0, 10)).getValues();

        assertThat("only scm repositories returned", repositories, contains(
                repoDeltaPluginEnabledMatcher));

        // The FishEye source is never consulted, and the plugin source is read exactly once.
        verify(repositoryManagerMock, never()).getHandles();
        verify(scmModuleManagerMock, times(1)).getRepositories();
    }

    @Test
    public void testGetRepositoriesNoPluginCriteriaSkipScmSource() throws Exception {
        // With only FishEye types requested, the plugin source can contribute nothing.
        Iterable<RepositoryData> repositories = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder()
                        .setTypeFilter(ImmutableSet.<String>of("svn", "git"))
                        .build(),
                PageRequest.create(0, 10)).getValues();

        assertThat("only scm repositories returned", repositories, contains(
                repoAlphaGitEnabledMatcher,
                repoOmegaSvnDisabledMatcher));

        // The FishEye handles are read once, and the plugin source is never touched.
        verify(repositoryManagerMock, times(1)).getHandles();
        verify(scmModuleManagerMock, never()).getRepositories();
    }

    @Test
    public void testGetRepositoriesLowLimitSkipScmSource() throws Exception {
        // All three types are allowed, but the single-slot page is filled by the first FishEye
        // handle.
        Iterable<RepositoryData> repositories = repositoryService.getRepositories(
                new RepositoryDataSearchCriteria.Builder()
                        .setTypeFilter(ImmutableSet.<String>of("svn", "git", "plugin"))
                        .build(),
                PageRequest.create(0, 1)).getValues();

        assertThat("only scm repositories returned", repositories, contains(
                repoAlphaGitEnabledMatcher));

        // The plugin source is queried only when the FishEye results leave the page unfilled, so
        // here it is never called.
        verify(repositoryManagerMock, times(1)).getHandles();
        verify(scmModuleManagerMock, never()).getRepositories();
    }

    /**
     * Identifies a RepositoryData by name, enabled flag and availability; the expected type
     * appears only in the failure description.
     */
    static class RepoDataMatcher extends BaseMatcher<RepositoryData> {
        private final Class<? extends RepositoryData> expectedType;
        private final String expectedName;
        private final boolean expectedEnabled;
        /**
         * Holds the expected isAvailable() value; it is set through setExpectedAvailable.
         */
        private final boolean expectedRunning;

        private RepoDataMatcher(Class<? extends RepositoryData> expectedType, String expectedName, boolean expectedEnabled, boolean expectedRunning) {
            this.expectedType = expectedType;
            this.expectedName = expectedName;
            this.expectedEnabled = expectedEnabled;
            this.expectedRunning = expectedRunning;
        }

        @Override
        public boolean matches(Object repo) {
            // A null item fails rather than throwing, so an unexpected null element shows up as a
            // normal mismatch.
            if (null == repo) {
                return false;
            }
            RepositoryData repoData = (RepositoryData) repo;
            // Guava's Objects.equal is null-safe, so a matcher built without a name matches only
            // data whose name is also null.
            return Objects.equal(expectedName, repoData.getName()) && expectedEnabled == repoData.isEnabled() && expectedRunning == repoData.isAvailable();
        }

        @Override
        public void describeTo(Description description) {
            // This reads expectedType, so the Builder needs setExpectedType before a failing
            // assertion prints this description.
            description.appendText("instance of ").appendValue(expectedType.getSimpleName())
                    .appendText(" with name ").appendValue(expectedName)
                    .appendText(", enabled ").appendValue(expectedEnabled)
                    .appendText(" and available ").appendValue(expectedRunning);
        }

        @Override
        public void describeMismatch(Object item, Description description) {
            // reflectionToString dumps every field of the actual item, so a failure shows exactly
            // what the service built.
            description.appendText("was ").appendValue(ToStringBuilder.reflectionToString(item));
        }

        /**
         * Fields left unset keep Java defaults: the name is null and both flags are false, so
         * omitting setExpectedEnabled means a disabled repository is expected.
         */
        public static class Builder {
            private Class<? extends RepositoryData> expectedType;
            private String expectedName;
            private boolean expectedEnabled;
            private boolean expectedRunning;

            public Builder setExpectedType(Class<? extends RepositoryData> expectedType) {
                this.expectedType = expectedType;
                return this;
            }

            public Builder setExpectedName(String expectedName) {
                this.expectedName = expectedName;
                return this;
            }

            public Builder setExpectedEnabled(boolean expectedEnabled) {
                this.expectedEnabled = expectedEnabled;
                return this;
            }

            /**
             * Stores the value that matches() compares against isAvailable().
             */
            public Builder setExpectedAvailable(boolean expectedRunning) {
                this.expectedRunning = expectedRunning;
                return this;
            }

            /**
             * Each build() makes a separate immutable matcher from the builder's current values.
             */
            public RepoDataMatcher build() {
                return new RepoDataMatcher(expectedType, expectedName, expectedEnabled, expectedRunning);
            }
        }
    }
}
