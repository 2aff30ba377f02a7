/*
 * Stores one of six relational operator codes for subclasses and renders it as symbol text when
 * the clause is printed.
 */
package com.evbevex.fisheye.cvsrep.search.query;

/**
 * Base class for relational operator clauses. These operators include
 * things like =, !=, <, <=, >, >= etc
 */
public abstract class AbstractRelationalOperatorClause extends Clause {

    public final static int OP_EQ = 1;

    public final static int OP_NEQ = 2;

    public final static int OP_LT = 3;

    public final static int OP_LTE = 4;

    public final static int OP_GT = 5;

    public final static int OP_GTE = 6;

    /**
     * Set once at construction and expected to be one of the OP_ constants.
     */
    protected final int op;

    protected AbstractRelationalOperatorClause(int op) {
        this.op = op;
    }


    /**
     * Appends the symbol for op, with equality printed as ==. A code outside 1 to 6 appends
     * nothing.
     */
    protected void operatorToString(StringBuffer buf) {
        switch (op) {
            case OP_EQ:
                buf.append("==");
                break;
            case OP_NEQ:
                buf.append("!=");
                break;
            case OP_LT:
                buf.append("<");
                break;
            case OP_LTE:
                buf.append("<=");
                break;
            case OP_GT:
                buf.append(">");
                break;
            case OP_GTE:
                buf.append(">=");
                break;
        }
    }
}
