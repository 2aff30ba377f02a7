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
 * Implementation of Query that finds strings in the string table and revisions for them in the given index
 */
public abstract class BaseStringMatchingQuery3 extends Query3 {

    protected final _EntityClass index;

    protected BaseStringMatchingQuery3(_EntityClass index) {
        this.index = index;
    }

    protected void calculateRequiredReaders(TIntHashSet requiredReaders) {
    }

    /**
     * For each matching string id, scans every index item keyed by that string id and collects the
     * revid that follows it. An empty match set gives an empty result.
     */
    protected _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers) throws DbException {
        try {
            SortedIntSet stringids = search(source);
            SortedIntSet revids = makeBitSet();

            _Cu cu = _Cu.alloc();
            for (int strid = stringids.nextSetBit(0); strid >= 0; strid = stringids.nextSetBit(strid + 1)) {
                // The cursor is reused across string ids, so it is cleared before each new prefix
                // is built.
                cu.clear();
                cu.append(index).append(strid);
                int pl = cu.length();

                while (source.next(cu, pl)) {
                    // The revid sits straight after the prefix of index and string id.
                    int revid = (int) cu.longAt(pl);
                    revids.set(revid);
                }
            }

            return new BitSetItemSpace(revids);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * search the unique string table in the given source itemspace
     *
     * @param source  the item space to search
     * @throws IOException on a low level db i/o problem
     * @throws DbException on a higher level db problem
     * @return the set of string table ids that match the given criteria.
     */
    protected abstract SortedIntSet search(_ItemSpace source) throws IOException, DbException;
}
