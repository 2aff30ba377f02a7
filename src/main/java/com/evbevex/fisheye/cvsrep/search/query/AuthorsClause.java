/*
 * Matches revisions by one or more author names; it dispatches to the visitor's author handler and
 * prints itself in query syntax.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AuthorsClause extends Clause {

    private final List<String> mAuthors;

    public AuthorsClause(List<String> authors) {
        // The given list is kept by reference, not copied, so later changes to it show through
        // getAuthors and toString.
        mAuthors = authors;
    }

    public AuthorsClause(String author) {
        mAuthors = new ArrayList<String>();
        mAuthors.add(author);
    }

    public void accept(ClauseVisitor visitor) {
        visitor.visitAuthorsClause(this);
    }

    public Iterator getAuthors() {
        return mAuthors.iterator();
    }

    public void toString(StringBuffer buf) {
        buf.append("author ");
        // One author prints as author = followed by the quoted name. Any other count prints author
        // in (...): two names give a comma-separated pair of quoted names, and none give author in
        // ().
        if (mAuthors.size() == 1) {
            buf.append("= ");
            quoteString(mAuthors.get(0), buf);
        } else {
            buf.append("in (");
            String sep = "";
            for (String au : mAuthors) {
                buf.append(sep);
                quoteString(au, buf);
                sep = ", ";
            }
            buf.append(")");
        }
    }
}
