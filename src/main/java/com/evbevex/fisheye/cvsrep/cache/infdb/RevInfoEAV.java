/*
 * Stores and reads CVS revision records in an entity-attribute-value database reached through the
 * handle. Fields shared with other repository types go through CommonRevInfoDAO, and directory
 * listing goes through CommonDirInfoDAO; this class adds the revision state and changeset id
 * attributes. update(history) stores a file's revisions in sorted order, then writes their tags.
 * Each newly inserted revision also gets a to-do entry keyed by its date, which updateChangeset
 * removes once a changeset id is written. Changeset queries walk the CSID index.
 */
package com.evbevex.fisheye.cvsrep.cache.infdb;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.RcsFileHistory;
import com.evbevex.fisheye.cvsrep.RcsRevisionInfo;
import com.evbevex.fisheye.cvsrep.cache.CvsCSID;
import com.evbevex.fisheye.cvsrep.cache.CvsRevInfo;
import com.evbevex.fisheye.infinitydb.EavEntityCu;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonDirInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.obfuscate.idbk4ui8v._Attachment;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._Inversion;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RevInfoEAV {
  public final static _EntityClass ENTITY = CommonSchema.RevInfo.ENTITY;
  public final static _EntityClass E_CSID_TO_REVID = EAV.E_CSID_TO_REVID;
  public final static _EntityClass E_ISCSMARKER_TO_REVID = EAV.E_ISCSMARKER_TO_REVID;
  public final static _EntityClass E_CSTODO_TO_REVID = EAV.E_CSTODO_TO_REVID;
  public final static _Attribute A_ISCSMARKER = new _Attribute(1003L);
  public final static _Attribute A_REVID = new _Attribute(1004L);
  public final static _Attribute A_STATE = new _Attribute(1005L);
  public final static _Attribute A_CSTODO = new _Attribute(1006L);
  /**
   * Inversion used only by setAsChangesetMarker to flag a revision entity as a changeset marker.
   */
  public final static _Inversion INV_ISCSMARKER = new _Inversion(EAV.SCHEMA, ENTITY, A_ISCSMARKER, E_ISCSMARKER_TO_REVID, A_REVID);
  /**
   * To-do entries keyed by revision date with the revid as value. update inserts one per new
   * revision and updateChangeset deletes it, so what remains is revisions not yet given a
   * changeset id.
   */
  public final static _Attachment INV_CSTODO = new _Attachment(EAV.SCHEMA, E_CSTODO_TO_REVID, A_CSTODO);


  private final InfinityDbHandle dbh;
  private final CommonRevInfoDAO commonDao;
  private final CommonDirInfoDAO dirDao;

  public RevInfoEAV(InfinityDbHandle dbh, CommonStringTables commonStringTables, boolean caseSensitive) {
    this.dbh = dbh;
    // The same caseSensitive flag goes to both DAOs so revision keys and directory listings treat
    // path case alike.
    this.commonDao = new CommonRevInfoDAO(dbh, commonStringTables, false, caseSensitive, true);
    this.dirDao = new CommonDirInfoDAO(dbh, commonStringTables, caseSensitive);
  }

  /**
   * getRevId returns -1 for an unknown key, which becomes a null result here.
   */
  public CvsRevInfo load(RevInfoKey key) throws IOException, DbException {
    int revid = commonDao.getRevId(key);
    if (revid == -1) return null;
    return load(revid);
  }

  /**
   * Returns null for an unknown revid, and also when a DbException occurs while reading, which is
   * logged rather than thrown; an IOException still propagates. State and changeset id stay null
   * when their attributes are absent.
   */
  public CvsRevInfo load(int revid) throws IOException, DbException {
    if (!commonDao.exists(revid)) return null;
    CvsRevInfo info = new CvsRevInfo();
    try {
      commonDao.load(revid, info);
      EavEntityCu ecu = makeEav(revid);
      info.setState(ecu.getString(A_STATE, null));
      info.setChangeSetId(ecu.getString(CommonSchema.RevInfo.A_CSID, null));
    } catch (DbException e) {
      Logs.APP_LOG.warn(e);
      info = null;
    }
    return info;
  }

  public void update(RcsFileHistory history) throws IOException, DbException {
    // revisions must be added in ancestor order
    long t0 = System.currentTimeMillis();
    // Ancestors must be stored first because update(r) looks up the ancestor's revid, and getRevId
    // gives -1 for a key not yet stored.
    List<RcsRevisionInfo> revs = historyInAncestorOrder(history);
    for (RcsRevisionInfo r : revs) {
      update(r);
    }

    long t1 = System.currentTimeMillis();
    // Tags are written in a second pass, after every revision in the file has its revid set by
    // update(r).
    for (RcsRevisionInfo r : revs) {
      int revid = r.getRevID();
      commonDao.updateTagData(revid, r.getTags());
    }
    // The timing is logged at info level but only when debug is enabled on the perf log.
    if (Logs.PERF_LOG.isDebugEnabled()) {
      long t2 = System.currentTimeMillis();
      Logs.PERF_LOG.info("updated " + history.getPath() + " in " + (t2 - t0) + "ms, including tags in " + (t2 - t1) + "ms");
    }
  }

  /**
   * Sorts a copy, leaving the history's own collection untouched, and relies on CvsRevision
   * ordering to place an ancestor before its descendants.
   */
  private ArrayList<RcsRevisionInfo> historyInAncestorOrder(RcsFileHistory history) {
    ArrayList<RcsRevisionInfo> l = new ArrayList<RcsRevisionInfo>(history.getRevisions());
    Collections.sort(l, new Comparator<RcsRevisionInfo>() {
      public int compare(RcsRevisionInfo a, RcsRevisionInfo b) {
        // note: only refering to the CvsRevision within the same file
        return a.getCvsRevision().compareTo(b.getCvsRevision());
      }
    });
    return l;
  }


  /**
   * Returns true if the revision already existed. In both branches the revid is written back into
   * ri, which the tag pass in update(history) depends on.
   */
  private boolean update(RcsRevisionInfo ri) throws IOException, DbException {
    // add revision to the db, or modify an existing revision.

    _ItemSpace db = dbh.get();
    RevInfoKey rk = ri.getRevInfoKey();
    boolean existing = commonDao.exists(rk);

    AncestorLink ancestorLink = null;
    if (ri.getAncestor() != null) {
      int aid = commonDao.getRevId(ri.getAncestor().getRevInfoKey());
      ancestorLink = new AncestorLink(aid, ri.getAncestorType());
    }

    // Only a new revision gets its state and a to-do entry. An existing one keeps its stored
    // state, and only its branchpoints are added again.
    if (!existing) {
      int revid = commonDao.insertNew(ri, ancestorLink, true);
      ri.setRevID(revid);
      commonDao.addBranchpoints(revid, ancestorLink, ri.getBranches(), ri);
      EavEntityCu ecu = makeEav(revid);
      ecu.updateString(A_STATE, ri.getState());
      INV_CSTODO.insert(db, _Cu.alloc().append(ri.getDate()), _Cu.alloc().append(revid));
    } else {
      int revid = commonDao.getRevId(rk);
      ri.setRevID(revid);
      commonDao.addBranchpoints(revid, ancestorLink, ri.getBranches(), ri);
    }
    ri.setNewlyAdded(!existing);
    return existing;
  }


  /* Directory support */
  public Path[] listFiles(Path dir) throws DbException {
    Collection<Path> paths = dirDao.listFiles(dir);
    return paths.toArray(new Path[paths.size()]);
  }

  public Path[] listDirs(Path dir) throws DbException {
    Collection<Path> paths = dirDao.listDirs(dir);
    return paths.toArray(new Path[paths.size()]);
  }

  /* ChangeSet support */
  public void updateChangeset(FileRevision ri, CvsCSID csid) throws DbException {
    try {
      _ItemSpace db = dbh.get();

      int revid = ri.getRevID();
      commonDao.updateCSID(revid, csid.toString());

      INV_CSTODO.delete(db, _Cu.alloc().append(ri.getDate()), _Cu.alloc().append(revid));
    } catch (IOException e) {
      throw new DbException(e);
    }
  }

  public void setAsChangesetMarker(CvsRevInfo marker) throws IOException, DbException {
    EavEntityCu ecu = makeEav(marker.getRevID());
    ecu.updateBooleanInversion(INV_ISCSMARKER, true);
  }


  /**
   * Returns null when the revision has no changeset id attribute.
   */
  public CvsCSID getChangeSet(int revid) throws IOException, DbException {
    EavEntityCu ecu = makeEav(revid);
    String csid = ecu.getString(CommonSchema.RevInfo.A_CSID, null);
    return csid == null ? null : CvsCSID.parse(csid);
  }

  /**
   * Walks the CSID index entries under this id and stops at the first revision whose path equals
   * path. The cost grows with the changeset's size, since each entry needs a key lookup.
   */
  public boolean changesetContainsPath(CvsCSID csid, Path path) throws IOException, DbException {
    _ItemSpace db = dbh.get();
    _Cu cu = _Cu.alloc().append(csid.toString());
    _Cu val = _Cu.alloc();
    while (CommonSchema.RevInfoIndexes.I_CSID.nextInIndex(db, cu, val)) {
      // The index value holds the revid as its first long, narrowed to int.
      int revid = (int) val.longAt(0);
      RevInfoKey key = commonDao.getKey(revid);
      if (path.equals(key.getPath())) {
        return true;
      }
    }
    return false;
  }


  static class AllocatedRevId {
    final boolean existing;
    final int revid;

    public AllocatedRevId(boolean existing, int revid) {
      this.existing = existing;
      this.revid = revid;
    }
  }

  /**
   * Same index walk as changesetContainsPath, collecting every revid instead of stopping early.
   */
  public TIntArrayList getChangeSetRevids(CvsCSID csid) throws IOException, DbException {
    _ItemSpace db = dbh.get();
    TIntArrayList result = new TIntArrayList();
    _Cu cu = _Cu.alloc().append(csid.toString());
    _Cu val = _Cu.alloc();
    while (CommonSchema.RevInfoIndexes.I_CSID.nextInIndex(db, cu, val)) {
      int revid = (int) val.longAt(0);
      result.add(revid);
    }
    return result;
  }

  public RevInfoKey getKey(int revid) throws DbException {
    return commonDao.getKey(revid);
  }


  /* factory methods */

  private EavEntityCu makeEav(int revid) throws DbException {
    _ItemSpace db = dbh.get();
    _Cu cu = _Cu.alloc(revid);
    EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
    return ecu;
  }

  public int findRevID(RevInfoKey revkey) throws IOException, DbException {
    return commonDao.getRevId(revkey);
  }

  public CommonRevInfoDAO getCommonRevInfoDAO() {
    return commonDao;
  }
}
