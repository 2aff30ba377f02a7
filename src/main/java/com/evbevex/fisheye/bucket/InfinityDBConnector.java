/*
 * Stores and reads line-count bucket data, directory metadata, ID counters, a schema version, a
 * time zone and per-revision blame markers through the database handle given at construction.
 * Every read or write goes through the private helpers deleteObject, insert, retrieve and update,
 * which fetch the database from the handle on each call and rethrow IOException as DbException.
 * Keys are built by appending a CommonSchema entity followed by attributes, IDs and strings. Scans
 * pass the key length as the prefix and then decode the later components in the same order they
 * were appended when written. commitDB and closeDB forward to the handle.
 */
package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class InfinityDBConnector {
    /**
     * Source of the database for every operation; getDB and each helper call get() on it again
     * rather than keeping the result.
     */
    final private InfinityDbHandle dbh;
    /**
     * Used only in the log messages of isAtCurrentVersion.
     */
    final private String repname;


    InfinityDBConnector(InfinityDbHandle dbh, String repname) {
        this.dbh = dbh;
        this.repname = repname;
    }

    public _k4ui8vIDB getDB() throws DbException {
        return dbh.get();
    }

    void closeDB() throws DbException {
        try {
            dbh.close();
        } catch (IOException e){
            throw new DbException("Error reading database", e);
        }
    }

    void commitDB() throws DbException {
        try {
            dbh.commit();
        } catch (IOException e){
            throw new DbException("Error committing to database", e);
        }
    }

    /**
     * Removes the subspace under object, passing true to deleteSubspace. deleteAllData passes bare
     * CommonSchema entities, while the other callers pass the key they just retrieved so that the
     * entry just read is removed.
     */
    private void deleteObject(Object object) throws DbException{
        try {
            dbh.get().deleteSubspace(object, true);
        } catch (IOException e){
            throw new DbException("Error reading database", e);
        }
    }

    private void insert(_Cu cu) throws DbException {
        try {
            dbh.get().insert(cu);
        } catch (IOException e){
            throw new DbException("Error reading database", e);
        }
    }

    /**
     * Returns the result of next(cu, offset). Callers treat true as a matching entry whose
     * components past offset can now be decoded from cu, and their loops end when it returns
     * false.
     */
    private boolean retrieve(_Cu cu, int offset) throws DbException {
        try {
            return dbh.get().next(cu,offset);
        } catch (IOException e){
            throw new DbException("Error reading from database", e);
        }
    }

    /**
     * Appends value onto prefix in place, so the caller's prefix object is changed. The length
     * taken before the append is passed as the offset, marking where the key ends and the value
     * begins.
     */
    private void update(_Cu prefix, _Cu value) throws DbException {
        try {
            int offset = prefix.length();
            prefix.append(value);
            dbh.get().update(prefix, offset);
        } catch (IOException e){
            throw new DbException("Error updating database", e);
        }
    }

    /* DIR ATTRIBUTE */

    void saveDirAttribute(int dirID, _Attribute attribute, int minIntern) throws DbException {
        // Stores minIntern as the value for this directory and attribute; loadDirAttribute reads
        // it back, or gets -1 if nothing was stored.
        update(_Cu.alloc().clear().append(CommonSchema.E_DIR).append(dirID).append(attribute), _Cu.alloc().append(minIntern));
    }

    /* BUCKET DATA INFO ATTRIBUTE */

    void saveBucketdataInfo(_Attribute attribute, int numBuckets, _Cu dest) throws DbException {
        // dest is cleared and used as the key, so whatever it held is lost. resetAllIds reuses one
        // object across two calls, which works because each call clears it first.
        update(dest.clear().append(CommonSchema.E_BUCKETDATA_INFO).append(attribute), _Cu.alloc().append(numBuckets));
    }

    /* SUBDIR IDS */

    void saveSubdirIDs(int dirID, Set<Map.Entry<String, Integer>> subdirs) throws DbException {
        for (Map.Entry<String, Integer> subdir : subdirs) {
            saveSubdirID(dirID, subdir.getKey(), subdir.getValue());
        }
    }

    /**
     * Name and ID are both key components written by insert, with no separate value. loadSubdirID
     * finds the entry by the name prefix and decodes the trailing ID.
     */
    void saveSubdirID(int dirID, String subdirName, int subdirID) throws DbException {
        _Cu cu = _Cu.alloc();
        cu.clear().append(CommonSchema.E_DIR).append(dirID).append(CommonSchema.A_SUBDIR_IDS).append(subdirName).append(subdirID);
        insert(cu);
    }

    /**
     * Scans every entry under the directory's subdir prefix, decoding each as name then ID, with
     * the ID narrowed from long to int. Returns an empty map when the directory has no
     * subdirectories.
     */
    Map<String, Integer> loadSubdirIDs(int dirID) throws DbException {
        Map<String, Integer> result = new HashMap<String, Integer>();

        _Cu cu = _Cu.alloc();
        cu.clear().append(CommonSchema.E_DIR).append(dirID).append(CommonSchema.A_SUBDIR_IDS);
        int prefixLength = cu.length();

        while (retrieve(cu, prefixLength)) {
            // Reset on every pass because cu now holds the newly retrieved entry, and its
            // components start again at prefixLength.
            int offset = prefixLength;
            String name = cu.stringAt(offset);
            offset = cu.skipString(offset);
            int value = (int) cu.longAt(offset);

            result.put(name, value);
        }
        return result;
    }

    int loadSubdirID(int dirID, String name) throws DbException {
        // A negative dirID returns -1 without reading the database. The same -1 comes back when no
        // entry matches name.
        if (dirID < 0) return -1;

        _Cu cu = _Cu.alloc();
        cu.clear().append(CommonSchema.E_DIR).append(dirID).append(CommonSchema.A_SUBDIR_IDS).append(name);
        int prefixLength = cu.length();

        if (retrieve(cu, prefixLength)) {
            return (int) cu.longAt(prefixLength);
        }
        return -1;
    }

    int loadDirAttribute(int dirID, _Attribute attribute, _Cu dest) throws DbException {
        return loadInt(dest.clear().append(CommonSchema.E_DIR).append(dirID).append(attribute));
    }

    int loadBucketdataInfo(_Attribute attribute, _Cu dest) throws DbException {
        return loadInt(dest.clear().append(CommonSchema.E_BUCKETDATA_INFO).append(attribute));
    }

    /**
     * Reads the first entry under the key in cu and returns the component after the key as an int,
     * or -1 if there is none. readNextId relies on -1 being below any non-negative minimum to
     * initialise counters.
     */
    private int loadInt(_Cu cu) throws DbException {
        int prefixLength = cu.length();
        if (retrieve(cu, prefixLength)) {
            return (int) cu.longAt(prefixLength);
        }
        return -1;
    }

    /**
     * A negative dataID takes a fresh ID from the A_NEXT_ID_BUCKETDATA counter, and the ID
     * actually used is returned. Each author's count is written, then their sum under ALL_AUTHORS:
     * authors with 3 and 5 lines produce a third write of 8.
     */
    int addToData(int dataID, ParameterSetInsert params, _Attribute attribute) throws DbException {
        if (dataID < 0) {
            dataID = getNextIdAndIncrement(CommonSchema.A_NEXT_ID_BUCKETDATA, 0);
        }
        int totalLinecount = 0;
        for (Map.Entry<String, Integer> element : params.linecountByAuthor.entrySet()) {
            String author = element.getKey();
            int linecount = element.getValue();
            totalLinecount += linecount;
            addToData(dataID, params, author, linecount, attribute);
        }
        addToData(dataID, params, ParameterSet.ALL_AUTHORS, totalLinecount, attribute);
        return dataID;
    }

    /**
     * Writes the same author and count twice: under the insert's own extension and under the
     * ALL_EXTENSIONS aggregate.
     */
    private void addToData(int dataID, ParameterSetInsert params, String author,
                           int linecount, _Attribute attribute) throws DbException {
        addToData(dataID, params, author, linecount, params.extension, attribute);
        addToData(dataID, params, author, linecount, ParameterSet.ALL_EXTENSIONS, attribute);
    }

    /**
     * Also writes under TRUNKLIKE for trunk-like inserts. For one author on a trunk-like branch,
     * the two authors × two extensions × two branches give 8 entry updates.
     */
    private void addToData(int dataID, ParameterSetInsert params, String author,
                           int linecount, String extn, _Attribute attribute) throws DbException {
        addToData(dataID, params.branch, author, extn, params.bucket, linecount, params.numRevisions, attribute);
        if (params.isTrunklike) {
            addToData(dataID, ParameterSet.TRUNKLIKE, author, extn, params.bucket, linecount, params.numRevisions, attribute);
        }
    }

    /**
     * The key runs attribute, dataID, branch, extension, author, bucket; the value is line count
     * then revision count. Existing counts are added in: a stored 10 lines and 2 revisions plus 4
     * lines and 1 revision become 14 and 3. The old entry is deleted and the sum inserted. The
     * compound += narrows each long sum to int.
     */
    private void addToData(int dataID, String branch, String author, String extn, int bucket, int linecount, int revcount, _Attribute attribute) throws DbException {
        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.E_BUCKET_DATA_NEW).append(attribute).append(dataID).append(branch).append(extn).append(author).append(bucket);
        int prefix = cu.length();
        if (retrieve(cu, prefix)) {
            int offset = prefix;
            linecount += cu.longAt(offset);
            offset = cu.skipLong(offset);
            revcount += cu.longAt(offset);
            deleteObject(cu);
        }
        // Cuts cu back to the key, dropping the old counts read by retrieve before the new totals
        // are appended.
        cu.setLength(prefix);
        cu.append(linecount).append(revcount);
        insert(cu);
    }

    /**
     * Appends a text dump of every entry for id. A new line holding dirPrefix and [branch,
     * extension, author] starts only when that triple changes, and each entry adds
     * bucket=[lines,revisions]. previousString keeps the buckets of one triple on one line.
     */
    void dataToString(int id, String dirPrefix, StringBuffer sb, _Attribute attribute) throws DbException {
        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.E_BUCKET_DATA_NEW).append(attribute).append(id);
        int prefix = cu.length();

        String previousString = "";
        while (retrieve(cu, prefix)) {
            String thisString = dirPrefix;
            int offset = prefix;
            thisString += "[" + cu.stringAt(offset) + ", ";
            offset = cu.skipString(offset);
            thisString += cu.stringAt(offset) + ", ";
            offset = cu.skipString(offset);
            thisString += cu.stringAt(offset) + "] ";
            if (!thisString.equals(previousString)) {
                sb.append("\n").append(thisString);
                previousString = thisString;
            }
            offset = cu.skipString(offset);
            sb.append(cu.longAt(offset)).append("=[");
            offset = cu.skipLong(offset);
            sb.append(cu.longAt(offset)).append(",");
            offset = cu.skipLong(offset);
            sb.append(cu.longAt(offset)).append("] ");
        }
    }

    /**
     * Ignores params.breakdown and returns unstacked data labelled with key.
     */
    BucketDataCollection getBuckets(int dataID, ParameterSetRetrieve params, String key, _Attribute attribute) throws DbException {
        return getBucketsNoStack(dataID, params, key, attribute);
    }

    /**
     * Any breakdown other than NONE, EXTN or AUTHOR yields an empty collection.
     */
    BucketDataCollection getBuckets(int dataID, ParameterSetRetrieve params, _Attribute attribute) throws DbException {
        switch (params.breakdown) {
            case NONE:
                return getBucketsNoStack(dataID, params, "", attribute);

            case EXTN:
                return getBucketsByExtn(dataID, params, attribute);

            case AUTHOR:
                return getBucketsByAuthor(dataID, params, attribute);
            default:
                return new BucketDataCollection();
        }
    }

    /**
     * For every author and extension pair in params, reads all buckets under the branch and adds
     * each one under the single label key.
     */
    BucketDataCollection getBucketsNoStack(int dataID, ParameterSetRetrieve params, String key, _Attribute attribute) throws DbException {
        BucketDataCollection bucketDataCollection = new  BucketDataCollection();

        // Reused for every pair; the clear at the start of each pair discards the previous scan's
        // position.
        _Cu cu = _Cu.alloc();

        for (String author : params.authors) {
            for (String extn : params.extensions) {

                cu.clear().append(CommonSchema.E_BUCKET_DATA_NEW).append(attribute).append(dataID).append(params.branch).append(extn).append(author);
                int prefix = cu.length();

                while (retrieve(cu, prefix)) {
                    int offset = prefix;
                    int bucket = (int) cu.longAt(offset);
                    offset = cu.skipLong(offset);
                    int linecount = (int) cu.longAt(offset);
                    offset = cu.skipLong(offset);
                    int revcount = (int) cu.longAt(offset);

                    bucketDataCollection.add(key, bucket, linecount, revcount);
                }
            }
        }
        return bucketDataCollection;
    }

    /**
     * Scans every stored author under each requested extension, not just params.authors, and
     * labels each bucket by author. This includes the ALL_AUTHORS aggregate entries written by
     * addToData.
     */
    BucketDataCollection getBucketsByAuthor(int dataID, ParameterSetRetrieve params, _Attribute attribute) throws DbException {
        _Cu cu = _Cu.alloc();
        BucketDataCollection bucketDataCollection = new BucketDataCollection();

        for (String extn : params.extensions) {

            cu.clear().append(CommonSchema.E_BUCKET_DATA_NEW).append(attribute).append(dataID).append(params.branch).append(extn);
            int prefix = cu.length();

            while (retrieve(cu, prefix)) {
                int offset = prefix;
                String author = cu.stringAt(offset);
                offset = cu.skipString(offset);
                int bucket = (int) cu.longAt(offset);
                offset = cu.skipLong(offset);
                int linecount = (int) cu.longAt(offset);
                offset = cu.skipLong(offset);
                int revcount = (int) cu.longAt(offset);

                bucketDataCollection.add(author, bucket, linecount, revcount);
            }
        }
        return bucketDataCollection;
    }

    /**
     * Scans every extension stored under the branch, ALL_EXTENSIONS included, and keeps only the
     * entries whose author passes isTargetAuthor, labelling them by extension.
     */
    BucketDataCollection getBucketsByExtn(int dataID, ParameterSetRetrieve params, _Attribute attribute) throws DbException {
        _Cu cu = _Cu.alloc();
        BucketDataCollection bucketDataCollection = new BucketDataCollection();

        cu.clear().append(CommonSchema.E_BUCKET_DATA_NEW).append(attribute).append(dataID).append(params.branch);
        int prefix = cu.length();

        while (retrieve(cu, prefix)) {
            int offset = prefix;
            String extn = cu.stringAt(offset);
            offset = cu.skipString(offset);
            String author = cu.stringAt(offset);
            if (params.isTargetAuthor(author)) {
                // Skipping past the author happens only for matching entries; offset is recomputed
                // from prefix on the next pass, so skipped entries need no decoding.
                offset = cu.skipString(offset);
                int bucket = (int) cu.longAt(offset);
                offset = cu.skipLong(offset);
                int linecount = (int) cu.longAt(offset);
                offset = cu.skipLong(offset);
                int revcount = (int) cu.longAt(offset);

                bucketDataCollection.add(extn, bucket, linecount, revcount);
            }
        }
        return bucketDataCollection;
    }

    /**
     * Also removes the version and ID counters stored under E_BUCKETDATA_INFO. Afterwards
     * isAtCurrentVersion reports false until setVersionToCurrent runs.
     */
    void deleteAllData() throws DbException {
        deleteObject(CommonSchema.E_BUCKETDATA_INFO);
        deleteObject(CommonSchema.E_DIR);
        deleteObject(CommonSchema.E_BUCKET_DATA_NEW);
    }

    void resetAllIds() throws DbException {
        _Cu cu = _Cu.alloc();
        // Directory IDs restart at 1 and bucket-data IDs at 0.
        saveBucketdataInfo(CommonSchema.A_NEXT_ID_DIR, 1, cu);
        saveBucketdataInfo(CommonSchema.A_NEXT_ID_BUCKETDATA, 0, cu);
    }

    boolean dirExists(int id) throws DbException {
        // True when any entry exists under the directory ID, whether it is a subdir link or an
        // attribute.
        _Cu cu = _Cu.alloc().append(CommonSchema.E_DIR).append(id);
        return retrieve(cu, cu.length());
    }

    /**
     * Compared by isAtCurrentVersion with the value stored under A_BUCKET_DB_VERSION, and written
     * there by setVersionToCurrent.
     */
    private static final int VERSION = 11;

    /**
     * Returns false both for a different stored version and for no stored version, logging which
     * case applied.
     */
    boolean isAtCurrentVersion() throws DbException {
        _Cu cu = _Cu.alloc();
        cu.clear().append(CommonSchema.E_BUCKETDATA_INFO).append(CommonSchema.A_BUCKET_DB_VERSION);
        int pl = cu.length();
        if (retrieve(cu, pl)) {
            int dbVersion = (int) cu.longAt(pl);
            if (dbVersion == VERSION) {
                return true;
            } else {
                Logs.CONSOLE.info("Repository " + repname + ": Linecount database at version "+dbVersion+", upgrade to version " + VERSION + " required.");
                return false;
            }
        } else {
            Logs.CONSOLE.info("Repository " + repname + ": No linecount database exists, creating at version " + VERSION);
            return false;
        }
    }

    void setVersionToCurrent() throws DbException {
        saveBucketdataInfo(CommonSchema.A_BUCKET_DB_VERSION, VERSION, _Cu.alloc());
    }

    /* TIMEZONE */

    String loadTimeZone() throws DbException {
        // Returns the saved zone ID, or an empty string when none has been saved.
        _Cu cu = _Cu.alloc();
        cu.clear().append(CommonSchema.E_BUCKETDATA_INFO).append(CommonSchema.A_BUCKET_TIMEZONE);
        int pl = cu.length();
        if (retrieve(cu, pl)) {
            return cu.stringAt(pl);
        } else {
            return "";
        }
    }

    void saveTimeZone(TimeZone timeZone) throws DbException {
        update(_Cu.alloc().append(CommonSchema.E_BUCKETDATA_INFO).append(CommonSchema.A_BUCKET_TIMEZONE), _Cu.alloc().append(timeZone.getID()));
    }

    private void setTimeZones() throws DbException {
        String timeZoneWhenDbCreated = loadTimeZone();
        String currentServerTimeZone = TimeZone.getDefault().getID();
        String configuredTimeZone = AppConfig.getsConfig().getTimezone().getID();
    }


    /* IDS */

    public void saveNextId(_Attribute attribute, int nextId) throws DbException {
        // Never lowers the counter: a stored 7 with nextId 5 stays 7, while a stored 3 with nextId
        // 5 becomes 5.
        int savedNextId = readNextId(attribute, nextId);
        if (savedNextId < nextId) {
            saveBucketdataInfo(attribute, nextId, _Cu.alloc());
        }
    }

    public void resetNextId(_Attribute attribute, int nextId, int minValue) throws DbException {
        // Clamps to minValue first: nextId 3 with minValue 10 asks to save 10, which saveNextId
        // applies only if the stored value is lower.
        saveNextId(attribute, Math.max(nextId, minValue));
    }

    int readNextId(_Attribute attribute, int minValue) throws DbException {
        // An absent counter reads as -1, so the first call with a non-negative minValue stores
        // minValue and returns it.
        int nextId = loadBucketdataInfo(attribute, _Cu.alloc());
        if (nextId < minValue) {
            saveBucketdataInfo(attribute, minValue, _Cu.alloc());
            return minValue;
        } else {
            return nextId;
        }
    }

    public int getNextIdAndIncrement(_Attribute attribute, int minValue) throws DbException {
        // Returns the current value and stores that value plus one. With no counter and minValue
        // 0, it returns 0 and leaves 1 stored.
        int nextId = readNextId(attribute, minValue);
        saveBucketdataInfo(attribute, nextId + 1, _Cu.alloc());
        return nextId;
    }

    /**
     * Records revid as the low-water mark at or below which isAuthorBlameDone reports true. It
     * then deletes the per-revision markers that the mark now covers.
     */
    public void saveMinAuthorBlameDone(int revid) throws DbException {
        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.E_BUCKETDATA_INFO).append(CommonSchema.A_MIN_REVID_AUTHOR_DONE);
        update(cu, _Cu.alloc().append(revid));
        deleteOldBlameDone(revid);
    }

    /**
     * Deletes forward markers from the start of the scan while their IDs are at most min, and
     * stops at the first ID above min.
     */
    private void deleteOldBlameDone(int min) throws DbException {
        _Cu cu = _Cu.alloc();
        cu.clear().append(CommonSchema.E_BUCKETDATA_INFO).append(CommonSchema.A_AUTHOR_BLAME_DONE_FORWARD);
        int offset = cu.length();
        while(retrieve(cu, offset)){
            int id = (int)cu.longAt(offset);
            if (id > min){
                break;
            } else {
                deleteObject(cu);
            }
        }
    }

    public int loadMinAuthorBlameDone() throws DbException {
        _Cu cu = _Cu.alloc();
        cu.append(CommonSchema.E_BUCKETDATA_INFO).append(CommonSchema.A_MIN_REVID_AUTHOR_DONE);
        return loadInt(cu);
    }

    public boolean isAuthorBlameDone(int revid) throws DbException {
        // A revid at or below the stored minimum counts as done; otherwise it needs its own
        // marker. With no minimum stored, loadInt gives -1, so any non-negative revid needs a
        // marker.
        int min = loadMinAuthorBlameDone();
        if (revid <= min) {
            return true;
        }
        _Cu cu = _Cu.alloc().append(CommonSchema.E_BUCKETDATA_INFO).append(CommonSchema.A_AUTHOR_BLAME_DONE_FORWARD).append(revid);
        return retrieve(cu, cu.length());
    }

    private String getBlameForward() throws DbException {
        _Cu cu = _Cu.alloc().append(CommonSchema.E_BUCKETDATA_INFO).append(CommonSchema.A_AUTHOR_BLAME_DONE_FORWARD);
        int offset = cu.length();
        String s = "";
        while (retrieve(cu, offset)){
            s += cu.longAt(offset) + " ";
        }
        return s;
    }

    public void setAuthorBlameDone(int revid) throws DbException {
        // Adds a marker only above the minimum, since lower revids already count as done. The
        // trailing true is appended as part of the inserted key.
        if (revid > loadMinAuthorBlameDone()){
            _Cu cu = _Cu.alloc().append(CommonSchema.E_BUCKETDATA_INFO).append(CommonSchema.A_AUTHOR_BLAME_DONE_FORWARD).append(revid).append(true);
            insert(cu);
        }
    }

    /**
     * Each entry's first component after the prefix is the branch; it is skipped so the extension
     * can be read. Duplicates collapse in the set, and aggregate names such as ALL_EXTENSIONS are
     * included.
     */
    public Set<String> getAvailableExtns(int id, _Attribute attribute) throws DbException {
        Set<String> extns = new HashSet<String>();

        _Cu cu = _Cu.alloc();
        cu.clear().append(CommonSchema.E_BUCKET_DATA_NEW).append(attribute).append(id);
        int prefix = cu.length();

        while (retrieve(cu, prefix)) {
            int offset = cu.skipString(prefix);
            extns.add(cu.stringAt(offset));
        }

        return extns;
    }

}
