/*
 * Inverts another query by intersecting every RevInfo entry of the source with the delegate's
 * result, which is added as a negated member. The static negateItemSpace is also used by
 * BooleanQuery3 when an intersection has only negated clauses. The Lucene readers needed are
 * exactly those of the delegate.
 */
package com.evbevex.fisheye.infinitydb.query3;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._AndSpace;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntHashSet;

import org.apache.lucene.index.IndexReader;

/**
 * Query that inverts another query
 */
public class NotQuery3 extends Query3 {

    private final Query3 delegate;

    public NotQuery3(Query3 delegate) {
        this.delegate = delegate;
    }

    public Query3 getDelegate() {
        return delegate;
    }

    /**
     * A Not needs exactly the readers its delegate needs.
     */
    protected void calculateRequiredReaders(TIntHashSet requiredReaders) {
        delegate.calculateRequiredReaders(requiredReaders);
    }

    protected _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers) throws DbException {
        _ItemSpace neg = delegate.asItemSpace(source, readers);
        return negateItemSpace(source, neg);
    }

    /**
     * The universe is every entry under RevInfo.ENTITY in source, and the result is that universe
     * minus neg. For example, revisions {1, 2, 3} with neg {2} give {1, 3}.
     */
    public static _ItemSpace negateItemSpace(_ItemSpace source, _ItemSpace neg) {
        _Cu posPrefix = _Cu.alloc();
        posPrefix.append(CommonSchema.RevInfo.ENTITY);
        _ItemSpace pos = new _EntityItemSpace(source, posPrefix);
        _AndSpace result = new _AndSpace();
        result.add(pos);
        // false marks neg as a subtracted member of the intersection.
        result.add(neg, false);
        return result;
    }

    public void toString(StringBuffer s) {
        s.append("Not(").append(delegate).append(")");
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotQuery3 notQuery3 = (NotQuery3) o;

        if (!delegate.equals(notQuery3.delegate)) return false;

        return true;
    }

    public int hashCode() {
        return delegate.hashCode();
    }
}
