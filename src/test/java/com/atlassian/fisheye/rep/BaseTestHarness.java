/*
 * Restores a zipped repository dump into a temporary directory, builds a repository engine over it
 * with a mocked root config and repository manager, slurps it a set number of times, and fails if
 * errors were logged or the engine reported a problem. Subclasses supply the engine and cache, and
 * may supply a changeset pipeline, in which case the harness polls the engine's indexing-state
 * counts until the pipeline drains and then slurps again. A log4j appender attached to the app log
 * only while slurping collects error events. The usual order is slurpDump, then any doIncSlurp
 * calls, then cleanUp; the nested builder runs the first step for you.
 */
package com.atlassian.fisheye.rep;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fisheye.event.FishEyeEventExecutorFactory;
import com.atlassian.fisheye.event.FisheyeEventPublisher;
import com.atlassian.fisheye.event.RepositoryStartingEventImpl;
import com.atlassian.fisheye.pipeline.ChangeSetPipeline;
import com.atlassian.fisheye.pipeline.DefaultChangeSetPipeline;
import com.atlassian.fisheye.pipeline.PipelinePhase;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.evbevex.crucible.util.DummyEventPublisher;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.DiffTestUtils;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.RepositoryModificationTracker;
import com.evbevex.fisheye.cache.BaseRevisionCache;
import com.evbevex.fisheye.config.BlameScmFallbackCache;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.LegacyRepositoryManagerRootConfig;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.crossrepo.BranchIndexer;
import com.evbevex.fisheye.crossrepo.PathIndexer;
import com.evbevex.fisheye.crossrepo.PathIndexerCache;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.CrossRepLuceneIndex;
import com.evbevex.fisheye.rep.ChangeSetIndexingState;
import com.evbevex.fisheye.rep.CommitEventGenerator;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DummyCommitNotificationDAO;
import com.evbevex.fisheye.rep.IndexingContext;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.search.SearchManager;
import com.evbevex.fisheye.search.SearchResults;
import com.evbevex.fisheye.search.query.FishQuery;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.apache.xmlbeans.XmlException;
import org.junit.Assert;
import org.mockito.Matchers;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;
import org.springframework.context.support.StaticApplicationContext;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Builder and utility base class for testing Fisheye repositories
 */
public abstract class BaseTestHarness<E extends RepositoryEngine> {

    static {
        // Runs once, when the class is loaded, so the legacy config is reset before any harness
        // constructor runs.
        LegacyRepositoryManagerRootConfig.resetConfig();
    }

    /** Name of the repository, derived from the dump file name */
    private String repoName;
    /** The location where the repository will be created */
    private File repoDir = null;
    /** The app home to use for the main working directory */
    private File appDir = null;

    /**
     * Built by initEnvironment and null until createAndStartEngine runs; cleanUp closes its
     * cross-repository index.
     */
    private IndexingContext indexingContext;

    /**
     * These properties are copied in by the builder; only allow is read in this class (by
     * createRepoDefinition), and subclasses read the rest through the getters.
     */
    private String subPath;
    private AllowType allow;
    private boolean storeDiffs;
    private String username;
    private String password;
    private long blockSize;

    protected final RootConfig rootConfig;

    /**
     * Attached to the app log only while slurps run, so anything logged while the engine starts is
     * not collected.
     */
    private final Appender errorCatcher;
    /**
     * Cleared by createEngineAndSlurp but not by doIncSlurp; checkSlurpProblems reports only the
     * first entry.
     */
    private List<LoggingEvent> slurpErrors = new ArrayList<LoggingEvent>();
    protected E engine;

    private EventPublisher eventPublisher;

    /**
     * doSlurp calls engine.slurp this many times, and awaitPipelineCompletion calls doSlurp once
     * more, so with a pipeline the default of 2 gives 4 slurps per run.
     */
    private int numSlurps = 2;
    /**
     * Null unless a subclass overrides createChangeSetPipeline; when null, no registration,
     * startup or drain wait takes place.
     */
    private DefaultChangeSetPipeline pipeline;
    private boolean flagWarnings = false;
    /**
     * A fresh mock is made by each createAndStartEngine call; it answers getRepository only for
     * the engine's own name.
     */
    protected RepositoryManager repositoryManager;
    private boolean ignoreSlurpErrors = false;

    protected BaseTestHarness() {
        // The executor factory is initialised before the publisher is built on top of it.
        FishEyeEventExecutorFactory f = new FishEyeEventExecutorFactory();
        f.initialize();
        eventPublisher = new FisheyeEventPublisher(f);

        rootConfig = createMockRootConfig();

        errorCatcher = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // flagWarnings is read when each event arrives, so setFlagWarnings takes effect
                // even after construction: ERROR is always kept, WARN only while the flag is set,
                // and lower levels never.
                if (event.getLevel() == Level.ERROR || (event.getLevel() == Level.WARN && flagWarnings)) {
                    slurpErrors.add(event);
                }
            }

            public void close() {
                // noop
            }

            public boolean requiresLayout() {
                return false;
            }
        };
    }

    /**
     * Only getConfig is stubbed; it returns one XmlBeans config holding the defaults from
     * createRepoDefaults, and every other method of the mock returns Mockito's defaults.
     */
    public static RootConfig createMockRootConfig() {
        RootConfig rootConfig = mock(RootConfig.class);
        final ConfigDocument.Config config = ConfigDocument.Config.Factory.newInstance();
        when(rootConfig.getConfig()).thenReturn(config);

        final RepositoryDefaultsType defaults = createRepoDefaults();
        config.setRepositoryDefaults(defaults);
        return rootConfig;
    }

    public RootConfig getRootConfig() {
        return rootConfig;
    }

    /**
     * Derives the repository name from the file name, makes a temporary repo directory, restores
     * the dump into it, and then creates, starts and slurps the engine.
     */
    public void slurpDump(File dumpLocation) throws IOException, DbException, RepositoryClientException, ConfigException, XmlException {
        initialiseDumpDirs(dumpLocation);

        Logs.APP_LOG.info("Creating repo at " + repoDir.getAbsolutePath() + " for " + dumpLocation.getAbsolutePath());
        restoreDump(dumpLocation, repoDir);

        createEngineAndSlurp();
    }

    public void createAndStartEngine() throws IOException, DbException, RepositoryClientException, ConfigException, XmlException {
        // initEnvironment runs first so that the app home, the pipeline and indexingContext exist
        // before startRepo and createEngine are called.
        initEnvironment();
        startRepo();

        engine = createEngine();
        // The handle is built after the engine because its stubs read the engine's name, status
        // and config.
        final RepositoryHandle handle = createMockRepoHandle();
        repositoryManager = mock(RepositoryManager.class);
        when(repositoryManager.getRepository(engine.getName())).thenReturn(handle);
        if (pipeline != null) {
            // Processors are registered and the pipeline is started before engine.start, so the
            // pipeline is running before the engine starts.
            registerChangesetProcessors(pipeline, handle);
            pipeline.startup(repositoryManager);
            pipeline.onRepositoryStarting(new RepositoryStartingEventImpl(engine.getName(), false));
        }

        beforeEngineStarted();
        engine.start();
        afterEngineStarted();
    }

    /**
     * Build a mock handle that delegates to the engine under test
     * @return - a RepositoryHandle mock
     */
    protected RepositoryHandle createMockRepoHandle() {
        // Name, status and config are read once, when the stubs are built; withEngine instead
        // applies its function to the engine field at each call. Any failure while stubbing
        // becomes a RuntimeException that carries no cause.
        try {
            RepositoryHandle handle = mock(RepositoryHandle.class);
            when(handle.isRunning()).thenReturn(true);
            when(handle.getName()).thenReturn(engine.getName());
            when(handle.getStatus()).thenReturn(engine.getStatus());
            when(handle.acquireEngine()).thenReturn(engine);
            when(handle.getCfg()).thenReturn(engine.getCfg());
            // The raw Function cast lets Matchers.any match the generic parameter of withEngine.
            when(handle.withEngine((Function) Matchers.any(Function.class))).thenAnswer(new Answer<Object>() {
                @Override
                public Object answer(InvocationOnMock invocation) throws Throwable {
                    final Function<RepositoryEngine, Object> f = (Function<RepositoryEngine, Object>) invocation.getArguments()[0];
                    return f.apply(engine);
                }
            });
            return handle;
        } catch (Exception e) {
            throw new RuntimeException("Unable to create handle mock");
        }
    }

    public void createEngineAndSlurp() throws IOException, DbException, RepositoryClientException, ConfigException, XmlException {
        // Errors from any earlier run are dropped, so the check after this slurp sees only events
        // from this run.
        slurpErrors.clear();
        createAndStartEngine();

        slurpWithPipeline();
    }

    private void slurpWithPipeline() throws ConfigException, RepositoryClientException {
        Logs.APP_LOG.addAppender(errorCatcher);
        doSlurp();
        // The appender stays attached through the drain wait, which also runs a further round of
        // slurps, so errors from that round are caught too.
        if (pipeline != null) {
            awaitPipelineCompletion();
            Logs.APP_LOG.removeAppender(errorCatcher);
        } else {
            Logs.APP_LOG.removeAppender(errorCatcher);
        }

        // When ignoreSlurpErrors is set, collected events and status messages are left for the
        // caller to inspect through getSlurpErrors or the engine status.
        if (!ignoreSlurpErrors) {
            checkSlurpProblems();
        }
    }

    /**
     * Milliseconds to wait for the pipeline to drain; the default is two minutes, and zero skips
     * the wait and the extra slurp round entirely.
     */
    private long pipelineCompletionWaitTime = 120000;

    public long getPipelineCompletionWaitTime() {
        return pipelineCompletionWaitTime;
    }

    public void setPipelineCompletionWaitTime(long pipelineCompletionWaitTime) {
        this.pipelineCompletionWaitTime = pipelineCompletionWaitTime;
    }

    private void awaitPipelineCompletion() throws ConfigException, RepositoryClientException {
        if (pipelineCompletionWaitTime == 0) {
            return;
        }
        long start = System.currentTimeMillis();

        // Each unfinished poll sleeps 100 ms, so the budget becomes a poll count: 120000 gives
        // 1200 polls, about 120 s plus polling time. A budget from 1 to 99 gives a count of 0, so
        // the loop polls only once.
        long count = getPipelineCompletionWaitTime() / 100;
        boolean done = false;
        do {
            // Assume it's done, and try to prove otherwise
            ConcurrentMap<ChangeSetIndexingState,AtomicInteger> stateCounts = engine.getStatus().getIndexingStateCounts();
            done = true;
            // The pipeline counts as drained when every state other than CONTENT_INDEXED and
            // COMPLETE has a count of zero; this reads the status map for each state, so it
            // expects an entry for each one.
            for (ChangeSetIndexingState state : ChangeSetIndexingState.values()) {
                if (state == ChangeSetIndexingState.CONTENT_INDEXED || state == ChangeSetIndexingState.COMPLETE) {
                    continue;
                }
                if (stateCounts.get(state).intValue() > 0) {
                    done = false;
                    break;
                }
            }
            if (!done) {
                try {
                    // The count drops before the sleep, so an interrupted sleep still uses up one
                    // poll.
                    count--;
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    // Okay, try again.
                }
            }
        }
        while (!done && count > 0);

        // A further slurp round runs after the wait, whether or not the pipeline drained, and
        // before the timeout is reported.
        doSlurp();

        if (!done) {
            // On timeout, per-phase queue depths and the pipeline state are logged, then a
            // RuntimeException reports the elapsed time.
            Map<PipelinePhase, AtomicInteger> depths = pipeline.getQueueDepths();
            Logs.APP_LOG.info("Queue depths:");
            for (PipelinePhase phase : PipelinePhase.values()) {
                Logs.APP_LOG.info(phase + " : " + depths.get(phase));
            }
            pipeline.dumpPipelineState();

            throw new RuntimeException("Pipeline did not empty in time. Waited " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    public void setFlagWarnings(boolean flagWarnings) {
        this.flagWarnings = flagWarnings;
    }

    private void initEnvironment() throws DbException, IOException {
        // Stops any running test instances before this harness sets up its own app home under a
        // new temporary directory named after the repository.
        TestFishEyeInstances.stop();
        appDir = FisheyeTestUtil.createTempDir("app-"+getRepoName()+"-");
        AppConfig.overrideAppHome(new File(FisheyeTestEnv.WORKSPACE_DIR, "output/dist"), appDir);
        // The cross-repository index lives under the app directory's cache folder, so deleting
        // appDir in cleanUp removes it.
        final CrossRepLuceneIndex crossRepLuceneIndex = new CrossRepLuceneIndex(new File(appDir, "cache"));
        pipeline = createChangeSetPipeline();
        indexingContext = new IndexingContext(crossRepLuceneIndex,
                pipeline,
                getEventPublisher(),
                mock(RepositoryModificationTracker.class),
                new PathIndexer(crossRepLuceneIndex, new PathIndexerCache(new DummyEventPublisher())),
                new BranchIndexer(crossRepLuceneIndex));

        // The Spring context is installed only when none is set up yet, so a context that already
        // exists is reused without registering blameScmFallbackCache again.
        if (!SpringContext.isSetup()) {
            StaticApplicationContext context = new StaticApplicationContext();
            SpringContext.setApplicationContext(context);
            context.registerSingleton("blameScmFallbackCache", BlameScmFallbackCache.class);
        }
    }

    /**
     * Subclasses can override this to create a Pipeline for the Engine to publish changesets to.
     * @return - null, unless a subclass returns something non-null
     */
    protected DefaultChangeSetPipeline createChangeSetPipeline() {
        return null;
    }

    protected EventPublisher getEventPublisher() {
        return eventPublisher;
    }

    /**
     * Called just before the repo is started so processors can be added to it
     * @param handle - the handle for the engine we are testing
     */
    protected void registerChangesetProcessors(ChangeSetPipeline pipeline, RepositoryHandle handle) {}

    private void doSlurp() throws DbException, ConfigException, RepositoryClientException {
        for (int i = 0; i < getNumSlurps(); i++) {
            engine.slurp();
        }
    }

    /**
     * Checks run in a fixed order: first logged events, using the first event's message and
     * throwable as the cause; then a non-empty status message; then a non-empty engine error.
     */
    private void checkSlurpProblems() throws RepositoryClientException {
        if (!slurpErrors.isEmpty()) {
            final String firstErrorEvent = slurpErrors.get(0).getRenderedMessage();
            final ThrowableInformation cause = slurpErrors.get(0).getThrowableInformation();
            throw new RuntimeException("Slurp Errors - first error: " + firstErrorEvent, cause == null ? null : cause.getThrowable());
        }
        if (engine.getStatus().getMessage().length() != 0) {
            throw new RepositoryClientException("Problem with slurp - " + engine.getStatus().getMessage());
        }
        if (engine.getStatus().getEngineError().length() != 0) {
            throw new RepositoryClientException("Problem with slurp - " + engine.getStatus().getEngineError());
        }
    }

    public List<LoggingEvent> getSlurpErrors() {
        return slurpErrors;
    }

    public File getAppDir() {
        return appDir;
    }

    protected int getNumSlurps() {
        return numSlurps;
    }

    public void setNumSlurps(int numSlurps) {
        this.numSlurps = numSlurps;
    }

    public void doIncSlurp(File incrementedDump) throws IOException, ConfigException, DbException, RepositoryClientException, XmlException {

        // Wipe the current contents of the repo dir, and restore the new files
        IOHelper.recursiveDelete(repoDir, Integer.MAX_VALUE);
        // The directory is recreated after the recursive delete so the restore has a target; the
        // engine that is already running then slurps the new contents.
        repoDir.mkdir();

        // slurpWithPipeline attaches and removes the appender itself and runs checkSlurpProblems
        // unless errors are ignored, so by this point the same checks have already passed once.
        Logs.APP_LOG.addAppender(errorCatcher);

        restoreDump(incrementedDump, repoDir);
        slurpWithPipeline();

        Logs.APP_LOG.removeAppender(errorCatcher);

        if (!ignoreSlurpErrors) {
            checkSlurpProblems();
        }
    }

    protected void beforeEngineStarted() {}
    protected void afterEngineStarted() throws DbException {}

    /**
     * Subclasses can override this to restore the dump in a different way
     */
    protected void restoreDump(File dumpLocation, File repoLocation) throws IOException, RepositoryClientException {
        // By default the dump is a zip archive, unpacked into the repository directory.
        IOHelper.unzip(dumpLocation, repoLocation);
    }

    private void setRepoNameFromDump(File dumpLocation) {
        String name = dumpLocation.getName();
        // Cuts the file name at its first dot, so "repo1.dump.zip" gives "repo1"; a name with no
        // dot is used whole.
        final int index = name.indexOf('.');
        if (index != -1) {
            name = name.substring(0, index);
        }
        setRepoName(name);
    }

    public String getRepoName() {
        return repoName;
    }

    /**
     * Derives the repository name from the dump file and creates the temporary repository directory
     * @throws IOException - on error
     */
    private void initialiseDumpDirs(File dumpLocation) throws IOException, DbException {
        setRepoNameFromDump(dumpLocation);
        createRepoDir();
    }

    /**
     * Reads the repository name, so setRepoName or setRepoNameFromDump must come first; the
     * directory name is prefixed "repo-".
     */
    public void createRepoDir() throws IOException {
        repoDir = FisheyeTestUtil.createTempDir("repo-"+getRepoName()+"-");
    }

    /**
     * Call this to close the test harness and remove the temporary dirs used by it
     */
    public void cleanUp() throws DbException {
        // Teardown runs in dependency order: stop the pipeline, close the engine, run the stopRepo
        // hook, close the index, then delete the directories. Each step checks for null, so a
        // harness that was only partly set up can still be cleaned.
        if (pipeline != null && pipeline.isStarted()) {
            pipeline.shutdown();
        }
        if (engine != null) {
            engine.forceClose();
        }
        stopRepo();
        if (indexingContext != null && indexingContext.getCrossRepLuceneIndex() != null) {
            indexingContext.getCrossRepLuceneIndex().close();
        }
        if (repoDir != null) {
            tryDelete(repoDir);
        }
        if (appDir != null) {
            tryDelete(appDir);
        }
    }

    /**
     * Hook called after initEnvironment and before createEngine.
     */
    protected void startRepo() throws RepositoryClientException, ConfigException {
        // Default to no op, can be overridden
    }

    /**
     * Hook called from cleanUp after the engine is closed and before the index is closed.
     */
    protected void stopRepo() {
        // Default to no op, can be overridden
    }

    /**
     * Called after initEnvironment, so an implementation can use the indexing context and the app
     * home.
     */
    protected abstract E createEngine() throws XmlException, IOException, ConfigException, DbException;

    public void assertNoSlurpErrors(String reference) throws DbException {
        final RepositoryStatus statusReporter = engine.getStatus();
        // The engine-error flag is checked before the status message, and Assert.fail stops at the
        // first problem found; the revision cache's content is checked only when both are clear.
        if (statusReporter.getEngineHasError()) {
            final String message = statusReporter.getEngineError();
            Assert.fail("Slurp of " + reference + " failed with " + message);
        }
        if (statusReporter.isMessageAvailable()) {
            final String message = statusReporter.getMessage().trim();
            Assert.fail("Slurp of " + reference + " failed with " + message);
        }

        // Check the content and meta data in the cache is free from errors
        DiffTestUtils.checkDiffs(engine.getPathMatcher(), engine.getRevisionCache());
    }

    public SearchResults evaluateQuery(String query) throws Exception {
        FishQuery q = FisheyeTestUtil.parseQuery(query);
        // The query is parsed by the test utility and then run through this engine's own search
        // manager.
        SearchManager manager = engine.getSearchManager();
        return manager.runQuery(q, true);
    }

    public static RepositoryDefaultsType createRepoDefaults() {
        // Adds empty linker, allow and text-indexer elements so that the defaults section is
        // present with each child element.
        RepositoryDefaultsType defaults = RepositoryDefaultsType.Factory.newInstance();
        defaults.addNewLinker();
        defaults.addNewAllow();
        defaults.addNewTextIndexer();

        return defaults;
    }

    /**
     * Tries twice with a five-second pause between; if the directory still exists, its remaining
     * contents are listed to standard output and no exception is raised.
     */
    private static void tryDelete(File dir) {
        FisheyeTestUtil.deleteDir(dir);
        if (!dir.exists()) {
            return;
        }
        // if dir-delete failed... sleep and do it again:
        System.out.println("PROBLEM DELETING ALL FILES, sleeping: "+dir);
        try {
            Thread.sleep(5000);
        }
        catch (InterruptedException e) {
            // ok.
        }

        FisheyeTestUtil.deleteDir(dir);
        if (!dir.exists()) {
            return;
        }

        System.out.println("PROBLEM DELETING ALL FILES, AGAIN: "+dir);
        FisheyeTestUtil.listDir(System.out, dir);
    }

    // --------------------------------------------------------------------------------------------

    public File getRepoDir() {
        return repoDir;
    }

    public IndexingContext getIndexingContext() {
        return indexingContext;
    }

    public String getSubPath() {
        return subPath;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    public AllowType getAllow() {
        return allow;
    }

    public void setAllow(AllowType allow) {
        this.allow = allow;
    }

    public boolean isStoreDiffs() {
        return storeDiffs;
    }

    public void setStoreDiffs(boolean storeDiffs) {
        this.storeDiffs = storeDiffs;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    public E getEngine() {
        return engine;
    }

    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }

    protected RepositoryType createRepoDefinition() {
        // The repository name serves as both name and display name; the text indexer is always
        // enabled, and allow is set only when one was given.
        final RepositoryType repoDefinition = RepositoryType.Factory.newInstance();
        repoDefinition.setName(getRepoName());
        repoDefinition.setDisplayName(getRepoName());
        repoDefinition.setDescription("Test Repo - "+getRepoName());
        repoDefinition.setEnabled(true);
        if (getAllow() != null) {
            repoDefinition.setAllow(getAllow());
        }
        repoDefinition.addNewTextIndexer().setEnabled(true);

        return repoDefinition;
    }

    public abstract BaseRevisionCache<?,?,?> getCache();

    public void registerCommitEventGenerator() {
        // Uses the repositoryManager mock, so call this only after createAndStartEngine. The
        // same-thread executor makes event generation run on the thread that publishes the event.
        CommitEventGenerator eventGenerator = new CommitEventGenerator(
                    new DummyTxTemplate(),
                    new DummyCommitNotificationDAO(),
                    engine.getCrossRepLuceneIndex(),
                    repositoryManager,
                    eventPublisher,
                    MoreExecutors.sameThreadExecutor());
        eventPublisher.register(eventGenerator);
    }

    public void setIgnoreSlurpErrors(boolean ignoreSlurpErrors) {
        this.ignoreSlurpErrors = ignoreSlurpErrors;
    }

    /**
     * Builds a test harness from a dump and some test properties
     *
     * Note: self referencing generics is simulated without <>, such that when finished implementations can simply return
     * 'this'
    */
    protected static abstract class BaseBuilder<B extends BaseBuilder, H extends BaseTestHarness> {

        // Nested builder info for harness properties
        private String subPath;
        /**
         * These fields mirror the harness properties and are copied onto the harness by build.
         */
        private AllowType allow;
        private boolean storeDiffs;
        private String username;
        private String password;
        private long blockSize;
        private File dumpFile;

        /**
         * Each setter returns builder(), so calls can be chained on the concrete builder type.
         */
        public B setSubPath(String subPath) {
            this.subPath = subPath;
            return builder();
        }

        public B setAllow(AllowType allowType) {
            this.allow = allowType;
            return builder();
        }

        public B setStoreDiffs(boolean storeDiffs) {
            this.storeDiffs = storeDiffs;
            return builder();
        }

        public B setUsername(String username) {
            this.username = username;
            return builder();
        }

        public B setPassword(String password) {
            this.password = password;
            return builder();
        }

        public B setBlockSize(long blockSize) {
            this.blockSize = blockSize;
            return builder();
        }

        public B setDumpFile(File dumpFile) {
            this.dumpFile = dumpFile;
            return builder();
        }

        public final H build() throws ConfigException, RepositoryClientException, XmlException, IOException {
            // A missing dump file fails with IllegalStateException before any harness is created.
            Preconditions.checkState(dumpFile != null, "Can't perform slurp without repo dump file");

            H testHarness = createHarness();

            testHarness.setSubPath(subPath);
            testHarness.setAllow(allow);
            testHarness.setStoreDiffs(storeDiffs);
            testHarness.setUsername(username);
            testHarness.setPassword(password);
            testHarness.setBlockSize(blockSize);

            // The harness returned by configureTestHarness replaces the one passed in, and it is
            // the one that is slurped and checked.
            testHarness = configureTestHarness(testHarness);
            testHarness.slurpDump(dumpFile);
            testHarness.assertNoSlurpErrors(dumpFile.getAbsolutePath());
            return testHarness;
        }

        /**
         * Builders implement this to create the correct test harness type
         *
         * @return a new test engine of the correct type
         */
        protected abstract H createHarness();

        /**
         * Builders implement this to apply their information to the test engine
         *
         * @return the configured harness
         */
        protected abstract H configureTestHarness(H harness);

        // For subclasses to return the correct thing for chaining
        protected B builder() {
            // The unchecked cast holds only when a subclass declares B as its own type.
            return (B) this;
        }
    }
}
