/*
 * Persists a file's RCS history as one EAV entity keyed by the path's id. The binary flag, keyword
 * expansion name, head and main branch are single values. The revisions are a list of revision ids
 * whose full records live in RevInfoEAV. load rebuilds a CvsFileHistory by resolving each stored
 * id through RevInfoEAV and keying the results by revision string. Every access goes through
 * makeEav, which calls add on the path table, so load and exists also give an id to a path seen
 * for the first time.
 */
package com.evbevex.fisheye.cvsrep.cache.infdb;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.KeywordExpansion;
import com.evbevex.fisheye.cvsrep.RcsFileHistory;
import com.evbevex.fisheye.cvsrep.RcsRevisionInfo;
import com.evbevex.fisheye.cvsrep.cache.CvsFileHistory;
import com.evbevex.fisheye.cvsrep.cache.CvsRevInfo;
import com.evbevex.fisheye.infinitydb.EavEntityCu;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonFileRevision;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

import gnu.trove.TLongArrayList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileHistEAV {

    public static final _EntityClass ENTITY = EAV.FILE_INFO;

    public static final _Attribute A_ISBINARY = new _Attribute(1);
    public static final _Attribute A_EXPAND = new _Attribute(2);
    public static final _Attribute A_HEAD = new _Attribute(3);
    public static final _Attribute A_MAINBRANCH = new _Attribute(4);
    public static final _Attribute A_REVISIONS = new _Attribute(5);
    private final InfinityDbHandle dbh;
    private final UniqueStringTable pathDB;
    private final RevInfoEAV revInfoEav;


    public FileHistEAV(InfinityDbHandle dbh, UniqueStringTable pathDB, RevInfoEAV revInfoEav) {
        this.dbh = dbh;
        this.pathDB = pathDB;
        this.revInfoEav = revInfoEav;
    }


    public void update(RcsFileHistory history) throws IOException, DbException {
        EavEntityCu ecu = makeEav(history.getPath());
        ecu.updateBoolean(A_ISBINARY, history.isBinary());
        KeywordExpansion expand = history.getExpand();
        // A missing expansion is written as a null string value, and load then reads it back with
        // a null default.
        ecu.updateString(A_EXPAND, expand == null ? null : expand.getName());
        ecu.updateString(A_HEAD, history.getHead());
        ecu.updateString(A_MAINBRANCH, history.getMainBranch());
        // Old ids are cleared first so re-indexing a history replaces its revision list rather
        // than appending to the previous one.
        ecu.deleteValues(A_REVISIONS);
        for (RcsRevisionInfo info : history.getRevisions()) {
            ecu.addLong(A_REVISIONS, info.getRevID());
        }
    }


    public CvsFileHistory load(Path path) throws IOException, DbException {
        EavEntityCu ecu = makeEav(path);
        // Returns null when no entity exists for the path.
        if (!ecu.exists()) return null;

        CvsFileHistory history = new CvsFileHistory(
                ecu.getBoolean(A_ISBINARY, false),
                ecu.getString(A_EXPAND, null),
                path,
                ecu.getString(A_HEAD, null),
                ecu.getString(A_MAINBRANCH, null),
                loadRevisions(ecu));
        return history;
    }

    public boolean exists(Path path) throws IOException, DbException {
        EavEntityCu ecu = makeEav(path);
        return ecu.exists();
    }

    private Map<String, CommonFileRevision> loadRevisions(EavEntityCu ecu) throws IOException, DbException {
        Map<String, CommonFileRevision> map = new HashMap<String, CommonFileRevision>();
        TLongArrayList revids = ecu.getLongs(A_REVISIONS);
        for (int i = 0; i < revids.size(); i++) {
            // RevInfoEAV.load takes an int id, so each stored long is narrowed before the lookup.
            int revid = (int) revids.get(i);
            CvsRevInfo info = revInfoEav.load(revid);
            // Ids with no revision record are skipped, and when two records share a revision
            // string the later one in the stored list wins.
            if (info != null) map.put(info.getRevision(), info);
        }
        return map;

    }

    private EavEntityCu makeEav(Path path) throws IOException, DbException {
        // Uses add, not find, so reading also assigns the path an id in the table.
        long pid = pathDB.add(path.getPath());
        _Cu cu = _Cu.alloc(pid);
        return new EavEntityCu(dbh.get(), ENTITY, cu);
    }

}
