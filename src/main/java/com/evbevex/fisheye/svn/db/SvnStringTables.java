package com.evbevex.fisheye.svn.db;

import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;

/**
 * The string tables of a Subversion cache, beside the common ones.
 */
public class SvnStringTables {
    public final UniqueStringTable propertyKeyDB;
    public final UniqueStringTable propertyValueDB;
    public final UniqueStringTable logicalPathDB;
    public final UniqueStringTable tagPathDB;

    /**
     * Each table is bound to its own SvnSchema entry on the same handle; ids are not shared
     * between tables.
     */
    public SvnStringTables(InfinityDbHandle dbh) {
        propertyKeyDB = new UniqueStringTable(dbh, SvnSchema.E_PROP_KEYS);
        propertyValueDB = new UniqueStringTable(dbh, SvnSchema.E_PROP_VALUES);
        logicalPathDB = new UniqueStringTable(dbh, SvnSchema.E_LOGICAL_PATHS);
        tagPathDB = new UniqueStringTable(dbh, SvnSchema.E_TAG_PATHS);
    }
}
