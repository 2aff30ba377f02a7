package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.CvsRepType;
import com.evbevex.fisheye.config1.CvsUpdaterType;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryTester;
import com.evbevex.fisheye.util.Interval;

import java.io.File;
import java.nio.charset.Charset;

/**
 * The settings of a CVS repository: its directory, charset and history file. Without an updater
 * element the history file is CVSROOT/history under the repository and no periodic full scan is
 * made.
 */
public class CvsRepositoryConfig extends RepositoryConfig {
    private final File cvsRoot;
    private final Charset charset;
    private final File historyFile;
    private final long fullScanPeriod;
    private final String historyStripPrefix;

    public CvsRepositoryConfig(RepositoryType cfg, RepositoryDefaultsType defaults) throws ConfigException {
        super(cfg, defaults);
        CvsRepType cvs = cfg.getCvs();
        cvsRoot = new File(cvs.getDir());
        if (cvs.isSetCharset()) {
            try {
                // Charset.forName signals both bad and unsupported names with subclasses of
                // IllegalArgumentException, so this catch covers both.
                charset = Charset.forName(cvs.getCharset());
            } catch (IllegalArgumentException e) {
                // The message lists every charset name this JVM supports, to help correct the
                // configuration.
                throw new ConfigException("Not a valid encoding name: '" + cvs.getCharset() + "'. Valid names are " +
                        Charset.availableCharsets().keySet(), e);
            }
        } else {
            // With no charset given the JVM default is used, so the same files may decode
            // differently on hosts with other defaults.
            charset = Charset.defaultCharset();
        }
        if (cvs.isSetUpdater()) {
            CvsUpdaterType.Historyfile h = cvs.getUpdater().getHistoryfile();
            historyFile = new File(h.getFile());
            try {
                // An unparsable period becomes a ConfigException, so a bad value stops the
                // repository from being configured.
                fullScanPeriod = new Interval(h.getFullScanPeriod()).getValueInMillis();
            } catch (NumberFormatException e) {
                throw new ConfigException("Not a valid full scan period: '" + h.getFullScanPeriod() + "'", e);
            }
            // Null means no prefix is stripped.
            historyStripPrefix = h.isSetStripPrefix() ? h.getStripPrefix() : null;
        } else {
            // Without an updater element the history file is the standard one, relative to the
            // repository directory.
            historyFile = new File(cvsRoot, "CVSROOT/history");
            // 0 means no periodic full scan.
            fullScanPeriod = 0;
            historyStripPrefix = null;
        }
    }

    public RepositoryEngine createRepositoryEngine() throws ConfigException, DbException {
        return new CvsRepositoryEngine(this);
    }

    public RepositoryTester createRepositoryTester() throws ConfigException {
        return new RepositoryTester() {
            public void testConnection() throws ConfigException {
                // Only checks that the directory exists; nothing inside it is read.
                if (!cvsRoot.isDirectory()) {
                    throw new ConfigException("CVS repository directory does not exist: " + cvsRoot.getAbsolutePath());
                }
            }
        };
    }

    public File getCvsRoot() {
        return cvsRoot;
    }

    public Charset getCharset() {
        return charset;
    }

    public File getHistoryFile() {
        return historyFile;
    }

    public long getFullScanPeriod() {
        return fullScanPeriod;
    }

    public String getHistoryStripPrefix() {
        return historyStripPrefix;
    }
}
