/*
 * Write side of the revision cache: indexes RCS file histories, stores directory info, creates
 * changeset ids and appends revisions to changesets, scans for changesets from a start time with a
 * status, and commits pending work.
 */
package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.cvsrep.RcsFileHistory;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryStatus;

import java.util.List;

public interface MutableRevisionInfoCache extends RevisionInfoCache {
    void index(List<RcsFileHistory> histories) throws DbException;

    void putDirInfo(CvsDirInfo dirInfo) throws DbException;

    void commit() throws DbException;

    void appendToChangeSet(CvsCSID id, List<CvsRevInfo> revs) throws DbException;

    CvsCSID createNewChangeSetID(CvsRevInfo rev) throws DbException;

    boolean scanForChangesets(long startTime, RepositoryStatus status) throws DbException;
}
