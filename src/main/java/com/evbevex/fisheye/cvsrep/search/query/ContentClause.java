/*
 * Carries a content search string and prints it as content matches followed by the quoted string.
 * Evaluation happens in the visitor's content handler.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;

/**
 * Matches contents that match the string given.
 */
public class ContentClause extends Clause {
    private final String mMatch;

    public ContentClause(String match) {
        mMatch = match;
    }

    public String getMatch() {
        return mMatch;
    }

    public void accept(ClauseVisitor visitor) throws IOException {
        visitor.visitContentClause(this);
    }

    public void toString(StringBuffer buf) {
        buf.append("content matches ");
        quoteString(mMatch, buf);
    }
}
