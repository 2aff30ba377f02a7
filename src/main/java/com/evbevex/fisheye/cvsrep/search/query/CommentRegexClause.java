/*
 * Carries a compiled regular expression for commit comments. It prints the pattern's source text,
 * quoted, after comment =~ and dispatches to the visitor's regex handler.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.ClauseVisitor;

import java.util.regex.Pattern;

public class CommentRegexClause extends Clause {
    private final Pattern mMatch;

    public CommentRegexClause(Pattern match) {
        mMatch = match;
    }

    public Pattern getMatch() {
        return mMatch;
    }

    public void toString(StringBuffer buf) {
        buf.append("comment =~ ");
        quoteString(mMatch.pattern(), buf);
    }

    public void accept(ClauseVisitor visitor) throws DbException {
        visitor.visitCommentRegexClause(this);
    }
}
