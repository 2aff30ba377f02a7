/*
 * Turns a tagged comparison into an equivalent clause, chosen once in the constructor, and
 * forwards visits to it, so visitors only ever see a TaggedExactClause, a NotClause or a
 * TaggedRangeClause.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;

public class TaggedClause extends AbstractRelationalOperatorClause {
    private final String tag;
    private final Clause delegate;

    public TaggedClause(String tag, int op) {
        super(op);
        this.tag = tag;
        // 1 and 2 are exact (negated) matches, 3..6 are <, <=, >, >=
        if (op == 1 || op == 2) {
            // toString() is taken here, after tag is assigned, and stored as the exact clause's
            // fixed text, so the wrapped clause prints as the original tagged expression.
            TaggedExactClause clause = new TaggedExactClause(tag, toString());
            if (op == 1) {
                delegate = clause;
            } else {
                delegate = new NotClause(clause);
            }
        } else {
            // Less-than ops set only an end bound and greater-than ops set only a start bound; for
            // example, op 4 with tag v2 gives a range ending at v2 inclusive with no start. Any
            // other op leaves both bounds unset.
            TaggedRangeClause clause = new TaggedRangeClause();
            if (op == 3) {
                clause.setEndTag(tag);
                clause.setEndInclusive(false);
            } else if (op == 4) {
                clause.setEndTag(tag);
                clause.setEndInclusive(true);
            } else if (op == 5) {
                clause.setStartTag(tag);
                clause.setStartInclusive(false);
            } else if (op == 6) {
                clause.setStartTag(tag);
                clause.setStartInclusive(true);
            }
            delegate = clause;
        }
    }

    public void accept(ClauseVisitor visitor) throws IOException, DbException {
        delegate.accept(visitor);
    }

    void toString(StringBuffer buf) {
        buf.append("tagged ");
        operatorToString(buf);
        buf.append(" ");
        quoteString(tag, buf);
    }
}
