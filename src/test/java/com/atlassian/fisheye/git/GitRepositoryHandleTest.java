/*
 * Tests that a repository whose slurp outlasts its poll period does not keep the incremental
 * indexing thread to itself. Both repositories run against a mocked indexing context, passivation
 * manager and Spring context, with resources configured for one initial and one incremental index
 * thread. A timer that runs tasks at once and an event publisher that records
 * RepositoryUpdatedEvent names stand in for the real ones. Each handle returns an engine spy whose
 * slurp sleeps before it delegates. The test waits until each repository in turn has been reported
 * as updated.
 */
package com.atlassian.fisheye.git;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.security.SshKeyManager;
import com.atlassian.fecru.upgrade.UpgradeManager;
import com.atlassian.fisheye.event.RepositoryUpdatedEvent;
import com.atlassian.fisheye.git.client.GitProcessFactory;
import com.evbevex.crucible.hibernate.upgrade.RepositoryPermissionsUpgradeTask;
import com.evbevex.fisheye.LicenseEnforcer;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.cache.BaseRevisionCache;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.ResourcesType;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndex;
import com.evbevex.fisheye.rep.IndexingContext;
import com.evbevex.fisheye.rep.PassivateManager;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.ping.PingManager;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.util.Poller;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.contrib.java.lang.system.RestoreSystemProperties;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.Answers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;
import org.springframework.context.ApplicationContext;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

@RunWith (MockitoJUnitRunner.class)
public class GitRepositoryHandleTest
{
    // Poll period for repo1. It is passed as "1s" in the config and also sets the slow slurp
    // duration one second above it.
    private static final int SHORT_POLL_PERIOD_IN_SECS = 1;
    // Upper bound for each wait on a repository being reported as updated.
    public static final int FULL_SLURP_TIMEOUT_IN_MS = 30000;

    @Rule public TemporaryFolder temporaryFolderRule = new TemporaryFolder();
    // setUp changes fisheye.home; this rule puts system properties back after each test.
    @Rule public RestoreSystemProperties systemPropertiesRule = new RestoreSystemProperties();

    @Mock private UpgradeManager upgradeManager;
    // RETURNS_MOCKS gives mock return values for indexingContext calls that setUp does not
    // stub.
    @Mock(answer = Answers.RETURNS_MOCKS) private IndexingContext indexingContext;
    @Mock private PassivateManager passivateManager;
    @Mock private ApplicationContext applicationContext;

    // Shared by both handles, so every task they schedule runs on the caller's thread with no
    // delay.
    private DoItNowTimer doItNowTimer = new DoItNowTimer();
    private RepositoryEventPublisher eventPublisher = new RepositoryEventPublisher();

    @Before
    public void setUp() throws Exception
    {
        // Installs the mocked context in the static SpringContext, whose bean lookups are stubbed
        // at the end of setUp.
        SpringContext.setApplicationContext(applicationContext);

        when(indexingContext.getEventPublisher()).thenReturn(eventPublisher);

        Logs.APP_LOG.setLevel(Level.DEBUG);
        Logs.APP_LOG.addAppender(new ConsoleAppender());

        // Each test gets its own home directory under the temporary folder, so runs do not share
        // state on disk.
        System.setProperty("fisheye.home", temporaryFolderRule.newFolder().getAbsolutePath());

        // Both passivation figures are stubbed to one mebibyte (1024 * 1024) so handles see a
        // fixed, nonzero cache size.
        when(passivateManager.getCacheSize()).thenReturn((long) (1024 * 1024));

        when(passivateManager.repositoryBecameRunnable(any(RepositoryHandle.class))).thenReturn((long) (1024 * 1024));

        // A rescan status that always reports done, returned for any revision cache, so indexing
        // never waits on the cross-repository Lucene index.
        CrossRepLuceneIndex.RescanStatus doneStatus = mock(CrossRepLuceneIndex.RescanStatus.class);
        when(doneStatus.isDone()).thenReturn(true);

        CrossRepLuceneIndex crossRepLuceneIndex = mock(CrossRepLuceneIndex.class);
        when(indexingContext.getCrossRepLuceneIndex()).thenReturn(crossRepLuceneIndex);
        when(crossRepLuceneIndex.getRescanStatus(any(RevisionCache.class))).thenReturn(doneStatus);

        // Each lookup builds a fresh deep-stub RepositoryManager, so chained calls on it return
        // mocks instead of null.
        when(applicationContext.getBeansOfType(eq(RepositoryManager.class))).thenAnswer(invocation -> {

            RepositoryManager mockRepositoryManager = mock(RepositoryManager.class, Mockito.RETURNS_DEEP_STUBS);

            return ImmutableMap.of("", mockRepositoryManager);
        });
    }

    @Test
    public void testRepo1DoesntStarveRepo2WhenSlurpIsLongerThenPollPeriod() throws Exception
    {
        // repo1 polls more often than its slurp takes; repo2 must still get indexed

        ConfigDocument configDocument = ConfigDocument.Factory.newInstance();
        RootConfig rootConfig = new RootConfig();
        rootConfig.setConfig(configDocument);
        ConfigDocument.Config config = configDocument.addNewConfig();

        RepositoryDefaultsType repositoryDefaultsType = config.addNewRepositoryDefaults();
        repositoryDefaultsType.addNewAllow();
        // Applies the same defaults update the permissions upgrade task uses, so repository
        // defaults carry the expected permission settings.
        RepositoryPermissionsUpgradeTask.updateRepositoryDefaultsConfiguration(repositoryDefaultsType);
        ResourcesType resourcesType = config.addNewResources();
        // Min and max are both one, giving exactly one initial and one incremental index thread.
        // PingManager must receive this before handles run, or the two repositories would not
        // compete for a single thread.
        resourcesType.addNewInitialIndexThreads().setMin(BigInteger.ONE);
        resourcesType.getInitialIndexThreads().setMax(BigInteger.ONE);

        resourcesType.addNewIncrementalIndexThreads().setMin(BigInteger.ONE);
        resourcesType.getIncrementalIndexThreads().setMax(BigInteger.ONE);
        PingManager.setThreadConfig(resourcesType);


        // Both repositories point at the same unpacked empty repository; only their names and poll
        // periods differ.
        File repoDir = unpackZipToTempDir(getDumpFile("test/testfiles/git/dumps/empty.zip"));

        addRepo(config, "repo1", SHORT_POLL_PERIOD_IN_SECS + "s", repoDir);
        // repo2 polls every 60 seconds, so within the 30-second wait it only gets indexed if
        // repo1's repeated polls leave the shared thread free.
        addRepo(config, "repo2", "60s", repoDir);

        // Each slurp sleeps two seconds (1 + 1), longer than repo1's one-second poll period, so
        // repo1 is always due again when a slurp ends.
        RepositoryHandle repo1Handle = createGitRepositoryHandle(rootConfig, "repo1", SHORT_POLL_PERIOD_IN_SECS + 1);
        RepositoryHandle repo2Handle = createGitRepositoryHandle(rootConfig, "repo2", SHORT_POLL_PERIOD_IN_SECS + 1);

        Logs.APP_LOG.setLevel(Level.DEBUG);
        forceUseIncrementalThread(repo1Handle);
        // Second run of repo1; the first happened inside forceUseIncrementalThread.
        repo1Handle.run(repo1Handle.getCfg());
        // Poller checks the recorded update events until repo1's name appears or 30000 ms pass.
        Poller.waitUntil("repo1 is indexed", () -> eventPublisher.getUpdatedRepositories().contains(repo1Handle.getName()), FULL_SLURP_TIMEOUT_IN_MS);

        forceUseIncrementalThread(repo2Handle);
        repo2Handle.run(repo2Handle.getCfg());
        Poller.waitUntil("repo2 is indexed", () -> eventPublisher.getUpdatedRepositories().contains(repo2Handle.getName()), FULL_SLURP_TIMEOUT_IN_MS);
    }

    // Starts the handle once with the background updater off and clears the cache's
    // initial-indexing-complete flag inside the engine. It then stops the handle, waiting up to
    // 10,000 ms, and turns the updater back on so the next run starts it normally.
    private void forceUseIncrementalThread(RepositoryHandle repoHandle) throws Exception
    {
        repoHandle.setDisableBackgroundUpdaterOnInit(true);
        repoHandle.run(repoHandle.getCfg());
        repoHandle.withEngine(engine -> {
            ((BaseRevisionCache) engine.getRevisionCache()).setInitialIndexingComplete(false);
            return null;
        });
        repoHandle.tryStop(10_000L);
        repoHandle.setDisableBackgroundUpdaterOnInit(false);
    }


    // Adds an enabled Git repository whose display name equals its name, with the given poll
    // period string and local location.
    private RepositoryType addRepo(ConfigDocument.Config config, String repoName, String pollPeriod, File repoDir)
    {
        RepositoryType repositoryType = config.addNewRepository();
        repositoryType.setName(repoName);
        repositoryType.setDisplayName(repoName);
        repositoryType.setEnabled(true);

        repositoryType.addNewGit().addNewUpdater().setPollPeriod(pollPeriod);
        repositoryType.getGit().setLocation(repoDir.getAbsolutePath());

        return repositoryType;
    }

    private File unpackZipToTempDir(File zipFile) throws IOException
    {
        File tempDir = temporaryFolderRule.newFolder();
        IOHelper.unzip(zipFile, tempDir);
        return tempDir;
    }

    // Resolves the path against the test workspace directory, not the working directory.
    private File getDumpFile(String zipPath) throws IOException
    {
        return new File(FisheyeTestEnv.WORKSPACE_DIR, zipPath);
    }

    // get() throws NoSuchElementException if the root config has no repository with this name.
    private RepositoryConfig createGitRepositoryConfig(RootConfig rootConfig, String repositoryName)
    {
        RepositoryType repositoryType = Arrays.asList(rootConfig.getConfig().getRepositoryArray()).stream()
                .filter(rt -> repositoryName.equals(rt.getName()))
                .findFirst().get();

        SshKeyManager mockSshKeyManager = mock(SshKeyManager.class);
        // One mocked SshKeyManager is shared by the process factory and the Git config.
        GitProcessFactory gitProcessFactory = new GitProcessFactory(mockSshKeyManager);

        GitScmConfig gitConfig = new GitScmConfig(repositoryName, rootConfig, repositoryType.getGit(), mockSshKeyManager, gitProcessFactory);
        LicenseEnforcer mockLicenseEnforcer = mock(LicenseEnforcer.class);

        RepositoryConfig repositoryConfig = new RepositoryConfig(rootConfig, repositoryType, gitConfig, mockLicenseEnforcer,null);

        return repositoryConfig;
    }

    // Overrides acquireEngine so every engine the handle uses is a Mockito spy with a slowed
    // slurp; all other engine calls reach the real engine.
    private RepositoryHandle createGitRepositoryHandle(RootConfig rootConfig, String repositoryName, int minimalSlurpTimeInSecs)
    {
        RepositoryConfig repoConfig = createGitRepositoryConfig(rootConfig, repositoryName);

        return new RepositoryHandle(repoConfig, indexingContext, passivateManager, doItNowTimer)
        {
            @Override
            public RepositoryEngine acquireEngine() throws StateException
            {
                RepositoryEngine repositoryEngine = super.acquireEngine();
                // The spy is returned in place of the real engine, so slurp calls made through the
                // handle go through the stub below.
                RepositoryEngine spiedRepositoryEngine = spy(repositoryEngine);

                try
                {
                    // doAnswer/when stubs the spy without invoking the real slurp during stubbing.
                    // The answer calls slurp on the unspied engine, so it does not recurse into
                    // itself.
                    doAnswer(invocation ->
                    {
                        // Simulate a slurp that takes a while - at least a poll period.
                        TimeUnit.SECONDS.sleep(minimalSlurpTimeInSecs);

                        repositoryEngine.slurp();
                        return null;
                    }).when(spiedRepositoryEngine).slurp();
                }
                catch (ConfigException e)
                {
                    //should not happen
                    throw new RuntimeException(e);
                }

                return spiedRepositoryEngine;
            }
        };
    }

    // Ignores the delay and runs the task on the calling thread before schedule returns.
    private static class DoItNowTimer extends Timer
    {

        @Override
        public void schedule(TimerTask task, long delay)
        {
            task.run();
        }
    }

    // Records which repositories published a RepositoryUpdatedEvent. Events of other types are
    // dropped and listener registration is ignored.
    private static class RepositoryEventPublisher implements EventPublisher
    {
        /**
         * Copy-on-write because indexing threads append while the Poller thread reads.
         */
        private final List<String> updatedRepositories = new CopyOnWriteArrayList<>();

        @Override
        public void publish(Object event)
        {
            if (event instanceof RepositoryUpdatedEvent)
                updatedRepositories.add(((RepositoryUpdatedEvent) event).getRepositoryName());
        }

        @Override
        public void register(Object listener)
        {
        }

        @Override
        public void unregister(Object listener)
        {
        }

        @Override
        public void unregisterAll()
        {
        }

        /**
         * Returns the live list, so later updates show up in each poll.
         */
        public List<String> getUpdatedRepositories()
        {
            return updatedRepositories;
        }
    }
}
