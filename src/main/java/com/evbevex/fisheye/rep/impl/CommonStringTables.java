package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.UniqueStringTable;

/**
 * The string tables every repository type shares: each gives a stable id per distinct string.
 */
public class CommonStringTables {
    public final UniqueStringTable pathDB;
    public final UniqueStringTable commentDB;
    public final UniqueStringTable tagDB;
    public final UniqueStringTable propKeyDB;
    public final UniqueStringTable lcfilenameDB;

    /**
     * Each table is bound to its own CommonSchema entry on the same handle. Ids from one table
     * mean nothing in another.
     */
    public CommonStringTables(InfinityDbHandle dbh) {
        pathDB = new UniqueStringTable(dbh, CommonSchema.E_PATHS);
        commentDB = new UniqueStringTable(dbh, CommonSchema.E_COMMENTS);
        tagDB = new UniqueStringTable(dbh, CommonSchema.E_TAGS);
        propKeyDB = new UniqueStringTable(dbh, CommonSchema.E_PROPKEYS);
        lcfilenameDB = new UniqueStringTable(dbh, CommonSchema.E_LCFILENAMES);
    }
}
