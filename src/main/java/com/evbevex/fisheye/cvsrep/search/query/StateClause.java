/*
 * Term clause that matches revisions which are deleted or added. It is built only through the two
 * factory methods, since the constructor is private, and each pairs a CommonSchema entity class
 * with the keyword rendered as "is deleted" or "is added".
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

public class StateClause extends AbstractTermClause {
    public static StateClause isDeleted() {
        return new StateClause(CommonSchema.E_ISDELETED_TO_REVID, "deleted");
    }

    public static StateClause isAdded() {
        return new StateClause(CommonSchema.E_ISADDED_TO_REVID, "added");
    }

    private final String state;

    private StateClause(_EntityClass ec, String state) {
        super(ec, _Cu.alloc(), null);
        this.state = state;
    }

    void toString(StringBuffer buf) {
        buf.append("is ").append(state);
    }
}
