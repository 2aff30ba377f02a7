/*
 * Stores and reads per-revision records as attribute rows keyed by an integer revid, and keeps
 * many reverse indexes alongside them: by path, lowercase filename, author, tag, directory, parent
 * paths, branch, branch head, and added, deleted and trunk-like flags. insertNew is the main write
 * path. It allocates the revid, interns strings into numeric ids, writes the attribute and index
 * rows, links the revision to a predecessor, moves branch-head markers, widens directory date
 * ranges and feeds the shared, lazily built BucketGraph. load does the reverse: it reassembles a
 * CommonFileRevision from those rows together with its ancestor, predecessor and descendant links.
 * The update methods resolve a RevInfoKey to an existing revision first and then rewrite one field
 * and its index. The generic long-index helpers at the end serve other entity DAOs that use the
 * same key layouts.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.bucket.BucketGraph;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.infinitydb.EavEntityCu;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.OrQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.util.MinMaxLongRange;
import com.evbevex.fisheye.util.bitset.SegmentedIntSet;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._EntityItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSubspace;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;

import gnu.trove.TIntArrayList;
import gnu.trove.TLongHashSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Does io on a CommonRevInfo, as well as maintenance
 */
public class CommonRevInfoDAO {

    /**
     * Every method asks this handle for the item space at call time through dbh.get(); no item
     * space is kept in a field.
     */
    private final InfinityDbHandle dbh;

    /**
     * Interning tables that turn paths, comments, lowercase filenames and tags into numeric ids.
     * Stored rows hold those ids, and reads resolve them back to strings.
     */
    private final CommonStringTables stringTables;
    /**
     * In insertNew this decides whether an unmodified branch-point copy goes into the
     * unmodified-on-branch index, and whether an add needs a direct ancestor link to count. In
     * addBranchpoints, when set, it skips the branch-point index and the branch-head update.
     */
    private final boolean svnMode;
    /**
     * Read only in addBranchpoints, where it makes each new branch point add the revision's full
     * line count to the bucket graph for that branch.
     */
    private final boolean cvsMode;
    /**
     * When false, lookup path ids are taken from the Locale.US-lowercased path string in getPathId
     * and addPathId. The same flag is passed to BucketGraph and CommonDirInfoDAO.
     */
    private final boolean caseSensitive;

    /**
     * Stands in for a null author in insertAuthor and updateAuthorField, so the author attribute
     * and the author index always have a string to store.
     */
    public static final String DEFAULT_AUTHOR = "no_author";
    public static final String IMPORT_COMMENT = "Created by FishEye for initial repository import";


    /**
     * Largest number of hunks packed into one E_DIFFHUNKS row; see setHunks.
     */
    private static final int HUNK_BATCHSIZE = 50;

    /**
     * Built on first use by getBucketGraph. Stays null until then.
     */
    private BucketGraph bucketGraph = null;

    public CommonRevInfoDAO(InfinityDbHandle dbh, CommonStringTables stringTables, boolean svnMode, boolean caseSensitive, boolean cvsMode) {
        this.dbh = dbh;
        this.stringTables = stringTables;
        this.svnMode = svnMode;
        this.caseSensitive = caseSensitive;
        this.cvsMode = cvsMode;
    }

    /**
     * The graph is created on the first call and cached. Every later call, and every bucket insert
     * or update from this DAO, uses that same instance.
     */
    public BucketGraph getBucketGraph() throws DbException {
        if (bucketGraph == null) {
            bucketGraph = new BucketGraph(dbh, "", caseSensitive);
        }
        return bucketGraph;
    }

    public CommonStringTables getStringTables() {
        return stringTables;
    }


    /**
     * True only when the path is already interned and the revkey index has an entry for that path
     * and revision. It goes through getRevId, so no entity row is read.
     */
    public boolean exists(RevInfoKey rk) throws DbException {
        return getRevId(rk) != -1;
    }

    /** Check if a revision is in the database
     * @param revid The revid to check
     * @return true if the revision exists
     * @throws DbException If an error occurs
     */
    public boolean exists(int revid) throws DbException {
        // Checks whether the revision's entity row is present. Unlike the key-based overload, it
        // does not consult the revkey index.
        try {
            EavEntityCu eav = makeEav(revid);
            return eav.exists();
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * An uninterned path gives -1 at once, so no index scan is made for a path that was never
     * stored.
     */
    public int getRevId(RevInfoKey revInfoKey) throws DbException {
        long pathid = getPathId(revInfoKey.getPath());
        if (pathid == -1) return -1;
        return getRevId(pathid, revInfoKey.getRev());

    }

    /**
     * Probes the index with the prefix E_REVKEY_TO_REVID, pathid, revision. The revid is the
     * component that follows, and -1 is returned when nothing lies under that prefix. The long is
     * narrowed to int because revids are allocated as ints.
     */
    public int getRevId(long pathid, String revision) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            cu.append(CommonSchema.E_REVKEY_TO_REVID);
            cu.append(pathid).append(revision);
            // pl marks where the prefix ends, which is also the offset of the revid component.
            int pl = cu.length();
            if (!db.next(cu, pl)) {
                return -1;
            }
            return (int) cu.longAt(pl);

        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /** Run through the database and add the RevIDs for any revisions that have a path
     * equal to the given pathId to the revids set
     *
     * @param revids the set of RevIds to append to
     * @param pathId the pathId to search for
     * @throws DbException If an error occurs
     */
    public void addPathRevIds(SegmentedIntSet revids, int pathId) throws DbException {
        // No revision is appended to the prefix, so the scan covers every revision string stored
        // for the path. Each key has to skip its revision string before the revid can be read.
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            cu.append(CommonSchema.E_REVKEY_TO_REVID);
            cu.append(pathId);
            int pl = cu.length();
            while (db.next(cu, pl)) {
                // skipString(pl) steps over the revision string and lands on the revid.
                int revid = (int) cu.longAt(cu.skipString(pl));
                revids.set(revid);
            }

        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * Leaves ri untouched when the entity row is missing. Throws when the entity exists but has no
     * revkey. The revid is set before the fill helpers run because each of them reads
     * ri.getRevID().
     */
    public void load(int revid, CommonFileRevision ri) throws DbException {
        try {
            EavEntityCu eav = makeEav(revid);
            if (!eav.exists()) return;
            ri.setRevID(revid);
            _Cu revkey = _Cu.alloc();
            if (!eav.getValue(CommonSchema.RevInfo.A_REVKEY, revkey)) {
                throw new DbException("Unable to load key for revid " + revid);
            }
            // The revkey value is laid out as pathid then revision, the same layout insertNew
            // builds and getKey reads.
            long pathid = revkey.longAt(0);
            String revision = revkey.stringAt(revkey.skipLong(0));
            ri.setRevision(revision);
            fillAncestor(ri);
            fillPredecessor(ri);
            fillDescendents(ri);
            // A_PATHID holds the id of the path as given, without case folding, because insertNew
            // interns it with pathDB.add on the raw string. The revkey pathid, which may be
            // lowercased, is used only when that attribute is absent.
            pathid = eav.getLong(CommonSchema.RevInfo.A_PATHID, pathid);
            ri.setPath(new Path(stringTables.pathDB.get(pathid)));
            ri.setAuthor(eav.getString(CommonSchema.RevInfo.A_AUTHOR, null));
            ri.setDate(eav.getLong(CommonSchema.RevInfo.A_DATE, 0));

            // insertNew writes Long.MAX_VALUE here. updateExtantDate replaces it with the next
            // revision's date once a successor is inserted.
            ri.setDateEnd(eav.getLong(CommonSchema.RevInfo.A_DATE_END, 0));
            // The comment is stored as a commentDB id. getStringFromTable resolves it, using id 0
            // when the attribute is absent.
            ri.setComment(getStringFromTable(eav, CommonSchema.RevInfo.A_COMMENT_ID, stringTables.commentDB));
            ri.setBranch(eav.getString(CommonSchema.RevInfo.A_BRANCH, null));
            ri.setBinary(eav.getBoolean(CommonSchema.RevInfo.A_ISBINARY, false));
            ri.setAdded(eav.getBoolean(CommonSchema.RevInfo.A_ISADDED, false));
            ri.setDead(eav.getBoolean(CommonSchema.RevInfo.A_ISDELETED, false));
            ri.setCopy(eav.getBoolean(CommonSchema.RevInfo.A_ISCOPIED, false));
            ri.setMove(eav.getBoolean(CommonSchema.RevInfo.A_ISMOVED, false));
            ri.setModify(eav.getBoolean(CommonSchema.RevInfo.A_ISMODIFY, false));
            ri.setTrunkLike(eav.getBoolean(CommonSchema.RevInfo.A_ISTRUNKLIKE, false));
            // An absent file type reads as 1, which insertNew handles through addFileToParent.
            ri.setFileType(eav.getInt(CommonSchema.RevInfo.A_FILETYPE, 1));
            _Cu cu = _Cu.alloc();
            // LINEDATA holds three longs in the order line count, lines added, lines removed, as
            // written by insertNew and updateLineCount. pl moves forward over each one in turn.
            if (eav.getValue(CommonSchema.RevInfo.A_LINEDATA, cu)) {
                int pl = 0;
                ri.setLineCount((int)cu.longAt(pl)); pl = cu.skipLong(pl);
                ri.setLinesAdded((int)cu.longAt(pl)); pl = cu.skipLong(pl);
                ri.setLinesRemoved((int)cu.longAt(pl));
            }
            // Tags are stored as tagDB ids (see addTagData). They are read back together with the
            // E_TAGS entity class.
            ri.setTags(eav.getStrings(CommonSchema.E_TAGS, CommonSchema.RevInfo.A_TAGS));
            ri.setBranches(eav.getStrings(CommonSchema.RevInfo.A_BRANCH_POINTS));
            ri.setReviewIds(eav.getInts(CommonSchema.RevInfo.A_REVIEWIDS));

            // Hunks sit in separate E_DIFFHUNKS rows. When none were stored, getHunks returns an
            // empty list.
            ri.setHunks(getHunks(revid));

        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * ri's predecessor stays unset when there is no A_PREDECESSOR row.
     */
    private void fillPredecessor(CommonFileRevision ri) throws IOException, DbException {
        Integer predecessor = getPredecessorOf(ri.getRevID());
        if (predecessor != null) ri.setPredecessor(getKey(predecessor));
    }

    /**
     * Reads the first A_ANCESTOR_LINK row. The link itself is always set on ri. When the
     * ancestor's key cannot be built, only a warning is logged and the ancestor, copy source and
     * move source stay unset. Copy source and move source both take the same ancestor key.
     */
    private void fillAncestor(CommonFileRevision ri) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            cu.append(CommonSchema.RevInfo.ENTITY).append(ri.getRevID());
            cu.append(CommonSchema.RevInfo.A_ANCESTOR_LINK);
            int pl = cu.length();
            // No link row means the revision has no ancestor, so ri is left as it is.
            if (!db.next(cu, pl)) return;
            AncestorLink link = AncestorLink.fromCu(cu, pl);
            ri.setAncestorLink(link);
            RevInfoKey ancestorKey = getKey(link.getRevid());
            if (ancestorKey == null) {
                Logs.APP_LOG.warn("Could not find ancestor for " + ri.getRevID());
                return;
            }
            ri.setAncestor(ancestorKey);
            if (link.isCopy()) ri.setCopySource(ancestorKey);
            if (link.isMove()) ri.setMoveSource(ancestorKey);
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Scans E_ANCESTORLINK_TO_REVID under this revision's id. Each key holds the ancestor revid
     * and the link type, followed by the descendant revid. Each copy link adds a destination. A
     * move link overwrites the move destination, so only the last move found stays on ri.
     */
    private void fillDescendents(CommonFileRevision ri) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            cu.append(CommonSchema.E_ANCESTORLINK_TO_REVID);
            int prefixLength = cu.length();
            cu.append(ri.getRevID());
            int pl = cu.length();
            while (db.next(cu, pl)) {
                // Parsing starts at prefixLength, so fromCu reads the ancestor revid and the link
                // type as one link.
                AncestorLink link = AncestorLink.fromCu(cu, prefixLength);
                // skipLong(pl) steps over the link type to reach the descendant revid.
                int descendantid = (int)cu.longAt(cu.skipLong(pl));
                if (link.isCopy()) ri.addCopyDestination(getKey(descendantid));
                if (link.isMove()) ri.setMoveDest(getKey(descendantid));
            }
        }
        catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * A revid of -1 is only logged and gives null. Otherwise the key is rebuilt from the revkey
     * row, with the pathid resolved through pathDB.
     */
    public RevInfoKey getKey(int revid) throws DbException {
        try {
            if (revid == -1) {
                Logs.APP_LOG.warn("Attempt to load key for invalid revision");
                return null;
            }

            EavEntityCu eav = makeEav(revid);
            _Cu revkey = _Cu.alloc();
            eav.getValue(CommonSchema.RevInfo.A_REVKEY, revkey);
            long pathid = revkey.longAt(0);
            String revision = revkey.stringAt(revkey.skipLong(0));
            return new RevInfoKey(new Path(stringTables.pathDB.get(pathid)), revision);
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Reads whatever id is stored under atr, defaulting to 0, and resolves it in the table passed
     * in. load uses it for comments.
     */
    private String getStringFromTable(EavEntityCu eav, _Attribute atr, UniqueStringTable table)
            throws IOException, DbException {
        long pathid = eav.getLong(atr, 0);
        return table.get(pathid);
    }

    /**
     * Returns the new revid. The order matters: the revid is allocated first, the path and revkey
     * indexes are written before findBestPredecessor runs (which is why that search skips its own
     * revid), and the branch head and branch-with flags are updated only once the predecessor is
     * known. Any IOException is rethrown as DbException, after any writes already made.
     */
    public int insertNew(CommonFileRevisionInput ri, AncestorLink ancestorLink, boolean storeHunks)
            throws DbException {
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            // Every row written below is keyed by this id, so it is allocated before anything
            // else.
            int revid = allocateNewRevID();
            String branch = ri.getBranch();

            // For a branch-point link, this branch is recorded on the ancestor first. Its extent
            // row and, outside SVN mode, its head marker exist before this revision's own head
            // update runs.
            if (ancestorLink != null && ancestorLink.isBranchPoint()) {
                int aid = ancestorLink.getRevid();
                addBranchpoints(aid, getAncestorOf(aid), Collections.singleton(branch), ri);
            }

            // pathid is interned from the path as given and kept as A_PATHID for display.
            // fullpathid, from addPathId, is the lookup id and is case-folded when paths are
            // case-insensitive.
            long pathid = stringTables.pathDB.add(ri.getPath().getPath());

            long fullpathid = addPathId(ri.getPath());

            // dirid is the parent directory's lookup id. It feeds A_FULLDIR and
            // E_FULLDIR_TO_REVID.
            long dirid = addPathId(ri.getPath().getParent());
            // Locale.US lowercasing keeps index keys the same whatever the default locale is.
            // Under a Turkish locale, for instance, "I" would lowercase to a dotless i.
            long lcfilenameid = stringTables.lcfilenameDB.add(ri.getPath().getName().toLowerCase(Locale.US));
            long cmtid = stringTables.commentDB.add(ri.getComment());

            EavEntityCu eav = makeEav(revid);
            // Built in the same fullpathid, revision layout that getRevId probes and that load and
            // getKey read back.
            _Cu revkey = _Cu.alloc().append(fullpathid).append(ri.getRevision());
            eav.updateValueIndex(CommonSchema.RevInfoIndexes.I_REVKEY, revkey);

            // Update the reverse path lookup indexs with revid
            // Index fullpathid to RevID
            cu.clear(); cu.append(CommonSchema.E_PATH_ID_TO_REVID).append(fullpathid).append(revid);
            db.insert(cu);

            // Index by lcfilename to revid
            cu.clear(); cu.append(CommonSchema.E_LCFILENAMEID_TO_REVID).append(lcfilenameid).append(revid);
            db.insert(cu);

            if (ancestorLink != null) {
                // The link value is the ancestor revid followed by the link type, which is exactly
                // what AncestorLink.fromCu parses in fillAncestor and fillDescendents.
                cu.clear(); cu.append(ancestorLink.getRevid()).append(ancestorLink.getType());
                eav.updateValueIndex(CommonSchema.RevInfoIndexes.I_ANCESTORLINK, cu);
            }

            // Now set up the linear ancestor/ predecessor links
            Integer predecessor;
            // A direct ancestor link is taken as the predecessor as it stands. Any other case
            // searches the path and branch indexes.
            if (ancestorLink != null && ancestorLink.isDirect()) {
                predecessor = ancestorLink.getRevid();
            }
            else {
                predecessor = findBestPredecessor(revid, fullpathid, branch);
            }
            // Links both ways: this revision gets A_PREDECESSOR, and the predecessor gets
            // A_SUCCESSOR. findBestPredecessor treats a revision without a successor as an open
            // chain end, so writing the successor here closes it.
            if (predecessor != null) {
                int preid = predecessor.intValue();
                EavEntityCu preEav;
                eav.updateInt(CommonSchema.RevInfo.A_PREDECESSOR, preid);
                preEav = makeEav(preid);
                // note - we assume preEav exists because we got the revid from the index
                preEav.updateInt(CommonSchema.RevInfo.A_SUCCESSOR, revid);
            }
            insertAuthor(revid, ri.getAuthor());
            eav.updateLongIndex(CommonSchema.RevInfoIndexes.I_DATE, ri.getDate());
            // Long.MAX_VALUE marks the revision as still current. A later revision that takes this
            // one as predecessor overwrites it in updateExtantDate.
            eav.updateLongIndex(CommonSchema.RevInfoIndexes.I_DATE_END, Long.MAX_VALUE);
            eav.updateLongIndex(CommonSchema.RevInfoIndexes.I_COMMENT, cmtid);
            eav.updateString(CommonSchema.RevInfo.A_BRANCH, branch);
            eav.updateLong(CommonSchema.RevInfo.A_FULLDIR, dirid);
            eav.updateLong(CommonSchema.RevInfo.A_PATHID, pathid);
            eav.updateBoolean(CommonSchema.RevInfo.A_ISBINARY, ri.isBinary());

            // a dead revision is never counted as added
            boolean isAdded = ri.isAdded() && !ri.isDead();
            boolean isDeleted = ri.isDead();
            eav.updateBoolean(CommonSchema.RevInfo.A_ISADDED, isAdded);
            // updateBooleanIndex writes a row only when the flag is true. A false flag adds
            // nothing to the index.
            updateBooleanIndex(CommonSchema.E_ISADDED_TO_REVID, isAdded, revid);
            eav.updateBoolean(CommonSchema.RevInfo.A_ISDELETED, isDeleted);
            updateBooleanIndex(CommonSchema.E_ISDELETED_TO_REVID, isDeleted, revid);
            eav.updateBoolean(CommonSchema.RevInfo.A_ISMOVED, ri.isMove());
            eav.updateBoolean(CommonSchema.RevInfo.A_ISCOPIED, ri.isCopy());
            eav.updateBoolean(CommonSchema.RevInfo.A_ISMODIFY, ri.isModify());
            eav.updateBoolean(CommonSchema.RevInfo.A_ISTRUNKLIKE, ri.isTrunkLike());
            updateBooleanIndex(CommonSchema.E_ISTRUNKLIKE_TO_REVID, ri.isTrunkLike(), revid);
            eav.updateInt(CommonSchema.RevInfo.A_FILETYPE, ri.getFileType());


            // and the line info
            cu.clear();
            // Binary revisions store 0 lines and 0 added, with removed set to the predecessor's
            // line count. A predecessor of 300 lines gives 0, 0, 300. Without a predecessor, the
            // removed count given in ri is used.
            if (ri.isBinary()) {
                if (predecessor != null) {
                    cu.append(0l).append(0l).append(getLineCount(predecessor.intValue()));
                }
                else {
                    cu.append(0l).append(0l).append(ri.getLinesRemoved());
                }
            } else {
                cu.append(ri.getLineCount()).append(ri.getLinesAdded()).append(ri.getLinesRemoved());
            }
            eav.updateValue(CommonSchema.RevInfo.A_LINEDATA, cu);

            // The changeset id is optional and is indexed only when present.
            String csid = ri.getChangeSetId();
            if (csid != null) {
                eav.updateStringIndex(CommonSchema.RevInfoIndexes.I_CSID, csid);
            }

            // add revid to the directory
            cu.clear();
            cu.append(CommonSchema.E_FULLDIR_TO_REVID);
            cu.append(dirid).append(revid);
            db.insert(cu);

            // Runs after the revision's own rows exist. It walks every ancestor directory up to
            // the root.
            updateParentPaths(ri, revid);

            CommonDirInfoDAO diDao = new CommonDirInfoDAO(dbh, stringTables, caseSensitive);

            // File type 1 is registered with its parent as a file and type 2 as a directory. Any
            // other type changes no parent directory info.
            if (ri.getFileType() == 1) {
                diDao.addFileToParent(ri.getPath());
            } else if (ri.getFileType() == 2) {
                diDao.addDirToParent(ri.getPath());
            }

            // in SVN mode an unmodified branch point copy is indexed as unmodified on its branch

            boolean modifiedOnBranch, unmodOnBranch;
            // Exactly one of the two branch indexes receives the revid. Only an SVN branch-point
            // copy without modification goes to the unmodified index. findBestPredecessor searches
            // both.
            if (svnMode) {
                if (ancestorLink != null && ancestorLink.isBranchPoint() && !ri.isModify()) {
                    modifiedOnBranch = false; unmodOnBranch = true;
            } else {
                    modifiedOnBranch = true; unmodOnBranch = false;
             }
            } else {
                    modifiedOnBranch = true; unmodOnBranch = false;
            }
            if (modifiedOnBranch) {
                cu.clear().append(CommonSchema.E_MOD_ON_BRANCH_TO_REVID); cu.append(branch).append(revid);
                db.insert(cu);
            } else if (unmodOnBranch) {
                cu.clear().append(CommonSchema.E_UNMOD_ON_BRANCH_TO_REVID); cu.append(branch).append(revid);
                db.insert(cu);
            }

            // Moves the head marker of this branch from the predecessor, or from a direct or
            // branch-point ancestor, onto the new revision.
            updateBranchHead(revid, ancestorLink, predecessor, branch);
            boolean isAddedOnBranch;
            // In SVN mode, an add reached through a non-direct ancestor link is not counted as an
            // add on the branch. Every other combination keeps isAdded as it is.
            if (ancestorLink != null) {
                if (svnMode) {
                    isAddedOnBranch = isAdded && ancestorLink.isDirect();
                } else {
                    isAddedOnBranch = isAdded;
                }
            } else {
                isAddedOnBranch = isAdded;
            }
            // Marks this revision and every revision down its predecessor chain as belonging to a
            // branch with adds or deletes.
            if (isAddedOnBranch) copyBranchWithXBackward(CommonSchema.E_BRANCH_WITH_ADDS_TO_REVID, revid, branch);
            if (isDeleted) copyBranchWithXBackward(CommonSchema.E_BRANCH_WITH_DELETES_TO_REVID, revid, branch);
            // Closes the predecessor's end date and the branch-point extent with this revision's
            // date.
            updateExtantDate(predecessor, ancestorLink, branch, ri.getDate());
            // A flag already set on the predecessor carries forward. If the predecessor is in
            // E_BRANCH_WITH_DELETES for this branch, the new revid is added there too.
            if (predecessor != null) {
                int aid = predecessor.intValue();
                copyBranchWithXForward(CommonSchema.E_BRANCH_WITH_ADDS_TO_REVID, revid, aid, branch);
                copyBranchWithXForward(CommonSchema.E_BRANCH_WITH_DELETES_TO_REVID, revid, aid, branch);
            }
            // Passes the net change linesAdded minus linesRemoved, for example 12 minus 5 = 7, as
            // the bucket line change.
            insertIntoBucketData(ri, ri.getBranch(), false, ri.getAuthor());

            // Hunks are written only on request. getHunks on a revision without them returns an
            // empty list.
            if (storeHunks) {
                setHunks(revid, ri.getHunks());
            }


            return revid;
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * A null list stores nothing. Each row holds E_DIFFHUNKS, the revid and the batch size,
     * followed by from, fromCount, to and toCount for each hunk in the batch. 120 hunks become
     * three rows of 50, 50 and 20.
     */
    public void setHunks(int revid, List<Hunk> hunks) throws IOException, DbException {
        if (hunks != null) {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            // endIndex is capped at the list size, so the last batch may be shorter than
            // HUNK_BATCHSIZE.
            for (int index = 0; index < hunks.size(); index += HUNK_BATCHSIZE) {
                int endIndex = Math.min(hunks.size(), index + HUNK_BATCHSIZE);
                List<Hunk> subList = hunks.subList(index, endIndex);
                cu.clear().append(CommonSchema.E_DIFFHUNKS).append(revid).append(subList.size());
                for (Hunk hunk : subList) {
                    cu.append(hunk.getFrom()).append(hunk.getFromCount()).append(hunk.getTo()).append(hunk.getToCount());
                }
                db.insert(cu);
            }
        }
    }

    /**
     * Reads every E_DIFFHUNKS row of the revid. Each row starts with its hunk count, followed by
     * that many groups of four values, and all rows are concatenated into one list in scan order.
     */
    public List<Hunk> getHunks(int revid) throws DbException {

        List<Hunk> hunks = new ArrayList<Hunk>();
        _ItemSpace db = dbh.get();
        _Cu cu = _Cu.alloc();

        try {
            cu.append(CommonSchema.E_DIFFHUNKS).append(revid);
            int pk = cu.length();
            while (db.next(cu, pk)) {
                int length = (int) cu.longAt(pk);
                int offset = cu.skipLong(pk);
                for (int i = 0; i < length; i += 1) {

                    int from = (int) cu.longAt(offset);
                    offset = cu.skipLong(offset);
                    int fromCount = (int) cu.longAt(offset);
                    offset = cu.skipLong(offset);
                    int to = (int) cu.longAt(offset);
                    offset = cu.skipLong(offset);
                    int toCount = (int) cu.longAt(offset);
                    offset = cu.skipLong(offset);

                    // Values are stored as from, fromCount, to, toCount, but the Hunk constructor
                    // takes from, to, fromCount, toCount, so the arguments are reordered here.
                    Hunk hunk = new Hunk(from, to, fromCount, toCount);
                    hunks.add(hunk);
                }
            }
            return hunks;
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * The date is built from ri's epoch milliseconds. linecountAdjustment is a change relative to
     * what the graph already holds.
     */
    private void updateBucketData(CommonFileRevision ri, int linecountAdjustment) throws DbException {
        updateBucketData(ri.getPath(), ri.getBranch(), new Date(ri.getDate()), linecountAdjustment, ri.getAuthor(), ri.isTrunkLike());
    }


    /**
     * A branch point contributes the revision's full line count to the new branch, with trunk-like
     * false. An ordinary revision contributes linesAdded minus linesRemoved.
     */
    private void insertIntoBucketData(CommonFileRevisionInput ri, String branch, boolean branchPoint, String commitAuthor) throws DbException {
        Date date = new Date(ri.getDate());
        if (branchPoint) {
            insertIntoBucketData(ri.getPath(), branch, date, + ri.getLineCount(), commitAuthor, false);
        } else {
            int linecount = (ri.getLinesAdded() - ri.getLinesRemoved());
            insertIntoBucketData(ri.getPath(), branch, date, linecount, commitAuthor, ri.isTrunkLike());
        }
    }

    private void insertIntoBucketData(Path path, String branch, Date date, int lineChange, String commitAuthor, boolean isTrunklike) throws DbException {
        getBucketGraph().addRevision(path, branch, date, lineChange, commitAuthor, isTrunklike);
    }

    private void updateBucketData(Path path, String branch, Date date, int lineChange, String commitAuthor, boolean isTrunklike) throws DbException {
        getBucketGraph().updateRevision(path, branch, date, lineChange, commitAuthor, isTrunklike);
    }

    /**
     * Fails in two ways. The key may be absent from the revkey index, or the index may give a
     * revid whose entity row is missing.
     */
    private EavEntityCu getUpdateEAV(RevInfoKey key) throws DbException {
        try {
            int revid = getRevId(key);
            if (revid == -1) {
                throw new DbException("Unable to update revision " +key + " because it is not currently in the database");
            }
            EavEntityCu eav = makeEav(revid);
            if (!eav.exists()) {
                throw new DbException("Unable to update revision " + key + " because it does not exist");
            }
            return eav;
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * The revid is read back from the first component of the entity's primary key.
     */
    public void updateAuthor(RevInfoKey key, String newAuthor) throws DbException {
        try {
            EavEntityCu eav = getUpdateEAV(key);
            String oldAuthor = eav.getString(CommonSchema.RevInfo.A_AUTHOR, null);
            int revid = (int)eav.getPk().longAt(0);
            updateAuthorField(revid, oldAuthor, newAuthor);
        }
        catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * Nulls become DEFAULT_AUTHOR before the comparison, so changing null to null is a no-op. The
     * comparison is case-sensitive, so "Bob" to "bob" still rewrites the attribute and deletes and
     * re-inserts the same lowercase index key.
     */
    private void updateAuthorField(int revid, String oldAuthor, String newAuthor) throws DbException {
        if (oldAuthor == null) oldAuthor = DEFAULT_AUTHOR;
        if (newAuthor == null) newAuthor = DEFAULT_AUTHOR;
        if (oldAuthor.equals(newAuthor)) return;
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            cu.append(CommonSchema.RevInfo.ENTITY).append(revid); cu.append(CommonSchema.RevInfo.A_AUTHOR);
            int len = cu.length();
            cu.append(newAuthor);
            // The prefix up to len (entity, revid, attribute) is kept, and the new author after it
            // becomes the stored value.
            db.update(cu, len);
            // The old index row is deleted before the new one is inserted. When both lowercase to
            // the same key, the insert restores it.
            cu.clear(); cu.append(CommonSchema.E_AUTHOR_TO_REVID); cu.append(oldAuthor.toLowerCase(Locale.US));
            cu.append(revid);
            db.delete(cu);
            cu.clear(); cu.append(CommonSchema.E_AUTHOR_TO_REVID); cu.append(newAuthor.toLowerCase(Locale.US));
            cu.append(revid);
            db.insert(cu);
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * The new comment is interned and its id replaces the old one in the index. The old comment
     * string stays in commentDB.
     */
    public void updateComment(RevInfoKey key, String newComment) throws DbException {
        try {
            EavEntityCu eav = getUpdateEAV(key);
            long cmtid = stringTables.commentDB.add(newComment);
            eav.updateLongIndex(CommonSchema.RevInfoIndexes.I_COMMENT, cmtid);
        }
        catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * revInfo must still hold the old line counts, because the bucket adjustment is the new net
     * change minus the old one. Old +10 -4 and new +12 -2 give 10 minus 6, an adjustment of 4.
     */
    public void updateLineCount (RevInfoKey key, CommonFileRevision revInfo,
                                 int lineCount, int linesAdded, int linesRemoved) throws DbException {
        try {
            EavEntityCu eav = getUpdateEAV(key);
            _Cu cu = _Cu.alloc();
            cu.append(lineCount).append(linesAdded).append(linesRemoved);
            eav.updateValue(CommonSchema.RevInfo.A_LINEDATA, cu);
            updateBucketData(revInfo, linesAdded-linesRemoved - (revInfo.getLinesAdded() - revInfo.getLinesRemoved()));
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Re-indexes the date and then sets the predecessor's end date and any branch-point extent to
     * the new date. The revision's own end date and the bucket graph are not touched here.
     */
    public void updateDate(RevInfoKey key, long newDate) throws DbException {
        try {
            EavEntityCu eav = getUpdateEAV(key);
            int revid = (int) eav.getPk().longAt(0);
            eav.updateLongIndex(CommonSchema.RevInfoIndexes.I_DATE, newDate);
            AncestorLink ancestorLink = getAncestorOf(revid);
            Integer predecessor = getPredecessorOf(revid);
            String branch = eav.getString(CommonSchema.RevInfo.A_BRANCH, null);
            updateExtantDate(predecessor, ancestorLink, branch, newDate);
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Update the commit id field
     * @param revid
     * @param csid
     */
    public void updateCSID(int revid, String csid) throws DbException {
        // A null csid is ignored. The revid is not checked for an existing entity row.
        try {
            if (csid != null) {
                EavEntityCu eav = makeEav(revid);
                eav.updateStringIndex(CommonSchema.RevInfoIndexes.I_CSID, csid);
            }
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * For a file the walk starts at its parent. For type 2 (a directory) it starts at the path
     * itself. /a/b/c.txt visits /a/b, /a and then the root. At each level it indexes the directory
     * to this revid and to the file's path id, and widens the directory's subtree date range.
     */
    private void updateParentPaths(CommonFileRevisionInput ri, int revid) throws IOException, DbException {
        _ItemSpace db = dbh.get();
        _Cu cu = _Cu.alloc();
        long fullpathid = getPathId(ri.getPath());
        Path path = ri.getPath();
        if (ri.getFileType() != 2) {
            path = path.getParent();
        }
        long date = ri.getDate();
        MinMaxLongRange minmax = new MinMaxLongRange();

        do {
            long parentid = addPathId(path);
            cu.clear(); cu.append(CommonSchema.E_PARENTPATHS_TO_REVID); cu.append(parentid).append(revid);
            db.insert(cu);
            cu.clear(); cu.append(CommonSchema.E_PARENTPATHS_TO_PATHID); cu.append(parentid).append(fullpathid);
            db.insert(cu);
            // Update the daterange
            cu.clear(); cu.append(CommonSchema.DirInfo.ENTITY).append(parentid);
            cu.append(CommonSchema.DirInfo.A_SUBTREE_DATERANGE); int pl = cu.length();
            // A directory with no stored range is reset, so the range starts from this date alone.
            if (db.next(cu,pl)) {
                minmax.readFromCursor(cu, pl);
            }
            else {
                minmax.reset();
            }
            // The range row is rewritten only when add reports that the date widened it.
            if (minmax.add(date)) {
                cu.setLength(pl); minmax.writeToCursor(cu); db.update(cu, pl);
            }
            // The root itself is processed, and then the loop ends.
            if (path.isRoot()) {
                path = null;
            } else {
                path = path.getParent();
            }

        } while (path != null);

    }

    /**
     * Intersects the revisions on this path with those on the branch, modified or not. It walks
     * them from the highest revid down and returns the first one with no A_SUCCESSOR, which is the
     * newest open chain end. Returns null when none qualifies.
     */
    private Integer findBestPredecessor(int revid, long pathid, String branch) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            AndQuery3 q = new AndQuery3();
            q.addClause(new TermQuery3(CommonSchema.E_PATH_ID_TO_REVID, pathid, null));
            OrQuery3 onBranch = new OrQuery3();
            onBranch.addClause(new TermQuery3(CommonSchema.E_MOD_ON_BRANCH_TO_REVID, branch, null));
            onBranch.addClause(new TermQuery3(CommonSchema.E_UNMOD_ON_BRANCH_TO_REVID, branch, null));
            q.addClause(onBranch);
            _ItemSpace revids = q.asItemSpace(db, null);
            _Cu cu2 = _Cu.alloc();
            _Cu cu = _Cu.alloc().appendInfinity();
            while (revids.previous(cu)) {
                int predecessorId = (int) cu.longAt(0);
                // insertNew has already indexed the new revid under its path, so it shows up here
                // and has to be skipped.
                if (predecessorId == revid) {
                    continue;
                }
                cu2.clear().append(CommonSchema.RevInfo.ENTITY).append(predecessorId).append(CommonSchema.RevInfo.A_SUCCESSOR);
                int pl = cu2.length();
                // No successor row means this revision still ends the chain and can take the new
                // one.
                if (!db.next(cu2, pl)) {
                    return predecessorId;
                }
            }
        }
        catch (IOException e) {
            throw new DbException(e);
        }
        return null;
    }

    /**
     * Sets the predecessor's end date to date. For a branch-point ancestor, it replaces that
     * branch's extent row, which addBranchpoints starts at Long.MAX_VALUE, with date.
     */
    private void updateExtantDate(Integer predecessor, AncestorLink ancestorLink, String branch, long date) throws IOException, DbException {
        _ItemSpace db = dbh.get();
        if (predecessor != null) {
            EavEntityCu aEav = makeEav(predecessor);
            aEav.updateLongIndex(CommonSchema.RevInfoIndexes.I_DATE_END, date);
        }
        if (ancestorLink != null && ancestorLink.isBranchPoint()) {
            _Cu cu = _Cu.alloc();
            cu.append(CommonSchema.RevInfo.ENTITY).append(ancestorLink.getRevid());
            cu.append(CommonSchema.RevInfo.A_BRANCH_POINT_EXTENT);
            cu.append(branch);
            int pl = cu.length();
            cu.append(date);
            db.update(cu, pl);
        }
    }

    /**
     * The author attribute keeps its original case, while the reverse index key is lowercased with
     * Locale.US so lookups ignore case.
     */
    private void insertAuthor(int revid, String author) throws IOException, DbException {
        if (author == null) author = DEFAULT_AUTHOR;
        _ItemSpace db = dbh.get();
        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.RevInfo.ENTITY).append(revid); cu.append(CommonSchema.RevInfo.A_AUTHOR).append(author);
        db.insert(cu);
        // and now the reverse index, which is lcname, revid.
        cu.clear();
        cu.append(CommonSchema.E_AUTHOR_TO_REVID);
        cu.append(author.toLowerCase(Locale.US)); cu.append(revid);
        db.insert(cu);
    }

    /**
     * Inserts the flag row for revid and then for each predecessor in turn, stopping where no
     * predecessor is recorded. The cost grows with the length of the chain.
     */
    private void copyBranchWithXBackward(_EntityClass entity, int revid, String branch) throws IOException, DbException {
        _Cu cu = _Cu.alloc();
        while (revid != -1) {
            _ItemSpace db = dbh.get();
            cu.clear(); cu.append(entity).append(branch).append(revid);
            db.insert(cu);
            Integer preid = getPredecessorOf(revid);
            if (preid == null) break;
            revid = preid.intValue();
        }
    }

    /**
     * Returns null when no branch attribute is stored.
     */
    public String getBranchOf(int revid) throws DbException {
        try {
            EavEntityCu eav = makeEav(revid);
            return eav.getString(CommonSchema.RevInfo.A_BRANCH, null);
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Returns the first ancestor link row, or null when the revision has none.
     */
    public AncestorLink getAncestorOf(int revid) throws IOException, DbException {
        _ItemSpace db = dbh.get();
        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.RevInfo.ENTITY).append(revid); cu.append(CommonSchema.RevInfo.A_ANCESTOR_LINK);
        int pl = cu.length();
        if (db.next(cu, pl)) {
            return AncestorLink.fromCu(cu,pl);
        }
        return null;
    }

    /**
     * Returns null when no predecessor is recorded, which callers use as the end of a chain.
     */
    public Integer getPredecessorOf(int revid) throws IOException, DbException {
        _ItemSpace db = dbh.get();
        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.RevInfo.ENTITY).append(revid); cu.append(CommonSchema.RevInfo.A_PREDECESSOR);
        int pl = cu.length();
        if (db.next(cu, pl)) {
            int preid = (int) cu.longAt(pl);
            return Integer.valueOf(preid);
        }
        return null;
    }


    /**
     * The new revision gets the flag row only when aid already has one for this branch.
     */
    private void copyBranchWithXForward(_EntityClass entity, int revid, int aid, String branch) throws IOException, DbException {
        _ItemSpace db = dbh.get();
        _Cu cu = _Cu.alloc();
        cu.append(entity).append(branch).append(aid);
        if (db.exists(cu)) {
                cu.clear(); cu.append(entity).append(branch).append(revid);
                db.insert(cu);
        }
    }

    /**
     * Each branch name not yet recorded on revid gets a branch-points row and an extent row
     * starting at Long.MAX_VALUE. Outside SVN mode it also gets the branch-point index row and
     * revid becomes that branch's head. In CVS mode the full line count also goes to the bucket
     * graph. Names already present are skipped, and each element is cast to String.
     */
    public void addBranchpoints(int revid, AncestorLink ancestorLink, Collection branchpoints, CommonFileRevisionInput ri)
            throws DbException {
        try {
            Integer predecessor = getPredecessorOf(revid);
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            _Cu cu2 = _Cu.alloc();
            cu.append(CommonSchema.RevInfo.ENTITY).append(revid); cu.append(CommonSchema.RevInfo.A_BRANCH_POINTS);
            int pl = cu.length();
            Iterator i  = branchpoints.iterator();
            while (i.hasNext()) {
                String bp = (String)i.next();
                // Cuts back to the attribute prefix so that each name replaces the previous one.
                cu.setLength(pl); cu.append(bp);
                if (!db.exists(cu)) {
                    db.insert(cu);
                    cu2.clear(); cu2.append(CommonSchema.RevInfo.ENTITY).append(revid);
                    cu2.append(CommonSchema.RevInfo.A_BRANCH_POINT_EXTENT);
                    cu2.append(bp).append(Long.MAX_VALUE);
                    db.insert(cu2);

                    if (!svnMode) {
                        cu2.clear(); cu2.append(CommonSchema.E_BP_ON_BRANCH_TO_REVID).append(bp);
                        cu2.append(revid); db.insert(cu2);
                        // revid becomes the head of branch bp, and the head markers of its
                        // predecessor and ancestor on bp are removed.
                        updateBranchHead(revid, ancestorLink, predecessor, bp);
                    }

                    if (cvsMode) {
                        insertIntoBucketData(ri, bp, true, ri.getAuthor());
                    }

                }
            }
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Removes the branch head marker from the predecessor, and from a direct or branch-point
     * ancestor unless it is the predecessor. Then it marks revid as head both in this branch and
     * in the any-branch set.
     */
    private void updateBranchHead(int revid, AncestorLink ancestorLink, Integer predecessor, String branch)
            throws IOException, DbException {
        if (predecessor != null) {
            deleteBranchHeadInfo(predecessor, branch);
        }
        if (ancestorLink != null && (ancestorLink.isDirect() || ancestorLink.isBranchPoint())) {
            int aid = ancestorLink.getRevid();
            // Avoids a second delete when the ancestor and the predecessor are the same revision.
            boolean alreadyDone = predecessor != null && aid == predecessor.intValue();
            if (!alreadyDone) deleteBranchHeadInfo(aid, branch);
                }
        _ItemSpace db = dbh.get();
        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.E_HEAD_IN_BRANCH_TO_REVID); cu.append(branch); cu.append(revid);
        db.insert(cu);
        cu.clear().append(CommonSchema.E_HEAD_IN_ANY_BRANCH_REVIDS).append(revid);
        db.insert(cu);
    }



    /**
     * Does nothing when revid is not head of this branch. The branch marker is deleted before
     * isHeadInAnyBranch runs, otherwise that check would still find it and the any-branch row
     * would never be removed.
     */
    private void deleteBranchHeadInfo(int revid, String branch) throws IOException, DbException {
        _ItemSpace db = dbh.get();
        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.E_HEAD_IN_BRANCH_TO_REVID); cu.append(branch); cu.append(revid);
        if (db.exists(cu)) {
            db.delete(cu);

            if (!isHeadInAnyBranch(revid)) {
                cu.clear().append(CommonSchema.E_HEAD_IN_ANY_BRANCH_REVIDS).append(revid);
                db.delete(cu);
            }

        }

    }

    /**
     * Checks the revision's own branch first and then each branch recorded in its A_BRANCH_POINTS.
     * A head marker in any other branch is not looked for.
     */
    private boolean isHeadInAnyBranch(int revid) throws IOException, DbException {
        _ItemSpace db = dbh.get();
        _Cu cu = _Cu.alloc();
        _Cu cu2 = _Cu.alloc();
        cu.append(CommonSchema.RevInfo.ENTITY).append(revid).append(CommonSchema.RevInfo.A_BRANCH);
        int cupl = cu.length();
        if (db.next(cu, cupl)) {
            String br = cu.stringAt(cupl);
            cu2.clear().append(CommonSchema.E_HEAD_IN_BRANCH_TO_REVID).append(br).append(revid);
            if (db.exists(cu2)) return true;
        }
        cu.clear(); cu.append(CommonSchema.RevInfo.ENTITY).append(revid).append(CommonSchema.RevInfo.A_BRANCH_POINTS);
        cupl = cu.length();
        while (db.next(cu, cupl)) {
            String pb = cu.stringAt(cupl);
            cu2.clear().append(CommonSchema.E_HEAD_IN_BRANCH_TO_REVID).append(pb).append(revid);
            if (db.exists(cu2)) return true;
        }
        return false;
    }

    /**
     * A false value writes nothing and removes no existing row.
     */
    private void updateBooleanIndex(_EntityClass idx, boolean val, int revid) throws IOException, DbException {
        _ItemSpace db = dbh.get();
        if (val) {
            _Cu cu = _Cu.alloc(); cu.append(idx).append(revid);
            db.insert(cu);
        }
    }

    /**
     * Writes the tag both on the revision and in the tag-to-revid index, interning the tag name if
     * it is new.
     */
    public void addTagData(int revid, String tag) throws DbException {
        _ItemSpace db = dbh.get();
        try {
            long tagid = stringTables.tagDB.add(tag);
            _Cu cu = _Cu.alloc();
            cu.clear(); cu.append(CommonSchema.RevInfo.ENTITY).append(revid);
            cu.append(CommonSchema.RevInfo.A_TAGS).append(tagid);
            db.insert(cu);
            cu.clear().append(CommonSchema.E_TAG_TO_REVID).append(tagid).append(revid);
            db.insert(cu);
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Deletes both rows. The tag id comes from add, so an unknown tag name gets interned.
     */
    public void removeTagData(int revid, String tag) throws DbException {
        _ItemSpace db = dbh.get();
        try {
            long tagid = stringTables.tagDB.add(tag);
            _Cu cu = _Cu.alloc();
            cu.clear().append(CommonSchema.E_TAG_TO_REVID).append(tagid).append(revid);
            db.delete(cu);
            cu.clear();
            cu.append(CommonSchema.RevInfo.ENTITY).append(revid);
            cu.append(CommonSchema.RevInfo.A_TAGS).append(tagid);
            db.delete(cu);
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * used when dropping a tag, to quickly remove the associated revisions
     * @param tag
     */
    public void removeTag(String tag) throws DbException {
        // A tag that was never interned returns at once. Otherwise every E_TAG_TO_REVID row of the
        // tag is visited, and both the revision-side row and the index row are deleted.
        _ItemSpace db = dbh.get();
        try {
            long tagid = stringTables.tagDB.find(tag);
            if (tagid == -1) return;
            _Cu cu = _Cu.alloc();
            cu.append(CommonSchema.E_TAG_TO_REVID).append(tagid);
            int pl = cu.length();
            _Cu cu2 = _Cu.alloc();
            while (db.next(cu, pl)) {
                int revid = (int) cu.longAt(pl);
                cu2.clear().append(CommonSchema.RevInfo.ENTITY).append(revid);
                cu2.append(CommonSchema.RevInfo.A_TAGS).append(tagid);
                db.delete(cu2);
                db.delete(cu);
            }
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Makes the revision's tags equal to the given collection. Missing tags are added, and stored
     * tags not in it are removed from both sides. Stored ids {1,2} and given tags that resolve to
     * {2,3} insert 3 and delete 1.
     */
    public void updateTagData(int revid, Collection tags) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            TLongHashSet tagids = new TLongHashSet();
            Iterator i = tags.iterator();
            while (i.hasNext()) {
                String tag = (String)i.next();
                long tagid = stringTables.tagDB.add(tag);
                tagids.add(tagid);
                cu.clear(); cu.append(CommonSchema.RevInfo.ENTITY).append(revid);
                cu.append(CommonSchema.RevInfo.A_TAGS).append(tagid);
                // Rows already present are left alone, so repeating a tag is harmless.
                if (!db.exists(cu)) {
                    // insert tag to revid
                    db.insert(cu);
                    cu.clear().append(CommonSchema.E_TAG_TO_REVID).append(tagid).append(revid);
                    db.insert(cu);
                }
            }
            // now slip through the existing tags to see if anything's been removed.
            _Cu cu2 = _Cu.alloc();
            cu.clear();
            cu.append(CommonSchema.RevInfo.ENTITY).append(revid); cu.append(CommonSchema.RevInfo.A_TAGS);
            int pl = cu.length();
            while (db.next(cu, pl)) {
                long tagid = cu.longAt(pl);
                if (!tagids.contains(tagid)) {
                    // remove tag from revid
                    db.delete(cu);
                    cu2.clear().append(CommonSchema.E_TAG_TO_REVID).append(tagid).append(revid);
                    db.delete(cu2);
                }
            }
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Wraps the RevInfo entity for revid. The entity row may or may not exist, which callers check
     * with exists().
     */
    public EavEntityCu makeEav(int revid) throws IOException, DbException {
        _ItemSpace db = dbh.get();
        return new EavEntityCu(db, CommonSchema.RevInfo.ENTITY, revid);
    }

    /**
     * Inserts the bare entity row right away, so the next allocation sees this id as taken and
     * moves past it.
     */
    private int allocateNewRevID() throws IOException, DbException {
        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.RevInfo.ENTITY);
        int id = allocateId(cu);
        cu.clear().append(CommonSchema.RevInfo.ENTITY).append(id);
        _ItemSpace db = dbh.get();
        db.insert(cu);
        return id;
    }

    /**
     * Starting from infinity, previous finds the largest id under the prefix, and the new id is
     * one more. A last id of 41 gives 42, and an empty entity class gives 1. The long is narrowed
     * to int.
     */
    private int allocateId(_Cu cu) throws DbException, IOException {
        _ItemSpace db = dbh.get();
        int keyLength = cu.length();
        cu.appendInfinity();
        long id;
        if (db.previous(cu, keyLength)) {
            id = cu.longAt(keyLength)+1;
        }
        else {
            id = 1;
        }
        return (int) id;
    }

    //=================================================================================================================
    // Now some generic methods for use by corresponding Entity DAOs

    public void addRevidLongIndex(_EntityClass entityClass, long indexValue, int revid) throws DbException {
        // Writes entityClass, value, revid, the layout that getRevidsInLongIndexRange and
        // getIndexedRevIds read.
        try {
            _ItemSpace db = dbh.get();
            db.insert(_Cu.alloc().append(entityClass).append(indexValue).append(revid));
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Generic gateway that scans an index for revid values that are associated with property values in the given
     * range
     * @param entityClass
     * @param fromValue
     * @param toValue
     * @return An IntSet of found values
     * @throws DbException
     */
    public SortedIntSet getRevidsInLongIndexRange(_EntityClass entityClass, long fromValue, long toValue) throws DbException {
        // Both ends are inclusive. The scan starts at fromValue and stops at the first value above
        // toValue, so from 10 to 20 collects the revids stored with values 10 through 20.
        try {
            _ItemSpace db = dbh.get();
            SortedIntSet result = new SegmentedIntSet();
            _Cu cu = _Cu.alloc().append(entityClass);
            int keyLength = cu.length();
            cu.append(fromValue);
            while (db.next(cu, keyLength)) {
                long value = cu.longAt(keyLength);
                // Values come back in order, so the first value above toValue ends the scan.
                if (value > toValue) break;
                int revid = (int) cu.longAt(cu.skipLong(keyLength));
                result.set(revid);
            }
            return result;
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Collects the distinct index values in the range, not revids. A value shared by many
     * revisions appears once.
     */
    public TLongHashSet getLongIndexKeyRange(_EntityClass entityClass, long fromValue, long toValue) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            TLongHashSet result = new TLongHashSet();
            _Cu cu = _Cu.alloc().append(entityClass);
            int keyLength = cu.length();
            cu.append(fromValue);
            while (db.next(cu, keyLength)) {
                long value = cu.longAt(keyLength);
                if (value > toValue) break;
                result.add(value);
            }
            return result;
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }



    /**
     * Matches one exact value only, and returns its revids in scan order.
     */
    public TIntArrayList getIndexedRevIds(_EntityClass entityClass, long indexValue) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            TIntArrayList result = new TIntArrayList();
            _Cu index = _Cu.alloc().append(entityClass).append(indexValue);
            int pl = index.length();
            while (db.next(index, pl)) {
                int revid = (int) index.longAt(pl);
                result.add(revid);
            }
            return result;
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }



    /**
     * The path must already be interned. Otherwise this throws instead of adding the path. The row
     * is entityClass, pathId, value.
     */
    public void addPathLongProperty(_EntityClass entityClass, Path path, long value) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            long pathId = getPathId(path);
            if (pathId == -1) {
                throw new DbException("Unable to find path " + path + ", not in database");
            }
            _Cu cu = _Cu.alloc().append(entityClass);
            cu.append(pathId).append(value);
            db.insert(cu);
        }
        catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * Gets the largest value for the given property on the given path
     * @param entityClass
     * @param path
     * @param limitValue An upper limit or -1 if no limit
     * @param defaultValue Value to return if the path or no matching value is found
     * @return the largest value not above the limit, or the default value
     * @throws DbException
     */
    public long getPathLargestProperty(_EntityClass entityClass, Path path, long limitValue, long defaultValue) throws DbException {
        // Searching backward from limitValue + 1 keeps a value equal to the limit. With a limit of
        // 100 the search starts at 101, and a stored 100 is found. A limit of -1 searches from
        // infinity. An unknown path, or no value at or below the limit, gives defaultValue.
        try {
            _ItemSpace db = dbh.get();
            long value = defaultValue;
            long pathId = getPathId(path);
            if (pathId != -1) {
                _Cu pathIndex = _Cu.alloc().append(entityClass).append(pathId);
                int pl = pathIndex.length();
                if (limitValue != -1) {
                    pathIndex.append(limitValue + 1);
                } else {
                    pathIndex.appendInfinity();
                }
                if (db.previous(pathIndex, pl)) {
                    value = pathIndex.longAt(pl);
                }
            }
            return value;
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }



    /**
     * The row is propertyClass, revid, value. A revid may end up with several values, and
     * getLongProperty returns the first.
     */
    public void addRevIdLongProperty(_EntityClass propertyClass, int revid, long value) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc().append(propertyClass);
            cu.append(revid).append(value);
            db.insert(cu);
        }
        catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * Reads the first value stored under propertyClass and revid, or defaultValue when there is
     * none.
     */
    public long getLongProperty(_EntityClass propertyClass, int revid, long defaultValue) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc();
            int length = cu.clear().append(propertyClass).append(revid).length();
            long value = defaultValue;
            if (db.next(cu, length)) {
                value = cu.longAt(length);
            }
            return value;
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * The result holds the property values, each cast to int, not the input revids. Revids without
     * a value add nothing, and equal values collapse.
     */
    public SortedIntSet getLongProperySet(_EntityClass propertyClass, SortedIntSet revids) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            SortedIntSet result = new SegmentedIntSet();
            _Cu cu = _Cu.alloc();
            for (int revid = revids.nextSetBit(0); revid>= 0; revid = revids.nextSetBit(revid + 1)) {
                int length = cu.clear().append(propertyClass).append(revid).length();
                if (db.next(cu, length)) {
                    long value = cu.longAt(length);
                    result.set((int)value);
                }
            }
            return result;
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Throws for a missing revision. An absent attribute reads as 1.
     */
    public int getFileType(int revid) throws DbException {
        try {
            EavEntityCu eav = makeEav(revid);
            if (!eav.exists()) {
                throw new DbException("Attempt to load file type from non existent revid = " + revid);
            }
            int type = eav.getInt(CommonSchema.RevInfo.A_FILETYPE, 1);
            return type;
        } catch (IOException e) {
            throw new DbException(e);
        }

    }
    
    /**
     * Throws for a missing revision. An absent attribute reads as true.
     */
    public boolean isDeleted(int revid) throws DbException {
        try {
            EavEntityCu eav = makeEav(revid);
            if (!eav.exists()) {
                throw new DbException("Attempt to load isDeleted from non existent revid = " + revid);
            }
            boolean type = eav.getBoolean(CommonSchema.RevInfo.A_ISDELETED, true);
            return type;
        } catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * Returns only the first LINEDATA component, or 0 when no line data is stored. insertNew uses
     * it to fill a binary revision's removed count.
     */
    public int getLineCount(int revid) throws DbException {
        try {
            int lineCount = 0;
            EavEntityCu eav = makeEav(revid);
            if (!eav.exists()) {
                throw new DbException("Attempt to load line count from non existent revid = " + revid);
            }
            _Cu cu = _Cu.alloc();
            if (eav.getValue(CommonSchema.RevInfo.A_LINEDATA, cu)) {
                int pl = 0;
                lineCount = (int) cu.longAt(pl);
            }
            return lineCount;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * Called with the path id and the value that visitPathInTree found for that path.
     */
    public interface DirectoryTreeVisitor {
        public void visit(long pathid,  long csid) throws DbException;
    }

    /**
     * Traverses a directory tree (using the parentpaths index) and, for each path, visits the last
     * entry of the given entity class up to the given selector value.
     * @param path The path for the directory (paths for use in path references)
     * @param selectorClass entity class to select by
     * @param selectorValue property value, e.g. the timestamp
     * @param v Visitor called for each path found
     */
    public void visitRevisionTree(Path path, _EntityClass selectorClass,
                                  long selectorValue, DirectoryTreeVisitor v) throws DbException {
        // First visits every path indexed under path in E_PARENTPATHS_TO_PATHID, which
        // updateParentPaths fills for each ancestor directory. Then it visits path itself, unless
        // the first pass already covered it.
        try {
            _ItemSpace db = dbh.get();
            long dirId;
            _ItemSubspace pathids = null;

            // Visit all files in directory
            dirId = getPathId(path);
            if (dirId != -1) {
                pathids = new _ItemSubspace(db, _Cu.alloc().append(CommonSchema.E_PARENTPATHS_TO_PATHID).append(dirId));
                visitDirectoryTree(pathids, selectorClass, selectorValue, v);
            }

            // Visit the file
            long fileId = getPathId(path);
            if (fileId != -1) {
                _Cu cu = _Cu.alloc().append(fileId);
                // Skips the second visit when path is one of its own listed sub-paths.
                boolean alreadyVisited = pathids != null && pathids.exists(cu);
                if (!alreadyVisited)
                    visitPathInTree(cu, fileId, selectorClass, selectorValue, v);
            }

        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Visits each path id in the subspace, reusing cu2 as the probe key for each lookup.
     */
    private void visitDirectoryTree(_ItemSpace pathids, _EntityClass selectorClass, long selectorValue,
            DirectoryTreeVisitor v) throws IOException, DbException {
        _Cu cu = _Cu.alloc();
        _Cu cu2 = _Cu.alloc();

        while (pathids.next(cu)) {
            long pathId = cu.longAt(0);
            visitPathInTree(cu2, pathId, selectorClass, selectorValue, v);
        }
    }

    /**
     * Probes selectorClass, pathId, selectorValue with db.last. The value passed to the visitor is
     * the component right after the pathId prefix. No row means no visit.
     */
    private void visitPathInTree(_Cu cu, long pathId, _EntityClass selectorClass, long selectorValue,
                                 DirectoryTreeVisitor v) throws IOException, DbException {
        _ItemSpace db = dbh.get();

        // For path, select most recent revision with selectorClass selectorValue
        cu.clear().append(selectorClass).append(pathId);
        int pl = cu.length();
        cu.append(selectorValue);
        if (db.last(cu, pl)) {
            long csid = cu.longAt(pl);
            v.visit(pathId, csid);
        }
    }

    /**
     * Returns a sorted map of the revisions of the provided Path, keyed by revision number, pointing to the
     * internal revision identifiers
     *
     * @param path The Path of which you want to retrieve the revisions for
     * @return A sorted map of revision numbers to revids for the Path requested
     * @throws DbException Throws a Db exception if any error occurs during the retrieval of information required
     */
    public SortedMap<Long, Integer> getPathRevisions(Path path) throws DbException {
        // An unknown path gives an empty map. Revision strings are parsed with Long.valueOf, so a
        // non-numeric revision throws NumberFormatException. The TreeMap orders the result
        // numerically.
        _ItemSpace db = dbh.get();
        SortedMap<Long, Integer> result = new TreeMap<Long, Integer>();

        try {
            long pathId = getPathId(path);
            //If the pathId is -1 already then this Path doesn't exist within the database
            if (pathId != -1) {
                _Cu cu = _Cu.alloc();

                cu.append(CommonSchema.E_REVKEY_TO_REVID);
                cu.append(pathId);
                int pl = cu.length();
                while (db.next(cu, pl)) {
                    String revision = cu.stringAt(pl);
                    int revid = (int) cu.longAt(cu.skipString(pl));
                    result.put(Long.valueOf(revision), revid);
                }
            }
            return result;
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Returns the ReviewIds associated with the given set of RevIds
     * @param revids
     * @return A set of the review ids relating to these RevIds
     * @throws DbException
     */
    public Set getReviewsForRevids(TIntArrayList revids) throws DbException {
        // The insertion-ordered set keeps review ids in the order the revisions list them, and ids
        // repeated across revisions appear once.
        try {
            Set<Integer> reviews = new LinkedHashSet<Integer>();
            _Cu cu = _Cu.alloc();

            _k4ui8vIDB db = dbh.get();
            for (int i = 0; i < revids.size(); i++) {
                int revid = revids.get(i);
                cu.clear().append(CommonSchema.RevInfo.ENTITY).
                        append(revid).append(CommonSchema.RevInfo.A_REVIEWIDS);
                int pl = cu.length();
                while (db.next(cu, pl)) {
                    int reviewid = (int)cu.longAt(pl);
                    reviews.add(reviewid);
                }
            }

            return reviews;
        }
        catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * For every RevInfo entity, deletes everything stored beneath the attribute and then the
     * attribute row itself.
     */
    public void deleteAttribteOnAllRevisions(_Attribute attr) throws DbException {
        try {
            _k4ui8vIDB db = dbh.get();
            _ItemSpace revs = new _EntityItemSpace(db, _Cu.alloc(CommonSchema.RevInfo.ENTITY));
            _Cu cu = _Cu.alloc();
            _Cu row = _Cu.alloc();
            while (revs.next(cu)) {
                int revid = (int)cu.longAt(0);
                row.clear().append(CommonSchema.RevInfo.ENTITY)
                        .append(revid).append(attr);
                db.deleteSubspace(row);
                db.delete(row);
            }
        }
        catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Returns -1 when the path was never interned, which callers test for. Case-insensitive mode
     * looks up the Locale.US-lowercased path.
     */
    public long getPathId(Path path) throws DbException {
        long pathId;
        if (caseSensitive) {
            pathId = stringTables.pathDB.find(path.getPath());
        } else {
            pathId = stringTables.pathDB.find(path.getPath().toLowerCase(Locale.US));
        }
        return pathId;

    }

    /**
     * Interns the path, lowercased when paths are case-insensitive, and returns its id. The same
     * case rule as getPathId lets later lookups find it.
     */
    public long addPathId(Path path) throws DbException {
        long pathId;
        if (caseSensitive) {
            pathId = stringTables.pathDB.add(path.getPath());
        } else {
            pathId = stringTables.pathDB.add(path.getPath().toLowerCase(Locale.US));
        }
        return pathId;

    }

}
