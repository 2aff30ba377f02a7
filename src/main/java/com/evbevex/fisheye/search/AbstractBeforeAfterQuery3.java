/*
 * Widens a set of input revision ids, supplied by a subclass, into a result holding the inputs
 * when inclusive, plus the descendants TagTreeVisitor reports when after and the predecessors it
 * reports when before. Results are gathered in a sorted bit set and returned as an item space;
 * inclusive alone returns the input space unchanged. Subclasses supply getInputRevids and call
 * abstractEquals from their equals.
 */
package com.evbevex.fisheye.search;

import com.evbevex.fisheye.infinitydb.BitSetItemSpace;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.TagTreeVisitor;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntHashSet;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;

public abstract class AbstractBeforeAfterQuery3 extends Query3 {

    protected final boolean inclusive;
    protected final boolean after;
    protected final boolean before;

    public AbstractBeforeAfterQuery3(boolean inclusive, boolean after, boolean before) {
        this.after = after;
        this.inclusive = inclusive;
        this.before = before;
    }

    protected void calculateRequiredReaders(TIntHashSet requiredReaders) {
        /* this query doesn't need any readers */
    }

    protected _ItemSpace asItemSpace(_ItemSpace db, IndexReader[] readers) throws DbException {
        try {
            _ItemSpace revids = getInputRevids(db);
            if (inclusive && !after && !before) {
                //optimise for case where we return record as is.
                //todo really we should wrap this somehow to check for dupes 
                return revids;
            }

            // The Collector writes into this same set, so a revision reached from several inputs
            // is stored only once.
            SortedIntSet bs = makeBitSet();
            TagTreeVisitor treeVisitor = new TagTreeVisitor(db);
            Collector collector = new Collector(bs);

            _Cu cu = _Cu.alloc();
            while (revids.next(cu)) {
                // The revision id is the first component of each item, narrowed from long to int.
                int revid = (int) cu.longAt(0);
                if (inclusive) bs.set(revid);
                // For example, inclusive and after with input 7 yields 7 plus every id
                // visitDescendents reports for 7.
                if (after) treeVisitor.visitDescendents(revid, collector);
                if (before) treeVisitor.visitPredecessors(revid, collector);
            }
            return new BitSetItemSpace(bs);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Subclasses should call this method in their own equals method for complete equality.
     */
    public boolean abstractEquals(AbstractBeforeAfterQuery3 that) {
        // Compares only the three flags; subclass fields must be checked by the caller.
        if (this == that) return true;

        if (after != that.after) return false;
        if (before != that.before) return false;
        if (inclusive != that.inclusive) return false;

        return true;
    }

    protected abstract _ItemSpace getInputRevids(_ItemSpace db) throws DbException;

    private static class Collector implements TagTreeVisitor.AncestorVisitor, TagTreeVisitor.DescendentVisitor {

        private final SortedIntSet bs;

        public Collector(SortedIntSet bs) {
            this.bs = bs;
        }

        /**
         * Records the visited revid, not predecessorid, and always returns true.
         */
        public boolean visitAncestor(int revid, int predecessorid) throws DbException, IOException {
            bs.set(revid);
            return true;
        }

        public void visitDescendent(int revid) throws DbException, IOException {
            bs.set(revid);
        }
    }


}
