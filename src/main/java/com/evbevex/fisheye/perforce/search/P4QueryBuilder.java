/*
 * Turns Perforce job-fix clauses of a search into index queries held by the QueryBuilder base. An
 * exact job is first resolved to a numeric id through the cache and matched in the job-to-revision
 * index. A regex clause becomes a RegexQuery3 over the names table and that same index.
 */
package com.evbevex.fisheye.perforce.search;

import com.evbevex.fisheye.cvsrep.search.query.P4FixesClause;
import com.evbevex.fisheye.cvsrep.search.query.P4FixesRegexClause;
import com.evbevex.fisheye.infinitydb.query3.RegexQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.perforce.P4Cache;
import com.evbevex.fisheye.perforce.db.P4Schema;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.QueryBuilder;

import java.io.IOException;
import java.util.regex.Pattern;

public class P4QueryBuilder extends QueryBuilder {
    private P4Cache cache;

    public P4QueryBuilder(P4Cache cache) {
        // The analyzer and case sensitivity come from the cache, so built queries follow that
        // repository's settings.
        super(cache.getMasterAnalyzer(), cache.isCaseSensitive());
        this.cache = cache;
    }

    public void visitP4FixesClause(P4FixesClause p4FixesClause) throws IOException {
        try {
            long jobId = cache.getJobId(p4FixesClause.getJobId());
            TermQuery3 t = new TermQuery3(P4Schema.I_JOBID_TO_REVID, jobId, null);
            setQuery(t);
        } catch (DbException e) {
            Logs.APP_LOG.error("Unable to lookup job id for fixes clause: " + p4FixesClause);
        }
    }

    public void visitP4FixesRegexClause(P4FixesRegexClause p4FixesRegexClause) {
        Pattern match = p4FixesRegexClause.getMatch();
        setQuery(new RegexQuery3(P4Schema.E_NAMES, P4Schema.I_JOBID_TO_REVID, match));
    }


}
