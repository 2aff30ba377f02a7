package com.evbevex.fisheye.cvsrep.search.query;

/**
 * A clause indicating that all of its sub clauses must match
 */
public class AndClause extends BoolClause {

    /**
     * Passes required=true to BoolClause; all sub-clauses must match.
     */
    public AndClause() {
        super(true);
    }

    @Override
    protected String getSeperator() {
        return " and ";
    }
}
