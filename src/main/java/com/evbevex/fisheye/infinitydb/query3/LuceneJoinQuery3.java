/*
 * Runs a Lucene query on one index reader, chosen by its position in the readers array, and joins
 * the matched documents to their revid terms. Those terms become revision ids in a bit-set item
 * space. calculateRequiredReaders reports that reader position, so the Query3 entry point opens
 * the reader before asItemSpace runs. Equality covers both the Lucene query and the reader
 * position.
 */
package com.evbevex.fisheye.infinitydb.query3;

import com.evbevex.fisheye.infinitydb.BitSetItemSpace;
import com.evbevex.fisheye.lucene.join.LeftJoinQuery;
import com.evbevex.fisheye.lucene.join.RightJoinEnum;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntHashSet;

import java.io.IOException;
import java.util.BitSet;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * Query that converts lucene results from another index to ids in the other database
 */
public class LuceneJoinQuery3 extends Query3 {

    private final Query luceneQuery;
    /**
     * Index into the readers array passed to asItemSpace; the same value is reported as the
     * required reader.
     */
    private final int requiredIndex;


    public LuceneJoinQuery3(Query luceneQuery, int requiredIndex) {
        this.luceneQuery = luceneQuery;
        this.requiredIndex = requiredIndex;
    }

    protected void calculateRequiredReaders(TIntHashSet requiredReaders) {
        requiredReaders.add(requiredIndex);
    }

    protected _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers) throws DbException {
        try {
        IndexReader reader = readers[requiredIndex];
        IndexSearcher searcher = new IndexSearcher(reader);
        // The bit set is sized to maxDoc so that every document number of this reader fits.
        final BitSet docids = new BitSet(reader.maxDoc());
        // Every hit's document number is recorded, and scores are ignored.
        searcher.search(luceneQuery, new HitCollector() {
            public void collect(int doc, float score) {
                docids.set(doc);
            }
        });

        // Maps the matched documents to their values in the revid field. Each term's text is
        // parsed as a decimal int, so a non-numeric text throws NumberFormatException.
        RightJoinEnum revidEnum = LeftJoinQuery.makeRightEnum(docids, reader, "revid");
        revidEnum.reset();
        SortedIntSet revids = makeBitSet();
        while (revidEnum.hasNext()) {
            Term term = revidEnum.term();
            revids.set(Integer.parseInt(term.text()));
        }

        return new BitSetItemSpace(revids);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void toString(StringBuffer s) {
        s.append("Lucene(").append(luceneQuery).append(")");
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LuceneJoinQuery3 that = (LuceneJoinQuery3) o;

        if (requiredIndex != that.requiredIndex) return false;
        if (!luceneQuery.equals(that.luceneQuery)) return false;

        return true;
    }

    public int hashCode() {
        int result = luceneQuery.hashCode();
        result = 29 * result + requiredIndex;
        return result;
    }
}
