package com.evbevex.fisheye.lucene;

import java.io.IOException;
import java.util.BitSet;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.Filter;

/**
 * A numeric range filter specifically designed to work with a {@link LongField}
 */
public class LongFieldFilter extends Filter {

    private final String mField;
    private final String mStart;
    private final String mEnd;
    private final  boolean mIncStart, mIncEnd;

    /**
     * Bounds are kept in LongField's string form so they compare with indexed terms in term order.
     */
    public LongFieldFilter(String f, long from, boolean incFrom, long to, boolean incTo){
        mField = f;
        mStart=LongField.longToString(from);

        //todo: if not inc, increase to the next value... such that start=end does no termenum work?
        mIncStart = incFrom;

        mEnd=LongField.longToString(to);
        mIncEnd=incTo;
    }


    /**
     * Returns a BitSet with true for documents which should be permitted in
     * search results, and false for those that should not.
     */
    public BitSet bits(IndexReader reader) throws IOException {
        BitSet bits = new BitSet(reader.maxDoc());
        // Positions the enumeration at the first term at or after the start bound.
        TermEnum enumerator = reader.terms(new Term(mField, mStart));
        TermDocs termDocs = reader.termDocs();

        try {
            // No term at or after the start: nothing matches, an empty set is returned.
            if (enumerator.term() == null) {
                return bits;
            }

            Term stop = new Term(mField, mEnd);

            do {
                // Terms compare by field first, so running past the field also ends the loop.
                if (enumerator.term().compareTo(stop) > 0) {
                        return bits;
                }

                Term term = enumerator.term();
                // Exclusive bounds are handled by skipping the exact boundary term rather than
                // shifting the range.
                boolean skipTerm =
                        (!mIncStart && term.text().equals(mStart)) || //this is the initial term (and we've excluded it)
                        (!mIncEnd && term.text().equals(mEnd)); //this is end term and we've excluded it

                if(!skipTerm){
                    termDocs.seek(term);
                    while (termDocs.next()) {
                        bits.set(termDocs.doc());
                    }
                }
            } while (enumerator.next());
        } finally {
            // Both are closed on every path, including the early returns.
            enumerator.close();
            termDocs.close();
        }
        return bits;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final LongFieldFilter that = (LongFieldFilter) o;

        if (mIncEnd != that.mIncEnd) return false;
        if (mIncStart != that.mIncStart) return false;
        if (!mEnd.equals(that.mEnd)) return false;
        if (!mField.equals(that.mField)) return false;
        if (!mStart.equals(that.mStart)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = mField.hashCode();
        result = 29 * result + mStart.hashCode();
        result = 29 * result + mEnd.hashCode();
        result = 29 * result + (mIncStart ? 1 : 0);
        result = 29 * result + (mIncEnd ? 1 : 0);
        return result;
    }

    /**
     * Shows the bounds decoded back to longs; inclusiveness is not shown.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(mField);
        buffer.append(":");

        buffer.append(LongField.stringToLong(mStart));
        buffer.append("-");
        buffer.append(LongField.stringToLong(mEnd));

        return buffer.toString();
    }

}
