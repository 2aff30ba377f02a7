package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.search.ClauseVisitor;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

/**
 * A term clause matches an entity attribute against a single value
 */
public abstract class AbstractTermClause extends Clause {

    /**
     * The clause's entity, value and attribute are handed unchanged to TermQuery3 by asQuery3.
     */
    protected final _EntityClass entity;

    protected final _Cu val;

    protected final _Attribute attr;

    protected AbstractTermClause(_EntityClass entity, _Cu val, _Attribute attr) {
        this.entity = entity;
        this.val = val;
        this.attr = attr;
    }

    /**
     * Turns this clause into a Query3 implementation
     *
     * @return the Query3 of this clause
     */
    public Query3 asQuery3() {
        return new TermQuery3(entity, val, attr);
    }

    public void accept(ClauseVisitor visitor) {
        visitor.visitTermClause(this);
    }
}
