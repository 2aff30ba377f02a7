/*
 * Reads and writes directory records as entity-attribute-value entries in a database, keyed by the
 * id that stringTables.pathDB gives a path string. Paths are spelled through
 * getPath(caseSensitive) before lookup, so the case setting decides which spellings share a
 * record. addDirToParent and addFileToParent add a child's path id to its parent's child-directory
 * or child-file attribute. listDirs and listFiles read those ids back and turn them into Paths.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.EavEntityCu;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TLongArrayList;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.TreeSet;

public class CommonDirInfoDAO {

    private final InfinityDbHandle dbh;
    private final CommonStringTables stringTables;
    private final boolean caseSensitive;


    public CommonDirInfoDAO(InfinityDbHandle dbh, CommonStringTables stringTables, boolean caseSensitive) {
        this.dbh = dbh;
        this.stringTables = stringTables;
        this.caseSensitive = caseSensitive;
    }


    /**
     * Returns null for a null key or when no record exists under the path's id. Only the subtree
     * date range is read from the record, and the new object's own range is passed as the second
     * argument.
     */
    public CommonDirInfo load(Path key) throws DbException {
        if (key == null)
            return null;

        try {
            String path = key.getPath(caseSensitive);
            long dirid = stringTables.pathDB.add(path);
            EavEntityCu eav = makeEav(dirid);
            if (!eav.exists())
                return null;


            CommonDirInfo di = new CommonDirInfo();
            di.setPath(key);
            di.setSubTreeDateRange(
                    eav.getMinMaxLongRange(CommonSchema.DirInfo.A_SUBTREE_DATERANGE, di.getSubTreeDateRange())
            );

            return di;

        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public Collection<Path> listDirs(Path dir) throws DbException {
        return listChildren(dir, CommonSchema.DirInfo.A_CHILD_DIRS, stringTables.pathDB);
    }

    public Collection<Path> listFiles(Path dir) throws DbException {
        return listChildren(dir, CommonSchema.DirInfo.A_CHILD_FILES, stringTables.pathDB);
    }

    /**
     * The directory id always comes from pathDB, whatever table is passed, and table only decodes
     * child ids. The TreeSet sorts children by Path ordering and drops duplicates.
     */
    private Collection<Path> listChildren(Path dir, _Attribute attr, UniqueStringTable table) throws DbException {
        try {
            String path = dir.getPath(caseSensitive);
            long dirid = stringTables.pathDB.find(path);
            EavEntityCu eav = makeEav(dirid);
            TLongArrayList ids = eav.getLongs(attr);
            TreeSet<Path> result = new TreeSet<Path>();

            for (int i = 0; i < ids.size(); i++) {
                long strid = ids.get(i);
                String str = table.get(strid);
                result.add(new Path(str));
            }

            return result;

        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    private EavEntityCu makeEav(long dirid) throws DbException {
        _ItemSpace db = dbh.get();
        return new EavEntityCu(db, CommonSchema.DirInfo.ENTITY, dirid);
    }

    /**
     * The root has no parent and is left out. Both child and parent strings are added to pathDB so
     * that both have ids before the link is written.
     */
    public void addDirToParent(Path dir) throws IOException, DbException {
        if (dir.isRoot())
             return;
        String childDir = dir.getPath(caseSensitive);
        String parent = dir.getParent().getPath(caseSensitive);

        long childDirid = stringTables.pathDB.add(childDir);
        long parentid = stringTables.pathDB.add(parent);

        EavEntityCu parentEav = makeEav(parentid);
        parentEav.addLong(CommonSchema.DirInfo.A_CHILD_DIRS, childDirid);
    }

    /**
     * There is no root check here, so the file must have a parent. The case handling is written
     * out with Locale.US lowercasing instead of calling getPath(caseSensitive).
     */
    public void addFileToParent(Path file) throws IOException, DbException {
        long childFileid;
        long parentid;
        if (caseSensitive) {
          childFileid = stringTables.pathDB.add(file.getPath());
          parentid = stringTables.pathDB.add(file.getParent().getPath());
        } else {
          childFileid = stringTables.pathDB.add(file.getPath().toLowerCase(Locale.US));
          parentid = stringTables.pathDB.add(file.getParent().getPath().toLowerCase(Locale.US));
        }

        EavEntityCu parentEav = makeEav(parentid);
        parentEav.addLong(CommonSchema.DirInfo.A_CHILD_FILES, childFileid);
    }

    /**
     * Looks the path up with find, unlike load, which uses add.
     */
    public boolean exists(Path key) throws DbException {
        try {
            long pathID = stringTables.pathDB.find(key.getPath(caseSensitive));
            _ItemSpace db = dbh.get();
            EavEntityCu ecu = new EavEntityCu(db, CommonSchema.DirInfo.ENTITY, pathID);            
            return ecu.exists();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }
}
