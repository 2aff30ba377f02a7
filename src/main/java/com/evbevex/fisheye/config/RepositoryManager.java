package com.evbevex.fisheye.config;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.cvsrep.CvsRepositoryConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.perforce.P4RepositoryConfig;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.PassivateManager;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RepositoryListener;
import com.evbevex.fisheye.svn.SvnRepositoryConfig;
import com.evbevex.fisheye.web.WatchManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one handle for each &lt;repository&gt; of the config, in config order, and starts them.
 */
public class RepositoryManager {

    /**
     * How long fullShutdown waits for each repository to stop.
     */
    private static final long STOP_TIMEOUT = 30000L;

    /**
     * Tells the watch manager when a repository has taken in new revisions, so watches get mailed.
     */
    private static final RepositoryListener WATCH_NOTIFIER = new RepositoryListener() {
        // Looked up on each event. While there is no watch manager, the update is ignored.
        public void onRepositoryUpdate(String repositoryName) {
            WatchManager wm = AppConfig.getsConfig().getWatchManager();
            if (wm != null) {
                wm.repositoryChanged(repositoryName);
            }
        }
    };

    /**
     * A LinkedHashMap keeps config order, which getHandles passes on.
     */
    private final Map<String, RepositoryHandle> mHandles = new LinkedHashMap<String, RepositoryHandle>();
    private ConfigDocument.Config mConfig;
    private PassivateManager mPassivateManager;

    public synchronized void load(ConfigDocument.Config config) throws ConfigException {
        mConfig = config;
        // Made once and reloaded with each config, so the same manager outlives reloads.
        if (mPassivateManager == null) {
            mPassivateManager = new PassivateManager();
        }
        // Loaded before the list, because new handles are given this manager.
        mPassivateManager.load(config);
        reloadList();
    }

    /**
     * Brings the handles in line with the config's repositories: a handle is made for each new name,
     * and the handles of names no longer configured are stopped and dropped.
     */
    public synchronized void reloadList() throws ConfigException {
        // A duplicate name or an unusable element throws inside this first loop, before any handle
        // is stopped or the map changes. Handles made so far for new names are never kept.
        RepositoryType[] reps = mConfig.getRepositoryArray();
        Set<String> names = new HashSet<String>();
        Map<String, RepositoryHandle> handles = new LinkedHashMap<String, RepositoryHandle>();
        for (int i = 0; i < reps.length; i++) {
            String name = reps[i].getName();
            if (!names.add(name)) {
                throw new ConfigException("More than one repository is named '" + name + "'");
            }
            // An existing handle is kept even when its element changed; runRepository builds the
            // new config from the current element.
            RepositoryHandle h = mHandles.get(name);
            if (h == null) {
                h = new RepositoryHandle(name, makeConfig(reps[i]), mPassivateManager);
                h.addListener(WATCH_NOTIFIER);
            }
            handles.put(name, h);
        }
        for (Iterator<RepositoryHandle> i = mHandles.values().iterator(); i.hasNext();) {
            RepositoryHandle h = i.next();
            if (!handles.containsKey(h.getName())) {
                Logs.APP_LOG.info("repository " + h.getName() + " removed from the config");
                h.stop();
            }
        }
        // Swapped in while holding the lock, so other synchronized callers see either the old set
        // or the new one, never a mix.
        mHandles.clear();
        mHandles.putAll(handles);
    }

    private RepositoryConfig makeConfig(RepositoryType rep) throws ConfigException {
        // Checked in the order svn, perforce, cvs, and the first kind set decides.
        if (rep.isSetSvn()) {
            return new SvnRepositoryConfig(rep, mConfig.getRepositoryDefaults());
        }
        if (rep.isSetPerforce()) {
            return new P4RepositoryConfig(rep, mConfig.getRepositoryDefaults());
        }
        if (rep.isSetCvs()) {
            return new CvsRepositoryConfig(rep, mConfig.getRepositoryDefaults());
        }
        throw new ConfigException("Repository '" + rep.getName() + "' names no <cvs>, <svn> or <perforce> repository");
    }

    /**
     * A copy, so callers can iterate over it while the list reloads.
     */
    public synchronized List<RepositoryHandle> getHandles() {
        return new ArrayList<RepositoryHandle>(mHandles.values());
    }

    /**
     * @return the handle of the named repository, or null if no repository has that name.
     */
    public synchronized RepositoryHandle getRepository(String name) {
        return mHandles.get(name);
    }

    /**
     * Runs the named repository with its current &lt;repository&gt; element of the config.
     */
    public void runRepository(String name) throws ConfigException, RepositoryHandle.StateException, DbException, IOException {
        RepositoryHandle h;
        RepositoryConfig cfg = null;
        // Handle and config are taken under the lock, but the run itself happens outside it, so a
        // slow start does not block other calls on this manager.
        synchronized (this) {
            h = getRepository(name);
            RepositoryType[] reps = mConfig.getRepositoryArray();
            // The config is built from the current element on every run, so edits made since load
            // take effect.
            for (int i = 0; i < reps.length && cfg == null; i++) {
                if (reps[i].getName().equals(name)) {
                    cfg = makeConfig(reps[i]);
                }
            }
        }
        // A name missing from the handles and one missing from the config are reported alike.
        if (h == null || cfg == null) {
            throw new ConfigException("No repository named '" + name + "'");
        }
        Logs.APP_LOG.info("starting repository " + name);
        h.run(cfg);
    }

    /**
     * Stops every repository, waiting for each to finish stopping.
     */
    public void fullShutdown() {
        // Every repository is told to stop before any is waited on, so they wind down together.
        // Each wait is bounded by STOP_TIMEOUT.
        List<RepositoryHandle> handles = getHandles();
        for (RepositoryHandle h : handles) {
            h.stop();
        }
        for (RepositoryHandle h : handles) {
            if (!h.tryStop(STOP_TIMEOUT)) {
                // STOP_TIMEOUT / 1000 turns the 30000 ms into 30 for the message.
                Logs.APP_LOG.warn("repository " + h.getName() + " did not stop within " + STOP_TIMEOUT / 1000 + " seconds");
            }
        }
    }
}
