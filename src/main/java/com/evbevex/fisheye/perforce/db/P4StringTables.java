/*
 * Two interned string tables in the same database: one for names (file types, job names, job field
 * names) and one for job descriptions and field values, each under its own entity class.
 */
package com.evbevex.fisheye.perforce.db;

import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;

import static com.evbevex.fisheye.perforce.db.P4Schema.*;

public class P4StringTables {
    public final UniqueStringTable p4NamesDB;
    public final UniqueStringTable p4JobStringsDB;

    public P4StringTables(InfinityDbHandle dbh) {
        p4NamesDB = new UniqueStringTable(dbh, E_NAMES);
        p4JobStringsDB = new UniqueStringTable(dbh, E_JOB_STRINGS);
    }
}
