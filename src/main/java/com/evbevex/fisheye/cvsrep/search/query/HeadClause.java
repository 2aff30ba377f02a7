/*
 * Clause matching head revisions, optionally on one named branch, evaluated through the visitor's
 * head method.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;

public class HeadClause extends Clause {
    private final String mBranch;

    public HeadClause(String branch) {
        mBranch = branch;
    }

    public String getBranch() {
        return mBranch;
    }

    public void accept(ClauseVisitor visitor) throws IOException {
        visitor.visitHeadClause(this);
    }

    void toString(StringBuffer buf) {
        buf.append("is head");
        // A null branch leaves the text as is head, with no on suffix.
        if (mBranch != null) {
            buf.append(" on ");
            quoteString(mBranch, buf);
        }
    }
}
