/*
 * Lucene Filter base that marks every document holding a term of mField that the subclass's
 * matches accepts. bits walks the sorted terms from getStartTerm, stopping past getEndTerm or at
 * the first term of another field, and sets a bit for each document of each accepted term.
 * Subclasses may narrow the scan by overriding the two bound methods.
 */
package com.evbevex.fisheye.cvsrep.search;

import java.io.IOException;
import java.util.BitSet;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.Filter;

public abstract class CustomStringFilter extends Filter {
    protected final String mField;

    public CustomStringFilter(String field) {
        mField = field;
    }

    public BitSet bits(IndexReader reader) throws IOException {
        // One bit per document number below maxDoc.
        BitSet bits = new BitSet(reader.maxDoc());
        String startTerm = getStartTerm();
        // terms positions at the first term not less than the given one, so it may already lie in
        // a later field.
        TermEnum enumerator = reader.terms(new Term(mField, startTerm));
        TermDocs termDocs = reader.termDocs();
        try {
            // Null means no term sorts at or after the start; the empty set is returned.
            if (enumerator.term() == null) {
                return bits;
            }
            String end = getEndTerm();
            // The end bound is inclusive: only terms sorting after it stop the scan.
            Term stop = (end != null) ? new Term(mField, end) : null;
            do {
                if (end != null && enumerator.term().compareTo(stop) > 0) {
                    return bits;
                }
                Term t = enumerator.term();
                // Terms sort by field first, so reaching another field ends the scan.
                if (!t.field().equals(mField)) {
                    return bits;
                }
                if (matches(t.text())) {
                    // Seeking to the accepted term lists every document containing it.
                    termDocs.seek(enumerator.term());
                    while (termDocs.next()) {
                        bits.set(termDocs.doc());
                    }
                }
            } while (enumerator.next());
        } finally {
            // Closing in finally also covers the early returns and any IOException from the scan.
            enumerator.close();
            termDocs.close();
        }
        return bits;
    }

    protected abstract boolean matches(String term);

    protected String getStartTerm() {
        return "";
    }

    /**
     * Null means no upper bound, so the scan runs to the end of the field.
     */
    protected String getEndTerm() {
        return null;
    }
}
