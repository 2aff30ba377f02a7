/*
 * Clause matching p4 job ids against a compiled regular expression, handed to the visitor for
 * evaluation.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.ClauseVisitor;

import java.util.regex.Pattern;

public class P4FixesRegexClause extends Clause {
    private final Pattern mMatch;

    public P4FixesRegexClause(Pattern match) {
        mMatch = match;
    }

    public Pattern getMatch() {
        return mMatch;
    }

    public void toString(StringBuffer buf) {
        buf.append("p4:jobid =~ ");
        // Renders the pattern's source text, quoted, after the =~ match operator.
        quoteString(mMatch.pattern(), buf);
    }

    public void accept(ClauseVisitor visitor) throws DbException {
        visitor.visitP4FixesRegexClause(this);
    }
}
