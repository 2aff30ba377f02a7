/*
 * Read side of the CVS revision cache: it finds revisions by key or integer id and finds directory
 * info and file histories by path. It maps revisions to changeset ids, and changeset ids to
 * revision-id lists and similar ids. It also lists directories and files, reads a long property
 * with a default, reports and touches the last-modified time, and exposes the database handle,
 * string tables and revision DAO. Being Disposable, it must be disposed after use.
 */
package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DirInfo;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.util.Disposable;

import gnu.trove.TIntArrayList;

import java.util.List;

public interface RevisionInfoCache extends Disposable {
    CvsRevInfo findRevInfo(RevInfoKey key) throws DbException;

    CvsRevInfo findRevInfo(int revid) throws DbException;

    DirInfo findDirInfo(Path path) throws DbException;

    CvsDirInfo findCvsDirInfo(Path path) throws DbException;

    long getLastModified() throws DbException;

    void touch() throws DbException;

    CvsCSID getChangeSetId(int revid) throws DbException;

    CvsCSID getChangeSetId(RevInfoKey key) throws DbException;

    long getLongProperty(String name, long defaultValue) throws DbException;

    List<String> getSimilarChangeSetIds(CvsCSID id) throws DbException;

    /**
     * The returned revision ids are the form that LazyChangeSet takes.
     */
    TIntArrayList getChangeSet(CvsCSID id) throws DbException;

    FileHistory findFileHistory(Path path) throws DbException;

    boolean isDir(Path path) throws DbException;

    boolean isFile(Path path) throws DbException;

    Path[] listDirs(Path path) throws DbException;

    Path[] listFiles(Path path) throws DbException;

    InfinityDbHandle getInfDb();

    CommonStringTables getCommonStringTables();

    CommonRevInfoDAO getCommonRevInfoDAO();

    boolean isCaseSensitive();


}
