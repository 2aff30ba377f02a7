package com.evbevex.fisheye.infinitydb.query3;

import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.bitset.SegmentedIntSet;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntHashSet;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;

/**
 * A Query creates an item space according to some criteria.
 */
public abstract class Query3 {
    /**
     * Calculate an item space for this query.
     *
     * @param source The item space to restrict
     * @param conn  null for database querys, otherwise a lucene connection for lucene querys
     * @return the restricted itemspace
     * @throws DbException on a higher level db problem
     */
    public _ItemSpace asItemSpace(_ItemSpace source, LuceneConnection conn) throws DbException {
        // Collects the Lucene readers the whole query tree needs. An empty set means the query
        // runs on the database alone.
        TIntHashSet requiredReaders = new TIntHashSet();
        calculateRequiredReaders(requiredReaders);

        boolean withLucene = !requiredReaders.isEmpty();
        if (withLucene && conn == null) {
            throw new DbException("Query requires lucene but no connection given: " + toString());
        }

        // Simplifies after the reader check, so the readers found belong to the unsimplified tree.
        final Query3 q = simplify();
        if (!withLucene) {
            return q.asItemSpace(source, (IndexReader[]) null);
        }

        // A one-slot array lets the callback hand its result out of the anonymous class.
        final _ItemSpace[] result = new _ItemSpace[1];
        conn.withReader(requiredReaders, new LuceneConnection.ReaderActionN() {

            public void perform(IndexReader[] readers) throws DbException {
                // Runs while the readers are open, so the item space is built inside withReader.
                result[0] = q.asItemSpace(source, readers);
            }
        });
        return result[0];
    }

    protected abstract void calculateRequiredReaders(TIntHashSet requiredReaders);

    protected abstract _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers) throws DbException;

    /**
     * Find the set of revids that match the given query
     *
     * @param db the item space to search
     * @param conn a lucene connection to use for lucene searching
     * @return the set of revids that match
     * @throws DbException if there is a db problem
     */
    public SortedIntSet collectMatchingRevids(_ItemSpace db, LuceneConnection conn) throws DbException {
        try {
            SortedIntSet bs = new SegmentedIntSet();
            _ItemSpace result = asItemSpace(db, conn);
            _Cu cu = _Cu.alloc();
            while (result.next(cu)) {
                // The revid is taken from the first component of each result item.
                int revid = (int) cu.longAt(0);
                bs.set(revid);
            }
            return bs;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Walks the whole result item space, so its cost grows with the number of matches.
     */
    public int countMatches(_ItemSpace db, LuceneConnection conn) throws DbException {
        try {
            int count = 0;
            _ItemSpace result = asItemSpace(db, conn);
            _Cu cu = _Cu.alloc();
            while (result.next(cu)) {
                ++count;
            }
            return count;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public boolean existAny(_ItemSpace db, LuceneConnection conn) throws DbException {
        try {
            _ItemSpace result = asItemSpace(db, conn);
            _Cu cu = _Cu.alloc();
            // Stops at the first item, so the result is never fully walked.
            return result.next(cu);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public abstract int hashCode();

    public abstract boolean equals(Object o);

    public String toString() {
        StringBuffer s = new StringBuffer();
        toString(s);
        return s.toString();
    }

    public abstract void toString(StringBuffer s);

    /**
     * Subclasses may return a cheaper equivalent query. The default returns the query unchanged.
     */
    public Query3 simplify() {
        return this;
    }

    public static SortedIntSet makeBitSet() {
        return new SegmentedIntSet();
    }
}
