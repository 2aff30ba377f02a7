/*
 * Spring-run integration test that creates an enabled git repository through
 * DefaultRepositoryAdminService and unpacks a prepared cache archive into its cache directory. It
 * then starts the repository and checks each branch's name, state, head changeset id and latest
 * marked changeset id. setUp replaces permission checks with a mock that grants admin everywhere,
 * pushes the super-user principal and refreshes licenses. tearDown undoes this after a full
 * repository shutdown. setApplicationContext publishes the Spring test context to the static
 * SpringContext holder, which the repository code reads.
 */
package com.evbevex.fisheye.rep.upgrade;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fisheye.it.rep.upgrade.AppConfigStub;
import com.atlassian.fisheye.spi.admin.data.GitRepositoryData;
import com.atlassian.fisheye.spi.admin.impl.DefaultRepositoryAdminService;
import com.atlassian.fisheye.spi.admin.services.RepositoryAdminService;
import com.atlassian.fisheye.user.permissions.CurrentUserPermissionManager;
import com.atlassian.fugue.Option;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.BranchState;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.base.Objects;

import java.io.File;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeMatcher;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.mockito.Mockito;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Loads a prepared git cache from test resources, runs the repository and checks
 * the head and latest marked changesets of its branches.
 */
@ContextConfiguration({"classpath:/com/evbevex/crucible/util/testApplicationContext.xml"})
@DirtiesContext
@RunWith(SpringJUnit4ClassRunner.class)
public class GitBranchLatestMarkedChangesetsUpgradeTaskTest implements ApplicationContextAware {

    // Used as both the repository name and its display name.
    private static final String REPO = GitBranchLatestMarkedChangesetsUpgradeTaskTest.class.getSimpleName();

    // A class-level rule, so the stub stays in effect across every test in the class.
    @ClassRule
    public static AppConfigStub appConfigStub = new AppConfigStub();

    // A new folder per test holds the repository path and is removed after the test.
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Autowired
    RootConfig rootConfig;
    @Autowired
    RepositoryManager repositoryManager;
    @Autowired
    EffectiveUserProvider effectiveUserProvider;
    // Built by hand in setUp instead of being autowired, so the mocked permission manager can be
    // passed in.
    RepositoryAdminService repositoryAdminService;

    @Before
    public void setUp() throws Exception {
        final CurrentUserPermissionManager currentUserPermissionManagerMock = Mockito.mock(CurrentUserPermissionManager.class);
        // Every repository name reports admin and the role is ADMIN, so the admin service treats
        // the current user as an administrator.
        Mockito.when(currentUserPermissionManagerMock.isAdminForRepository(Matchers.anyString())).thenReturn(true);
        Mockito.when(currentUserPermissionManagerMock.getUserRole()).thenReturn(CurrentUserPermissionManager.UserRole.ADMIN);

        repositoryAdminService = new DefaultRepositoryAdminService(rootConfig, repositoryManager, null, null,
                Mockito.mock(EventPublisher.class), effectiveUserProvider, null, null, null, currentUserPermissionManagerMock);
        // Pushed here and popped in tearDown; the push and pop must stay paired so later tests do
        // not inherit the super-user principal.
        effectiveUserProvider.pushEffectivePrincipal(Principal.SuperUser.INSTANCE, null);

        AppConfig.getsConfig().refreshLicenses();
    }

    @Test
    public void testUpgradeRepository() throws Exception {
        // setup
        final String repoPath = temp.newFolder().getAbsolutePath();
        GitRepositoryData repoData = new GitRepositoryData(REPO, REPO, repoPath);
        repoData.setEnabled(true);
        // Registers the repository, which lets repositoryManager.getRepository(REPO) find it on
        // the next line.
        repositoryAdminService.create(repoData);

        final RepositoryHandle handle = repositoryManager.getRepository(REPO);
        final File cacheDir = handle.getCfg().getCacheDir();
        final File src = new File(AppConfig.getCacheDir(), "globalfe");
        // The archive is unpacked into the cache directory before runRepository, so the engine
        // starts on the prepared cache rather than an empty one.
        IOHelper.unzip(new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/git/caches/git-ancestry-3.7.0.zip"), cacheDir);

        // test
        repositoryManager.runRepository(REPO);
        // All checks run inside the engine callback, while the engine is available; the callback
        // returns null because a value is required.
        handle.withEngine(eng -> {
            RevisionCache<? extends ChangeSet> cache = eng.getRevisionCache();

            // For master, the head id and the latest marked id are expected to be the same
            // changeset.
            Assert.assertThat(
                    cache.getBranch("master"),
                    new BranchMatching("master", BranchState.ACTIVE, "1d1dc7ff342cc06bd36c66d6a0dc918a4f9a46d9",
                            Option.some("1d1dc7ff342cc06bd36c66d6a0dc918a4f9a46d9"))
            );

            Assert.assertThat(
                    cache.getBranch("noHead"),
                    new BranchMatching("noHead", BranchState.ACTIVE, "noHeadCs", Option.<String>none())
            );
            Assert.assertThat(
                    cache.getBranch("branch1"),
                    new BranchMatching("branch1", BranchState.ACTIVE,
                            "d0fadf665522491b7a90add36876473ab0b9e4e3", Option.some("d0fadf665522491b7a90add36876473ab0b9e4e3"))
            );
            Assert.assertThat(
                    cache.getBranch("branch2"),
                    new BranchMatching("branch2", BranchState.ACTIVE,
                            "e128bf2f78883ebb04973b7e33d6b83b469672f6", Option.some("e128bf2f78883ebb04973b7e33d6b83b469672f6"))
            );

            // A removed branch is expected to have a null head id and no latest marked changeset.
            Assert.assertThat(
                    cache.getBranch("deleted"),
                    new BranchMatching("deleted", BranchState.REMOVED, null, Option.<String>none())
            );

            return null;
        });
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // The Spring runner calls this while preparing the test instance, before setUp, so
        // SpringContext is already populated when the repository is created.
        SpringContext.setApplicationContext(applicationContext);
    }

    @After
    public void tearDown() throws Exception {
        // Repositories are shut down first, while the principal and context they may use are still
        // in place, and only then is the state from setUp unwound.
        repositoryManager.fullShutdown();
        effectiveUserProvider.popEffectivePrincipal();
        SpringContext.setApplicationContext(null);
    }

    // Compares all four fields with Objects.equal, so a null expected head id matches only a null
    // actual id and Option values compare by content.
    private static class BranchMatching extends TypeSafeMatcher<Branch> {
        private final String name;
        private final BranchState state;
        private final String headCsId;
        private final Option<String> lastMarkedCsId;

        BranchMatching(String name, BranchState state, String headCsId, Option<String> lastMarkedCsId) {
            this.name = name;
            this.state = state;
            this.headCsId = headCsId;
            this.lastMarkedCsId = lastMarkedCsId;
        }

        @Override
        protected boolean matchesSafely(Branch item) {
            // A null branch, as getBranch may return for an unknown name, fails the match instead
            // of throwing.
            return item != null
                    && Objects.equal(item.getName(), name)
                    && Objects.equal(item.getState(), state)
                    && Objects.equal(item.getLatestChangeSetId(), headCsId)
                    && Objects.equal(item.getLatestMarkedChangesetId(), lastMarkedCsId);
        }

        @Override
        public void describeTo(Description description) {
            // Builds a Branch from the expected values so the failure message shows the
            // expectation in the same form as the actual branch.
            final Branch branch = new Branch(name, headCsId, state);
            branch.setLatestMarkedChangesetId(lastMarkedCsId);
            description.appendText("Branch matching ").appendValue(branch);
        }
    }

}
