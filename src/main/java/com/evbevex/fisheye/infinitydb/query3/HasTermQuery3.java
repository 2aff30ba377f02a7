/*
 * Collects, for one entity, the id stored after the first key component of each entry into an int
 * bit set. The result is returned as an item space of every id that appears under that entity. No
 * Lucene reader is needed.
 */
package com.evbevex.fisheye.infinitydb.query3;

import com.evbevex.fisheye.infinitydb.BitSetItemSpace;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntHashSet;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;

public class HasTermQuery3 extends Query3 {

    /**
     * A cursor holding just the entity; it serves as the scan prefix and as the basis for equals,
     * hashCode and toString.
     */
    private final _Cu prefix;

    public HasTermQuery3(_EntityClass entity) {
        prefix = _Cu.alloc().append(entity);
    }

    protected void calculateRequiredReaders(TIntHashSet requiredReaders) {
    }

    protected _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers) throws DbException {
        try {
            // Each scan starts from a cursor built from the prefix. The prefix length pl keeps
            // source.next within this entity's entries.
            _Cu cu = _Cu.alloc(prefix);
            int pl = cu.length();

            SortedIntSet bs = makeBitSet();
            while (source.next(cu, pl)) {
                // The first component after the entity is skipped whatever its type, and the long
                // after it is read as the id, cast to int.
                int pos = cu.skipComponent(pl);
                int val = (int) cu.longAt(pos);
                bs.set(val);
            }
            return new BitSetItemSpace(bs);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void toString(StringBuffer s) {
        s.append("HasTerm(").append(prefix).append(")");
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HasTermQuery3 that = (HasTermQuery3) o;

        if (!prefix.equals(that.prefix)) return false;

        return true;
    }

    public int hashCode() {
        return prefix.hashCode();
    }
}
