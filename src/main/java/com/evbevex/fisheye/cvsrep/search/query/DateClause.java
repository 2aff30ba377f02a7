/*
 * Query clause comparing a revision's date with one instant under a relational operator. The
 * constructor picks an evaluation delegate once: an equality term lookup on the date-to-revision
 * index, the negation of that term, or a DateRangeClause with one open end. Visiting is forwarded
 * to that delegate, while toString renders from the stored date and operator.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.search.ClauseVisitor;
import com.evbevex.fisheye.util.ISO8601DateHelper;
import com.evbevex.obfuscate.idbk4ui8v._Cu;

import java.io.IOException;

public class DateClause extends AbstractRelationalOperatorClause {
    private final long date;
    private final Clause delegate;

    public DateClause(long date, int operator) {
        super(operator);

        this.date = date;
        // operators 1 and 2 (equal / not equal) use a direct date lookup, the others a date range
        switch (operator) {
            case 1:
            case 2:
                final _Cu dateStr = _Cu.alloc().append(date);
                // The anonymous term overrides toString to print this DateClause's own text, so
                // the term appears as the date comparison rather than as its raw index term.
                AbstractTermClause tc = new AbstractTermClause(CommonSchema.E_DATE_TO_REVID, dateStr, null) {
                    void toString(StringBuffer buf) {
                        DateClause.this.toString(buf);
                    }
                };
                if (operator == 1) {
                    delegate = tc;
                } else {
                    delegate = new NotClause(tc);
                }
                break;

            default: {
                // This local shadows the delegate field, which is why the field is assigned
                // through this below.
                DateRangeClause delegate = new DateRangeClause();
                // Operators 3 and 4 bound the maximum (exclusive, inclusive) and 5 and 6 bound the
                // minimum, leaving the other end null; e.g. operator 5 with date 1000 keeps only
                // dates above 1000.
                switch (operator) {
                    case 3:
                        delegate.setMax(date);
                        delegate.setMaxInclusive(false);
                        break;
                    case 4:
                        delegate.setMax(date);
                        delegate.setMaxInclusive(true);
                        break;
                    case 5:
                        delegate.setMin(date);
                        delegate.setMinInclusive(false);
                        break;
                    case 6:
                        delegate.setMin(date);
                        delegate.setMinInclusive(true);
                        break;
                }
                this.delegate = delegate;
            }
        }
    }

    public void accept(ClauseVisitor cv) throws IOException, DbException {
        delegate.accept(cv);
    }

    /**
     * Writes date, the operator text and the quoted ISO 8601 form of the stored value.
     */
    void toString(StringBuffer buf) {
        buf.append("date ");
        operatorToString(buf);
        buf.append(" ");
        quoteString(ISO8601DateHelper.toIsoDate(date), buf);
    }
}
