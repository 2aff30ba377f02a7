/*
 * Combines a list of clause queries by intersection or by union, as chosen through isAnd, into a
 * single item space. A lone clause collapses to that clause. In an intersection, Not clauses are
 * unwrapped into negated members. Nested spaces of the same kind are flattened into the result,
 * and an intersection is given at least one positive member. Equality and hashing follow the
 * clause list, so clause order matters.
 */
package com.evbevex.fisheye.infinitydb.query3;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.obfuscate.idbk4ui8v._AndOrSpace;
import com.evbevex.obfuscate.idbk4ui8v._AndSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._OrSpace;

import gnu.trove.TIntHashSet;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.lucene.index.IndexReader;

/**
 * Query that combines all its clauses with either and or or
 */
public abstract class BooleanQuery3 extends Query3 {
    /**
     * Holds the Query3 clauses in insertion order; that order also drives equals, hashCode and
     * toString.
     */
    private final List clauses = new LinkedList();

    /**
     * A null clause is rejected here, so later casts and simplify calls never meet null. The
     * method returns this so that calls can be chained.
     */
    public BooleanQuery3 addClause(Query3 clause) {
        if (clause == null) {
            throw new IllegalArgumentException("clause was null");
        }
        clauses.add(clause);
        return this;
    }

    /**
     * Only a single clause replaces the boolean; with zero or several clauses the query is
     * returned unchanged.
     */
    public Query3 simplify() {
        if (clauses.size() == 1) {
            return ((Query3) clauses.get(0)).simplify();
        }
        return this;
    }

    protected void calculateRequiredReaders(TIntHashSet requiredReaders) {
        Iterator i = clauses.iterator();
        while (i.hasNext()) {
            Query3 clause = (Query3) i.next();
            clause.calculateRequiredReaders(requiredReaders);
        }
    }

    protected _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers) throws DbException {

        // Same shortcut as simplify, so a single clause is never wrapped in an and-space or
        // or-space.
        if (clauses.size() == 1) {
            Query3 clause = (Query3) clauses.get(0);
            return clause.simplify().asItemSpace(source, readers);
        }

        _AndOrSpace result = isAnd() ? (_AndOrSpace) new _AndSpace() : new _OrSpace();
        LinkedList negativeParts = new LinkedList();

        Iterator i = clauses.iterator();
        while (i.hasNext()) {
            Query3 clause = (Query3) i.next();
            clause = clause.simplify();
            boolean positive = true;
            // Only intersections unwrap Not clauses, and each Not flips the sign, so Not(Not(x))
            // ends as x with positive true. In a union, a Not clause builds its own negated space
            // instead.
            while (clause instanceof NotQuery3 && isAnd()) {
                NotQuery3 notClause = (NotQuery3) clause;
                clause = notClause.getDelegate().simplify();
                positive = !positive;
            }
            _ItemSpace is = clause.asItemSpace(source, readers);
            if (positive) {
                // A nested space of the same kind as the result (an and inside an and, or an or
                // inside an or) is flattened: its members are copied with their signs rather than
                // being added as one member.
                if (isAnd() ? is instanceof _AndSpace : is instanceof _OrSpace) {
                    _AndOrSpace nested = (_AndOrSpace) is;
                    for (int j = 0; j < nested.size(); j++) {
                        result.add(nested.spaceAt(j), nested.isPositiveAt(j));
                    }
                } else {
                    result.add(is);
                }
            } else {
                negativeParts.add(is);
            }
        }

        // If every clause came out negative, the first negated space is turned into a positive
        // member, all revisions minus it. The remaining negated spaces are still subtracted below.
        if (result.size() == 0 && !negativeParts.isEmpty() && isAnd()) {
            // Make sure intersection spaces have at least one positive space
            _ItemSpace first = (_ItemSpace) negativeParts.removeFirst();
            result.add(NotQuery3.negateItemSpace(source, first));
        }

        // Negated spaces are added only after every positive member is in place.
        i = negativeParts.iterator();
        while (i.hasNext()) {
            _ItemSpace is = (_ItemSpace) i.next();
            result.add(is, false);
        }

        return result;
    }

    protected abstract boolean isAnd();

    public void toString(StringBuffer s) {
        s.append(isAnd() ? "And" : "Or").append("(");
        String sep = "";
        Iterator i = clauses.iterator();
        while (i.hasNext()) {
            Query3 clause = (Query3) i.next();
            s.append(sep);
            s.append(clause);
            sep = ", ";
        }
        s.append(")");
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BooleanQuery3 that = (BooleanQuery3) o;

        // List equality compares clauses pairwise in order, so the same clauses in a different
        // order are not equal.
        if (!clauses.equals(that.clauses)) return false;

        return true;
    }

    public int hashCode() {
        return clauses.hashCode();
    }
}
