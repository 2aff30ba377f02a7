package com.evbevex.fisheye.search;

import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.obfuscate.idbk4ui8v._EmptyItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntHashSet;

import org.apache.lucene.index.IndexReader;

/**
 * Matches nothing: what a clause gives that cannot match in this setup.
 */
public class EmptyQuery3 extends Query3 {

    /**
     * Nothing to add: an empty result needs no index reader.
     */
    protected void calculateRequiredReaders(TIntHashSet requiredReaders) {
    }

    protected _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers) {
        return new _EmptyItemSpace();
    }

    /**
     * Any two instances of exactly the same class are equal; a subclass instance is not.
     */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    public int hashCode() {
        // Constant, consistent with equals treating all instances alike.
        return EmptyQuery3.class.hashCode();
    }

    public void toString(StringBuffer s) {
        s.append("Empty()");
    }
}
