/*
 * Leaf clause that matches revisions carrying one exact tag. It is evaluated through
 * visitTaggedClause and prints a string supplied at construction rather than building text from
 * the tag.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;

public class TaggedExactClause extends Clause {
    private final String tag;
    private final String toString;

    public TaggedExactClause(String tag, String toString) {
        this.tag = tag;
        this.toString = toString;
    }

    public String getTag() {
        return tag;
    }

    public void accept(ClauseVisitor visitor) throws DbException, IOException {
        visitor.visitTaggedClause(this);
    }

    void toString(StringBuffer buf) {
        buf.append(toString);
    }
}
