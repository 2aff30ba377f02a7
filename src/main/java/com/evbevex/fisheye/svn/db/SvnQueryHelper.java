package com.evbevex.fisheye.svn.db;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermLookupQuery3;

public class SvnQueryHelper {
    /**
     * Matches the revisions anywhere below a logical directory, through the logical parent-paths
     * index that SvnRevInfoDAO fills.
     */
    public static AndQuery3 findRevisionsUnderLogicalDir3(Path logicalDir) {
        // Returned as an AndQuery3 with one clause, so callers can add more clauses with
        // addClause.
        AndQuery3 query = new AndQuery3();
        query.addClause(new TermLookupQuery3(SvnSchema.E_LOGICAL_PATHS, SvnSchema.I_LOGICALPARENTPATHS_TO_REVID, logicalDir.getPath(), null));
        return query;
    }
}
