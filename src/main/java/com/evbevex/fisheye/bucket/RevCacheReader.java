package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.rep.AuthorLinecountCalculator;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads data out of the revision cache and into the bucket store builds.
 */
class RevCacheReader
{
    private final BucketGraph dataCollector;
    private int count = 0;
    private RepositoryStatus status;

    private final InfinityDBConnector con;
    private _ItemSpace db;
    private RevisionCache cache;

    public RevCacheReader(BucketGraph bucketGraph, RevisionCache cache, RepositoryStatus status) throws DbException
    {
        dataCollector = bucketGraph;
        this.status = status;
        con = dataCollector.getConnector();
        db = con.getDB();
        this.cache = cache;
    }

    private void updateStatusMessage(String message) {
        status.setMessage("Pre-calculating LOC data: " + message);
    }

    /**
     * This reads all the revision info entries, to work out the count of lines added/removed for each
     * revision.
     * @throws com.evbevex.fisheye.rep.DbException if an error occurs
     */
    void loadFromRevCache() throws DbException
    {
        // Only one loader may rebuild the LOC data at a time; if the lock is not obtained the call
        // returns at once and leaves the existing data untouched.
        if (!status.getLocLock()) return;

        try {
            updateStatusMessage("rescanning.");

            // start with clean slate
            con.deleteAllData();
            // The time zone is saved after the wipe and before any revision is added, since
            // deleteAllData would otherwise discard it.
            con.saveTimeZone(AppConfig.getsConfig().getTimezone());
            con.resetAllIds(); // Empty out old set of parameters

            updateStatusMessage(count + " revisions processed");

            // iterate revision info entries
            if (iterateRevIds()) {
                // Set the 'Last Calculated Version' to the current version, but only if
                // the iterateRevIds call was not interrupted.
                con.setVersionToCurrent();
            } else {
                // User has interrupted this function, don't set last calculated version to the current
                // version.
                updateStatusMessage("operation cancelled");
            }

            // Blame line counts are calculated even when the scan was cancelled, so the author
            // figures may cover only part of the revisions.
            AuthorLinecountCalculator alc = new AuthorLinecountCalculator(cache, status, "");
            alc.calcBlame();
            updateStatusMessage(" finished");
        } finally {
            // The lock is released on every exit path, including a DbException from the scan, so a
            // failed rebuild cannot block later ones.
            status.releaseLocLock();
        }
    }

    /**
     * Process every revision id in the revision info entries.
     * @return <b>Returns:</b> true if OK to proceed, false if stop requested by external cancellation.
     * @throws DbException database problem
     */
    private boolean iterateRevIds() throws DbException
    {
        // create a new _Cu for the duration of this iteration
        try {
            // The cursor key is the RevInfo entity followed by a revid; only the part up to the
            // prefix length is held fixed while scanning.
            _Cu revidCursor = _Cu.alloc().append(CommonSchema.RevInfo.ENTITY);
            int revidCursorPrefixLength = revidCursor.length();
            while (db.next(revidCursor, revidCursorPrefixLength)) {
                // can this operation be considered completed yet?
                if (status.isStopRequested()) return false;

                // get the revid
                int revid = (int) revidCursor.longAt(revidCursorPrefixLength);
                processRevId(revid);
                // set the cu position to the next value, and restart (re-used to save recreating).
                int offsetAfterKey = revidCursor.skipLong(revidCursorPrefixLength);
                // Everything after the revid is truncated and the suffix is then incremented, so
                // the next db.next lands on the following revid instead of on another attribute of
                // this one.
                revidCursor.setLength(offsetAfterKey);
                revidCursor.incrementSuffix(revidCursorPrefixLength);
            }
            // Commit and dispose are reached only on a full scan; a cancelled scan returns early
            // and leaves the collected data uncommitted.
            dataCollector.commit();
            _Cu.dispose(revidCursor);
        } catch (IOException ioE) {
            throw new DbException("Error reading database in linecount slurp", ioE);
        }
        return true;
    }

    /**
     * Retrieves the line count, path, author, and date from the database for a given revision id.
     *
     * @param revid          the revision ID to process
     * @throws IOException database problem
     * @throws DbException database problem
     */
    private void processRevId(int revid) throws DbException, IOException
    {
        // Each revision gets its own cursor; the getters reset it to this prefix length before
        // appending revid and attribute, so the order of the calls below does not matter.
        _Cu dataCursor = _Cu.alloc().append(CommonSchema.RevInfo.ENTITY);
        int dataPrefixLength = dataCursor.length();

        long date = getDate(revid, dataPrefixLength, db, dataCursor);
        long pathID = getPathID(revid, dataPrefixLength, db, dataCursor);
        String path = UniqueStringTable.get(db, CommonSchema.E_PATHS, pathID);
        boolean trunklike = getBoolean(revid, dataPrefixLength, db, dataCursor, CommonSchema.RevInfo.A_ISTRUNKLIKE);
        String[] branchPoints = getBranchPoints(revid, dataPrefixLength, db, dataCursor);
        
        String author = getAuthor(revid, dataPrefixLength, db, dataCursor);
        String branch = getBranch(revid, dataPrefixLength, db, dataCursor);

        // The array holds raw change ops, added and removed, in that order. An absent entry yields
        // all zeros.
        int[] linecount = getLinecount(revid, dataCursor, dataPrefixLength, db);
        // The net line change is added minus removed; for example, 30 added and 12 removed give
        // 18.
        addData(new Path(path), branch, new Date(date),
                linecount[1] - linecount[2],
                author, trunklike);

        // CVS Branches updated for each 'branch_point' recorded in this commit.
        if (cache.getRepositoryType().equals(RevisionCache.CVS_REPTYPE)) {
            // For CVS the same revision is also counted once per branch point, using the raw
            // change-op count rather than the net change, and is never marked trunklike.
            for (String branchPoint : branchPoints) {
                addData(new Path(path), branchPoint, new Date(date), linecount[0], author, false);
            }
        }
    }

    private int[] getLinecount(int revid, _Cu dataCursor, int dataPrefixLength, _ItemSpace db) throws IOException
    {
        // Get Line Count Data
        int[] result = {0,0,0}; // Raw ChangeOps, Added, Removed

        dataCursor.setLength(dataPrefixLength).append(revid).append(CommonSchema.RevInfo.A_LINEDATA);
        int prefixLength = dataCursor.length();
        if (db.next(dataCursor, prefixLength))
        {
            result[0] = (int) dataCursor.longAt(prefixLength);            // Raw ChangeOps
            prefixLength = dataCursor.skipLong(prefixLength);
            result[1] = (int) dataCursor.longAt(prefixLength);            // Added
            prefixLength = dataCursor.skipLong(prefixLength);
            result[2] = (int) dataCursor.longAt(prefixLength);            // Removed
        }
        return result;
    }

    private void addData(Path dir, String branch, Date date, int lineChange, String commitAuthor, boolean isTrunklike) throws DbException
    {
        count++;
        dataCollector.addRevision(dir, branch, date, lineChange, commitAuthor, isTrunklike);
        // The progress message changes only every 500 additions, so the status is not rewritten
        // for every revision.
        if (count % 500 == 0) updateStatusMessage(count + " revisions processed.");
    }

    private long getDate(long revid, int dataPrefixLength, _ItemSpace db, _Cu dataCursor) throws IOException
    {
        return getLong(revid, dataPrefixLength, db, dataCursor, CommonSchema.RevInfo.A_DATE);
    }

    private long getPathID(long revid, int dataPrefixLength, _ItemSpace db, _Cu dataCursor) throws IOException
    {
        return getLong(revid, dataPrefixLength, db, dataCursor, CommonSchema.RevInfo.A_REVKEY);
    }

    private String getAuthor(long revid, int dataPrefixLength, _ItemSpace db, _Cu dataCursor) throws IOException
    {
        return getString(revid, dataPrefixLength, db, dataCursor, CommonSchema.RevInfo.A_AUTHOR);
    }

    private String getBranch(long revid, int dataPrefixLength, _ItemSpace db, _Cu dataCursor) throws IOException
    {
        return getString(revid, dataPrefixLength, db, dataCursor, CommonSchema.RevInfo.A_BRANCH);
    }

    private boolean getBoolean(long revid, int dataPrefixLength, _ItemSpace db,
                               _Cu dataCursor, _Attribute attribute) throws IOException
    {
        boolean bool = false;
        dataCursor.setLength(dataPrefixLength).append(revid).append(attribute);
        int prefixLength = dataCursor.length();
        if (db.next(dataCursor, prefixLength))
            bool = dataCursor.booleanAt(prefixLength);
        return bool;
    }

    private String getString(long revid, int dataPrefixLength, _ItemSpace db,
                             _Cu dataCursor, _Attribute attribute) throws IOException
    {
        // A missing attribute yields an empty string rather than null.
        String string = "";
        dataCursor.setLength(dataPrefixLength).append(revid).append(attribute);
        int prefixLength = dataCursor.length();
        if (db.next(dataCursor, prefixLength))
            string = dataCursor.stringAt(prefixLength);
        return string;
    }

    private long getLong(long revid, int dataPrefixLength, _ItemSpace db,
                         _Cu dataCursor, _Attribute attribute) throws IOException
    {
        // @todo review handling of revids which don't exist in DB
        long value = -1;
        dataCursor.setLength(dataPrefixLength).append(revid).append(attribute);
        int prefixLength = dataCursor.length();
        if (db.next(dataCursor, prefixLength))
            value = dataCursor.longAt(prefixLength);
        return value;
    }

    private String[] getBranchPoints(long revid, int dataPrefixLength, _ItemSpace db,
                                     _Cu dataCursor) throws IOException
    {
        dataCursor.setLength(dataPrefixLength).append(revid).append(CommonSchema.RevInfo.A_BRANCH_POINTS);
        List<String> bps = new ArrayList<String>();
        int prefixLength = dataCursor.length();
        // The scan collects every string stored under the branch-points attribute, in key order.
        // With none, it returns an empty array.
        while (db.next(dataCursor, prefixLength))
             bps.add(dataCursor.stringAt(prefixLength));

        String[] bpArray = new String[bps.size()];
        bps.toArray(bpArray);

        return bpArray;
    }
}
