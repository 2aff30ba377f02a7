/*
 * Holds an ordered list of sub-clauses joined by an operator that each subclass defines. A
 * required flag, true for AndClause, is exposed to visitors.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for AND and OR classes.
 */
public abstract class BoolClause extends Clause {
    private final List<Clause> mSubClauses = new ArrayList<Clause>();
    private final boolean mRequired;

    public BoolClause(boolean required) {
        mRequired = required;
    }

    public void addClause(Clause c) {
        mSubClauses.add(c);
    }

    public boolean isRequired() {
        return mRequired;
    }

    public int getNumSubClases() {
        return mSubClauses.size();
    }

    public Iterator getSubClauses() {
        return mSubClauses.iterator();
    }

    public void accept(ClauseVisitor visitor) throws DbException, IOException {
        visitor.visitBoolClause(this);
    }

    /**
     * Wraps the joined sub-clauses in parentheses unless there is exactly one. For example, an
     * AndClause with a and b prints (a and b), with only a prints a, and with none prints ().
     */
    public void toString(StringBuffer buf) {
        if (mSubClauses.size() != 1) {
            buf.append('(');
        }
        String spacer = getSeperator();
        String sep = "";
        for (Clause clause : mSubClauses) {
            buf.append(sep);
            clause.toString(buf);
            sep = spacer;
        }
        if (mSubClauses.size() != 1) {
            buf.append(')');
        }
    }

    /**
     * Returns the text placed between sub-clauses, including its surrounding spaces.
     */
    protected abstract String getSeperator();
}
