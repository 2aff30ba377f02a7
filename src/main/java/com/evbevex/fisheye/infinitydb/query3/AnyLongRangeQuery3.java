/*
 * Scans one entity whose keys hold a long key followed by a long value. It keeps entries whose key
 * lies between startPK and endPK, with each end inclusive or exclusive as chosen. The values, cast
 * to int, go into a bit set that is returned as an item space. No Lucene reader is needed.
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

public class AnyLongRangeQuery3 extends Query3 {

    private final _EntityClass entity;
    private final long startPK;
    private final long endPK;
    private final boolean incStart;
    private final boolean incEnd;

    public AnyLongRangeQuery3(_EntityClass entity, long startPk, boolean incStart, long endPk, boolean incEnd) {
        this.entity = entity;
        startPK = startPk;
        endPK = endPk;
        this.incStart = incStart;
        this.incEnd = incEnd;
    }

    /**
     * No Lucene index is read, so no reader id is added.
     */
    protected void calculateRequiredReaders(TIntHashSet requiredReaders) {
    }

    protected _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers) throws DbException {
        try {
            SortedIntSet bs = makeBitSet();
            _Cu cursor = _Cu.alloc();
            cursor.append(entity);
            int prefixLength = cursor.length();
            // Appending startPK after the entity seeds the scan at the start of the range rather
            // than at the first entry of the entity. Passing prefixLength to next keeps the scan
            // inside this entity.
            cursor.append(startPK);
            while (source.next(cursor, prefixLength)) {
                int pos = cursor.skipEntityClass(0);
                long pk = cursor.longAt(pos);
                pos = cursor.skipLong(pos);
                int val = (int) cursor.longAt(pos);
                // Several entries can share a key, so an exclusive start skips each one with
                // continue. For example, with startPK 5, incStart false and keys 5, 5, 6, only the
                // value under 6 is set.
                if (pk == startPK && !incStart) continue;
                // The break relies on keys arriving in ascending order. With endPK 9 and incEnd
                // false, the first key 9 ends the scan. With incEnd true, the scan ends at the
                // first key above 9.
                if (pk > endPK || (pk == endPK && !incEnd)) break;
                bs.set(val);
            }
            return new BitSetItemSpace(bs);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void toString(StringBuffer s) {
        s.append("AnyLongRange(").append(entity).append(",");
        s.append(startPK).append(", ").append(incStart);
        s.append(", ").append(endPK).append(", ").append(incEnd);
        s.append(")");
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnyLongRangeQuery3 that = (AnyLongRangeQuery3) o;

        if (endPK != that.endPK) return false;
        if (incEnd != that.incEnd) return false;
        if (incStart != that.incStart) return false;
        if (startPK != that.startPK) return false;
        if (!entity.equals(that.entity)) return false;

        return true;
    }

    public int hashCode() {
        int result = entity.hashCode();
        // Each long is folded into an int by xoring its high and low 32 bits before being mixed in
        // with the multiplier 29.
        result = 29 * result + (int) (startPK ^ (startPK >>> 32));
        result = 29 * result + (int) (endPK ^ (endPK >>> 32));
        result = 29 * result + (incStart ? 1 : 0);
        result = 29 * result + (incEnd ? 1 : 0);
        return result;
    }
}
