/*
 * Disjunction of clauses, joined with the or separator when rendered.
 */
package com.evbevex.fisheye.cvsrep.search.query;

/**
 * logical or of clauses
 */
public class OrClause extends BoolClause {

    public OrClause() {
        super(false);
    }

    protected String getSeperator() {
        return " or ";
    }
}
