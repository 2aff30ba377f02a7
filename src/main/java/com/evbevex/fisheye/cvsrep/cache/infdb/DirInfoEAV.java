/*
 * Stores and reads per-directory CVS extras, a file count and a youngest timestamp, as attributes
 * of an EAV entity keyed by the directory's id in the shared path string table. Generic directory
 * info is left to CommonDirInfoDAO. update first registers the directory with its parent through
 * that DAO, then obtains the path id with add and writes both attributes. loadCvsInfo and exists
 * look the path up with find instead, as update does not.
 */
package com.evbevex.fisheye.cvsrep.cache.infdb;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.cache.CvsDirInfo;
import com.evbevex.fisheye.infinitydb.EavEntityCu;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DirInfo;
import com.evbevex.fisheye.rep.impl.CommonDirInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

import java.io.IOException;

public class DirInfoEAV {
    public static final _EntityClass ENTITY = EAV.DIR_INFO_EXTRA;
    public static final _Attribute A_FILECOUNT = new _Attribute(1001);
    public static final _Attribute A_YOUNGEST_TS = new _Attribute(1002);
    /**
     * Handle, path table and DAO are shared with the other EAV helpers built from the same
     * CommonStringTables.
     */
    private final InfinityDbHandle dbh;
    private final UniqueStringTable dirDB;
    private final CommonDirInfoDAO dirDao;

    public DirInfoEAV(InfinityDbHandle dbh, CommonStringTables tables, boolean caseSensitive) {
        this.dbh = dbh;
        this.dirDB = tables.pathDB;
        this.dirDao = new CommonDirInfoDAO(dbh, tables, caseSensitive);
    }

    public DirInfo load(Path key) throws DbException {
        return dirDao.load(key);
    }

    public CvsDirInfo loadCvsInfo(Path key) throws IOException, DbException {
        long pathID = dirDB.find(key.getPath());
        EavEntityCu ecu = new EavEntityCu(dbh.get(), ENTITY, pathID);
        if (!ecu.exists()) return null;
        CvsDirInfo di = new CvsDirInfo(key);
        // Each stored value is read with the fresh CvsDirInfo's own value as default, so an absent
        // attribute leaves that default in place.
        di.setFileCount(ecu.getInt(A_FILECOUNT, di.getFileCount()));
        di.setYoungestTimestamp(ecu.getLong(A_YOUNGEST_TS, di.getYoungestTimestamp()));
        return di;
    }

    public boolean exists(Path key) throws DbException {
        try {
            long pathID = dirDB.find(key.getPath());
            EavEntityCu ecu = new EavEntityCu(dbh.get(), ENTITY, pathID);
            return ecu.exists();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void update(CvsDirInfo di) throws IOException, DbException {
        // The parent link is recorded before the path gets an id and its attributes are written.
        dirDao.addDirToParent(di.getPath());
        long pathID = dirDB.add(di.getPath().getPath());
        EavEntityCu ecu = new EavEntityCu(dbh.get(), ENTITY, pathID);
        ecu.updateInt(A_FILECOUNT, di.getFileCount());
        ecu.updateLong(A_YOUNGEST_TS, di.getYoungestTimestamp());
    }
}
