/*
 * Stores and loads P4 revisions, leaving the shared revision record to CommonRevInfoDAO and adding
 * P4 indexes and properties keyed by revid. insertNew writes the common record first to obtain the
 * revid, then hangs change set, path, file-rev, property and job rows off it. load reads the same
 * rows back. Strings such as file types, job names and job field names are interned in the names
 * table, while descriptions and field values go in the job strings table, so rows hold long ids
 * instead of text. The class also keeps tag update times, directories, job records and hunks.
 */
package com.evbevex.fisheye.perforce.db;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.perforce.P4ChangeSet;
import com.evbevex.fisheye.perforce.client.P4Job;
import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DirInfo;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonDirInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.util.bitset.SegmentedIntSet;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntArrayList;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import static com.evbevex.fisheye.perforce.db.P4Schema.*;

public class P4RevInfoDAO {
    private final CommonRevInfoDAO commonDAO;
    private final CommonDirInfoDAO dirDAO;
    private final CommonStringTables commonStringTables;
    private final InfinityDbHandle dbh;
    private final P4StringTables p4StringTables;

    public P4RevInfoDAO(InfinityDbHandle dbh, P4StringTables p4StringTables, CommonStringTables stringTables, boolean caseSensitive) {
        this.dbh = dbh;
        this.p4StringTables = p4StringTables;
        this.commonStringTables = stringTables;
        // Both DAOs share this handle, the common string tables and the case sensitivity.
        this.commonDAO = new CommonRevInfoDAO(dbh, commonStringTables, false, caseSensitive, false);
        this.dirDAO = new CommonDirInfoDAO(dbh, commonStringTables, caseSensitive);
    }

    public RevInfoKey getKey(int revid) throws DbException {
        return commonDAO.getKey(revid);
    }

    /**
     * The common insert must run first, because every later row is keyed by the revid it returns.
     * The file-rev index also needs the path already resolvable to a path id.
     */
    public int insertNew(P4RevInfo revInfo, AncestorLink ancestorLink, boolean storeDiffs) throws DbException {
        int revid = commonDAO.insertNew(revInfo, ancestorLink, storeDiffs);
        // Indexes the change set id to this revid, which loadChangeSet and
        // getRevidsInChangeSetRange use to gather a change set's revisions.
        commonDAO.addRevidLongIndex(I_CHANGESETID_REVID, revInfo.getP4ChangeSetId(), revid);
        commonDAO.addPathLongProperty(I_PATHID_CHANGESETID, revInfo.getPath(), revInfo.getP4ChangeSetId());
        long pathId = commonDAO.getPathId(revInfo.getPath());
        commonDAO.addRevIdLongProperty(I_REVID_TO_PATHID, revid, pathId);
        commonDAO.addRevIdLongProperty(A_FILESIZE, revid, revInfo.getFileSize());
        commonDAO.addRevIdLongProperty(A_FILEREV, revid, revInfo.getFileRev());
        // Stored as 1 or 0. load treats only 1 as true, so a missing row reads as false.
        commonDAO.addRevIdLongProperty(A_UNICODE, revid, revInfo.isUnicode() ? 1 : 0);
        // The type name becomes a names-table id, and load maps it back.
        long fileTypeId = p4StringTables.p4NamesDB.add(revInfo.getP4FileType());
        commonDAO.addRevIdLongProperty(A_P4FILETYPE, revid, fileTypeId);

        storeFileRevisionInfo(revInfo, revid);
        storeFixes(revInfo, revid);
        return revid;
    }

    public long findJobId(String jobName) throws DbException {
        return p4StringTables.p4NamesDB.find(jobName);
    }

    /**
     * Writes two rows per job: revid→jobId for getFixes and jobId→revid for the reverse lookup. An
     * empty set writes nothing, and the cursor is cleared before each key.
     */
    private void storeFixes(P4RevInfo revInfo, int revid) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            _ItemSpace db = dbh.get();
            Set<String> fixes = revInfo.getFixes();
            for (String jobName : fixes) {
                long jobId = createJobId(jobName);
                cu.clear().append(I_REVID_TO_JOBID).append(revid).append(jobId);
                db.insert(cu);
                cu.clear().append(I_JOBID_TO_REVID).append(jobId).append(revid);
                db.insert(cu);
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Job names share the names table with file types and job field names.
     */
    private long createJobId(String jobName) throws DbException {
        return p4StringTables.p4NamesDB.add(jobName);
    }

    /**
     * Walks every row starting with I_REVID_TO_JOBID plus revid, reading the job id that follows
     * that prefix. The result is empty when the revision has no fixes.
     */
    public Set<String> getFixes(int revid) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            Set<String> fixes = new HashSet<String>();
            _Cu cu = _Cu.alloc().append(I_REVID_TO_JOBID).append(revid);
            int keyLength = cu.length();
            while (db.next(cu, keyLength)) {
                long jobId = cu.longAt(keyLength);
                String jobName = p4StringTables.p4NamesDB.get(jobId);
                fixes.add(jobName);
            }
            return fixes;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes a key-only row (pathId, fileRev, revid) so getRevIdByFileRev can find a revision from
     * a path and file rev. Throws if the path has no id.
     */
    private void storeFileRevisionInfo(P4RevInfo revInfo, int revid) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            long pathId = commonDAO.getPathId(revInfo.getPath());
            if (pathId == -1) {
                throw new DbException("Unable to find path " + revInfo.getPath() + ", not in database");
            }
            _Cu cu = _Cu.alloc().append(I_PATHID_FILEREV_REVID);
            cu.append(pathId).append(revInfo.getFileRev()).append(revid);
            db.insert(cu);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Builds the prefix (pathId, fileRev) and takes the revid that follows it in the first
     * matching row. For path id 12 and file rev 3 the prefix is I_PATHID_FILEREV_REVID/12/3.
     * Returns -1 when the path is unknown or no row matches.
     */
    public int getRevIdByFileRev(Path path, int fileRev) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc().append(I_PATHID_FILEREV_REVID);
            long pathId = commonDAO.getPathId(path);
            int revid = -1;
            if (pathId != -1) {
                cu.append(pathId).append(fileRev);
                int keyLength = cu.length();
                if (db.next(cu, keyLength)) {
                    revid = (int)cu.longAt(keyLength);
                }
            }
            return revid;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public SortedIntSet getRevidsInChangeSetRange(long fromCSID, long toCSID) throws DbException {
        return commonDAO.getRevidsInLongIndexRange(I_CHANGESETID_REVID, fromCSID, toCSID);
    }

    /**
     * Returns null when the revid does not exist, or when any DbException occurs while reading;
     * that exception is logged instead of thrown. Missing properties fall back to size 0, file rev
     * 0 and not unicode.
     */
    public P4RevInfo load(int revId) throws DbException {
        P4RevInfo revInfo = null;
        if (commonDAO.exists(revId)) {
            try {
                revInfo = new P4RevInfo();
                commonDAO.load(revId, revInfo);
                revInfo.setFileSize(commonDAO.getLongProperty(A_FILESIZE, revId, 0));
                revInfo.setFileRev((int) commonDAO.getLongProperty(A_FILEREV, revId, 0));
                revInfo.setUnicode(commonDAO.getLongProperty(A_UNICODE, revId, 0) == 1);
                long fileTypeId = commonDAO.getLongProperty(A_P4FILETYPE, revId, -1);
                // The file type stays null if the property is absent (-1) or its id no longer
                // resolves.
                if (fileTypeId != -1) {
                    String fileType = p4StringTables.p4NamesDB.get(fileTypeId);
                    if (fileType != null) {
                        revInfo.setP4FileType(fileType);
                    }
                }
                revInfo.setFixes(getFixes(revId));
            } catch (DbException e) {
                Logs.APP_LOG.warn(e);
                revInfo = null;
            }
        }
        return revInfo;
    }

    /**
     * Returns null, not an empty change set, when no revision is indexed under this change set id.
     */
    public ChangeSet loadChangeSet(long p4id) throws DbException {
        TIntArrayList revids = commonDAO.getIndexedRevIds(I_CHANGESETID_REVID, p4id);

        P4ChangeSet changeSet = null;
        if (revids.size() != 0) {
            changeSet = new P4ChangeSet(this);
            changeSet.init(revids);
        }
        return changeSet;
    }

    public SortedMap<Long, Integer> getPathRevisions(Path path) throws DbException {
        return commonDAO.getPathRevisions(path);
    }

    /**
     * Gives the largest change set id recorded for the path, or -1 when there is none.
     */
    public long getLatestPathChange(Path path) throws DbException {
        return commonDAO.getPathLargestProperty(I_PATHID_CHANGESETID, path, -1, -1);
    }

    public int getLatestPathRevid(Path path) throws DbException {
        long latestPathChangeRev = getLatestPathChange(path);
        int revid = -1;
        if (latestPathChangeRev != -1)
            revid = getRevId(path, latestPathChangeRev);
        return revid;
    }

    /**
     * Revisions are stored with the change set id as their decimal revision string (see
     * P4RevInfo.setP4ChangeSetId), so this converts it the same way.
     */
    public int getRevId(Path path, long p4id) throws DbException {
        int revid = -1;
        long pathId = commonDAO.getPathId(path);
        if (pathId != -1) {
            revid = commonDAO.getRevId(pathId, Long.toString(p4id));
        }
        return revid;
    }

    public void addPathRevIds(SegmentedIntSet revids, int pathId) throws DbException {
        commonDAO.addPathRevIds(revids, pathId);
    }

    public int getFileType(int revid) throws DbException {
        return commonDAO.getFileType(revid);
    }

    public int getLineCount(int revid) throws DbException {
        return commonDAO.getLineCount(revid);
    }

    public CommonRevInfoDAO getCommonRevInfoDAO() {
        return commonDAO;
    }

    public SortedIntSet getPaths(SortedIntSet revids) throws DbException {
        return commonDAO.getLongProperySet(I_REVID_TO_PATHID, revids);
    }

    public Path getPath(long pathId) throws DbException {
        return new Path(commonStringTables.pathDB.get(pathId));
    }

    public String getBranch(int revid) throws DbException {
        return commonDAO.getBranchOf(revid);
    }

    public boolean isDeleted(int revid) throws DbException {
        return commonDAO.isDeleted(revid);
    }

    /**
     * Returns -1 both for a tag never seen and for a known tag with no time row.
     */
    public long getTagUpdateTime(String tag) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            long tagid = commonStringTables.tagDB.find(tag);
            if (tagid == -1) {
                return -1;
            }
            _Cu cu = _Cu.alloc().append(E_TAG_TIME);
            cu.append(tagid);
            int pl = cu.length();
            long updateTime = -1;
            if (db.next(cu, pl)) {
                updateTime = cu.longAt(pl);
            }
            return updateTime;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Adds the tag to the tag table if needed. update is given key length pl, so the time after
     * the tag id is written as that key's value.
     */
    public void setTagUpdateTime(String tag, long updateTime) throws DbException {
        try {
            _ItemSpace db = dbh.get();
            long tagid = commonStringTables.tagDB.add(tag);
            _Cu cu = _Cu.alloc().append(E_TAG_TIME);
            cu.append(tagid);
            int pl = cu.length();
            cu.append(updateTime);
            db.update(cu, pl);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void removeTag(String tag) throws DbException {
        commonDAO.removeTag(tag);
    }

    public void addTag(int revid, String tag) throws DbException {
        commonDAO.addTagData(revid, tag);
    }

    public DirInfo getDirInfo(Path dir) throws DbException {
        return dirDAO.load(dir);
    }

    public boolean existsDir(Path dir) throws DbException {
        return dirDAO.exists(dir);
    }

    public void createDir(Path dir) throws DbException {
        try {
            dirDAO.addDirToParent(dir);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Loads the full revision for the common update. load may yield null if the revid is missing
     * or unreadable.
     */
    public void updateLineCount(RevInfoKey key, int lineCount, int linesAdded, int linesRemoved) throws DbException {
        commonDAO.updateLineCount(key, load(commonDAO.getRevId(key)), lineCount, linesAdded, linesRemoved);
    }

    /**
     * Rewrites a job in place. The E_JOBS row maps the job id to a description string id, with
     * null stored as "". Old field rows are deleted before the new ones are written, so fields
     * left out of the new map do not survive.
     */
    public void updateJob(P4Job job) throws DbException {
        Logs.APP_LOG.debug("Updating Job " + job.getName());
        try {
            _ItemSpace db = dbh.get();

            long jobId = createJobId(job.getName());

            _Cu cu = _Cu.alloc().append(E_JOBS);
            cu.append(jobId);
            int pk = cu.length();
            String description = job.getDescription();
            if (description == null) description = "";
            long descriptionId = p4StringTables.p4JobStringsDB.add(description);
            cu.append(descriptionId);
            db.update(cu, pk);
            removeJobFields(db, cu, jobId);
            addJobFields(db, cu, jobId, job.getFields());
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public P4Job loadJob(String jobName) throws DbException {
        long jobId = findJobId(jobName);
        if (jobId == -1) return null;
        P4Job job = null;
        try {
            _ItemSpace db = dbh.get();
            _Cu cu = _Cu.alloc().append(E_JOBS);
            cu.append(jobId);
            int pk = cu.length();
            if (db.next(cu, pk)) {
                String description = getP4JobStringAt(cu, pk);
                Map<String, String> fields = loadJobFields(db, cu, jobId);
                job = new P4Job(jobName, description, fields);
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
        return job;
    }

    /**
     * Rows written by this class hold ids. The other branch reads a string stored inline instead.
     */
    private String getP4JobStringAt(_Cu cu, int pk) throws DbException {
        String result;
        // type 7: the value is a long id into the job string table
        if (cu.typeAt(pk) == 7) {
            long stringId = cu.longAt(pk);
            result = p4StringTables.p4JobStringsDB.get(stringId);
        } else {
            result = cu.stringAt(pk);
        }
        return result;
    }

    /**
     * Field rows are keyed as jobId, fieldNameId, value. The cursor is reset to the job id prefix
     * and reused, and rows whose field name id no longer resolves are skipped.
     */
    private Map<String, String> loadJobFields(_ItemSpace db, _Cu cu, long jobId) throws DbException {
        Map<String, String> fields = new HashMap<String, String>();
        try {
            cu.clear().append(jobId);
            int pk = cu.length();
            while (db.next(cu, pk)) {
                long fieldNameId = cu.longAt(pk);
                int offset = cu.skipLong(pk);
                String fieldValue = getP4JobStringAt(cu, offset);
                String fieldName = p4StringTables.p4NamesDB.get(fieldNameId);
                if (fieldName != null) {
                    fields.put(fieldName, fieldValue);
                }
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
        return fields;
    }

    /**
     * Fields with a null value are skipped. setLength(pk) trims the cursor back to the job id
     * after each entry, so keys never pile up fields from earlier iterations.
     */
    private void addJobFields(_ItemSpace db, _Cu cu, long jobId, Map<String, String> fields) throws DbException {
        try {
            cu.clear().append(jobId);
            int pk = cu.length();
            for (Map.Entry<String,String> entry : fields.entrySet()) {
                long fieldId = p4StringTables.p4NamesDB.add(entry.getKey());
                String value = entry.getValue();
                if (value != null) {
                    long valueId = p4StringTables.p4JobStringsDB.add(value);
                    cu.append(fieldId).append(valueId);
                    db.insert(cu);
                }
                cu.setLength(pk);
            }
        } catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * Deletes every row under the job id prefix, continuing from the deleted key until none is
     * left.
     */
    private void removeJobFields(_ItemSpace db, _Cu cu, long jobId) throws DbException {
        try {
            cu.clear().append(jobId);
            int pk = cu.length();
            while(db.next(cu, pk)) {
                db.delete(cu);
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Stores the single hunk as a one-element list for the revision that the key resolves to.
     */
    public void addHunk(RevInfoKey key, Hunk hunk) throws DbException {
        try {
            int revid = commonDAO.getRevId(key);
            List<Hunk> hunkList = Collections.singletonList(hunk);
            commonDAO.setHunks(revid, hunkList);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }
}
