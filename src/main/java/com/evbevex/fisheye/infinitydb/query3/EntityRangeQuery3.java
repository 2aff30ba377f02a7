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

/**
 * Matches the ids of an entity class whose items lie after start and before end (each null for
 * no bound), e.g. the revisions after a given revid.
 */
public class EntityRangeQuery3 extends Query3 {
    private final _EntityClass entity;
    private final _Cu start;
    private final _Cu end;

    public EntityRangeQuery3(_EntityClass entity, _Cu start, _Cu end) {
        this.entity = entity;
        this.start = start;
        this.end = end;
    }

    protected void calculateRequiredReaders(TIntHashSet requiredReaders) {
        // database only
    }

    protected _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers) throws DbException {
        try {
            SortedIntSet ids = makeBitSet();
            _Cu cu = _Cu.alloc().append(entity);
            // Length of the entity prefix; what follows it identifies an item.
            int pl = cu.length();
            if (start != null) {
                // With no start, the cursor holds only the prefix.
                cu.append(start);
            }
            while (source.next(cu, pl)) {
                // Compares a copy of the suffix so cu is untouched; end is exclusive.
                if (end != null && _Cu.alloc().append(cu, pl).compareTo(end) >= 0) {
                    break;
                }
                // The long right after the prefix is the id.
                ids.set((int) cu.longAt(pl));
                // Cuts back to the id and advances the suffix, so the next call starts after this
                // id.
                cu.setLength(cu.skipLong(pl));
                cu.incrementSuffix(pl);
            }
            return new BitSetItemSpace(ids);
        } catch (IOException e) {
            // Rethrown as DbException, the only checked exception the signature declares.
            throw new DbException(e);
        }
    }

    public void toString(StringBuffer s) {
        s.append("EntityRange(").append(entity).append(",").append(start).append(",").append(end).append(")");
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EntityRangeQuery3 that = (EntityRangeQuery3) o;
        return entity.equals(that.entity)
                && (start == null ? that.start == null : start.equals(that.start))
                && (end == null ? that.end == null : end.equals(that.end));
    }

    public int hashCode() {
        int result = entity.hashCode();
        // A null bound hashes as 0, matching equals, which counts two nulls as equal.
        result = 29 * result + (start == null ? 0 : start.hashCode());
        result = 29 * result + (end == null ? 0 : end.hashCode());
        return result;
    }
}
