/*
 * Sets up a Subversion test harness: it builds a repository from a dump file, writes an svn
 * repository definition from the settings it holds, and creates an engine whose scanner can stop
 * after a chosen indexing phase. The methods marked @Override are the base harness hooks:
 * startRepo, restoreDump, createEngine, createMockRepoHandle, the change-set pipeline and its
 * processors. The field stopIndexingAtPhase is shared state. It is read when the pipeline is
 * created and again each time the inner scanner reaches infill or wrapup, so a later change
 * affects only calls made after it. Settings reach the harness through its setters, filled by
 * SvnBuilder or by the older Builder.
 */
package com.evbevex.fisheye.svn;

import com.atlassian.fecru.upgrade.DefaultUpgradeManager;
import com.atlassian.fecru.upgrade.UpgradeManager;
import com.atlassian.fisheye.pipeline.ChangeSetPipeline;
import com.atlassian.fisheye.pipeline.ChangeSetProcessor;
import com.atlassian.fisheye.pipeline.DefaultChangeSetPipeline;
import com.atlassian.fisheye.pipeline.PartitionedChangeSetPhaseQueues;
import com.atlassian.fisheye.pipeline.PipelinePhase;
import com.atlassian.fisheye.rep.BaseTestHarness;
import com.atlassian.fisheye.rep.ScannerTestHarness;
import com.atlassian.fisheye.svn.Svn2Cache;
import com.atlassian.fisheye.svn.Svn2ContentProcessor;
import com.atlassian.fisheye.svn.Svn2MetadataProcessor;
import com.atlassian.fisheye.svn.Svn2RepositoryEngine;
import com.atlassian.fisheye.svn.Svn2Scanner;
import com.atlassian.utils.process.ExternalProcess;
import com.atlassian.utils.process.StringProcessHandler;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.SafeExternalProcessBuilder;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.config1.RepositorySystemType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.SvnRepType;
import com.evbevex.fisheye.config1.SvnSymbolicType;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.IndexingContext;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.impl.NullLicenseEnforcer;
import com.evbevex.fisheye.svn.util.SvnLoader;
import com.evbevex.fisheye.util.CustomFileNameMap;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.subversion.javahl.ClientException;
import org.apache.subversion.javahl.ISVNRepos;
import org.apache.subversion.javahl.SVNRepos;
import org.apache.xmlbeans.XmlException;
import org.mockito.Mockito;

public class SvnTestHarness extends ScannerTestHarness<Svn2RepositoryEngine, Svn2Scanner> {
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * WRAPUP is the last Phase constant, so by default every phase is allowed and indexing runs to
     * completion.
     */
    private static final Phase DEFAULT_STOP_INDEXING_AT_PHASE = Phase.WRAPUP;

    private SvnSymbolicType symbolicDefinition;
    /**
     * A value of 0 or below means no start revision and no initial-import mode are written into
     * the definition; see createSvnRepoDefinition.
     */
    private long startRev;
    private boolean doInitialImport;
    private boolean followBaseMove;
    private String charset = DEFAULT_CHARSET;
    private Phase stopIndexingAtPhase = DEFAULT_STOP_INDEXING_AT_PHASE;

    /**
     * The order of the constants is the order of the phases. isAtOrAfter compares ordinals, so
     * reordering the constants changes which phases run.
     */
    public enum Phase {
        SCAN, INFILL, WRAPUP;

        /**
         * For example, INFILL.isAtOrAfter(SCAN) is true, while INFILL.isAtOrAfter(WRAPUP) is
         * false.
         */
        public boolean isAtOrAfter(Phase phase) {
            return this.compareTo(phase) >= 0;
        }
    }

    @Deprecated
    public SvnTestHarness() {
        Logger svnkitLogger = Logger.getLogger("svnkit");
        svnkitLogger.setLevel(Level.ALL);

        CustomFileNameMap fileNameMap = new CustomFileNameMap(false);
        // rootConfig comes from the base harness and must be a Mockito mock, because Mockito.when
        // rejects calls on real objects.
        Mockito.when(rootConfig.getRawMimeMap()).thenReturn(fileNameMap);
        setFlagWarnings(true);
        AppConfig.setTestMode();
    }

    @Override
    protected void startRepo() throws RepositoryClientException, ConfigException {
        SvnLoader.checkLoaded();
    }

    @Override
    protected Svn2RepositoryEngine createEngine() throws XmlException, IOException, ConfigException, DbException {
        RepositoryType repoDef = createSvnRepoDefinition();
        // Using PhaseSvnScmConfig means the engine built from this config is the phase-aware
        // subclass, which in turn creates the phase-gated scanner.
        SvnScmConfig svnConfig = new PhaseSvnScmConfig(repoDef.getName(), getRootConfig(), repoDef.getSvn());
        RepositoryConfig config = createRepositoryConfig(repoDef, svnConfig);
        UpgradeManager upgradeManager = DefaultUpgradeManager.getInstance();
        // The cast holds because PhaseSvnScmConfig.createRepositoryEngine returns a
        // PhaseSvn2RepositoryEngine, which extends Svn2RepositoryEngine.
        return (Svn2RepositoryEngine) config.createRepositoryEngine(upgradeManager, getIndexingContext());
    }

    /**
     * Auxiliary seam for testing package
     */
    protected RepositoryConfig createRepositoryConfig(final RepositoryType repoDef, SvnScmConfig svnConfig) {
        return new RepositoryConfig(getRootConfig(), repoDef, svnConfig, new NullLicenseEnforcer() , null);
    }

    @Override
    protected RepositoryHandle createMockRepoHandle() {
        RepositoryHandle handle = super.createMockRepoHandle();
        // The base mock handle is stubbed so that any code asking isPipelined sees a pipelined
        // repository, which matches the pipeline this harness supplies.
        Mockito.when(handle.isPipelined()).thenReturn(true);
        return handle;
    }

    @Override
    protected DefaultChangeSetPipeline createChangeSetPipeline() {
        // The pipeline exists only when stopping at INFILL or later. With stopIndexingAtPhase set
        // to SCAN, this method returns null.
        if (isPhaseAllowed(Phase.INFILL)) {
            DefaultChangeSetPipeline changeSetPipeline =
                    new DefaultChangeSetPipeline(
                            new PartitionedChangeSetPhaseQueues(new File(AppConfig.getCacheDir(), "pipeline"), false),
                            getEventPublisher());
            // init is called here, before the pipeline is handed back, so callers receive it ready
            // for processor registration.
            changeSetPipeline.init();
            return changeSetPipeline;
        } else {
            return null;
        }
    }

    private boolean isPhaseAllowed(Phase phase) {
        // For example, with the stop phase set to INFILL, asking about INFILL gives true and
        // asking about WRAPUP gives false.
        return stopIndexingAtPhase.isAtOrAfter(phase);
    }

    private void registerChangesetProcessor(ChangeSetPipeline pipeline, PipelinePhase phase,
                                            ChangeSetProcessor processor, RepositoryHandle handle, int workers) {
        // The lambda binds the repository handle, so the pipeline only has to pass each entry, and
        // the processor receives both.
        pipeline.registerPhaseProcessor(phase, entry -> processor.processChangesetEntry(handle, entry), workers);
    }

    @Override
    protected void registerChangesetProcessors(ChangeSetPipeline pipeline, RepositoryHandle handle) {
        // Metadata and indexing phases each get their own processor, with 4 workers apiece.
        registerChangesetProcessor(pipeline, PipelinePhase.METADATA, new Svn2MetadataProcessor(), handle, 4);
        registerChangesetProcessor(pipeline, PipelinePhase.INDEXING, new Svn2ContentProcessor(), handle, 4);
    }

    private void createAndLoad(File dumpFile, File repoDirPath) {
        ISVNRepos admin = new SVNRepos();

        try {
            // A fresh repository using the fsfs backend is created at repoDirPath before the dump
            // is loaded into it.
            admin.create(repoDirPath, true, false, null, "fsfs");
            FileInputStream fis = new FileInputStream(dumpFile);
            // Only the file name decides decompression: a name ending in ".gz" is read through
            // GZIPInputStream, and any other name is read raw.
            InputStream inputStream = dumpFile.getName().endsWith(".gz") ? new GZIPInputStream(fis) : fis;
            // Load progress messages are printed to standard output.
            admin.load(repoDirPath, inputStream, true, false, true, true, null,
                    System.out::println);
        } catch (ClientException e) {
            // Both checked exceptions are rethrown as RuntimeException, so a failed create or load
            // surfaces as an unchecked error rather than through restoreDump's IOException.
            throw new RuntimeException("Unable to create and load SVN repo", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException reading dump: " + dumpFile, e);
        }
    }

    @Override
    protected void restoreDump(File dumpLocation, File repoLocation) throws IOException {
        createAndLoad(dumpLocation, repoLocation);
        // Subversion refuses revision-property changes unless a pre-revprop-change hook exists and
        // succeeds, so one is installed after loading.
        File hooksDir = new File(repoLocation, "hooks");
        // A backslash separator is taken to mean Windows, which runs a .bat hook. Other systems
        // get a shell script.
        if (File.separatorChar == '\\') {
            File scriptFile = new File(hooksDir, "pre-revprop-change.bat");
            if (scriptFile.exists()) {
                scriptFile.delete();
            }
            // Any existing hook was deleted above, so the file is created empty and then filled.
            scriptFile.createNewFile();
            IOHelper.copyStringToFile("cls", Charsets.UTF_8, scriptFile);
        } else {
            File scriptFile = new File(hooksDir, "pre-revprop-change");
            if (scriptFile.exists()) {
                scriptFile.delete();
            }
            // The script always exits 0, so every revision-property change is accepted.
            IOHelper.copyStringToFile("#!/bin/sh\nexit 0\n", Charsets.UTF_8, scriptFile);
            // The hook must be executable, or Subversion cannot run it.
            makeExecutable(scriptFile);
        }
    }

    protected String getRepoURL() {
        return "file://" + getRepoDir().getAbsolutePath().replace('\\', '/');
    }

    private void makeExecutable(File scriptFile) {
        StringProcessHandler handler = new StringProcessHandler();
        // The chmod command is only used on the non-Windows branch of restoreDump.
        ExternalProcess extProcess = new SafeExternalProcessBuilder().command(
                Arrays.asList("chmod", "+x", scriptFile.getAbsolutePath())).handler(handler).build();
        extProcess.execute();
        // A failed chmod stops the setup with an exception, because a non-executable hook would
        // block revision-property changes.
        if (!handler.succeeded()) {
            throw new RuntimeException("Unable to chmod the svn rev prop hook");
        }
    }

    private RepositoryType createSvnRepoDefinition() {
        // A null sub-path is written as the empty string, so the path setting is never left null.
        String repoPath = getSubPath() == null ? "" : getSubPath();
        RepositoryType repoDefinition = createRepoDefinition();

        SvnRepType svn = repoDefinition.addNewSvn();
        svn.setUrl(getRepoURL());
        svn.setPath(repoPath);

        if (symbolicDefinition != null) {
            svn.setSymbolic(symbolicDefinition);
        }

        // The start revision and the initial-import mode are written together, and only for a
        // positive start revision. doInitialImport picks "notags" when true and "none" when false.
        if (startRev > 0) {
            svn.setStartRev(BigInteger.valueOf(startRev));
            if (doInitialImport) {
                svn.setInitialImport("notags");
            } else {
                svn.setInitialImport("none");
            }
        }

        // A block size of 0 or less leaves the blocksize setting out of the definition.
        if (getBlockSize() > 0) {
            svn.setBlocksize(BigInteger.valueOf(getBlockSize()));
        }

        // Unlike the conditional settings above, followBase and charset are always written, using
        // their defaults when never set.
        svn.setFollowBase(followBaseMove);

        svn.setCharset(charset);
        return repoDefinition;
    }

    public void setSymbolicDefinition(SvnSymbolicType symbolDef) {
        this.symbolicDefinition = symbolDef;
    }

    public void setStartRev(long startRev) {
        this.startRev = startRev;
    }

    public void setDoInitialImport(boolean doInitialImport) {
        this.doInitialImport = doInitialImport;
    }

    public void setFollowBaseMove(boolean followBaseMove) {
        this.followBaseMove = followBaseMove;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setStopIndexingAtPhase(Phase stopIndexingAtPhase) {
        this.stopIndexingAtPhase = stopIndexingAtPhase;
    }

    /**
     * The inner classes are not static, so they reach the enclosing harness's isPhaseAllowed and
     * read its current stop phase.
     */
    class PhaseSvnScmConfig extends SvnScmConfig {
        public PhaseSvnScmConfig(String name, RootConfig rootConfig, RepositorySystemType scmConfig) {
            super(name, rootConfig, scmConfig);
        }

        public RepositoryEngine createRepositoryEngine(RepositoryConfig config, UpgradeManager upgradeManager,
                                                       IndexingContext indexingContext) {
            return new PhaseSvn2RepositoryEngine(config, upgradeManager, indexingContext);
        }
    }

    class PhaseSvn2RepositoryEngine extends Svn2RepositoryEngine {
        public PhaseSvn2RepositoryEngine(RepositoryConfig config, UpgradeManager upgradeManager, IndexingContext indexingContext) {
            super(config, upgradeManager, indexingContext);
        }

        @Override
        protected Svn2Scanner createScanner() throws DbException, ConfigException {
            return new PhaseSvn2Scanner(this);
        }

    }

    class PhaseSvn2Scanner extends Svn2Scanner {
        protected PhaseSvn2Scanner(Svn2RepositoryEngine engine) throws ConfigException {
            super(engine);
        }

        @Override
        protected void infillRepository(long timeLimitMillis) throws RepositoryClientException, IOException, LicensePolicyException {
            // When INFILL is not allowed, infill is skipped entirely, leaving only the scan.
            if (isPhaseAllowed(Phase.INFILL)) {
                super.infillRepository(timeLimitMillis);
            }
        }

        @Override
        protected void wrapupRepository(long timeLimitMillis, RepositoryStatus status, Svn2Cache cache, long lastCSID) {
            // When WRAPUP is not allowed, wrapup is skipped, so indexing stops after infill.
            if (isPhaseAllowed(Phase.WRAPUP)) {
                super.wrapupRepository(timeLimitMillis, status, cache, lastCSID);
            }
        }
    }

    /**
     * SvnBuilder keeps its own copy of the SVN settings, with the same defaults as the harness,
     * and copies them all in configureTestHarness.
     */
    public static class SvnBuilder extends BaseTestHarness.BaseBuilder<SvnBuilder,SvnTestHarness> {
        private SvnSymbolicType symbolicDefinition;
        private long startRev;
        private boolean doInitialImport;
        private boolean followBaseMove;
        private Phase stopIndexingAtPhase = DEFAULT_STOP_INDEXING_AT_PHASE;
        private String charset = DEFAULT_CHARSET;

        public SvnBuilder setSymbolicDefinition(SvnSymbolicType symbolicDefinition) {
            this.symbolicDefinition = symbolicDefinition;
            return builder();
        }

        public SvnBuilder setStartRev(long startRev) {
            this.startRev = startRev;
            return builder();
        }

        public SvnBuilder setDoInitialImport(boolean doInitialImport) {
            this.doInitialImport = doInitialImport;
            return builder();
        }

        public SvnBuilder setFollowBaseMove(boolean followBaseMove) {
            this.followBaseMove = followBaseMove;
            return builder();
        }

        public SvnBuilder setCharset(String charset) {
            this.charset = charset;
            return builder();
        }

        public SvnBuilder setStopIndexingAtPhase(Phase stopIndexingAtPhase) {
            this.stopIndexingAtPhase = stopIndexingAtPhase;
            return builder();
        }

        @Override
        protected SvnTestHarness createHarness() {
            return new SvnTestHarness();
        }

        @Override
        protected SvnTestHarness configureTestHarness(SvnTestHarness testHarness) {
            // Every field is copied, including the defaults, so the harness ends up matching the
            // builder exactly.
            testHarness.setSymbolicDefinition(symbolicDefinition);
            testHarness.setStartRev(startRev);
            testHarness.setDoInitialImport(doInitialImport);
            testHarness.setFollowBaseMove(followBaseMove);
            testHarness.setCharset(charset);
            testHarness.setStopIndexingAtPhase(stopIndexingAtPhase);
            return testHarness;
        }
    }

    public static SvnBuilder builder() {
        return new SvnBuilder();
    }

    /**
     * The older builder sets sub-path, block size and allow type but not follow-base, charset or
     * stop phase, so those keep the harness defaults: false, UTF-8 and WRAPUP.
     */
    public static class Builder {
        private String subPath;
        private SvnSymbolicType symbolicDefinition;
        private long startRev;
        private boolean doInitialImport;
        private long blockSize;
        private AllowType allowType;

        public Builder setSubPath(String subPath) {
            this.subPath = subPath;
            return this;
        }

        public Builder setSymbolicDefinition(SvnSymbolicType symbolicDefinition) {
            this.symbolicDefinition = symbolicDefinition;
            return this;
        }

        public Builder setStartRev(long startRev) {
            this.startRev = startRev;
            return this;
        }

        public Builder setDoInitialImport(boolean initImport) {
            this.doInitialImport = initImport;
            return this;
        }

        public Builder setBlockSize(long blockSize) {
            this.blockSize = blockSize;
            return this;
        }

        public Builder setAllowType(AllowType allowType) {
            this.allowType = allowType;
            return this;
        }

        public SvnTestHarness build() {
            SvnTestHarness testHarness = new SvnTestHarness();
            testHarness.setSubPath(subPath);
            testHarness.setSymbolicDefinition(symbolicDefinition);
            testHarness.setStartRev(startRev);
            testHarness.setDoInitialImport(doInitialImport);
            testHarness.setBlockSize(blockSize);
            testHarness.setAllow(allowType);
            return testHarness;
        }

    }
}
