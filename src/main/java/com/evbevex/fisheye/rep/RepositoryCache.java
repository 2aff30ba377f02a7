/*
 * Shared base for repository caches: holds the database handle and builds the string-table,
 * property and directory-info helpers over it. setDatabase must be called before start, since
 * start builds the helpers from the handle; property, listing and isDir calls need start to have
 * run. Scan progress and timestamps are kept as named long properties, read with a default when
 * absent, e.g. -1 for LastModified and InitialIndex, 0 for the phase revisions. commit stamps
 * LastModified before committing so the stamp is part of the same commit.
 */
package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.BaseRevisionCache;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.impl.CommonDirInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.rep.impl.CommonUtilDAO;

import java.io.IOException;
import java.util.Collection;

import org.apache.lucene.analysis.Analyzer;

/** Common functions for all caches
 *
 */
public abstract class RepositoryCache extends BaseRevisionCache {
    private InfinityDbHandle dbh;
    private CommonStringTables commonStringTables;
    private CommonUtilDAO utilDAO;
    private CommonDirInfoDAO dirInfoDAO;
    private LuceneConnection luceneConnection;
    private Analyzer masterAnalyzer;
    /**
     * Starts at 1; only read and written through its accessors.
     */
    private long cacheSerialNumber = 1L;

    public long getCacheSerialNumber() {
		return cacheSerialNumber;
	}

	public void setCacheSerialNumber(long cacheSerialNumber) {
		this.cacheSerialNumber = cacheSerialNumber;
	}

	public final void setDatabase(InfinityDbHandle dbh) {
        this.dbh = dbh;
    }

    public  InfinityDbHandle getInfDb() {
        return dbh;
    }

    public CommonStringTables getCommonStringTables() {
        return commonStringTables;
    }

    // --

    public void start() throws IOException, DbException {
        // we definitely need the string tables
        commonStringTables = new CommonStringTables(dbh);

        utilDAO = new CommonUtilDAO(dbh, commonStringTables);
        // Directory lookups get the same case sensitivity that isCaseSensitive reports for this
        // cache.
        dirInfoDAO = new CommonDirInfoDAO(dbh, commonStringTables, isCaseSensitive());
    }

    // --

    /** records the modification time and commits */
    public void commit() throws DbException {
        try {
            // Set before dbh.commit so the new modification time is committed along with the other
            // changes.
            setLastModified(System.currentTimeMillis());

            dbh.commit();
        } catch (IOException e) {
            // IOException from the stamp or the commit is rethrown as DbException.
            throw new DbException(e);
        }
    }

    public void rollback() throws DbException {
        try {
            // Discards uncommitted changes, including a LastModified stamp written by
            // touchLastModifiedDate.
            dbh.rollback();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * Returns the last modification time of this cache.
     *
     * @return the last modification time of this cache
     */
    public long getLastModifiedDate() throws DbException {
        return getScanProperty("LastModified", -1);
    }

    public void touchLastModifiedDate() throws DbException {
        setLastModified(System.currentTimeMillis());
    }

    private void setLastModified(long v) throws DbException {
        setScanProperty("LastModified", v);
    }

    /**
     * Property accessors synchronize on this cache, so they are serialized against each other.
     */
    public synchronized void setScanProperty(String propName, long value) throws DbException {
        utilDAO.setLongProperty(propName, value);
    }

    public synchronized long getScanProperty(String propName, long defaultValue) throws DbException {
        final long value = utilDAO.getLongProperty(propName, defaultValue);
        return value;
    }


    public synchronized boolean hasScanProperty(String propName) throws DbException {
        return utilDAO.hasProperty(propName);
    }


    public void setPhase1Revision(long latestPhase1Revision) throws DbException {
        setScanProperty("Phase1Slurp", latestPhase1Revision);
    }

    public boolean isInitialScanDone() throws DbException {
        // Any stored value counts as done; markInitialScanDone stores the current time, so -1
        // serves as the not-done marker.
        return getScanProperty("InitialIndex", -1) != -1;
    }

    public void markInitialScanDone() throws DbException {
        setScanProperty("InitialIndex", System.currentTimeMillis());
    }

    public long getPhase1Revision() throws DbException {
        return getScanProperty("Phase1Slurp", 0);
    }

    public long getIndexingPhase() throws DbException {
        return getScanProperty("IndexingPhase", 0);
    }

    public void setIndexingPhase(long phase) throws DbException {
        setScanProperty("IndexingPhase", phase);
    }

    public void setPhase2Revision(long latestPhase2Revision) throws DbException {
        setScanProperty("Phase2Slurp", latestPhase2Revision);
    }

    public long getPhase2Revision() throws DbException {
        return getScanProperty("Phase2Slurp", 0);
    }



    public Path[] listFiles(Path dir) throws DbException {
        Collection<Path> files = dirInfoDAO.listFiles(dir);
        // Copies the collection into a correctly sized array; an empty collection gives an empty
        // array.
        return files.toArray(new Path[files.size()]);
    }

    public Path[] listDirs(Path dir) throws DbException {
        Collection<Path> dirs = dirInfoDAO.listDirs(dir);
        return dirs.toArray(new Path[dirs.size()]);
    }

    public LuceneConnection getLuceneConnection() {
        return luceneConnection;
    }

    public void setLuceneConnection(LuceneConnection luceneConnection) {
        this.luceneConnection = luceneConnection;
    }

    public Analyzer getMasterAnalyzer() {
        return masterAnalyzer;
    }

    public void setMasterAnalyzer(Analyzer masterAnalyzer) {
        this.masterAnalyzer = masterAnalyzer;
    }



    /** returns true for root dir and for anything known to the dir info table */
    public boolean isDir(Path path) throws DbException {
        // The root is reported as a directory without consulting the dir info table.
        return path.isRoot() || dirInfoDAO.exists(path);
    }

    public abstract RevInfoKey getKey(int revid) throws DbException;

    



}
