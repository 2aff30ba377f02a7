/*
 * Carries a commit comment string for exact matching. It prints as comment = followed by the
 * quoted text and dispatches to the visitor's exact-match handler.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.ClauseVisitor;

public class CommentExactMatchClause extends Clause {
    private final String mMatch;

    public CommentExactMatchClause(String match) {
        mMatch = match;
    }

    public String getMatch() {
        return mMatch;
    }

    public void toString(StringBuffer buf) {
        buf.append("comment = ");
        quoteString(mMatch, buf);
    }

    public void accept(ClauseVisitor visitor) throws DbException {
        visitor.visitCommentExactMatchClause(this);
    }
}
