/*
 * Holds a date range whose ends are nullable Long bounds with separate inclusive flags, filled
 * either by the four-argument constructor or by setters, as DateClause does for a single end.
 * Visitors read it through the getters via visitDateClause, and toString renders it as interval or
 * comparison text.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;
import com.evbevex.fisheye.util.ISO8601DateHelper;

/**
 * A range query over dates. One or both ends of the range may be unspecified.
 */
public class DateRangeClause extends Clause {

    private Long mMinDate;
    private Long mMaxDate;
    /**
     * Both ends default to inclusive, so calling only setMin gives a >= bound until
     * setMinInclusive(false) is called.
     */
    private boolean mMinInclusive = true; // default value
    private boolean mMaxInclusive = true; // default value

    public DateRangeClause() {
    }

    public DateRangeClause(long min, boolean minInclusive, long max, boolean maxInclusive) {
        mMinDate = min;
        mMaxDate = max;
        mMinInclusive = minInclusive;
        mMaxInclusive = maxInclusive;
    }


    public void setMin(long min) {
        mMinDate = min;
    }

    public void setMax(long max) {
        mMaxDate = max;
    }

    public Long getMinDate() {
        return mMinDate;
    }

    public Long getMaxDate() {
        return mMaxDate;
    }

    public boolean isMinInclusive() {
        return mMinInclusive;
    }

    public void setMinInclusive(boolean minInclusive) {
        mMinInclusive = minInclusive;
    }

    public boolean isMaxInclusive() {
        return mMaxInclusive;
    }

    public void setMaxInclusive(boolean maxInclusive) {
        mMaxInclusive = maxInclusive;
    }

    public void accept(ClauseVisitor cv) {
        cv.visitDateClause(this);
    }

    public void toString(StringBuffer buf) {
        buf.append("date ");

        final boolean hasMin = mMinDate != null;
        final boolean hasMax = mMaxDate != null;

        // With both ends set it prints interval notation, e.g. min 10 exclusive and max 20
        // inclusive gives in (, the two ISO dates, then ].
        if (hasMin && hasMax) {
            buf.append("in ");
            buf.append(mMinInclusive ? "[" : "(");
            formatDate(mMinDate, buf);
            buf.append(", ");
            formatDate(mMaxDate, buf);
            buf.append(mMaxInclusive ? "]" : ")");
        }
        else {
            if (hasMin) {
                buf.append(mMinInclusive ? ">=" : ">");
                buf.append(" ");
                formatDate(mMinDate, buf);
            }
            else {
                buf.append(mMaxInclusive ? "<=" : "<");
                buf.append(" ");
                formatDate(mMaxDate, buf);
            }
        }
    }

    private static void formatDate(Long date, StringBuffer buf) {
        buf.append(ISO8601DateHelper.toIsoDate(date.longValue()));
    }
}
