/*
 * Reads the <svn> element of a repository definition into immutable settings and fills in defaults
 * for anything not set. createRepositoryInfo() copies those settings into a new SvnRepositoryInfo,
 * and createRepositoryEngine() builds the engine that uses this configuration. A missing <svn>
 * element or an unknown charset name stops construction with a ConfigException.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.SvnRepType;
import com.evbevex.fisheye.config1.SvnSymbolicType;
import com.evbevex.fisheye.config1.UserPassAuthType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.NetworkRepositorySettings;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryTester;
import com.evbevex.fisheye.svn.lucene.SvnConstants;
import com.evbevex.fisheye.svn.util.SvnLoader;
import com.evbevex.fisheye.util.Interval;
import com.evbevex.fisheye.util.StringUtil;

import java.nio.charset.Charset;

public class SvnRepositoryConfig extends RepositoryConfig {
  private final String mUrl;
  private final String mRepoPath;
  private final SvnLogicalPathMatcher mPathMatcher;
  private final long blocksize;
  private final Charset defaultCharset;
  private final String accessKey;
  private final NetworkRepositorySettings networkSettings;
  private final long startRev;
  /**
   * Defaults to "none" unless <svn> sets an initial import mode.
   */
  private String importMode = "none";
  /**
   * Null means "use the one-hour default" in createRepositoryInfo().
   */
  private final String commandTimeout;

  public SvnRepositoryConfig(RepositoryType rcfg, RepositoryDefaultsType defaults) throws ConfigException {
    super(rcfg, defaults);
    SvnRepType svnE = rcfg.getSvn();
    if (svnE == null) {
      throw new ConfigException(getName() + " did not contain expected <svn>");
    }
    mUrl = svnE.getUrl();
    mRepoPath = svnE.getPath();
    if (svnE.isSetBlocksize()) {
      this.blocksize = svnE.getBlocksize().longValue();
    }
    else this.blocksize = 400;

    if (svnE.isSetCharset()) {
        String cs = svnE.getCharset();
        try {
            defaultCharset = Charset.forName(cs);
        } catch (IllegalArgumentException e) {
            // Charset.forName signals both illegal and unsupported names with
            // IllegalArgumentException subclasses, so both cases land here. The message lists
            // every charset name the JVM supports.
            throw new ConfigException("Not a valid encoding name: '" + cs +
                    "'. Valid names are "+Charset.availableCharsets().keySet(), e);
        }
    } else {
        defaultCharset = SvnConstants.DEFAULT_SVN_ENCODING;
    }

    if (svnE.isSetAccess()) {
      this.accessKey = svnE.getAccess();
    }
    else this.accessKey = null;

    if (svnE.isSetSymbolic()) {
      SvnSymbolicType symbolic = svnE.getSymbolic();
      mPathMatcher = new SvnLogicalPathMatcher(symbolic);
    }
    else mPathMatcher = new SvnLogicalPathMatcher();

    String pollPeriod = null;
    if (svnE.isSetUpdater()) {
      pollPeriod = svnE.getUpdater().getPollPeriod();
    }
    UserPassAuthType auth = null;
    if (svnE.isSetAuth()) auth = svnE.getAuth();

    // 0 leaves throttling off; the engine only sets a rate when this is positive.
    float cpsLimit = 0;
    if (svnE.isSetCps()) {
      cpsLimit = svnE.getCps();
    }
    networkSettings = new NetworkRepositorySettings(auth, pollPeriod, cpsLimit);
    if (svnE.isSetStartRev())
      startRev = svnE.getStartRev().longValue();
    else startRev=0;

      if (svnE.isSetInitialImport()) {
          importMode = svnE.getInitialImport();
      }
      // A value that is only whitespace is treated as absent. The stored value keeps its
      // surrounding whitespace, because only the emptiness check uses the trimmed form.
      if (svnE.isSetCommandTimeout() && !StringUtil.nullOrEmpty(svnE.getCommandTimeout().trim())) {
          commandTimeout = svnE.getCommandTimeout();
      }
      else {
          commandTimeout = null;
      }

  }

    public SvnRepositoryInfo createRepositoryInfo() {
        SvnRepositoryInfo repInfo = new SvnRepositoryInfo();
        repInfo.setAllowRules(getAllowRules());
        repInfo.setRepositoryName(getName());
        // The URL is trimmed here before setRepositoryLocation strips a trailing slash.
        repInfo.setRepositoryLocation(getRepoUrl().trim(), getRepoPath());
        repInfo.setContentIndexingEnabled(isContentIndexingEnabled());
        repInfo.setPathMatcher(getPathMatcher());
        repInfo.setStartRev(getStartRev());
        repInfo.setImportMode(getImportMode());
        repInfo.setDefaultCharset(getDefaultCharset());
        repInfo.setStoreDiffs(isStoreDiffs());
        if (commandTimeout!=null) {
            try {
                // An interval string that Interval cannot parse is logged, and no timeout is set
                // on repInfo.
                Interval commandTimeoutInterval = new Interval(commandTimeout);
                repInfo.setCommandTimeout(commandTimeoutInterval.getValueInMillis());
            }
            catch (NumberFormatException e) {
                Logs.APP_LOG.error("Command timeout interval is not valid: "+commandTimeout);
            }
        }
        else {
            // 60*60*1000 = 3,600,000 ms.
            repInfo.setCommandTimeout(60*60*1000); //default is 1 hour = 60*60*1000 ms
        }


        return repInfo;

    }

  @Override
  public RepositoryEngine createRepositoryEngine() throws ConfigException, DbException {
      // Runs before the engine is constructed, so a load failure surfaces here rather than inside
      // the engine.
      SvnLoader.checkLoaded();
    return new SvnRepositoryEngine(this);
  }

  @Override
  public RepositoryTester createRepositoryTester() {
      return new SvnRepositoryTester(this);
  }

  public NetworkRepositorySettings getNetworkSettings() {
    return networkSettings;
  }

  public String getRepoUrl() {
    return mUrl;
  }

  public String getRepoPath() {
    return mRepoPath;
  }

  public Charset getDefaultCharset() {
    return defaultCharset;
  }

  public SvnLogicalPathMatcher getPathMatcher() {
    return mPathMatcher;
  }

  public long getBlocksize() {
    return blocksize;
  }

  public String getAccessKey() {
    return this.accessKey;
  }

    public long getStartRev() {
        return startRev;
    }

    public String getImportMode() { return importMode; }
}
