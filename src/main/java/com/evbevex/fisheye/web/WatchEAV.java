/*
 * Stores watches as database entities keyed by a long id, each field held under a numbered
 * attribute. Each watch is also indexed by user and by repository through inversions, so the two
 * lookup methods can find its ids. add draws a new id from a counter and writes the entity, and
 * update rewrites the same attributes for an existing id. delete removes both index entries and
 * then the entity. load rebuilds a Watch and fills in defaults for absent values, and the list
 * methods call load for each id found. Every writing method commits before returning, and each
 * method wraps IOException in DbException.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.DB0EAV;
import com.evbevex.fisheye.infinitydb.EavEntityCu;
import com.evbevex.fisheye.infinitydb.InfinityDbUtil;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._Inversion;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WatchEAV {

    public static final _EntityClass ENTITY = DB0EAV.WATCH;

    /**
     * Stored values are read back by these numbers, so renumbering one makes existing records
     * unreadable through this class.
     */
    public static final _Attribute
            A_USER = new _Attribute(10),
            A_REP = new _Attribute(11),
            A_PATH = new _Attribute(12),
            A_CONSTRAINT = new _Attribute(13),
            A_LASTCHECKED = new _Attribute(14),

            A_LASTREVISION_PATH = new _Attribute(16),
            A_LASTREVISION_REV = new _Attribute(17),
            A_CSN_LASTREVISION = new _Attribute(18);

    public static final _Attribute
            IDX_USER = new _Attribute(100),
            IDX_REP = new _Attribute(101);

    /**
     * Each inversion pairs the user or rep attribute with an index; add and update write through
     * the primary one, and the getWatchesFor methods walk the SECONDARY inverse to map a name to
     * watch ids.
     */
    public static final _Inversion
            INV_USER = new _Inversion(DB0EAV.SCHEMA, ENTITY, A_USER, DB0EAV.INDEX_USER_TO_WATCH, IDX_USER),
            INV_USER_SECONDARY = INV_USER.getInverseInversion(),
            INV_REP = new _Inversion(DB0EAV.SCHEMA, ENTITY, A_REP, DB0EAV.INDEX_REP_TO_WATCH, IDX_REP),
            INV_REP_SECONDARY = INV_REP.getInverseInversion();
    private final _k4ui8vIDB db;

    public WatchEAV(_k4ui8vIDB db) {
        this.db = db;
    }


    /**
     * Each call reads the next value of watch.counter through InfinityDbUtil.incrementLong; an
     * IOException becomes a DbException.
     */
    private long makeId() throws DbException {
        try {
            return InfinityDbUtil.incrementLong(db, DB0EAV.CONSTANTS, "watch.counter");
        } catch (IOException e) {
            throw new DbException(e);

        }
    }

    public long add(Watch watch) throws DbException {
        // The allocation is paired with dispose in the finally block, so it is released on every
        // path, including a DbException from makeId.
        _Cu cu = _Cu.alloc();
        try {
            long id = makeId();

            cu.append(id);
            EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            // The primary key is created first; rep and user then go through inversions so the new
            // watch is reachable from both lookup methods.
            ecu.createPK();
            ecu.updateStringInversion(WatchEAV.INV_REP, watch.getRep());
            ecu.updateStringInversion(WatchEAV.INV_USER, watch.getUser());
            ecu.updateString(WatchEAV.A_PATH, watch.getPath().toString());
            // The constraint is written only when present; load reads a missing one as an empty
            // command string.
            if (watch.getConstraint() != null) {
                ecu.updateString(WatchEAV.A_CONSTRAINT, watch.getConstraint().toCommandString().toString());
            }
            ecu.updateLong(WatchEAV.A_LASTCHECKED, watch.getLastChecked());
            RevInfoKey lastRevision = watch.getLastRevisionSent();
            if (lastRevision != null) {
                ecu.updateString(WatchEAV.A_LASTREVISION_PATH, lastRevision.getPath().getPath());
                ecu.updateString(WatchEAV.A_LASTREVISION_REV, lastRevision.getRev());
            }

            // The cache serial is written even when there is no last revision.
            ecu.updateLong(WatchEAV.A_CSN_LASTREVISION, watch.getCacheSerialOfLastRevisionSent());
            db.commit();
            return id;
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * The rep and user inversions are removed before the entity itself, and everything is
     * committed together.
     */
    public void delete(long watchid) throws DbException {
        _Cu cu = _Cu.alloc();
        try {

            cu.append(watchid);
            EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            ecu.deleteInversion(WatchEAV.INV_REP);
            ecu.deleteInversion(WatchEAV.INV_USER);
            ecu.deleteEntity();
            db.commit();

        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Starts from the repository name and walks the inverse index, reading each watch id from the
     * first long in val; if load finds no entity for an id, null is added to the raw list.
     */
    public List getWatchesForRep(String rep) throws DbException {
        _Cu val = _Cu.alloc();
        _Cu cu = _Cu.alloc();
        List watches = new ArrayList();

        cu.append(rep);
        try {
            while (WatchEAV.INV_REP_SECONDARY.next(db, cu, val)) {
                long watchID = val.longAt(0);
                watches.add(load(watchID));
            }
            return watches;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Same walk as getWatchesForRep but over the user index, and the result is typed as Watch.
     */
    public List<Watch> getWatchesForUser(String username) throws DbException {
        _Cu val = _Cu.alloc();
        _Cu cu = _Cu.alloc();
        List<Watch> watches = new ArrayList<Watch>();

        cu.append(username);
        try {
            while (WatchEAV.INV_USER_SECONDARY.next(db, cu, val)) {
                long watchID = val.longAt(0);
                watches.add(load(watchID));
            }
            return watches;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Returns null when no entity exists for the id; a missing user, rep or path reads as null,
     * and last checked defaults to 0.
     */
    public Watch load(long watchID) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(watchID);
            EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            if (!ecu.exists()) return null;
            Watch watch = new Watch(watchID);
            watch.setUser(ecu.getString(WatchEAV.A_USER, null));
            watch.setRep(ecu.getString(WatchEAV.A_REP, null));
            watch.setPath(new Path(ecu.getString(A_PATH, null)));
            watch.setConstraint(WaybackSpec.fromCommandString(new CommandString(ecu.getString(A_CONSTRAINT, ""))));
            watch.setLastChecked(ecu.getLong(A_LASTCHECKED, 0L));
            String lastRevPath = ecu.getString(A_LASTREVISION_PATH, null);
            // The last revision is restored only when its path attribute exists, and its rev may
            // then be null if only the path was stored.
            if (lastRevPath != null) {
                String rev = ecu.getString(A_LASTREVISION_REV, null);
                RevInfoKey rik = new RevInfoKey(new Path(lastRevPath), rev);
                watch.setLastRevisionSent(rik);
            }
            // A missing cache serial reads as 1, not 0.
            watch.setCacheSerialOfLastRevisionSent(ecu.getLong(A_CSN_LASTREVISION, 1L));
            return watch;
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Writes the same attributes as add under watch.getId(), but also deletes the stored
     * constraint and last revision when they are null; add skips these deletes because it writes
     * under a freshly drawn id.
     */
    public void update(Watch watch) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(watch.getId());
            EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            ecu.createPK();
            ecu.updateStringInversion(INV_REP, watch.getRep());
            ecu.updateStringInversion(INV_USER, watch.getUser());
            ecu.updateString(A_PATH, watch.getPath().toString());
            if (watch.getConstraint() != null) {
                ecu.updateString(A_CONSTRAINT, watch.getConstraint().toCommandString().toString());
            } else {
                ecu.deleteValues(A_CONSTRAINT);
            }
            ecu.updateLong(A_LASTCHECKED, watch.getLastChecked());
            RevInfoKey lastRevision = watch.getLastRevisionSent();
            if (lastRevision != null) {
                ecu.updateString(A_LASTREVISION_PATH, lastRevision.getPath().getPath());
                ecu.updateString(A_LASTREVISION_REV, lastRevision.getRev());
            } else {
                ecu.deleteValues(A_LASTREVISION_PATH);
                ecu.deleteValues(A_LASTREVISION_REV);
            }
            ecu.updateLong(A_CSN_LASTREVISION, watch.getCacheSerialOfLastRevisionSent());

            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

}
