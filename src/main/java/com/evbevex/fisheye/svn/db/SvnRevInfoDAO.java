/*
 * Stores and queries Subversion revision data in the InfinityDb store, putting Subversion-specific
 * indexes on top of a CommonRevInfoDAO that it builds and hands most generic work to. Inserting a
 * revision writes the common record first to get a revid, then the revision's properties, its
 * changeset and path indexes, and, when a logical path is known, logical-path indexes that link
 * the path, its parent directory and each ancestor to that revid. Tag queries intersect those
 * logical indexes with the common tag-to-revid index and filter the hits by changeset, using the
 * tagging records written by storeTagRevision. Lookups report absence as -1 or null, and
 * IOExceptions from the store are rethrown as DbException. Changeset-level properties sit under
 * their own entity, keyed by changeset id rather than revid.
 */
package com.evbevex.fisheye.svn.db;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.svn.SvnChangeSet;
import com.evbevex.fisheye.svn.SvnLogicalPathMatcher;
import com.evbevex.fisheye.util.SortedMultiMap;
import com.evbevex.fisheye.util.bitset.SegmentedIntSet;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._AndSpace;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSubspace;

import gnu.trove.TIntArrayList;
import gnu.trove.TLongHashSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public class SvnRevInfoDAO {
    /**
     * Holds the Subversion-only string tables: property keys and values, tag paths and logical
     * paths, each turning a string into a long id used in index entries.
     */
    private SvnStringTables svnStringTables;
    private InfinityDbHandle dbh;
    private CommonStringTables commonStringTables;
    private CommonRevInfoDAO commonDAO;
    private SvnLogicalPathMatcher pathMatcher;


    public SvnRevInfoDAO(InfinityDbHandle dbh, SvnStringTables svnStringTables,
                         CommonStringTables stringTables, SvnLogicalPathMatcher pathMatcher) {
        this.dbh = dbh;
        this.svnStringTables = svnStringTables;
        this.commonStringTables = stringTables;
        this.pathMatcher = pathMatcher;
        // The common DAO is built over the same handle and common string tables given here, and
        // every delegating method below goes through this one instance.
        commonDAO = new CommonRevInfoDAO(dbh, stringTables, true,true,false);
    }

    public CommonRevInfoDAO getCommonRevInfoDAO() {
        return commonDAO;
    }


    public int insertNew(SvnRevInfo revision, AncestorLink ancestorLink, boolean storeDiffs) throws DbException {
        // The revid returned here is needed by every index written afterwards, so the common
        // insert must come first.
        int revid = commonDAO.insertNew(revision, ancestorLink, storeDiffs);
        storeSvnProperties(revid, revision);
        // Maps the Subversion revision number to the revid; loadChangeSet, getChangeSets and
        // getRevidsInChangeSetRange read this index.
        commonDAO.addRevidLongIndex(SvnSchema.I_CHANGESETID_REVID, revision.getSvnRevision(), revid);
        // Records the revision number under the physical path; getLatestPathUpTo and the common
        // tree walk read it as I_PATHID_CHANGESETID.
        commonDAO.addPathLongProperty(SvnSchema.I_PATHID_CHANGESETID, revision.getPath(), revision.getSvnRevision());
        long pathId = commonDAO.getPathId(revision.getPath());
        // The revid-to-path index is what getPhysicalPaths reads to turn a set of revids into
        // physical path ids.
        commonDAO.addRevIdLongProperty(SvnSchema.I_REVID_TO_PATHID, revid, pathId);
        // Revisions without a logical path get none of the logical indexes, so the tag and
        // logical-path queries never return them.
        if (revision.getLogicalPath() != null) {
            updateLogicalPathInfo(revision, revid);
        }
        return revid;
    }

    /**
     * Each property pair is interned into the key and value tables and stored as (E_PROPERTIES,
     * revid, keyId, valueId); loadSvnProperties and getSvnProperty decode this same layout. An
     * empty map writes nothing.
     */
    private void storeSvnProperties(int revid, SvnRevInfo revision) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            Map<String, String> revisionProperties = revision.getProperties();
            for (Map.Entry<String, String> entry : revisionProperties.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                long keyId = svnStringTables.propertyKeyDB.add(key);
                long valueId = svnStringTables.propertyValueDB.add(value);
                _Cu cu = _Cu.alloc().append(SvnSchema.E_PROPERTIES);
                cu.append(revid).append(keyId);
                // pl is taken before the value id is appended, so update gets (E_PROPERTIES,
                // revid, keyId) as the key length and the value id as what follows it.
                int pl = cu.length();
                cu.append(valueId);
                db.update(cu, pl);
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes two entries for one tag event: tag path id to tagging changeset, which
     * getLatestPathChangeUpto reads for tag paths, and (tagged path, tag, tagged changeset,
     * tagging changeset), which getTaggingChangeSet reads.
     */
    public void storeTagRevision(String tag, Path tagPath, long taggingRevNumber, Path taggedPath, long taggedRevNumber) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            // The tag path is interned with add, while the tagged path and tag below are looked up
            // with find and are not added here.
            long tagPathId = svnStringTables.tagPathDB.add(tagPath.getPath());
            _Cu cu = _Cu.alloc().append(SvnSchema.I_TAGPATHID_CHANGESETID);
            cu.append(tagPathId).append(taggingRevNumber);
            db.insert(cu);

            cu.clear().append(SvnSchema.I_TAGGEDPATHID_TAGGEDCHANGESET_TAGGINGCHANGESET);
            long taggedPathId = commonStringTables.pathDB.find(taggedPath.getPath());
            long tagId = commonStringTables.tagDB.find(tag);
            cu.append(taggedPathId).append(tagId).append(taggedRevNumber).append(taggingRevNumber);
            db.insert(cu);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Returns the tagging changeset that follows the (path, tag, tagged changeset) prefix, or -1
     * when no entry matches. Example: a stored entry (7, 3, 100, 120), queried with path id 7, tag
     * id 3 and tagged changeset 100, gives 120. Only the first match is read.
     */
    private long getTaggingChangeSet(String tag, Path path, long taggedChangeset) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            long result = -1L;
            long taggedPathId = commonStringTables.pathDB.find(path.getPath());
            long tagId = commonStringTables.tagDB.find(tag);
            _Cu cu = _Cu.alloc().append(SvnSchema.I_TAGGEDPATHID_TAGGEDCHANGESET_TAGGINGCHANGESET);
            cu.append(taggedPathId).append(tagId).append(taggedChangeset);
            int keyLength = cu.length();
            if (db.next(cu, keyLength)) {
                result = cu.longAt(keyLength);
            }
            return result;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Example: logical path /a/b/c.txt at revision 42 with revid 9 writes (c.txt's id, 42, 9) and
     * (c.txt's id, 9) for the path, (/a/b's id, 9) for its directory, then parent-path entries for
     * c.txt itself and for /a/b, /a and the root, plus (/a/b's id, file type, 9).
     */
    private void updateLogicalPathInfo(SvnRevInfo revision, int revid) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            Path logicalPath = revision.getLogicalPath();
            long logicalPathId = svnStringTables.logicalPathDB.add(logicalPath.getPath());
            _Cu cu = _Cu.alloc().append(SvnSchema.I_LOGICALPATHID_CSID_REVID);
            // The changeset sits between path id and revid so getLogicalPathRevisions and
            // getLatestLogicalPathChangeUpto can read entries in changeset order per path.
            cu.append(logicalPathId).append(revision.getSvnRevision()).append(revid);
            db.insert(cu);

            cu.clear().append(SvnSchema.I_LOGICALPATHID_REVID);
            cu.append(logicalPathId).append(revid);
            db.insert(cu);

            long parentDirId = svnStringTables.logicalPathDB.add(logicalPath.getParent().getPath());
            cu.clear().append(SvnSchema.I_LOGICALDIRID_REVID);
            cu.append(parentDirId).append(revid);
            db.insert(cu);

            // The path lists itself among its own parent paths, so a subtree query from
            // visitTaggedTree on a path also finds that path's own revisions.
            db.insert(cu.clear().append(SvnSchema.I_LOGICALPARENTPATHS_TO_REVID).append(logicalPathId).append(revid));

            if (!logicalPath.isRoot()) {
                final Path parent0 = logicalPath.getParent();
                long parentPathId = svnStringTables.logicalPathDB.add(parent0.getPath());
                cu.clear().append(SvnSchema.I_LOGICALDIR_FILETYPE_REVID);
                // The file type sits between directory and revid so getTaggedDirEntries can select
                // one file type within a directory by prefix.
                cu.append(parentPathId).append(revision.getFileType()).append(revid);
                db.insert(cu);

                Path parent = logicalPath;
                // The loop runs at least once because the path is not the root, and it stops right
                // after writing the root's entry.
                do {
                    parent = parent.getParent();
                    long parentid = svnStringTables.logicalPathDB.add(parent.getPath());
                    cu.clear().append(SvnSchema.I_LOGICALPARENTPATHS_TO_REVID);
                    cu.append(parentid).append(revid);
                    db.insert(cu);

                } while (!parent.isRoot());
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Collects each (changeset, revid) pair stored under the logical path into a multimap keyed by
     * changeset; a path never interned gives an empty map.
     */
    public SortedMultiMap getLogicalPathRevisions(Path logicalPath) throws DbException {
        SortedMultiMap result = new SortedMultiMap();
        try {
            _ItemSpace db = dbh.get();
            long logicalPathId = svnStringTables.logicalPathDB.find(logicalPath.getPath());
            if (logicalPathId != -1) {
                _Cu cu = _Cu.alloc();
                cu.append(SvnSchema.I_LOGICALPATHID_CSID_REVID);
                cu.append(logicalPathId);
                int pl = cu.length();
                while (db.next(cu, pl)) {
                    long csid = cu.longAt(pl);
                    // The revid follows the changeset in the entry, so skipLong moves past the
                    // changeset to read it.
                    int revid = (int) cu.longAt(cu.skipLong(pl));
                    result.add(csid, revid);
                }
            }
            return result;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Returns revids of entries of one file type directly inside a logical directory that also
     * carry the tag, up to changesetLimit, where -1 means no limit. Example: with limit 50 and
     * hits at changesets 10, 40 and 60, it returns the first two and stops at 60. An unknown
     * directory or tag gives an empty list.
     */
    public List<Integer> getTaggedDirEntries(Path logicalDir, int filetype, String tag, long changesetLimit) throws DbException {
        List<Integer> revids = new ArrayList<Integer>();
        try {
            _ItemSpace db = dbh.get();
            long logicalDirId = svnStringTables.logicalPathDB.find(logicalDir.getPath());
            long tagId = commonStringTables.tagDB.find(tag);
            if (logicalDirId != -1 && tagId != -1) {
                _Cu cu1 = _Cu.alloc().append(SvnSchema.I_LOGICALDIR_FILETYPE_REVID).append(logicalDirId).append(filetype);
                _ItemSubspace logicalRevids = new _ItemSubspace(db, cu1);
                _Cu cu2 = _Cu.alloc().append(CommonSchema.E_TAG_TO_REVID).append(tagId);
                _ItemSubspace taggedRevids = new _ItemSubspace(db, cu2);
                _ItemSpace andSpace = new _AndSpace().add(logicalRevids).add(taggedRevids);

                _Cu cu = _Cu.alloc();
                while (andSpace.next(cu)) {
                    // Each step of the intersection gives a revid at offset 0, and its changeset
                    // is read back from the common key.
                    int revid = (int) cu.longAt(0);
                    RevInfoKey key = getKey(revid);
                    long changeset = Long.parseLong(key.getRev());
                    // The limit here is inclusive. The loop stops at the first entry past the
                    // limit, which assumes the AND space returns revids in changeset order.
                    if (changesetLimit == -1 || changeset <= changesetLimit) {
                        revids.add(revid);
                    }
                    else {
                        break;
                    }
                }

            }
        } catch (IOException e) {
            throw new DbException(e);
        }
        return revids;
    }

    /**
     * Resolves the tag, logical path and tag root from the physical path, then visits each tagged
     * revision in the logical subtree, rebased onto the tag root. It returns without visiting when
     * the tag root has no change, or no revid, up to the limit.
     */
    private void visitTaggedTree(Path physicalPath, long changesetLimit, final CommonRevInfoDAO.DirectoryTreeVisitor visitor) throws DbException {
        String tag = pathMatcher.getTag(physicalPath);
        Path logicalPath = pathMatcher.getLogicalPath(physicalPath);
        Path tagRoot = pathMatcher.getTagRoot(physicalPath);
        long tagCSID = getLatestPathChangeUpto(tagRoot, changesetLimit);
        int tagRootRevid = getRevId(tagRoot, tagCSID);
        if (tagCSID == -1 || tagRootRevid == -1) {
            return;
        }

        RevInfoKey tagRootKey = getKey(tagRootRevid);
        // The changeset is read back from the revid's key rather than taken from tagCSID, because
        // getRevId may have found the revid through the tagged-path fallback.
        long tagRootCSID = Long.parseLong(tagRootKey.getRev());
        try {
            _ItemSpace db = dbh.get();
            long logicalPathId = svnStringTables.logicalPathDB.find(logicalPath.getPath());
            long tagId = commonStringTables.tagDB.find(tag);
            if (logicalPathId != -1 && tagId != -1) {
                _Cu cu1 = _Cu.alloc().append(SvnSchema.I_LOGICALPARENTPATHS_TO_REVID).append(logicalPathId);
                _ItemSubspace treeRevids = new _ItemSubspace(db, cu1);
                _Cu cu2 = _Cu.alloc().append(CommonSchema.E_TAG_TO_REVID).append(tagId);
                _ItemSubspace taggedRevids = new _ItemSubspace(db, cu2);
                _ItemSpace andSpace = new _AndSpace().add(treeRevids).add(taggedRevids);

                _Cu cu = _Cu.alloc();
                while (andSpace.next(cu)) {
                    final int revid = (int) cu.longAt(0);
                    RevInfoKey key = getKey(revid);
                    long changeset = Long.parseLong(key.getRev());
                    // As in getTaggedDirEntries, this limit is inclusive, so an entry made
                    // exactly at changesetLimit is still visited.
                    if (changesetLimit == -1 || changeset <= changesetLimit) {

                        final com.evbevex.fisheye.Path realPath = key.getPath();
                        final Path realLogicalPath = pathMatcher.getLogicalTail(realPath);
                        Path rebased =  new Path(tagRoot, realLogicalPath);
                        // add interns the rebased path, so the visitor gets an id for it even when
                        // the path has never changed on its own.
                        long rebasedPathId = commonStringTables.pathDB.add(rebased.getPath());
                        // Example: a tagged entry at changeset 80 whose rebased path last changed
                        // at 95 is skipped below, while one whose rebased path last changed at 80
                        // is visited.
                        long latest = getLatestPathUpTo(commonStringTables.pathDB,
                                SvnSchema.I_PATHID_CHANGESETID, rebased, changesetLimit);
                        if (latest != -1) {
                            // only visit when this entry's changeset is the rebased path's latest change
                            if (latest == changeset) {
                                visitor.visit(rebasedPathId, changeset);
                            }
                        }
                        else {
                            // the rebased path has no changes of its own, use the tag root's changeset
                            visitor.visit(rebasedPathId, tagRootCSID);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Returns the revid of the logical path carrying the tag whose tagging changeset is within the
     * limit, or -1. Every hit is checked and a later qualifying one replaces an earlier one, so
     * the result is the last match in iteration order. Example: hits tagged at 30 and 70 with
     * limit 50 give the first.
     */
    public int getTaggedPathRevid(Path logicalPath, String tag, long changesetLimit) throws DbException {
        int result = -1;
        try {
            _ItemSpace db = dbh.get();
            long logicalPathId = svnStringTables.logicalPathDB.find(logicalPath.getPath());
            long tagId = commonStringTables.tagDB.find(tag);
            if (logicalPathId != -1 && tagId != -1) {
                _Cu cu1 = _Cu.alloc().append(SvnSchema.I_LOGICALPATHID_REVID).append(logicalPathId);
                _ItemSubspace logicalRevids = new _ItemSubspace(db, cu1);
                _Cu cu2 = _Cu.alloc().append(CommonSchema.E_TAG_TO_REVID).append(tagId);
                _ItemSubspace taggedRevids = new _ItemSubspace(db, cu2);
                _ItemSpace andSpace = new _AndSpace().add(logicalRevids).add(taggedRevids);

                _Cu cu = _Cu.alloc();
                while (andSpace.next(cu)) {
                    int revid = (int) cu.longAt(0);
                    RevInfoKey key = getKey(revid);
                    long taggedChangeset = Long.parseLong(key.getRev());
                    long taggingChangeset = getTaggingChangeSet(tag, key.getPath(), taggedChangeset);
                    if (taggingChangeset == -1) {
                        // no tagging record for this path, fall back to the tagged changeset
                        taggingChangeset = taggedChangeset;
                    }
                    if (changesetLimit == -1 || taggingChangeset <= changesetLimit) {
                        result = revid;
                    }
                }

            }
        } catch (IOException e) {
            throw new DbException(e);
        }
        return result;
    }

    /**
     * Returns the latest changeset at or below limitRevision (or overall, for -1) in which the
     * physical path changed, or -1 if none.
     */
    public long getLatestPathChangeUpto(Path physicalPath, long limitRevision) throws DbException {
        try {
            long csid = getLatestPathUpTo(commonStringTables.pathDB, SvnSchema.I_PATHID_CHANGESETID, physicalPath, limitRevision);
            // for tag paths, also consider changes recorded in the tag path index and take the later one
            if (pathMatcher.getContainerId(physicalPath).startsWith("tag:")) {
                // Example: a path last changed at 90 but tagged at 110 reports 110.
                long tagcsid = getLatestPathUpTo(svnStringTables.tagPathDB, SvnSchema.I_TAGPATHID_CHANGESETID, physicalPath, limitRevision);
                if (tagcsid > csid) {
                    csid = tagcsid;
                }
            }
            return csid;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * Same lookup, but over the logical-path index written by updateLogicalPathInfo.
     */
    public long getLatestLogicalPathChangeUpto(Path logicalPath, long limitRevision) throws DbException {
        try {
            return getLatestPathUpTo(svnStringTables.logicalPathDB, SvnSchema.I_LOGICALPATHID_CSID_REVID, logicalPath, limitRevision);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Builds the prefix (index, pathId), then appends limitRevision + 1, or infinity for no limit,
     * and steps back within that prefix. Example: changesets 10, 20 and 35 with limit 30 start
     * from 31 and step back to 20. An unknown path or no earlier entry gives -1.
     */
    private long getLatestPathUpTo(UniqueStringTable pathTable, _EntityClass pathIndexTable, Path path, long limitRevision) throws IOException, DbException {
        _ItemSpace db = dbh.get();
        long csid = -1;
        long pathId = pathTable.find(path.getPath());
        if (pathId != -1) {
            _Cu pathIndex = _Cu.alloc().append(pathIndexTable).append(pathId);
            int pl = pathIndex.length();
            if (limitRevision != -1) {
                pathIndex.append(limitRevision + 1);
            }
            else {
                pathIndex.appendInfinity();
            }
            if (db.previous(pathIndex, pl)) {
                csid = pathIndex.longAt(pl);
            }
        }
        return csid;
    }

    /**
     * Both no-limit forms pass -1, which getLatestPathUpTo treats as infinity.
     */
    public long getLatestPathChange(Path physicalPath) throws DbException {
        return getLatestPathChangeUpto(physicalPath, -1);
    }

    public long getLatestLogicalPathChange(Path logicalPath) throws DbException {
        return getLatestLogicalPathChangeUpto(logicalPath, -1);
    }

    /**
     * A tag-container path with no revision of its own at this changeset falls back to the tagged
     * logical path, using changesetId as the upper limit on the tagging changeset.
     */
    public int getRevId(Path path, long changesetId) throws DbException {
        int revid = getPureRevId(path, changesetId);
        if (revid == -1 && pathMatcher.getContainerId(path).startsWith("tag:")) {
            String tag = pathMatcher.getTag(path);
            Path logicalPath = pathMatcher.getLogicalPath(path);
            revid = getTaggedPathRevid(logicalPath, tag, changesetId);
        }
        return revid;
    }


    public int getPureRevId(Path path, long changesetId) throws DbException {
        int revid = -1;
        long pathId = commonDAO.getPathId(path);
        if (pathId != -1L) {
            // The common DAO keys revisions by the revision string, so the changeset number is
            // passed in decimal.
            revid = commonDAO.getRevId(pathId, Long.toString(changesetId));
        }
        return revid;
    }

    public void addPathRevIds(SegmentedIntSet revids, int pathId) throws DbException {
        commonDAO.addPathRevIds(revids, pathId);
    }

    public SortedMap getPathRevisions(Path physicalPath) throws DbException {
        return commonDAO.getPathRevisions(physicalPath);
    }

    /**
     * Tag containers are walked through the tagged tree and all others through the common walk
     * over I_PATHID_CHANGESETID; both go through the same deleted-revision filter.
     */
    public void visitDirectoryTree(Path physicalPath, long changesetId, final CommonRevInfoDAO.DirectoryTreeVisitor visitor) throws DbException {
        final String container = pathMatcher.getContainerId(physicalPath);
        CommonRevInfoDAO.DirectoryTreeVisitor deletedFilter = new CommonRevInfoDAO.DirectoryTreeVisitor() {
            public void visit(long pathId, long csid) throws DbException {
                int revid = commonDAO.getRevId(pathId, Long.toString(csid));
                // A pair with no matching revid is still passed on; only a revid that resolves and
                // is marked deleted is dropped.
                if (revid==-1 || !isDeleted(revid)) {
                    visitor.visit(pathId, csid);
                }
            }
        };

        if (container.startsWith("tag:")) {
            visitTaggedTree(physicalPath, changesetId, deletedFilter);
        }
        else {
            commonDAO.visitRevisionTree(physicalPath, SvnSchema.I_PATHID_CHANGESETID, changesetId, deletedFilter);
        }
    }

    /**
     * Returns null for an id with no string in the path table.
     */
    public Path getPath(long pathId) throws DbException {
        Path path = null;
        String pathStr = commonStringTables.pathDB.get(pathId);
        if (pathStr!= null) {
            path = new Path(pathStr);
        }
        return path;
    }

    /**
     * Returns null both when the revid does not exist and when any load step fails; failures are
     * logged as warnings, not thrown.
     */
    public SvnRevInfo loadRevision(int revId) throws DbException {
        SvnRevInfo revInfo = null;
        if (commonDAO.exists(revId)) {
            try {
                revInfo = new SvnRevInfo();
                commonDAO.load(revId, revInfo);
                revInfo.setProperties(loadSvnProperties(revId));
                // The logical path is recomputed from the physical path by the matcher, not read
                // from the logical-path indexes.
                revInfo.setLogicalPath(pathMatcher.getLogicalPath(revInfo.getPath()));
            } catch (DbException e) {
                Logs.APP_LOG.warn(e);
                // XXX can we do something sensible with the error?
                revInfo = null;
            }
        }
        return revInfo;
    }

    /**
     * Reads each (keyId, valueId) pair after the revid prefix and resolves both through the string
     * tables; a revid with no properties gives an empty map.
     */
    public Map<String, String> loadSvnProperties(int revId) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            Map<String, String> result = new HashMap<String, String>();
            _Cu cu = _Cu.alloc().append(SvnSchema.E_PROPERTIES).append(revId);
            int keyLength = cu.length();
            while (db.next(cu, keyLength)) {
                long keyId = cu.longAt(keyLength);
                int offset = cu.skipLong(keyLength);
                long valueId = cu.longAt(offset);
                String key = svnStringTables.propertyKeyDB.get(keyId);
                String value = svnStringTables.propertyValueDB.get(valueId);
                result.put(key, value);
            }
            return result;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public String getSvnProperty(int revid, String key) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            String result = null;
            _Cu cu = _Cu.alloc().append(SvnSchema.E_PROPERTIES).append(revid);
            // add is used for the key, so asking for a key never seen before interns it. If
            // several entries match, the last one read wins; none gives null.
            long keyId = svnStringTables.propertyKeyDB.add(key);
            cu.append(keyId);
            int keyLength = cu.length();
            while (db.next(cu, keyLength)) {
                long valueId = cu.longAt(keyLength);
                result = svnStringTables.propertyValueDB.get(valueId);
            }
            return result;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public RevInfoKey getKey(int revid) throws DbException {
        return commonDAO.getKey(revid);
    }

    /**
     * A path and revision with no revid pass -1 to the common existence check.
     */
    public boolean exists(Path path, long revisionNumber) throws DbException {
        return commonDAO.exists(getRevId(path, revisionNumber));
    }

    public void addTag(int taggedRevId, String tag) throws DbException {
        commonDAO.addTagData(taggedRevId, tag);
    }

    public void removeTag(int taggedRevId, String tag) throws DbException {
        commonDAO.removeTagData(taggedRevId, tag);
    }


    /**
     * Returns null when the changeset index holds no revids for csid; otherwise the change set is
     * initialised from those revids before its revision properties are attached.
     */
    public SvnChangeSet loadChangeSet(long csid) throws DbException {
        TIntArrayList revids = commonDAO.getIndexedRevIds(SvnSchema.I_CHANGESETID_REVID, csid);
        SvnChangeSet changeSet = null;
        if (revids.size() != 0) {
            changeSet = new SvnChangeSet(this);
            changeSet.init(revids);
            changeSet.setRevProps(getRevProps(csid));
        }
        return changeSet;
    }

    public int getFileType(int revid) throws DbException {
        return commonDAO.getFileType(revid);
    }

    public boolean isDeleted(int revid) throws DbException {
        return commonDAO.isDeleted(revid);
    }

    public SortedIntSet getRevidsInChangeSetRange(long fromCSID, long toCSID) throws DbException {
        return commonDAO.getRevidsInLongIndexRange(SvnSchema.I_CHANGESETID_REVID, fromCSID, toCSID);
    }

    /**
     * Reads the index written at the end of insertNew.
     */
    public SortedIntSet getPhysicalPaths(SortedIntSet revids) throws DbException {
        return commonDAO.getLongProperySet(SvnSchema.I_REVID_TO_PATHID, revids);
    }

    /**
     * Unlike getPath, this passes the looked-up string straight to the Path constructor with no
     * null check.
     */
    public Path getPhysicalPath(long physicalPathId) throws DbException {
        return new Path(commonStringTables.pathDB.get(physicalPathId));
    }

    public int getLineCount(int revid) throws DbException {
        return commonDAO.getLineCount(revid);
    }

    public TLongHashSet getChangeSets(long start, long end) throws DbException {
        return commonDAO.getLongIndexKeyRange(SvnSchema.I_CHANGESETID_REVID, start, end);
    }

    /**
     * Same layout as storeSvnProperties, but under E_REV_PROPERTIES and keyed by changeset, so
     * every revision in a changeset shares these properties.
     */
    public void storeRevProps(long csid, Map<String, String> revProps) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            for (Map.Entry<String, String> entry : revProps.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                long keyId = svnStringTables.propertyKeyDB.add(key);
                long valueId = svnStringTables.propertyValueDB.add(value);
                _Cu cu = _Cu.alloc().append(SvnSchema.E_REV_PROPERTIES);
                cu.append(csid).append(keyId);
                int keyLength = cu.length();
                cu.append(valueId);
                db.update(cu, keyLength);

            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public Map<String, String> getRevProps(long csid) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            Map<String, String> result = new HashMap<String, String>();
            _Cu cu = _Cu.alloc().append(SvnSchema.E_REV_PROPERTIES).append(csid);
            int keyLength = cu.length();
            while (db.next(cu, keyLength)) {
                long keyId = cu.longAt(keyLength);
                int offset = cu.skipLong(keyLength);
                long valueId = cu.longAt(offset);
                String key = svnStringTables.propertyKeyDB.get(keyId);
                String value = svnStringTables.propertyValueDB.get(valueId);
                result.put(key, value);
            }
            return result;
        } catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * Keys never interned are skipped through find; for the rest, the first entry under (csid,
     * keyId) is deleted, and a key with no entry is left alone.
     */
    public void removeRevProps(long csid, Set<String> set) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();

            for (String key : set) {
                long keyId = svnStringTables.propertyKeyDB.find(key);
                if (keyId != -1L) {
                    cu.clear().append(SvnSchema.E_REV_PROPERTIES).append(csid).append(keyId);
                    int keyLength = cu.length();
                    if (db.next(cu, keyLength)) {
                        db.delete(cu);
                    }
                }
            }

        } catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * Single-key form of storeRevProps, with the same key length passed to update.
     */
    public void updateRevProp(long csid, String key, String value) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            long keyId = svnStringTables.propertyKeyDB.add(key);
            long valueId = svnStringTables.propertyValueDB.add(value);
            cu.clear().append(SvnSchema.E_REV_PROPERTIES).append(csid).append(keyId);
            int keyLength = cu.length();
            cu.append(valueId);
            db.update(cu, keyLength);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * These three edit only the common record for the key; the Subversion indexes written by
     * insertNew stay as they were.
     */
    public void updateComment(RevInfoKey key, String comment) throws DbException {
        commonDAO.updateComment(key, comment);
    }

    public void updateAuthor(RevInfoKey key, String author) throws DbException {
        commonDAO.updateAuthor(key, author);
    }

    public void updateDate(RevInfoKey key, long date) throws DbException {
        commonDAO.updateDate(key, date);
    }
}
