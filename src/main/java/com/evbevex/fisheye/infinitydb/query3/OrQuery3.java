package com.evbevex.fisheye.infinitydb.query3;

/**
 * Matches what any of its clauses match.
 */
public class OrQuery3 extends BooleanQuery3 {

    /**
     * False, so a document needs to match only one of the clauses.
     */
    protected boolean isAnd() {
        return false;
    }
}
