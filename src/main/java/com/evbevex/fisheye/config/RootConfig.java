/*
 * Holds the parsed XML configuration document and the services built from it, and writes the
 * document back to disk. Startup runs in order: load (from a file or a document) parses,
 * validates, fills in missing elements and ensures a SID; start() builds syntax definitions,
 * repositories, the viewcvs map, timezone, mailer, db0 and templates; loadLicense() must then
 * succeed before startRepositories() starts anything. Runtime callers read the live document
 * through getConfig(), and saveConfig() reruns cleanupAndUpgrade() before writing. The default
 * linker is built lazily under its own lock and discarded by reload(), and one lock object is
 * handed to every db0-backed manager.
 */
package com.evbevex.fisheye.config;

import evbevex_com_licensing.atlassian.license.DefaultSIDManager;
import evbevex_com_licensing.atlassian.license.SIDManager;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config1.Ajp13ServerType;
import com.evbevex.fisheye.config1.BuiltInConfigType;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.HttpServerType;
import com.evbevex.fisheye.config1.LicenseType;
import com.evbevex.fisheye.config1.PropertiesType;
import com.evbevex.fisheye.config1.RepSecurityType;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.SecurityType;
import com.evbevex.fisheye.config1.SignupType;
import com.evbevex.fisheye.config1.TextIndexerType;
import com.evbevex.fisheye.config1.ViewcvsUrlMapperType;
import com.evbevex.fisheye.config1.WatchType;
import com.evbevex.fisheye.config1.WebServerType;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.license.LicenseException;
import com.evbevex.fisheye.license.LicenseInfo;
import com.evbevex.fisheye.license.LicenseLoader;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.mail.Mailer;
import com.evbevex.fisheye.perforce.client.P4Exec;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.svn.util.SvnLoader;
import com.evbevex.fisheye.syntax.Linker;
import com.evbevex.fisheye.syntax.SyntaxDefinition;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.CustomFileNameMap;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.util.XmlbeansUtil;
import com.evbevex.fisheye.web.UserProfileManager;
import com.evbevex.fisheye.web.WatchManager;
import com.evbevex.fisheye.web.util.InetAddrPort;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

public class RootConfig {

    /**
     * Loopback control address used until start() replaces it with the configured control-bind
     * value.
     */
    public static final String DEFAULT_CONTROL_BIND = "127.0.0.1:8078";

    /**
     * Inner (non-static) class, so getDefaultRepository can read the enclosing mRepMgr; its
     * entries are filled only by parseViewcvsMapper during start().
     */
    public class ViewCvsRemapper {

        /**
         * Maps viewcvs name to repository name; a later add() with the same viewcvs name
         * overwrites the earlier entry.
         */
        private final Map mNameMap = new HashMap();
        private String mDefault = null;

        /**
         * Precedence is the configured default, then the first repository handle, then the literal
         * "UNKNOWN" when there are no repositories.
         */
        public String getDefaultRepository() {
            if (mDefault != null) return mDefault;
            List reps = mRepMgr.getHandles();
            if (reps.isEmpty()) return "UNKNOWN";
            return ((RepositoryHandle) reps.get(0)).getName();
        }

        void setDefault(String aDefault) {
            mDefault = aDefault;
        }

        void add(String repname, String viewcvsName) {
            mNameMap.put(viewcvsName, repname);
        }

        /**
         * Unmapped names pass through unchanged, so map("foo") returns "foo" when no entry exists
         * for it.
         */
        public String map(String viewcvsName) {
            String name = (String) mNameMap.get(viewcvsName);
            if (name != null) return name;
            return viewcvsName;
        }
    }

    /**
     * Set only by load(File); while it is null, saveConfig only logs a warning and writes nothing.
     */
    private File configFile = null;
    private ConfigDocument configDoc = null;

    private final RepositoryManager mRepMgr = new RepositoryManager();

    /**
     * Stays null unless start() finds and successfully reads raw-mime.types.
     */
    private FileNameMap mCustomFileNameMap = null;
    private ViewCvsRemapper mViewCvsConfig = new ViewCvsRemapper();

    private Mailer mailer = null;

    /**
     * Null until loadLicense succeeds; startRepositories refuses to start repositories while it is
     * null.
     */
    private LicenseInfo mLicense;

    private String mControlBind = DEFAULT_CONTROL_BIND;

    private SyntaxDefinitions mSyntaxDefinitions;

    private UserManager mUserManager;
    private UserProfileManager mUserProfileManager;
    private WatchManager mWatchManager;

    private Configuration mTemplateConfig;

    /**
     * Opened lazily by openDB and kept open across later calls, which reuse it.
     */
    private InfinityDbHandle mDB0;
    private File db0File;
    /**
     * Shared with UserManager, UserProfileManager and WatchManager and exposed through getDB0Lock,
     * so every db0 user synchronizes on the same object.
     */
    private Object mDB0Lock = new Object();

    /**
     * Replaced by initTimezone during start() and reload().
     */
    private TimeZone mTimeZone = TimeZone.getDefault();
    /**
     * Derived from the http element on the first getSiteURL call that needs it, then reused.
     */
    private String fallbackSiteUrl = null;

    /**
     * Guards every read and write of defaultLinker.
     */
    private final Object defaultLinkerLock = new Object();
    private Linker defaultLinker = null;


    /**
     * Replaces the document directly, with no parsing, validation, cleanup or SID setup, and
     * leaves configFile as it was.
     */
    public void setConfig(ConfigDocument dummyConfig) {
        this.configDoc = dummyConfig;
    }


    /**
     * Loads the config from the given file
     * @param configFile the file to load
     * @throws IOException if the file could not be found or read
     * @throws com.evbevex.fisheye.config.ConfigException on validation errors or null elements
     */
    public void load(File configFile) throws IOException, ConfigException {
        // Stored as an absolute path so saveConfig writes back to this same file.
        this.configFile = configFile.getAbsoluteFile();
        Logs.APP_LOG.info("loading config from file: " + configFile);
        // The error listener collects XmlError objects during both parsing and validation; they
        // are only logged when validation fails.
        java.util.List errors = new java.util.LinkedList();
        try {
            XmlOptions opts = new XmlOptions();
            opts.setErrorListener(errors);
            // Malformed XML surfaces as XmlException, which the catch below wraps in
            // ConfigException.
            ConfigDocument doc = parseDocument(configFile, opts);

            if (!doc.validate(opts)) {
                Logs.APP_LOG.error("Errors parsing " + configFile + ":");
                logXmlErrors(errors);
                throw new ConfigException("Error parsing config file (see logs): " + configFile);
            }
            // Cleanup and SID setup happen in load(ConfigDocument), which may save the file
            // straight away.
            load(doc);
        } catch (XmlException e) {
            throw new ConfigException(e);
        }
    }

    /**
     * Refreshes only the timezone and drops the cached linker; the other services built in start()
     * keep their state.
     */
    public void reload() {
        initTimezone(getConfig());
        reloadDefaultLinker();
    }

    /**
     * Parses a config document from a File, explicitly setting namespaces needed for it to be written out properly.
     *
     * @param configFile - config file to parse
     * @param opts       - options to use in parsing
     * @return the doc! (might not be valid)
     * @throws XmlException
     * @throws IOException
     */
    public static ConfigDocument parseDocument(File configFile, XmlOptions opts) throws XmlException, IOException {
        // Line numbers let logXmlErrors report line and column for each error.
        opts.setLoadLineNumbers();
        // Elements written without a namespace are loaded into the config namespace, so files
        // without an xmlns declaration still bind to the generated schema types.
        opts.setLoadSubstituteNamespaces(makeExplicitNamespaces());
        ConfigDocument cd = ConfigDocument.Factory.parse(configFile, opts);
        return cd;
    }

    /**
     * Builds a namespace map that maps the empty prefix to the config document's namespace.
     *
     * @return a namespace map with only the default namespace set.
     */
    public static Map makeExplicitNamespaces() {
        Map nsMap = new HashMap();
        // The empty key stands for the default (unprefixed) namespace.
        nsMap.put("", ConfigDocument.type.getDocumentElementName().getNamespaceURI());
        return nsMap;
    }


    /**
     * Requires a document from load or setConfig first, because configDoc starts out null.
     */
    public ConfigDocument.Config getConfig() {
        return configDoc.getConfig();
    }

    public ConfigDocument getConfigDocument() {
        return configDoc;
    }

    /**
     * Synchronized so concurrent saves are serialized; cleanup runs first, so the written file
     * always contains the filled-in defaults.
     */
    public synchronized void saveConfig() throws IOException {
        cleanupAndUpgrade(getConfig());

        // A missing path or a directory only produces a warning; no exception reaches the caller.
        if (configFile == null || !configFile.isFile()) {
            Logs.APP_LOG.warn("Couldn't save config file - not a file.");
        } else {
            XmlOptions opts = new XmlOptions();
            // Declares the default namespace as already in scope, so the saved root is written
            // without an xmlns declaration, matching how parseDocument reads files.
            opts.setSaveImplicitNamespaces(makeExplicitNamespaces());
            configDoc.save(configFile,opts);
        }
    }

    private void logXmlErrors(List errors) {
        Iterator i = errors.iterator();
        while (i.hasNext()) {
            XmlError error = (XmlError) i.next();

            // output: in <source> at line 5, column 13: <message>

            String location = "";

            if (error.getSourceName() != null) {
                location = location + "in " + error.getSourceName() + " ";
            }

            int line = error.getLine();
            int col = error.getColumn();
            if (line != -1) {
                location = location + "at line " + line + (col == -1 ? ":" : ", column " + col + ":") + " ";
            }

            Logs.APP_LOG.error(location + error.getMessage());
        }
    }


    /**
     * Loads the config from the given document object.
     * @param doc the config document to use
     * @throws com.evbevex.fisheye.config.ConfigException on validation errors or null elements
     */
    public void load(ConfigDocument doc) throws ConfigException, IOException {
        // The document is stored before cleanup so that setupSID, through getConfig and
        // saveConfig, works on this same document.
        configDoc = doc;
        ConfigDocument.Config config = doc.getConfig();


        // Missing elements are filled in before anything reads them.
        cleanupAndUpgrade(config);

        // May write the file; when no configFile is set, saveConfig only warns, so a new SID then
        // lives in memory alone.
        setupSID();

    }

    /**
     * Requires a prior load. The order matters: syntax definitions and repositories come before
     * the viewcvs map and timezone, and db0 is opened before templates are configured. Any
     * ConfigException or DbException aborts the remaining steps.
     */
    public void start() throws ConfigException, IOException, DbException {

        ConfigDocument.Config config = configDoc.getConfig();

        // The application directory always comes from AppConfig, whatever this element contains.
        if (config.isSetAppHome()) {
            Logs.APP_LOG.warn("The <app-home> config element is deprecated (and ignored), please remove it");
        }
        if (!AppConfig.getAppHome().isDirectory()) {
            Logs.APP_LOG.warn("could not find application directory " + AppConfig.getAppHome());
        }
        if (!AppConfig.getInstanceDir().isDirectory()) {
            Logs.APP_LOG.warn("could not find instance directory " + AppConfig.getInstanceDir());
        }

        WebServerType webServer = configDoc.getConfig().getWebServer();
        // Enforces a rule the schema alone does not: at least one connector must be configured.
        if (!webServer.isSetHttp() && !webServer.isSetAjp13()) {
            throw new ConfigException("At least one of <http> or <ajp13> elements are required in a <webserver> element.");
        }

        File tmpDir = AppConfig.getTempDir();
        tmpDir.mkdirs();
        // Sets the JVM-wide temp directory property, so code that later creates temp files through
        // java.io.tmpdir uses the application's temp directory.
        System.setProperty("java.io.tmpdir", tmpDir.getAbsolutePath());

        // The file is optional, and a read failure is only logged, leaving mCustomFileNameMap
        // null.
        File fnMapFile = new File(AppConfig.getAppHome(), "raw-mime.types");
        if (fnMapFile.isFile()) {
            try {
                mCustomFileNameMap = new CustomFileNameMap(fnMapFile);
            }
            catch (IOException e) {
                Logs.APP_LOG.warn("error reading " + fnMapFile, e);
            }
        }

        // The Subversion and Perforce tooling is configured before mRepMgr.load creates the
        // repositories.
        SvnLoader.setup(config.getSvnConfig());
        if (config.isSetP4Config() && config.getP4Config().isSetP4Location()) {
            P4Exec.setupExecutable(new File(config.getP4Config().getP4Location()));
        }

        // Until this runs mSyntaxDefinitions is null, a case getDefaultLinker tolerates.
        mSyntaxDefinitions = makeSyntaxDefinitions();
        mRepMgr.load(config);
        parseViewcvsMapper(config);
        mControlBind = config.getControlBind();

        initTimezone(config);

        mailer = new Mailer(config.getSmtp());

        // Opens db0 and creates the user, profile and watch managers on it.
        openDB();

        //Setup the template config
        mTemplateConfig = new Configuration();
        // Templates are read from the template directory under the application home, and URL
        // escaping uses UTF-8.
        mTemplateConfig.setDirectoryForTemplateLoading(new File(AppConfig.getAppHome(), "template"));
        mTemplateConfig.setObjectWrapper(new DefaultObjectWrapper());
        mTemplateConfig.setURLEscapingCharset("UTF-8");
    }

    /**
     * Lists the instance syntax directory before the application one; when both resolve to the
     * same path it is listed only once.
     */
    private SyntaxDefinitions makeSyntaxDefinitions() {
        LinkedList dirs = new LinkedList();
        final File customDir = new File(AppConfig.getInstanceDir(), "syntax");
        final File defaultDir = new File(AppConfig.getAppHome(), "syntax");
        if (customDir.equals(defaultDir)) {
            dirs.add(defaultDir);
        } else {
            dirs.add(customDir);
            dirs.add(defaultDir);
        }
        return new SyntaxDefinitions(dirs);
    }


    /**
     * Resets to the system default on each call, so removing the timezone element takes effect on
     * reload. Checking the ID first avoids TimeZone.getTimeZone's silent GMT result for unknown
     * IDs, e.g. a misspelt "Europe/Lodnon" keeps the system zone.
     */
    private void initTimezone(ConfigDocument.Config config) {
        // default to system timezone
        mTimeZone = TimeZone.getDefault();
        if (config.isSetTimezone()) {
            String tzid = config.getTimezone();
            if (DateHelper.AVAILABLE_TIMEZONE_IDS.contains(tzid)) {
                mTimeZone = TimeZone.getTimeZone(tzid);
            } else {
                Logs.APP_LOG.debug("Configured TZ '" + tzid + "' not found, using default.");
            }
        } else {
            Logs.APP_LOG.debug("TZ not set, using system default.");
        }
        Logs.APP_LOG.debug("Server TZ = '" + mTimeZone.getID() + "'");
    }

    /**
     * Updates the licenses from the configuration. The license must be loaded before this method can be
     * called (ie: after the first call to {@link #loadLicense}).
     *
     * @throws LicenseException
     */
    public void refreshLicenses() throws LicenseException {
        // A fresh loader reads the current config, and the existing license is passed in to be
        // updated.
        LicenseLoader loader = new LicenseLoader(AppConfig.getInstanceDir(), getConfig());
        mLicense = loader.updateLicensesFromXml(mLicense);
    }

    public void loadLicense() throws LicenseException {
        LicenseLoader loader = new LicenseLoader(AppConfig.getInstanceDir(), getConfig());
        // The loader may change the config even when validation fails, so the finally block saves
        // in both cases.
        try {
            mLicense = loader.loadAndValidate(AppConfig.isCrucible());
        }
        finally {
            if (loader.needsSave())
                try {
                    // A save failure is logged, not thrown, so a LicenseException from
                    // loadAndValidate still propagates unchanged.
                    saveConfig();
                }
                catch (IOException e) {
                    Logs.APP_LOG.warn("Failed to save config.xml after loading application license(s)", e);
                }
        }
    }

    public RepositoryManager getRepositoryManager() {
        return mRepMgr;
    }

    /**
     * Without a license, no repository starts; otherwise disabled repositories are skipped and a
     * failure in one is logged without stopping the rest.
     */
    public void startRepositories() {
        if (mLicense != null) {
            Iterator i = mRepMgr.getHandles().iterator();
            while (i.hasNext()) {
                RepositoryHandle rep = (RepositoryHandle) i.next();
                try {
                    if (rep.getCfg().isEnabled()) mRepMgr.runRepository(rep.getName());
                } catch (Exception e) {
                    Logs.APP_LOG.warn("problem starting repository ", e);
                }
            }
        } else {
            Logs.APP_LOG.warn("No license info available, not starting FishEye repositories.");
        }
    }

    public LicenseInfo getLicense() {
        return mLicense;
    }

    public File getConfigFile() {
        return configFile;
    }

    public Object getDB0Lock() {
        return mDB0Lock;
    }

    /**
     * Return the underlying file for this db0.
     *
     * @return File
     */
    public File getDB0File() {
        return db0File;
    }

    /**
     * Runs once from start(); only an explicit defaultrep attribute sets the default, and map
     * entries are added in document order.
     */
    private void parseViewcvsMapper(ConfigDocument.Config config) {
        if (config.isSetViewcvsUrlMapper()) {
            ViewcvsUrlMapperType e = config.getViewcvsUrlMapper();
            if (e.isSetDefaultrep()) {
                mViewCvsConfig.setDefault(e.getDefaultrep());
            }
            ViewcvsUrlMapperType.Map mapping[] = e.getMapArray();
            for (int i = 0; i < mapping.length; i++) {
                ViewcvsUrlMapperType.Map m = mapping[i];
                mViewCvsConfig.add(m.getRep(), m.getViewcvsname());
            }
        }
    }


    public SyntaxDefinitions getSyntaxDefinitions() {
        return mSyntaxDefinitions;
    }

    /**
     * The next getDefaultLinker call rebuilds the linker from the current repository defaults.
     */
    public void reloadDefaultLinker() {
        synchronized (defaultLinkerLock) {
            defaultLinker = null;
        }
    }

    public Linker getDefaultLinker() {
        return getDefaultLinker(getConfig().getRepositoryDefaults());
    }

    /**
     * The defaults argument is only used while no linker is cached, so later calls with other
     * defaults get the cached linker until reloadDefaultLinker. Highlighters are added in this
     * order: repository-defaults linker, url.def, Crucible permalinks, and pass-through when
     * nothing else was added.
     */
    public Linker getDefaultLinker(RepositoryDefaultsType defaults) {
        synchronized (defaultLinkerLock) {
            if (defaultLinker == null) {

                defaultLinker = new Linker();

                SyntaxDefinition repDefaultsLinker = RepositoryConfig.parseCommentFormatter(defaults.getLinker());
                defaultLinker.addHighlighter(repDefaultsLinker);

                //URL highlighter next
                if (mSyntaxDefinitions != null) {
                    SyntaxDefinition url = mSyntaxDefinitions.getByFileName("url.def");
                    if (url != null) {
                        defaultLinker.addHighlighter(url);
                    }
                }

                // Permalink linking is added only for Crucible and only outside test mode.
                if (AppConfig.isCrucible() && !AppConfig.isTestMode()) {
                    defaultLinker.addHighlighter(AppConfig.getCrucibleBridge().getPermalinkLinker());
                }

                // empty?
                if (defaultLinker.isEmpty()) {
                    defaultLinker.addHighlighter(SyntaxDefinition.PASS_THRU);
                }
            }

            return defaultLinker;
        }
    }

    public boolean isApiEnabled() {
        return getConfig().getApi().getEnabled();
    }

    /**
     * The returned map reads mCustomFileNameMap on each call, so a map loaded later by start() is
     * still seen; a null result means no custom type is known.
     */
    public FileNameMap getRawMimeMap() {
        return new FileNameMap() {
            public String getContentTypeFor(String fileName) {
                if (mCustomFileNameMap != null)
                    return mCustomFileNameMap.getContentTypeFor(fileName);
                return null;
            }
        };
    }

    public Mailer getMailer() {
        return mailer;
    }

    /**
     * Will cleanup old elements or alter existing ones
     *
     * @param config
     */
    private void cleanupAndUpgrade(ConfigDocument.Config config) {

        // Adds missing elements that other code reads without null checks, and moves legacy
        // context and thread settings from the http and ajp13 elements onto web-server.
        HttpServerType wsHttp = null;

        if (!config.isSetSecurity()) {
            // A newly created security element allows anonymous access.
            SecurityType sec = config.addNewSecurity();
            sec.setAllowAnon(true);
        }

        if (!config.getSecurity().isSetBuiltIn()) {
            // A new built-in element gets signup disabled; the numbers passed to placeOnNewLine
            // are indent levels for the saved file.
            BuiltInConfigType bi = config.getSecurity().addNewBuiltIn();
            XmlbeansUtil.placeOnNewLine(bi, 2);
            SignupType signup = bi.addNewSignup();
            XmlbeansUtil.placeOnNewLine(signup, 3);
            signup.setEnabled(false);
        }

        if (!config.isSetLicense()) {
            LicenseType node = config.addNewLicense();
            XmlbeansUtil.placeOnNewLine(node, 1);
        }

        // Assumes repository-defaults exists; the calls below use it without a null check.
        RepositoryDefaultsType defaults = config.getRepositoryDefaults();


        // New defaults turn on the text indexer and watches.
        if (!defaults.isSetSecurity()) {
            defaults.addNewSecurity();
        }

        if (!defaults.isSetTextIndexer()) {
            TextIndexerType ti = defaults.addNewTextIndexer();
            ti.setEnabled(true);
        }

        if (!defaults.isSetWatches()) {
            WatchType wt = defaults.addNewWatches();
            wt.setEnabled(true);
        }

        // Not null here, because the block above added the element if it was missing.
        RepSecurityType defSec = defaults.getSecurity();
        if (!defSec.isSetAllowAnon()) {
            defSec.setAllowAnon(true);
        }
        if (!defSec.isSetRequiredGroups()) {
            defSec.addNewRequiredGroups();
        }

        // Every repository ends up with a security element that contains required-groups.
        RepositoryType[] reps = config.getRepositoryArray();
        for (int i = 0; i < reps.length; i++) {
            RepositoryType rep = reps[i];
            if (!rep.isSetSecurity()) {
                rep.addNewSecurity();
                XmlbeansUtil.placeOnNewLine(rep.getSecurity(), 6);
            }
            if (!rep.getSecurity().isSetRequiredGroups())
                rep.getSecurity().addNewRequiredGroups();
        }

        // backward compatibility with web servers
        WebServerType ws = config.getWebServer();
        // The context moves from http to web-server unless web-server already has one; in both
        // cases it is removed from http.
        wsHttp = ws.getHttp();
        if (wsHttp != null && wsHttp.isSetContext()) {
            if (!ws.isSetContext()) {
                ws.setContext(wsHttp.getContext());
                wsHttp.unsetContext();
            } else {
                Logs.APP_LOG.warn("context ignored in <http> since it is set in <web-server>");
                wsHttp.unsetContext();
            }
        }

        if (wsHttp != null) {
            // Example: http max-threads 20 with no web-server value moves 20 onto web-server; if
            // web-server already has 50, it keeps 50, a warning is logged, and http's value is
            // removed either way.
            if (wsHttp.isSetMaxThreads()) {
                if (ws.isSetMaxThreads()) {
                    Logs.APP_LOG.warn("max-threads in <http> ignored since it is set in <web-server>");
                } else {
                    ws.setMaxThreads(wsHttp.getMaxThreads());
                }
                wsHttp.unsetMaxThreads();
            }
            if (wsHttp.isSetMinThreads()) {
                if (ws.isSetMinThreads()) {
                    Logs.APP_LOG.warn("min-threads in <http> ignored since it is set in <web-server>");
                } else {
                    ws.setMinThreads(wsHttp.getMinThreads());
                }
                wsHttp.unsetMinThreads();
            }
        }

        // Runs after the http block, so when http and ajp13 both set max-threads and web-server
        // does not, http's value wins and ajp13's is warned about and removed.
        if (ws.isSetAjp13()) {
            Ajp13ServerType ajp13 = ws.getAjp13();
            if (ajp13.isSetMaxThreads()) {
                if (ws.isSetMaxThreads()) {
                    Logs.APP_LOG.warn("max-threads in <ajp13> ignored since it is set in <web-server>");
                } else {
                    ws.setMaxThreads(ajp13.getMaxThreads());
                }
                ajp13.unsetMaxThreads();
            }
            if (ajp13.isSetMinThreads()) {
                if (ws.isSetMinThreads()) {
                    Logs.APP_LOG.warn("min-threads in <ajp13> ignored since it is set in <web-server>");
                } else {
                    ws.setMinThreads(ajp13.getMinThreads());
                }
                ajp13.unsetMinThreads();
            }
        }
    }

    public ViewCvsRemapper getViewCvsRemapper() {
        return mViewCvsConfig;
    }

    /**
     * @return (usually localhost) address and port to bind the control port to
     */
    public String getControlBind() {
        return mControlBind;
    }

    /**
     * Builds a new AdminConfig over the live config on each call.
     */
    public AdminConfig getAdminConfig() {
        return new AdminConfig(getConfig());
    }

    public UserManager getUserManager() {
        return mUserManager;
    }

    public UserProfileManager getUserProfileManager() {
        return mUserProfileManager;
    }

    public WatchManager getWatchManager() {
        return mWatchManager;
    }


    public Configuration getTemplateConfig() {
        return mTemplateConfig;
    }

    public TimeZone getTimezone() {
        return mTimeZone;
    }

    public String getSiteURL(HttpServletRequest request) {
        // A siteurl request attribute overrides the configured value.
        String siteurl = (String) request.getAttribute("siteurl");
        if (siteurl == null) {
            siteurl = getSiteURL();
        }
        return siteurl;
    }

    public String getSiteURL() {
        WebServerType ws = getConfig().getWebServer();
        if (ws.isSetSiteUrl()) {
            String url = ws.getSiteUrl().trim();
            if (!url.endsWith("/")) {
                url += "/";
            }
            return url;
        } else {
            // Stays null when there is no http element; once computed it is reused even if the
            // http settings change.
            if (fallbackSiteUrl == null && ws.isSetHttp()) {
                StringBuffer url = getUrlFromHttpType(ws);
                fallbackSiteUrl = url.toString();
            }
            return fallbackSiteUrl;
        }
    }

    private StringBuffer getUrlFromHttpType(WebServerType ws) {
        if (!ws.isSetHttp()) {
            Logs.APP_LOG.info("No <HTTP> element in <webserver> element.");
            return new StringBuffer();
        }

        StringBuffer url = new StringBuffer(48);
        HttpServerType http = ws.getHttp();
        // A proxy scheme overrides the default "http".
        String scheme = http.isSetProxyScheme() ? http.getProxyScheme() : "http";

        url.append(scheme);
        url.append("://");

        String servername = null;
        int port = 80;

        try {
            InetAddrPort bind = new InetAddrPort(http.getBind());
            if (!"0.0.0.0".equals(bind.getHost())) {
                servername = bind.getHost();
            }
            port = bind.getPort();
        } catch (Exception e) {
            Logs.APP_LOG.info("problem parsing our own bind address", e);
        }

        // A proxy host overrides the bind host.
        if (http.isSetProxyHost()) {
            servername = http.getProxyHost();
        }
        //calculate
        if (servername == null) {
            servername = guessLocalhost();
        }
        url.append(servername);

        // A proxy port overrides the bound port.
        if (http.isSetProxyPort()) {
            port = http.getProxyPort().intValue();
        }

        // default? only append the port if specified
        if (port > 0 && ((scheme.equalsIgnoreCase("http") && port != 80) ||
                (scheme.equalsIgnoreCase("https") && port != 443))) {
            url.append(':');
            url.append(port);
        }

        // A context without a leading slash gets one, so "fisheye" gives ".../fisheye/".
        if (ws.isSetContext()) {
            String ctx = ws.getContext();
            if (!ctx.startsWith("/")) {
                url.append("/");
            }
            url.append(ctx);
        }
        // The buffer is never empty here because the scheme was appended, so charAt is in range.
        char lastc = url.charAt(url.length() - 1);
        if (lastc != '/') {
            url.append("/");
        }
        return url;
    }

    /**
     * Returns the local host name in lower case, and "localhost" on any failure.
     */
    private static String guessLocalhost() {
        try {
            return InetAddress.getLocalHost().getHostName().toLowerCase();
        } catch (Exception ex) {
            return "localhost";
        }
    }

    public void fullShutdown() {
        // The database is closed before repositories are shut down.
        closeDB();
        mRepMgr.fullShutdown();
    }

    public void closeDB() {
        // The watch manager is stopped before db0 closes and is nulled so openDB creates a new
        // one; a close failure is only logged.
        if (mWatchManager != null) {
            mWatchManager.stop();
            mWatchManager = null;
        }
        if (mDB0 != null) {
            try {
                mDB0.close();
            } catch (IOException e) {
                Logs.APP_LOG.warn("problem closing db0 " + e.getMessage());
            }
        }
    }

    public void openDB() throws DbException, ConfigException {

        // Opens data0.bin under the data directory only the first time, creating the user and
        // profile managers over the shared lock; an IOException becomes a DbException.
        if (mDB0 == null) {
            try {
                db0File = new File(AppConfig.getDataDir(), "data0.bin");
                mDB0 = DB0EAV.open(db0File);
                this.mUserManager = new UserManager(mDB0, mDB0Lock, getConfig());
                this.mUserProfileManager = new UserProfileManager(mDB0, mDB0Lock);
            } catch (IOException e) {
                throw new DbException(e);
            }
        }

        mDB0.get(); // wake it up

        // Recreated when closeDB has stopped and cleared the previous manager.
        if (mWatchManager == null) {
            mWatchManager = new WatchManager(mDB0, mDB0Lock);
        }
    }

    /**
     * Exposes the properties element of the given config as a {@link PropertiesContainer}.
     *
     * @param delegate
     */
    public static PropertiesContainer asPropertiesContainer(final ConfigDocument.Config delegate) {
        // Forwards each of the four property operations to the live config element, with no copy.
        return new PropertiesContainer() {

            public boolean isSetProperties() {
                return delegate.isSetProperties();
            }

            public PropertiesType getProperties() {
                return delegate.getProperties();
            }

            public void unsetProperties() {
                delegate.unsetProperties();
            }

            public PropertiesType addNewProperties() {
                return delegate.addNewProperties();
            }
        };
    }

    /**
     * If no unique SID has been previously set on this config, we want to generate one, now.
     *
     * @throws ConfigException - if problem saving the SID, e.g. if the config file is not writable.
     */
    private void setupSID() throws ConfigException {
        // Returns at once when a SID exists; otherwise it generates one, stores it and saves the
        // file. Any exception, including runtime ones, becomes a ConfigException naming the config
        // file.
        try {
            LicenseType l = getConfig().getLicense();
            if (l.isSetSID()) return;

            Logs.APP_LOG.debug("Setting SID on first-run.");
            SIDManager sidMgr = new DefaultSIDManager();
            final String sid = sidMgr.generateSID();
            Logs.APP_LOG.debug("SID set to " + sid);
            l.setSID(sid);
            saveConfig();
            Logs.APP_LOG.debug("SID saved to config.xml");
        } catch (Exception e) {
            Logs.APP_LOG.info("SID problem", e);
            throw new ConfigException("Problem initializing config file.Please make sure this file is writable: " + configFile);
        }
    }


}
