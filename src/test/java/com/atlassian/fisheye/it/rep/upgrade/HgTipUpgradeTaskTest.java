/*
 * Runs under the Spring runner and checks that a Hg repository started on a prebuilt cache zip
 * reports cache version 12, the expected default-branch head and the expected tip tag. setUp
 * builds an admin service that uses a mocked permission manager granting admin rights, then pushes
 * the superuser principal. testUpgrade creates the repository, unzips the cache into its cache
 * directory, runs the repository and inspects the engine's cache. tearDown shuts everything down,
 * pops the principal and clears the static SpringContext that setApplicationContext fills.
 */
package com.atlassian.fisheye.it.rep.upgrade;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fisheye.spi.admin.data.HgRepositoryData;
import com.atlassian.fisheye.spi.admin.impl.DefaultRepositoryAdminService;
import com.atlassian.fisheye.spi.admin.services.RepositoryAdminService;
import com.atlassian.fisheye.user.permissions.CurrentUserPermissionManager;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.Tag;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;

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

@ContextConfiguration("classpath:/com/evbevex/crucible/util/testApplicationContext.xml")
@DirtiesContext
@RunWith(SpringJUnit4ClassRunner.class)
public class HgTipUpgradeTaskTest implements ApplicationContextAware {

  /**
   * Used as the repository name, as the second HgRepositoryData argument and as the key for
   * getRepository.
   */
  private static final String REPO = "HgTipUpgradeTaskTest";

  /**
   * As a class rule, AppConfigStub supplies one temporary instance directory and config for all
   * tests in the class.
   */
  @ClassRule
  public static AppConfigStub appConfigStub = new AppConfigStub();

  /**
   * Gives each test a new empty folder, used as the repository path.
   */
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Autowired
  RootConfig rootConfig;
  @Autowired
  RepositoryManager repositoryManager;
  @Autowired
  EffectiveUserProvider effectiveUserProvider;

  RepositoryAdminService repositoryAdminService;

  CurrentUserPermissionManager currentUserPermissionManagerMock;

  @Before
  public void setUp() throws Exception {
    currentUserPermissionManagerMock = Mockito.mock(CurrentUserPermissionManager.class);

    // Grants admin for any repository name, so create() passes its permission checks.
    Mockito.when(currentUserPermissionManagerMock.isAdminForRepository(Matchers.anyString())).thenReturn(true);
    Mockito.when(currentUserPermissionManagerMock.getUserRole()).thenReturn(CurrentUserPermissionManager.UserRole.ADMIN);

 // Built by hand rather than injected so the mocked permission manager is used; the null arguments
 // are collaborators left unset.
 repositoryAdminService = new DefaultRepositoryAdminService(
        rootConfig,
        repositoryManager,
        null,
        null,
        Mockito.mock(EventPublisher.class),
        effectiveUserProvider,
        null,
        null,
        null,
        currentUserPermissionManagerMock
    );

    // Every push here is matched by popEffectivePrincipal in tearDown.
    effectiveUserProvider.pushEffectivePrincipal(Principal.SuperUser.INSTANCE, null);
    AppConfig.getsConfig().refreshLicenses();
  }

  @Test
  public void testUpgrade() throws Exception {
    String repoPath = temp.newFolder().getAbsolutePath();
    HgRepositoryData repoData = new HgRepositoryData(REPO, REPO, repoPath);
    repoData.setEnabled(true);
    // create must come first, because getRepository looks up the handle that create registers.
    repositoryAdminService.create(repoData);
    RepositoryHandle handle = repositoryManager.getRepository(REPO);
    File cacheDir = handle.getCfg().getCacheDir();

    File cacheZip = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/hg/caches/hgtip-cache.zip");
    // The cache is unzipped before runRepository, so the engine starts on the prebuilt cache
    // rather than an empty one.
    IOHelper.unzip(cacheZip, cacheDir);

    repositoryManager.runRepository(REPO);
    // The callback returns null because the test only asserts and has no value to hand back.
    handle.withEngine((RepositoryEngine engine) -> {
      RevisionCache<? extends ChangeSet> cache = engine.getRevisionCache();

      Branch defaultBranch = cache.getBranch("default");
      Tag tip = cache.getTag("tip");
      Assert.assertThat(cache.getVersion(), org.hamcrest.Matchers.equalTo(12));
      Assert.assertThat(defaultBranch.getLatestChangeSetId(), org.hamcrest.Matchers.equalTo("8e37c9decb78594d4d277b6e6c038c76411db1bb"));
      Assert.assertThat(tip.getChangesetId(), org.hamcrest.Matchers.equalTo("41f4fdeb96c73044083c5192d8a0b17c025a8473"));
      return null;
    });
  }

  @After
  public void tearDown() throws Exception {
    // Repositories are shut down before the principal is popped and the application context is
    // cleared.
    repositoryManager.fullShutdown();
    effectiveUserProvider.popEffectivePrincipal();
    SpringContext.setApplicationContext(null);
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    // The Spring runner calls this because the class is ApplicationContextAware; the context is
    // published statically and cleared in tearDown.
    SpringContext.setApplicationContext(applicationContext);
  }

}
