/*
 * Brings a repository's derived search and line-count data up to date. upgradeIfNecessary builds
 * the lower-case filename to revision index only when E_LCFILENAMEID_TO_REVID is empty: it reads
 * each revision's path, stores the lower-cased file name in the lcfilename string table, inserts
 * an entry pairing that name id with the revid, then commits. initAndUpgradeBuckets reloads the
 * BucketGraph from the revision cache when it is not at its current version, and logs a notice
 * when the time zone stored with the line counts differs from the server's.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.bucket.BucketGraph;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;

import java.io.IOException;
import java.util.Locale;

public class UpgradeDataFilenameSearch {
    private final String repname;
    private final RepositoryStatus status;
    private final InfinityDbHandle dbh;
    private final CommonStringTables stringTables;
    private boolean caseSensitive;



    public UpgradeDataFilenameSearch(String repname, RepositoryStatus status, InfinityDbHandle dbh, CommonStringTables stringTables, boolean caseSensitive) {
        this.repname = repname;
        this.status = status;
        this.dbh = dbh;
        this.stringTables = stringTables;
        this.caseSensitive = caseSensitive;
    }

    public void upgradeIfNecessary() throws DbException {
        try {
            _k4ui8vIDB db = dbh.get();
            _Cu cu = _Cu.alloc();
            cu.clear().append(CommonSchema.E_LCFILENAMEID_TO_REVID);
            int pl = cu.length();
            // Any existing entry counts as already upgraded; a repository with no revisions keeps
            // an empty index and repeats the scan on each call, finding nothing.
            if(db.next(cu, pl))return; // don't need to upgrade
            Logs.CONSOLE.info("upgrading quicksearch data of repository " + repname);
            upgrade(db);
            // One commit covers every insert made by upgrade.
            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Use the revision cache to calculate initial version history.
     *
     * Update if necessary.
     */
    public void initAndUpgradeBuckets(RevisionCache cache) throws DbException {
        BucketGraph bucketGraph = new BucketGraph(dbh, repname, caseSensitive);
        if (!bucketGraph.isAtCurrentVersion()) {
            Logs.APP_LOG.debug("Repository " + repname + ": Started upgrading linecount database");
            bucketGraph.reloadFromRevisionCache(cache, status);
            Logs.APP_LOG.debug("Repository " + repname + ": Finished upgrading linecount database");
        }

        // this will warn if linecounts are calculated in some other timezone than what the
        // server has configured
        String dbTimezone = bucketGraph.loadTimeZone();
        String serverTimezone = AppConfig.getsConfig().getTimezone().getID();
        // Only a notice; nothing is recalculated here.
        if(!dbTimezone.equals(serverTimezone)){
            Logs.CONSOLE.info("Repository " + repname
                    + ": Linecount database is calculated in " + dbTimezone + " time, "
                    + "while the default timezone of the server is " + serverTimezone + ".  "
                    + "When it is next recalculated the linecount database will use "
                    + "the server's timezone.");
        }
    }

    private void upgrade(_k4ui8vIDB db) throws IOException, DbException {
        status.setMessage("Upgrading quicksearch cache...");
        Logs.APP_LOG.info("Repository " + repname + ": "
                + "Upgrading filename search data...");
        long t0 = System.currentTimeMillis();

        _ItemSpace revs = new _EntityItemSpace(db,_Cu.alloc(CommonSchema.RevInfo.ENTITY));
        _Cu cu = _Cu.alloc();
        _Cu row = _Cu.alloc();
        _Cu newrow = _Cu.alloc();
        // For each RevInfo entry the revid is read from its first value, and its A_REVKEY entry
        // gives the path id used to look up the path in E_PATHS.
        while(revs.next(cu)){
            int revid = (int)cu.longAt(0);
            row.clear();
            row.append(CommonSchema.RevInfo.ENTITY).append(revid).append(CommonSchema.RevInfo.A_REVKEY);
            int pl = row.length();
            if(db.next(row,pl)){
                long pathid = row.longAt(pl);
                String path = UniqueStringTable.get(db, CommonSchema.E_PATHS, pathid);
                // A revision whose path id has no string in E_PATHS gets no index entry.
                if(path!=null){
                    // Lower-casing uses Locale.US so the stored name does not depend on the
                    // server's default locale; for example Foo.JAVA becomes foo.java.
                    String lcfilename = Path.parseName(path).toLowerCase(Locale.US);
                    long lcfilenameid = stringTables.lcfilenameDB.add(lcfilename);
                    newrow.clear();
                    // Keyed by name id first, so all revids sharing a lower-case file name sit
                    // together under that id.
                    newrow.append(CommonSchema.E_LCFILENAMEID_TO_REVID).append(lcfilenameid).append(revid);
                    db.insert(newrow);
                }
            }
        }

        long t1 = System.currentTimeMillis();
        Logs.APP_LOG.info("Repository " + repname + ": "
                            +"Upgraded filename search data in " +(t1-t0)+"ms");
    }
}
