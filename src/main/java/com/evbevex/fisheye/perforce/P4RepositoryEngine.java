/*
 * Runs a Perforce repository by wiring its configuration into one P4Scanner and delegating
 * lifecycle, search, index and cache calls to it. The constructor prepares the scanner fully, and
 * startEngine supplies the cache directory and starts it. Each later call, such as doSlurp,
 * requestStop or forceClose, goes to that same scanner.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.cache.BaseRevisionCache;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.NetworkRepositorySettings;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.util.Throttle;

import java.io.IOException;

public class P4RepositoryEngine extends RepositoryEngine {

    private P4Scanner scanner;

    public P4RepositoryEngine(P4RepositoryConfig config) {
        super(config);
        NetworkRepositorySettings networkSettings = config.getNetworkSettings();
        float throttleLimit = networkSettings.getCps();
        Throttle throttle = new Throttle();
        // A cps limit of zero or less leaves the throttle at its defaults, so only a positive
        // configured rate is applied.
        if (throttleLimit > 0) {
            throttle.setOperationsPerSecond(throttleLimit);
        }
        
        P4RepositoryInfo repoInfo = config.createRespositoryInfo();

        scanner = new P4Scanner(getName(), repoInfo, throttle, getStatus());
        scanner.setCharset(config.getCharset());
        scanner.setMasterAnalyzer(config.getMasterAnalyzer());
        scanner.setCommitBlockSize(config.getBlocksize());
    }

    public void startEngine() throws IOException, DbException {
        // The cache directory is passed over here rather than in the constructor, and always
        // before the scanner starts.
        scanner.setCacheDir(cacheDir);
        scanner.start();
    }

    protected void softPassivate() {
        getLuceneConnection().close();        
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
        return scanner.getP4Cache();
    }

    public void forceClose() {
        scanner.forceClose();
        Logs.APP_LOG.debug("Closed engine " + getName());
    }

    public void requestFullscan() {

    }

    public void doSlurp() throws DbException, ConfigException {
        // A slurp request becomes a ping to the scanner, which is also asked in wantInitialSlurp
        // whether an initial slurp is wanted.
        scanner.ping();
    }

    private P4RepositoryConfig getP4Config() {
        return (P4RepositoryConfig) getCfg();
    }

    /**
     * The poll period comes from the updater settings parsed by the configuration, read through a
     * cast of the superclass's config.
     */
    protected long getPollPeriod() {
        return getP4Config().getNetworkSettings().getPollPeriod();
    }

    protected boolean wantInitialSlurp() {
        return scanner.wantsInitialSlurp();
    }

    public void rescan(String start, String end)
            throws UnsupportedOperationException, IllegalStateException {
        // Rescanning a range is always refused on Perforce repositories, whatever start and end
        // are given.
        throw new UnsupportedOperationException("Rescan is not supported on Perforce repositories");
    }

    public P4Scanner getScanner() {
        return scanner;
    }

    @Override
    public void requestStop() {
        scanner.requestStop();
    }
}
