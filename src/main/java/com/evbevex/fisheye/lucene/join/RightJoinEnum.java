package com.evbevex.fisheye.lucene.join;

import java.io.IOException;
import java.util.BitSet;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermEnum;

/**
 * The terms of one field that occur in at least one of a set of documents, in term order.
 * reset() starts over; hasNext() moves to the next such term; term() gives it.
 */
public class RightJoinEnum {
    private final IndexReader mReader;
    private final String mField;
    private final BitSet mDocs;
    private TermEnum mTerms;
    private boolean mFirst;
    private Term mTerm;

    public RightJoinEnum(IndexReader reader, String field, BitSet docs) {
        mReader = reader;
        mField = field;
        mDocs = docs;
    }

    public void reset() throws IOException {
        if (mTerms != null) {
            mTerms.close();
        }
        // terms(t) is already on the first term at or after t, so that term is read before next();
        // hence mFirst.
        mTerms = mReader.terms(new Term(mField, ""));
        mFirst = true;
        mTerm = null;
    }

    public boolean hasNext() throws IOException {
        // The first call starts the enumeration.
        if (mTerms == null) {
            reset();
        }
        TermDocs docs = mReader.termDocs();
        try {
            // mFirst stops next() from skipping the term terms() is already on.
            while (mFirst || mTerms.next()) {
                mFirst = false;
                Term t = mTerms.term();
                // Terms are sorted by field first, so the first term of another field ends the
                // enumeration.
                if (t == null || !t.field().equals(mField)) {
                    break;
                }
                // A term's documents are checked only until one is in the set.
                docs.seek(t);
                while (docs.next()) {
                    if (mDocs.get(docs.doc())) {
                        mTerm = t;
                        return true;
                    }
                }
            }
        } finally {
            docs.close();
        }
        mTerm = null;
        mTerms.close();
        return false;
    }

    public Term term() {
        return mTerm;
    }
}
