package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;

/**
 * A clause that matches files whose cvs comment (ie commit message) match the given match string
 */
public class CommentClause extends Clause {
    /**
     * The text is stored as given. How it is matched is decided by the visitor.
     */
    private final String mMatch;

    public CommentClause(String match) {
        mMatch = match;
    }

    public String getMatch() {
        return mMatch;
    }

    public void accept(ClauseVisitor visitor) throws IOException {
        visitor.visitCommentClause(this);
    }

    public void toString(StringBuffer buf) {
        buf.append("comment matches ");
        quoteString(mMatch, buf);
    }

}
