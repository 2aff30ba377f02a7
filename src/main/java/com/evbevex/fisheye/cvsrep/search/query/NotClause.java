/*
 * Clause negating one delegate clause; the visitor receives this wrapper and reaches the inner
 * clause through getDelegate.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;

public class NotClause extends Clause {
    private final Clause mDelegate;

    public NotClause(Clause delegate) {
        mDelegate = delegate;
    }

    public Clause getDelegate() {
        return mDelegate;
    }

    public void accept(ClauseVisitor cv) throws IOException, DbException {
        cv.visitNotClause(this);
    }

    public void toString(StringBuffer buf) {
        // Appends the delegate's toString() value between not ( and ).
        buf.append("not (").append(mDelegate).append(")");
    }
}
