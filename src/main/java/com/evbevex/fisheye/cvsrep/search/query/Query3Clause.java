/*
 * Wraps a prebuilt Query3 object as a clause so it can sit in a where tree; visitors receive it
 * whole, and toString embeds the query's own text inside query3{ }.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.search.ClauseVisitor;

public class Query3Clause extends Clause {
    private final Query3 query;

    public Query3Clause(Query3 query) {
        this.query = query;
    }

    public Query3 getQuery() {
        return query;
    }

    public void accept(ClauseVisitor visitor) {
        visitor.visitQuery3Clause(this);
    }

    public void toString(StringBuffer buf) {
        buf.append("query3{").append(query).append("}");
    }
}
