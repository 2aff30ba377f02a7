package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.CvsRepository;
import com.evbevex.fisheye.cvsrep.CvsRepositoryEngine;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.cvsrep.RcsFileHistory;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings the cache up to date with the RCS files of one directory (not its subdirectories): the
 * files changed since the last scan are read again and their revisions stored and indexed.
 */
public class CachedDirUpdater {
    /** files read before their revisions are stored */
    private static final int BATCH_SIZE = 50;

    private final Path dir;
    private final CvsRepositoryEngine engine;
    private final MutableRevisionInfoCache db;
    private final RepositoryStatus status;

    public CachedDirUpdater(Path dir, CvsRepositoryEngine engine, MutableRevisionInfoCache db, RepositoryStatus status) {
        this.dir = dir;
        this.engine = engine;
        this.db = db;
        this.status = status;
    }

    /**
     * A directory whose file count and latest modification time are as last seen is left alone;
     * otherwise the files modified since then (all of them, when the count changed) are read.
     *
     * @return true if anything was stored
     */
    public boolean scanPhase1() throws DbException {
        CvsRepository rep = engine.getRepository();
        Path[] files = rep.listFiles(dir);
        long[] modified = new long[files.length];
        long youngest = 0;
        for (int i = 0; i < files.length; i++) {
            try {
                File f = rep.getFilesystemFileForPath(files[i]);
                modified[i] = f.lastModified();
                youngest = Math.max(youngest, modified[i]);
            } catch (FileNotFoundException e) {
                // A file gone between listing and stat is skipped and leaves youngest alone.
                modified[i] = -1;
            }
        }

        CvsDirInfo old = db.findCvsDirInfo(dir);
        if (old != null && old.getFileCount() == files.length && old.getYoungestTimestamp() == youngest) {
            return false;
        }
        // -1 reads every file. Otherwise only files newer than the last youngest are read: with
        // 1000 stored, 1200 is read and 1000 is not.
        long since = (old == null || old.getFileCount() != files.length) ? -1 : old.getYoungestTimestamp();

        boolean updated = false;
        List<RcsFileHistory> batch = new ArrayList<RcsFileHistory>();
        for (int i = 0; i < files.length; i++) {
            if (status.isStopRequested()) {
                // the directory info is not stored, so the next scan does this directory again
                store(batch);
                return updated || !batch.isEmpty();
            }
            if (modified[i] == -1 || modified[i] <= since) continue;
            try {
                batch.add(rep.getFileHistoryInfo(files[i]));
            } catch (IOException e) {
                Logs.APP_LOG.warn("could not read " + files[i] + ", skipping it", e);
            } catch (RCSParser.ParseException e) {
                Logs.APP_LOG.warn("could not parse " + files[i] + ", skipping it: " + e.getMessage());
            }
            // The batch is stored and cleared each time it reaches 50.
            if (batch.size() >= BATCH_SIZE) {
                updated |= store(batch);
            }
        }
        updated |= store(batch);

        // The dir info is written only after a full pass.
        CvsDirInfo info = new CvsDirInfo(dir);
        info.setFileCount(files.length);
        info.setYoungestTimestamp(youngest);
        db.putDirInfo(info);
        // True even if no file was stored, since the dir info itself was written.
        return true;
    }

    private boolean store(List<RcsFileHistory> batch) throws DbException {
        batch.remove(null);
        if (batch.isEmpty()) return false;
        db.index(batch);
        // The cache is written before the search index.
        engine.makeCachedCvsRepository().getIndex().indexFiles(batch);
        batch.clear();
        return true;
    }
}
