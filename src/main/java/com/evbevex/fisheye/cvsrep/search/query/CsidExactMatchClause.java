/*
 * Query clause matching a changeset id exactly; it renders as csid = followed by the quoted id and
 * passes itself to the visitor's changeset-id method for evaluation.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;

public class CsidExactMatchClause extends Clause {
    private final String mMatch;

    public CsidExactMatchClause(String match) {
        mMatch = match;
    }

    public String getMatch() {
        return mMatch;
    }


    public void toString(StringBuffer buf) {
        buf.append("csid = ");
        quoteString(mMatch, buf);
    }

    public void accept(ClauseVisitor visitor) throws IOException {
        visitor.visitCsidExactMatchClause(this);
    }
}
