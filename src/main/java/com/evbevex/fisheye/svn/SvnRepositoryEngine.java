/*
 * Binds a Subversion repository configuration to a SvnRepositoryScanner and forwards engine
 * operations to it: start, rescan, slurp, stop, close, dump loading, and access to search, Lucene
 * and cache objects. The constructor assembles everything the scanner needs from the
 * configuration. Cache size and directory are applied only in startEngine(), just before the
 * scanner starts.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.cache.BaseRevisionCache;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.NetworkRepositorySettings;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.util.Throttle;

import java.io.File;
import java.io.IOException;

public class SvnRepositoryEngine extends RepositoryEngine {
  private final SvnRepositoryScanner scanner;

  /**
   * Holds an inclusive-looking pair of revision numbers as given; the class itself does not check
   * their order.
   */
  public static class RescanRequest {
    private final long start;
    private final long end;

    public RescanRequest(long start, long end) {
      this.start = start;
      this.end = end;
    }

    public long getStart() {
      return start;
    }

    public long getEnd() {
      return end;
    }
  }

  public SvnRepositoryEngine(SvnRepositoryConfig config) {
    super(config);

    NetworkRepositorySettings networkSettings = config.getNetworkSettings();
    // The supplier receives the configured username and password; with no username it will throw
    // when the server asks for credentials.
    SvnPasswordSupplier pass = new SvnPasswordSupplier(networkSettings.getUsername(), networkSettings.getPassword());
    float throttleLimit = networkSettings.getCps();
    Throttle throttle = new Throttle();
    // A non-positive cps value leaves the throttle at its own default rate.
    if (throttleLimit > 0) {
      throttle.setOperationsPerSecond(throttleLimit);
    }

    // A fresh SvnRepositoryInfo is built from the configuration for each engine.
    SvnRepositoryInfo repInfo = config.createRepositoryInfo();

    scanner = new SvnRepositoryScanner(config.getName(), repInfo, pass, throttle, getStatus());
    scanner.setMasterAnalyzer(config.getMasterAnalyzer());
    scanner.setAccessKey(config.getAccessKey());
    scanner.setCommitBlockSize(config.getBlocksize());
  }

  @Override
  public void startEngine() throws IOException, DbException {
    // These are set here rather than in the constructor and must be applied before
    // scanner.start().
    scanner.setCacheSize(getInfDbCacheSize());
    scanner.setCacheDir(cacheDir);
    scanner.start();
  }

  protected boolean wantInitialSlurp() {
    return scanner.wantsInitialSlurp();
  }

  @Override
  public synchronized void rescan(String start, String end) throws UnsupportedOperationException, RepositoryClientException, DbException {
    scanner.updateRevisions(Long.parseLong(start), Long.parseLong(end));
  }

  @Override
  public void doSlurp() throws DbException, ConfigException {
    // A slurp on this engine is just a ping to the scanner.
    scanner.ping();
  }

  @Override
  protected long getPollPeriod() {
    return getSvnConfig().getNetworkSettings().getPollPeriod();
  }

  public SearchManager getSearchManager() {
    return scanner.getSearchManager();
  }

  public LuceneConnection getLuceneConnection() {
    return scanner.getLuceneConnection();
  }

  public RevisionCache getRevisionCache() {
    return scanner.getCache();
  }

  protected BaseRevisionCache getBaseRevisionCache() {
    return scanner.getSvnCache();
  }

  public void forceClose() {
    scanner.forceClose();
    Logs.APP_LOG.debug("Closed engine "+getName());
  }

  public void requestFullscan() {
  }

  private SvnRepositoryConfig getSvnConfig() {
    return (SvnRepositoryConfig) getCfg();
  }

  public void loadDump(File dumpfile) throws IOException, RepositoryClientException, DbException {
    scanner.loadDump(dumpfile);
  }

  public SvnLogicalPathMatcher getPathMatcher() {
    return getSvnConfig().getPathMatcher();
  }

  public SvnRepositoryScanner getScanner() {
    return scanner;
  }

    @Override
    public void requestStop() {
        scanner.requestStop();
    }
}
