package com.evbevex.fisheye.infinitydb.query3;

/**
 * Matches what all of its clauses match.
 */
public class AndQuery3 extends BooleanQuery3 {

    /**
     * True makes this the conjunction of its clauses.
     */
    protected boolean isAnd() {
        return true;
    }
}
