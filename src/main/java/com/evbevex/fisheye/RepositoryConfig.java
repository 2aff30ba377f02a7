/*
 * Holds one repository's settings paired with the shared repository defaults and answers policy
 * questions from them, leaving engine and tester creation to subclasses. The constructor registers
 * the per-field text analyzers, then builds the linker, allow and exclude lists and
 * hidden-directory globs from both sources before reading properties and the store-diff flag. Most
 * getters prefer the repository's own element and fall back to the defaults, while allow rules,
 * hidden patterns and tarball excludes merge both, repository entries first. Tarball settings are
 * wrapped in a fresh TarballConfig on each call.
 */
package com.evbevex.fisheye;

import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.config1.CustomRepositoryConfigType;
import com.evbevex.fisheye.config1.GroupListType;
import com.evbevex.fisheye.config1.GroupType;
import com.evbevex.fisheye.config1.HideDirType;
import com.evbevex.fisheye.config1.HostAuthRepositoryConfigType;
import com.evbevex.fisheye.config1.LdapRepositoryConfigType;
import com.evbevex.fisheye.config1.LinkerSimpleType;
import com.evbevex.fisheye.config1.LinkerType;
import com.evbevex.fisheye.config1.RepSecurityType;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.TarballType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.FreeTextAnalyzer;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.RepositoryTester;
import com.evbevex.fisheye.syntax.Linker;
import com.evbevex.fisheye.syntax.SyntaxDefinition;
import com.evbevex.fisheye.util.AntGlob;
import com.evbevex.fisheye.util.StringUtil;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.analysis.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.SimpleAnalyzer;

/**
 * This class holds a bunch of repository wide configuration policies (allow, disallow etc ...)
 * and creates the repository engine for a repository.
 */
public abstract class RepositoryConfig {
    private final RepositoryType mConfig;
    private final RepositoryDefaultsType mConfigDefaults;
    private final String mName;
    private Linker mLinker = new Linker();

    /**
     * Lucene wrapper: fields without their own analyzer use SimpleAnalyzer, and the constructor
     * gives comment and contents a FreeTextAnalyzer.
     */
    private final PerFieldAnalyzerWrapper mMasterAnalyzer = new PerFieldAnalyzerWrapper(new SimpleAnalyzer());
    private final List<AntGlob> hideDirectoryPatterns = new ArrayList<AntGlob>();

    public static class TarballConfig {
        private final TarballType mConfig;
        private final TarballType mDefaults;
        /**
         * Records whether the repository had its own tarball element; when false, only the
         * defaults are consulted.
         */
        private final boolean mHasConfig;

        public TarballConfig(TarballType config, TarballType defaults) {
            this.mConfig = config;
            this.mDefaults = defaults;
            this.mHasConfig = (config != null);
        }

        public boolean isEnabled() {
            // Either-or: a present repository element decides alone, otherwise the defaults
            // decide.
            return (mHasConfig) ? mConfig.getEnabled() : mDefaults.getEnabled();
        }

        public int getMaxFileCount() {
            // Starts at 0 when neither source sets a maximum; the repository value overrides the
            // default, e.g. defaults 500 and repository 100 give 100.
            int max = 0;
            if (mDefaults.isSetMaxFileCount()) {
                max = mDefaults.getMaxFileCount().intValue();
            }
            if (mHasConfig && mConfig.isSetMaxFileCount()) {
                max = mConfig.getMaxFileCount().intValue();
            }
            return max;
        }

        public boolean isExcluded(Path path) {
            // Excludes from both sources apply together; a match in either one excludes the path.
            return isExcluded(mDefaults.getExcludeArray(), path) ||
                    (mHasConfig && isExcluded(mConfig.getExcludeArray(), path));
        }

        private static boolean isExcluded(TarballType.Exclude[] ex, Path path) {
            for (TarballType.Exclude exclude: ex) {
                // A dir entry excludes only the path equal to it, while a tree entry excludes
                // every path having it as a prefix.
                if (exclude.isSetDir()) {
                    Path dir = new Path(exclude.getDir());
                    if (path.equals(dir)) {
                        return true;
                    }
                }
                if (exclude.isSetTree()) {
                    Path tree = new Path(exclude.getTree());
                    if (path.hasPrefix(tree)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private final List<AntGlob> disallowPatterns = new ArrayList<AntGlob>();
    private final List<Path> allowDirs = new ArrayList<Path>();
    private final RepositoryStatus status = new RepositoryStatus();

    private final RepositoryProperties mProperties;

    private boolean storeDiffs;

    /**
     * setup runs before mProperties is assigned; it reads mConfig, mConfigDefaults and the root
     * config, not the properties.
     */
    public RepositoryConfig(RepositoryType config, RepositoryDefaultsType configDefaults) {
        mConfig = config;
        mConfigDefaults = configDefaults;
        mName = config.getName();
        mMasterAnalyzer.addAnalyzer("comment", new FreeTextAnalyzer());
        mMasterAnalyzer.addAnalyzer("contents", new FreeTextAnalyzer());
        setup();
        mProperties = new RepositoryProperties(config, configDefaults);

        // Defaults to true; only the repository's own element can turn it off, and the defaults
        // element is not read.
        storeDiffs = true;
        if (config.isSetStoreDiff()) storeDiffs = config.getStoreDiff();
    }

    /**
     * This returns true if diff content should be stored in fisheye-indexed repositories
     */
    public boolean isStoreDiffs() {
        return storeDiffs;
    }

    /**
     * Returns a newly configured repository instance according to the config settings.
     */
    public abstract RepositoryEngine createRepositoryEngine() throws ConfigException, DbException;

    public abstract RepositoryTester createRepositoryTester() throws ConfigException;

    public AllowRules getAllowRules() {
        // Each call wraps the same two lists, so rules built earlier reflect anything added to
        // them later.
        return new AllowRules(allowDirs, disallowPatterns);
    }

    private void setup() {
        setupLinker();

        // Repository includes and excludes are added first, then the defaults' are always
        // appended, so both sets apply.
        if (mConfig.isSetAllow()) {
            setupRepositoryAllows(mConfig.getAllow());
        }
        setupRepositoryAllows(mConfigDefaults.getAllow());
        setupRepositoryHidden(mConfig.getHideDirArray());
        setupRepositoryHidden(mConfigDefaults.getHideDirArray());
    }

    public void setupLinker() {
        // Builds a fresh linker and replaces mLinker only at the end: the repository highlighter
        // first, then the defaults from the root config.
        Linker linker = new Linker();
        if (mConfig.isSetLinker()) {
            linker.addHighlighter(parseCommentFormatter(mConfig.getLinker()));
        }
        linker.addHighlighters(AppConfig.getsConfig().getDefaultLinker(
                mConfigDefaults));
        this.mLinker = linker;
    }

    private void setupRepositoryHidden(HideDirType[] hiddendirs) {
        for (HideDirType hidden : hiddendirs) {
            AntGlob glob = new AntGlob(hidden.getPattern(), hidden.getCasesensitive());
            hideDirectoryPatterns.add(glob);
        }
    }

    private void setupRepositoryAllows(AllowType allow) {
        AllowType.Include[] includeDirs = allow.getIncludeArray();
        for (AllowType.Include includeDir : includeDirs) {
            String dir = includeDir.getTree();
            allowDirs.add(new Path(dir));
        }

        AllowType.Exclude[] excludes = allow.getExcludeArray();
        for (AllowType.Exclude exclude : excludes) {
            AntGlob glob = new AntGlob(exclude.getPattern(), exclude.getCasesensitive());
            disallowPatterns.add(glob);
        }
    }

    /**
     * Helper to map the regex based linkers into syntaxdef style
     */
    public static SyntaxDefinition parseCommentFormatter(LinkerType e) {
        // Assembles the text of one syntaxdef named commentparser; simple linkers become generated
        // regex rules and advanced ones are copied in, one per line.
        StringBuffer buf = new StringBuffer("syntaxdef commentparser {\n");

        boolean foundSomething = false;
        for (int i = 0; i < e.sizeOfSimpleArray(); i++) {
            LinkerSimpleType child = e.getSimpleArray(i);
            foundSomething = true;
            String re = child.getRegex();
            String href = child.getHref();

            appendCommentFormatterRules(buf, re, href);
        }
        for (int i = 0; i < e.sizeOfAdvancedArray(); i++) {
            String child = e.getAdvancedArray(i).getSyntaxdef();
            foundSomething = true;
            // Advanced entries are appended unmodified, so their text must already be valid
            // syntaxdef.
            buf.append(child).append("\n");
        }

        buf.append("}\n");

        // With no simple or advanced entries, the assembled text is discarded and nothing is
        // parsed.
        if (!foundSomething) {
            return SyntaxDefinition.PASS_THRU;
        }

        Reader in = new StringReader(buf.toString());
        List<String> errors = new LinkedList<String>();
        SyntaxDefinition sd = SyntaxDefinition.parse(in, errors);
        // Any parse error falls back to PASS_THRU rather than a partial definition; the full input
        // is logged only at debug level.
        if (!errors.isEmpty()) {
            Logs.APP_LOG.warn("errors parsing comment formatter");
            Logs.APP_LOG.debug("errors parsing comment formatter, input was:\n" + buf);
            for (String error : errors) {
                Logs.APP_LOG.warn(error);
            }
            return SyntaxDefinition.PASS_THRU;
        } else {
            return sd;
        }

    }

    public static void appendCommentFormatterRules(StringBuffer buf, String re, String href) {
        // Slashes are escaped because the regex is written between slash delimiters, and quotes in
        // href because it sits inside a quoted string; e.g. the regex a/b becomes a\/b.
        re = StringUtil.replace(re, "/", "\\/");
        href = StringUtil.replace(href, "\"", "\\\"");
        buf.append("/").append(re).append("/ : { region {\n");
        buf.append("href=\"").append(href).append("\";\n");
        buf.append("type=bugid;\n");
        buf.append("bugid=\"${0}\";\n");
        buf.append("}}\n");
    }

    public TarballConfig getTarballConfig() {
        // Built on each call: replacing an element of the config (as the config API does)
        // disconnects the children fetched from it before.
        return new TarballConfig(mConfig.getTarball(), mConfigDefaults.getTarball());
    }

    /**
     * Returns the live list: the repository's hide patterns followed by the defaults'.
     */
    public List getHideDirectoryPatterns() {
        return hideDirectoryPatterns;
    }

    public String getName() {
        return mName;
    }

    public PerFieldAnalyzerWrapper getMasterAnalyzer() {
        return mMasterAnalyzer;
    }

    public Linker getLinker() {
        return mLinker;
    }

    public List<String> getAllowedGroups() {
        RepSecurityType sec = mConfig.getSecurity();
        // The first source that sets required groups wins; groups are not merged, and with neither
        // the result is an immutable empty list.
        if (sec.isSetRequiredGroups()) {
            return addGroups(sec.getRequiredGroups());
        }
        sec = mConfigDefaults.getSecurity();
        if (sec.isSetRequiredGroups()) {
            return addGroups(sec.getRequiredGroups());
        }
        return Collections.emptyList();
    }

    private List<String> addGroups(GroupListType groups) {
        // Keeps the config order and any duplicate names.
        List<String> result = new LinkedList<String>();
        for (int i = 0; i < groups.sizeOfGroupArray(); i++) {
            GroupType g = groups.getGroupArray(i);
            result.add(g.getName());
        }
        return result;
    }

    public boolean isAnonAccessAllowed() {
        RepSecurityType sec = mConfig.getSecurity();
        // An explicit repository setting wins; otherwise the defaults' value is returned without
        // checking whether it is set.
        if (sec.isSetAllowAnon()) {
            return sec.getAllowAnon();
        }
        sec = mConfigDefaults.getSecurity();
        return sec.getAllowAnon();
    }

    public LdapRepositoryConfigType getLdapConstraint() {
        RepSecurityType sec = mConfig.getSecurity();
        // Same fallback as isAnonAccessAllowed, here and in the host-auth and custom lookups
        // below.
        if (sec.isSetLdap()) {
            return sec.getLdap();
        }
        sec = mConfigDefaults.getSecurity();
        return sec.getLdap();
    }

    public HostAuthRepositoryConfigType getHostAuthConstraint() {
        RepSecurityType sec = mConfig.getSecurity();
        if (sec.isSetHostAuth()) {
            return sec.getHostAuth();
        }
        sec = mConfigDefaults.getSecurity();
        return sec.getHostAuth();
    }

    public CustomRepositoryConfigType getCustomAuthConstraint() {
        RepSecurityType sec = mConfig.getSecurity();
        if (sec.isSetCustom()) {
            return sec.getCustom();
        }
        sec = mConfigDefaults.getSecurity();
        return sec.getCustom();
    }

    public boolean isEnabled() {
        // Read only from the repository element; the defaults are not consulted.
        return mConfig.getEnabled();
    }

    public boolean isContentIndexingEnabled() {
        // The global flag in AppConfig.Hacks disables indexing for every repository, ahead of any
        // per-repository setting.
        if (AppConfig.Hacks.DISABLE_CONTENT_INDEXING) return false;

        if (mConfig.isSetTextIndexer()) {
            return mConfig.getTextIndexer().getEnabled();
        } else {
            return mConfigDefaults.getTextIndexer().getEnabled();
        }
    }

    public boolean isWatchesEnabled() {
        if (mConfig.isSetWatches()) {
            return mConfig.getWatches().getEnabled();
        } else {
            return mConfigDefaults.getWatches().getEnabled();
        }
    }

    public RepositoryProperties getRepositoryProperties() {
        return mProperties;
    }

    public String getRepositoryType() {
        // Checked in this order, so the first element set wins; if none of the three is set, the
        // result is custom.
        if (mConfig.isSetCvs()) {
            return "cvs";
        }
        if (mConfig.isSetSvn()) {
            return "svn";
        }
        if (mConfig.isSetPerforce()) {
            return "p4";
        }
        return "custom";
    }

    /**
     * One status object per config, created with it and returned on every call.
     */
    public RepositoryStatus getStatus() {
        return status;
    }

    public RepositoryType getRepositoryTypeConfig() {
        return mConfig;
    }

    public RepositoryDefaultsType getRepositoryDefaultsTypeConfig() {
        return mConfigDefaults;
    }
}
