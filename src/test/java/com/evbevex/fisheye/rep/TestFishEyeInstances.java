/*
 * Test harness that boots one shared "sanity1" application instance and tears it down again.
 * Loading sets the app home, parses the sanity1 config with its placeholders filled in, starts the
 * web server and optionally an HSQL-backed database, then starts the repositories with background
 * updating off and fully scans each running one. Static fields hold the web server, database
 * factory, loaded flag and loader stack traces, so a repeat load only restarts stopped
 * repositories. Call a load method before the repository getters or advanceSanity1Repos2, and call
 * stop() before checkCleanStart.
 */
package com.evbevex.fisheye.rep;

import com.atlassian.crucible.activity.lucene.DefaultReviewItemIndexer;
import com.atlassian.crucible.configuration.metrics.MetricsManager;
import com.atlassian.extras.common.LicenseException;
import com.atlassian.fisheye.plugin.DelegatingFisheyePluginManager;
import com.evbevex.crucible.helpers.TestDbControlFactory;
import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.crucible.hibernate.CurrentSessionProvider;
import com.evbevex.crucible.hibernate.DBControl;
import com.evbevex.crucible.hibernate.DBControlFactory;
import com.evbevex.crucible.hibernate.DBControlFactoryImpl;
import com.evbevex.crucible.hibernate.DBInfo;
import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DbUpgradeLogManager;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.hibernate.upgrade.checks.NoOpUpgradeCheckManager;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.PermissionManagerTestUtil;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.LegacyRepositoryManagerRootConfig;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.ctl.Run;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.FisheyeContextLoader;
import com.evbevex.fisheye.web.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.mockito.Mockito;
import org.springframework.cglib.proxy.Enhancer;
import org.springframework.util.ReflectionUtils;

public class TestFishEyeInstances
{
    private static Logger log = Logger.getLogger(TestFishEyeInstances.class);
    private static final String SANITY_APP_CONTEXT = "classpath:com/evbevex/fisheye/rep/sanityTestApplicationContext.xml";

    /**
     * Stack trace captured when a full loadSanity1 succeeds, so leak reports can show who loaded
     * the instance; cleared by stop() only when a web server was running.
     */
    private static Throwable sanity1Loader = null;
    /**
     * One Throwable per load request that arrived while sanity1 was already loaded; printed by
     * assertSanity1Closed after the first loader.
     */
    private static List<Throwable> sanity1LaterLoaders = new ArrayList<Throwable>();
    /**
     * Set only at the very end of a successful loadSanity1, so a load that throws leaves it false;
     * stop() resets it inside its web server branch.
     */
    private static boolean sanity1loaded = false;
    /**
     * Shared web server; stop() uses a non-null value as the signal to tear down the web side and
     * reset the loaded state.
     */
    private static WebServer ws;

    /**
     * Created lazily by getDBControlFactory and nulled by stop(), so each load after a stop gets a
     * fresh temporary database.
     */
    private static DBControlFactory dbControlFactory;

    /**
     * Runs once, when the class is first initialised, before any helper here can load a config.
     */
    static
    {
        Run.setLibraryProperties();
        HibernateUtil.turnSessionTrackingOn();
        LegacyRepositoryManagerRootConfig.resetConfig();
    }

    /**
     * Create a database controller for test usage - uses a fresh temporary directory unless dbdir is given
     */
    public static DBControl createTesHSQLController(File dbdir)
    {
        DatabaseConfig dbconfig = new DatabaseConfig(DBType.HSQL);

        // With no directory given, each call gets a new temp directory, so separate controllers
        // never share database files; the IOException is rethrown unchecked.
        if (dbdir == null)
        {
            try
            {
                dbdir = FisheyeTestUtil.createTempDir("fetestdb");
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
        }
        log.info("Creating HSQL db in directory " + dbdir.getAbsolutePath());
        // The JDBC URL uses the absolute path, so the database location does not depend on the
        // working directory.
        dbconfig.setJdbcURL("jdbc:hsqldb:file:" + dbdir.getAbsolutePath());
        dbconfig.setPassword("");
        dbconfig.setUsername("sa");
        dbconfig.setParam("hsqldb.default_table_type", "memory");
        dbconfig.setParam("hsqldb.log_size", "100");
        dbconfig.setGenerateStatistics(true);
        // SQL scripts come from the built distribution under the workspace; upgrade checks are a
        // no-op and the upgrade log manager is a Mockito mock, so its calls do nothing.
        return DefaultDBControl.newInstance(
                dbconfig,
                new File(FisheyeTestEnv.WORKSPACE_DIR, "output/dist/sql"),
                new NoOpUpgradeCheckManager(),
                Mockito.mock(DbUpgradeLogManager.class)
        );
    }

    public static DBControlFactory getDBControlFactory()
    {
        // Built once and reused until stop() nulls the field; its current control is a fresh HSQL
        // controller in a new temp directory.
        if (dbControlFactory == null)
        {
            dbControlFactory = new DBControlFactoryImpl(AppConfig.getInstanceDir(), TestDbControlFactory.SQL_SCRIPT_BASE_DIR, Mockito.mock(DbUpgradeLogManager.class));
            dbControlFactory.setCurrentControl(createTesHSQLController(null));
        }
        return dbControlFactory;
    }

    public static RepositoryHandle getSanity1Repos() throws Exception
    {
        return getSanity1Repos(true);
    }

    public static RepositoryHandle getSanity1Repos(boolean loadCruDb) throws Exception
    {
        // If sanity1 is already loaded, this only restarts and rescans repositories that are not
        // running; the cast assumes the handle registered as "cvs" is a RepositoryHandle.
        loadSanity1(loadCruDb);
        return (RepositoryHandle) AppConfig.getsConfig().getRepositoryManager().getRepository("cvs");
    }

    public static RepositoryHandle reslurpAndGetSanity1Repos2() throws Exception
    {
        loadSanity1();
        RepositoryManager repositoryManager = AppConfig.getsConfig().getRepositoryManager();

        // Stops "cvs2" with a 5 second timeout; stopRepository throws a RuntimeException if it is
        // still running afterwards.
        RepositoryHandle rep = stopRepository(repositoryManager, "cvs2", 5000);
        File cachedir = new File(getSanity1Dir(), "var/cache/cvs2");

        // Clears cvs2's cache under the sanity1 instance directory, so the restarted repository
        // starts with nothing cached there.
        IOHelper.recursiveDelete(cachedir, 4);
        cachedir.delete();
        // runRepository reports whether the repository started; the assertion fails the test when
        // it did not.
        boolean started = repositoryManager.runRepository(rep.getName());
        Assert.assertThat("repository started", started, Matchers.equalTo(true));
        // Stage 0 copies every "-0" file over its base name and then rescans fully before the
        // handle is returned.
        advanceSanity1Repos2(0);
        return rep;
    }

    public static RepositoryHandle getSanity1SvnRepo() throws Exception
    {
        loadSanity1();
        return (RepositoryHandle) AppConfig.getsConfig().getRepositoryManager().getRepository("svn");
    }

    public static RepositoryHandle getSanity1SvnPropsRepo() throws Exception
    {
        loadSanity1();
        return (RepositoryHandle) AppConfig.getsConfig().getRepositoryManager().getRepository("svnprops");
    }

    public static void advanceSanity1Repos2(int stage) throws Exception
    {
        System.out.println("ADVANCING TO STAGE " + stage);
        // The 2.1 second pause means files copied below get modification times more than two
        // seconds after anything written before this call.
        Thread.sleep(2100);
        RepositoryHandle rep = (RepositoryHandle) AppConfig.getsConfig().getRepositoryManager().getRepository("cvs2");
        File cvsdir = new File(FisheyeTestUtil.getTmpDir(), "sanity1-cvs2");
        advanceSanity1Repos2(stage, cvsdir);

        // The full scan runs after the copy, so the new stage's content is indexed before this
        // method returns.
        fullslurp(rep);
    }

    /**
     * Walks the tree recursively and copies each file whose name ends in "-" plus the stage over
     * the same name without that suffix. For stage 2, "foo-2" (5 characters) loses its 2-character
     * suffix and is copied to "foo" in the same directory.
     */
    private static void advanceSanity1Repos2(int stage, File dir) throws Exception
    {
        String suffix = "-" + stage;
        File[] children = dir.listFiles();
        for (File child : children)
        {
            if (child.isDirectory())
            {
                advanceSanity1Repos2(stage, child);
            }
            else
            {
                String name = child.getName();
                if (name.endsWith(suffix))
                {
                    File dest = new File(dir, name.substring(0, name.length() - suffix.length()));
                    // The old target is deleted first, so the copy replaces it rather than merging
                    // with it.
                    dest.delete();
                    IOHelper.copy(child, dest);
                    System.out.println(" copied " + child + " to " + dest);
                }
            }
        }
    }


    public static void setupSanity1AppConfig()
    {
        // SetAppHome
        File sanity1Dir = getSanity1Dir();
        // Points the application home at the built distribution and the sanity1 temp directory;
        // every load path calls this first.
        AppConfig.overrideAppHome(new File(FisheyeTestEnv.WORKSPACE_DIR, "output/dist"), sanity1Dir);
    }

    public static RootConfig loadSanity1RootConfig() throws XmlException, LicenseException, ConfigException, IOException, DbException
    {
        // Loads, licenses and starts the root config only; no web server, database or repositories
        // are started.
        return loadConfigFromFile("sanity1-config.xml");
    }

    public static void loadSanity1() throws Exception
    {
        loadSanity1(true);
    }

    /**
     * Order matters here: the database control starts before the web server, and the default
     * permission scheme is created only afterwards, through Spring components looked up after
     * startWebServer. On any failure, stop() is attempted and the original exception is rethrown.
     */
    public static void loadSanity1(boolean withCruDB) throws Exception
    {
        try
        {
            setupSanity1AppConfig();

            // Already loaded? Then only restart stopped repositories
            if (sanity1loaded)
            {
                // A repeat call is recorded for diagnostics and only restarts stopped
                // repositories; the web server and config are not reloaded.
                sanity1LaterLoaders.add(new Throwable("asked to load when already started"));
                restartRepositories();
                return;
            }

            // Load data and start web
            RootConfig rc = loadConfigFromFile("sanity1-config.xml");

            // SetWebServer and start it
            ws = new WebServer();
            AppConfig.setWebServer(ws);
            if (withCruDB)
            {
                getDBControlFactory().getCurrentControl().start();
            }

            // Clears the static OSGi start flag before the web server starts.
            DelegatingFisheyePluginManager.startOsgi = false;
            startWebServer();

            if (withCruDB)
            {
                // The transaction is committed and the session closed right away, so stop()'s
                // open-session check does not count this session.
                HibernateUtil.beginTransaction();
                PermissionManagerTestUtil.checkAndCreateDefaultPS(
                        SpringContext.getComponentByClass(CurrentSessionProvider.class),
                        SpringContext.getComponentByClass(PermissionManager.class));
                HibernateUtil.commitTransaction();
                HibernateUtil.closeSession();
            }

            // loadup repositories and data
            RepositoryManager repositoryManager = rc.getRepositoryManager();
            // The background updater is disabled on every handle before startRepositories, so only
            // the explicit full scans below index data.
            for (RepositoryHandle rep : repositoryManager.getHandles())
            {
                // turn off the background updater
                rep.setDisableBackgroundUpdaterOnInit(true);
            }
            rc.startRepositories();

            // Slurp all data
            DefaultReviewItemIndexer.doStart();
            // The Disposer thread instance is pushed around the scan loop and popped in finally,
            // even when a scan throws.
            Disposer.pushThreadInstance();
            try
            {
                for (RepositoryHandle rep : repositoryManager.getHandles())
                {
                    // Repositories that failed to start are skipped rather than scanned.
                    if (rep.isRunning())
                        fullslurp(rep);
                }
            }
            finally
            {
                Disposer.popThreadInstance();
            }
        }
        catch (Exception e)
        {
            try
            {
                // Teardown is attempted so the next test can start clean; a failure here is only
                // logged, so the original exception is what the caller sees.
                TestFishEyeInstances.stop();
            }
            catch (Exception e2)
            {
                Logs.APP_LOG.warn("Problem when trying to stop test instances", e2);
            }
            throw e;
        }

        sanity1loaded = true;
        sanity1Loader = new Throwable("loading sanity1");
    }

    /**
     * Returns true only when it set the resources itself, so the caller resets just what it
     * changed and never a value set elsewhere.
     */
    private static boolean maybeSetSanityAppContextResources()
    {
        if (FisheyeContextLoader.contextConfigurationResources == null)
        {
            FisheyeContextLoader.contextConfigurationResources = "WEB-INF/applicationContext.xml;WEB-INF/productionApplicationContext.xml;" + SANITY_APP_CONTEXT;
            return true;
        }
        return false;
    }

    private static void resetAppContextResources()
    {
        FisheyeContextLoader.contextConfigurationResources = null;
    }

    public static void loadWebOnlySanity() throws Exception
    {
        loadWebOnlySanity(true);
    }

    /**
     * Like loadSanity1, but it creates no permission scheme, never starts or scans repositories
     * and never sets sanity1loaded. stop() still tears it down, because ws is set.
     */
    public static void loadWebOnlySanity(boolean startCruDB) throws Exception
    {
        // Load data
        setupSanity1AppConfig();
        RootConfig rc = loadConfigFromFile("sanity1-config.xml");

        // SetWebServer and start it
        ws = new WebServer();
        AppConfig.setWebServer(ws);
        if (startCruDB)
        {
            getDBControlFactory().getCurrentControl().start();
        }
        startWebServer();
        RepositoryManager repositoryManager = rc.getRepositoryManager();
        for (RepositoryHandle rep : repositoryManager.getHandles())
        {
            // turn off the background updater
            rep.setDisableBackgroundUpdaterOnInit(true);
        }

    }

    /**
     * The context resources are reset in finally, so a failed start does not leave the sanity
     * context list behind for later loads.
     */
    private static void startWebServer() throws Exception
    {
        boolean didChangeAppContextConfig = false;
        boolean started = false;
        try
        {
            didChangeAppContextConfig = maybeSetSanityAppContextResources();
            ws.start();
            started = true;
        }
        finally
        {
            if (didChangeAppContextConfig)
            {
                resetAppContextResources();
            }
        }
    }

    /**
     * resetConfig supplies a fresh root config; the name resolves against RepSanityTestBase's
     * package, and the stream is closed even if parsing fails, before load, license and start run
     * in that order.
     */
    private static RootConfig loadConfigFromFile(String configFilename) throws IOException, XmlException, ConfigException, LicenseException, DbException
    {
        RootConfig rc = LegacyRepositoryManagerRootConfig.resetConfig();

        InputStream in = null;
        ConfigDocument cfgd = null;
        try
        {
            in = RepSanityTestBase.class.getResourceAsStream(configFilename);
            cfgd = loadConfigDocumentFromStream(in);
        }
        finally
        {
            IOHelper.close(in);
        }

        rc.load(cfgd);
        rc.loadLicense();
        rc.start();
        return rc;
    }

    public static void checkCleanStart()
    {
        if (sanity1Loader != null)
        {
            System.out.println("*** Sanity loaded via:-");
            sanity1Loader.printStackTrace(System.out);
        }

        // The assertion fails, with message "Webserver set", when a web server is still
        // registered, meaning stop() was not called.
        TestCase.assertTrue("Webserver set", AppConfig.getWebServer() == null);
        assertSanity1Closed();
    }

    /**
     * Returns the first stack frame whose class is not this one, ends with "Test" and is not
     * abstract. For frames [TestFishEyeInstances, AbstractFooTest, BarTest] it returns the BarTest
     * frame. It returns null for a null trace, no match, or a class that cannot be loaded.
     */
    private static StackTraceElement getTestCaller(Throwable trace)
    {
        if (trace == null)
            return null;
        boolean found = false;
        int index = 0;
        while (!found && index < trace.getStackTrace().length)
        {
            StackTraceElement stackElement = trace.getStackTrace()[index];
            try
            {
                String classname = stackElement.getClassName();

                if (!classname.equals(TestFishEyeInstances.class.getName()))
                {
                    if (classname.endsWith("Test"))
                    {
                        Class callerClass = Class.forName(classname);
                        found = !Modifier.isAbstract(callerClass.getModifiers());
                    }
                }
                // index only moves past frames that did not match, so after the loop it points at
                // the matching frame.
                if (!found)
                    index++;
            }
            catch (ClassNotFoundException e)
            {
                break;
            }
        }

        if (!found)
        {
            System.out.println("Unable to determine Test case for " + trace);
            trace.printStackTrace(System.out);
            return null;
        }
        else
        {
            return trace.getStackTrace()[index];
        }
    }

    /**
     * Teardown in a fixed order: repositories, Lucene index, review indexer, leak checks, then in
     * finally the config shutdown, database, web server, metrics cache and cglib check.
     * CruDBException is wrapped in DbException.
     */
    public static void stop() throws DbException
    {

        try
        {
            stopRepositories();
            if (AppConfig.getsConfig().getCrossRepLuceneIndex() != null)
            {
                AppConfig.getsConfig().getCrossRepLuceneIndex().close();
            }
            if (SpringContext.isSetup() && SpringContext.isBeanPresent("reviewItemIndexer"))
            {
                DefaultReviewItemIndexer.doStop();
            }

            try
            {
                // Session tracking is switched on in the static initialiser, so any session left
                // open since then fails here after being reported.
                int sessionCount = HibernateUtil.getSessionCount();
                if (sessionCount != 0)
                {
                    HibernateUtil.reportOpenSessions();
                    String message = "Not all hibernate sessions were closed - " + sessionCount + " remain open";
                    throw new IllegalStateException(message);
                }

                // Each repository still not stopped is listed as name=state in the failure
                // message.
                List<RepositoryHandle> notStoppedRepositories = AppConfig.getsConfig().getRepositoryManager().getHandles().stream()
                        .filter(h -> !h.isStopped())
                        .collect(Collectors.toList());
                if (!notStoppedRepositories.isEmpty())
                {
                    String notStoppedRepositoriesState = notStoppedRepositories.stream()
                            .map(h -> h.getName() + "=" + h.getStateDescription())
                            .collect(Collectors.joining(", "));
                    Assert.fail("Not all repositories were stopped: " + notStoppedRepositoriesState);
                }

            }
            finally
            {
                // Cleanup runs even when a leak check above failed; that failure still propagates
                // once the finally block completes.
                AppConfig.getsConfig().fullShutdown();

                if (dbControlFactory != null)
                {
                    final DBControl control = dbControlFactory.getCurrentControl();
                    control.stop();
                    // Tables are dropped only when the control actually reached STOPPED; the
                    // factory is then discarded, so the next getDBControlFactory builds a new temp
                    // database.
                    if (control.getInfo().state().equals(DBInfo.DBState.STOPPED))
                    {
                        control.dropTables(); // dropTables requires a stopped DBControl
                    }
                    dbControlFactory.setCurrentControl(null);
                    dbControlFactory = null;
                }

                // The loaded flag and loader traces are reset only here, so they stay set if no
                // web server was running.
                if (ws != null)
                {
                    ws.stop();
                    AppConfig.setWebServer(null);
                    ws = null;
                    SpringContext.setApplicationContext(null);
                    sanity1loaded = false;
                    sanity1Loader = null;
                    sanity1LaterLoaders.clear();
                }

                MetricsManager.INSTANCE.clearCache();

                // Runs last; an AssertionError from it is an Error, not an Exception, so it
                // escapes its catch unwrapped.
                checkProxyCache();
            }
        }
        catch (CruDBException e)
        {
            throw new DbException("Error stopping test instances", e);
        }
    }

    /**
     * Reads Enhancer's private static SOURCE and that object's private cache map through
     * reflection, and fails when the map holds more than 10 entries. Reflection failures are
     * rethrown as RuntimeException.
     */
    private static void checkProxyCache()
    {
        try
        {
            // ensure the cglib Enhancer class cache stays small
            Class<?> sourceKlass = Class.forName("org.springframework.cglib.core.AbstractClassGenerator$Source");
            Field sourceField = ReflectionUtils.findField(Enhancer.class, "SOURCE");
            sourceField.setAccessible(true);
            Object sourceInstance = sourceField.get(null);
            Field cacheField = ReflectionUtils.findField(sourceKlass, "cache");
            cacheField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, Object> cache = (Map<Object, Object>) cacheField.get(sourceInstance);
            Assert.assertThat("Enhancer cache seems leaky: " + cache, cache.size(), Matchers.lessThanOrEqualTo(10));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static void stopRepositories()
    {
        RepositoryManager rm = AppConfig.getsConfig().getRepositoryManager();
        // Each repository gets 10 seconds; the first one that cannot stop throws, and any after it
        // are left as they are.
        for (String rep : rm.getHandleMap().keySet())
        {
            stopRepository(rm, rep, 10000);
        }
    }

    private static RepositoryHandle stopRepository(RepositoryManager rm, String rep, int timeout)
    {
        RepositoryHandle rh = (RepositoryHandle) rm.getRepository(rep);
        // An already stopped repository is returned untouched; otherwise states before and after
        // the stop attempt go into the error message.
        if (!rh.isStopped())
        {
            String initState = rh.getStateDescription();
            if (!rh.tryStop(timeout))
            {
                String finalState = rh.getStateDescription();
                throw new RuntimeException("could not stop repository " + rep + ", was in state: " + initState + ", now: " + finalState);
            }
        }
        return rh;
    }

    private static void restartRepositories() throws Exception
    {
        RepositoryManager rm = AppConfig.getsConfig().getRepositoryManager();
        for (String rep : rm.getHandleMap().keySet())
        {
            System.out.println("RESTARTING " + rep);

            RepositoryHandle rh = (RepositoryHandle) rm.getRepository(rep);
            // Only repositories that are not running are restarted and fully rescanned; running
            // ones keep their current state.
            if (!rh.isRunning())
            {
                rm.runRepository(rep);
                System.out.println("wasn't running, restarting " + rep);
                fullslurp(rh);
            }

        }
    }

    public static ConfigDocument loadConfigDocumentFromStream(InputStream in) throws IOException, XmlException
    {
        int c;
        StringBuilder buf = new StringBuilder();
        // Reads the stream byte by byte, turning each byte into one char, until read returns -1.
        while ((-1) != (c = in.read()))
            buf.append((char) c);
        String cfgStr = buf.toString();
        // Each @NAME@ placeholder is replaced with the matching test environment value before
        // parsing, so the config gets this run's workspace path and ports.
        cfgStr = cfgStr.replaceAll("@WORKSPACE_DIR@", FisheyeTestEnv.WORKSPACE);
        cfgStr = cfgStr.replaceAll("@LISTENPORT@", Integer.toString(FisheyeTestEnv.HTTP_PORT));
        cfgStr = cfgStr.replaceAll("@SMTPPORT@", Integer.toString(FisheyeTestEnv.SMTP_PORT));
        cfgStr = cfgStr.replaceAll("@CONTROLPORT@", Integer.toString(FisheyeTestEnv.CONTROL_PORT));
        cfgStr = cfgStr.replaceAll("@SVN10_ENABLED@", FisheyeTestEnv.SVN10_ENABLED);

        XmlOptions opts = new XmlOptions();
        // Namespace substitution lets the parser load documents whose namespaces are mapped by
        // makeExplicitNamespaces as the ones ConfigDocument expects.
        opts.setLoadSubstituteNamespaces(RootConfig.makeExplicitNamespaces());
        return ConfigDocument.Factory.parse(cfgStr, opts);
    }


    /**
     * Requests a full scan and runs one scan. A non-pipelined repository is done after that. A
     * pipelined one is polled until COMPLETE is nonzero and every other indexing state is zero.
     */
    private static void fullslurp(RepositoryHandle rep) throws Exception
    {
        RepositoryEngine engine = rep.acquireEngine();
        engine.requestFullscan();
        long ts1 = System.currentTimeMillis();
        rep.oneOffScan(true);
        if (rep.isPipelined())
        {
            boolean done;
            int count = 0;
            // The map is fetched once and re-read on each pass, so the check sees counts updated
            // while the scans run.
            ConcurrentMap<ChangeSetIndexingState, AtomicInteger> stateCounts = rep.getStatus().getIndexingStateCounts();
            do
            {
                done = true;
                for (ChangeSetIndexingState state : ChangeSetIndexingState.values())
                {
                    if (state == ChangeSetIndexingState.COMPLETE)
                    {
                        if (stateCounts.get(state).intValue() == 0)
                        {
                            done = false;
                            break;
                        }
                    }
                    else
                    {
                        if (stateCounts.get(state).intValue() > 0)
                        {
                            done = false;
                            break;
                        }
                    }
                }
                if (!done)
                {
                    Thread.sleep(1000);
                    rep.oneOffScan(true);
                }
            }
            while (!done && count++ < 30);

            if (!done)
            {
                throw new Exception("Full slurp of " + rep.getName() + " did not finish in time. Waited " + (System.currentTimeMillis() - ts1) + "ms");
            }
        }

    }

    public static File getSanity1Dir()
    {
        // Temp directory that holds the sanity1 instance data.
        return new File(FisheyeTestUtil.getTmpDir(), "sanity1");
    }

    public static void deleteData0() throws Exception
    {
        // A loaded instance is stopped first, so the data file is not in use when it is deleted.
        if (sanity1loaded)
        {
            stop();
        }
        File cachedir = new File(getSanity1Dir(), "var/data/data0.bin");
        cachedir.delete();
    }

    private static void assertSanity1Closed()
    {
        if (sanity1loaded)
        {
            System.err.println("FIRST LOADED BY");
            sanity1Loader.printStackTrace();
            for (Throwable t : sanity1LaterLoaders)
            {
                System.err.println("later requested by:");
                t.printStackTrace();
            }
            // The first loader is passed as the cause, so the trace shows where the still-open
            // instance was started.
            throw new IllegalStateException("you need to stop() first", sanity1Loader);
        }
    }

    public static void deleteCruDB() throws Exception
    {
        if (sanity1loaded)
        {
            stop();
        }

        // After a stop() above the factory field is null, so getDBControlFactory builds a new
        // factory with a fresh temp control, and that control is the one stopped here.
        if (AppConfig.getsConfig().getConfigDocument() != null)
        {
            getDBControlFactory().getCurrentControl().stop();
        }
        File dir = new File(getSanity1Dir(), "var/data/crudb");
        IOHelper.recursiveDelete(dir, 5, true);
    }


}
