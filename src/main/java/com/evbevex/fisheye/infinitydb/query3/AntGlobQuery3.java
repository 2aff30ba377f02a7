/*
 * Matches the strings of a unique string table against an AntGlob pattern and returns the matching
 * string ids to BaseStringMatchingQuery3, which turns them into revision ids through the index
 * entity. The string table and the index are both fixed at construction.
 */
package com.evbevex.fisheye.infinitydb.query3;

import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.AntGlob;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;

public class AntGlobQuery3 extends BaseStringMatchingQuery3 {

    private final _EntityClass stringTable;
    private final AntGlob pattern;

    public AntGlobQuery3(_EntityClass stringTable, _EntityClass index, AntGlob pattern) {
        super(index);
        this.stringTable = stringTable;
        this.pattern = pattern;
    }

    /**
     * The base class's asItemSpace calls this first; the string-table scan itself is left to
     * UniqueStringTable.search.
     */
    protected SortedIntSet search(_ItemSpace source) throws IOException, DbException {
        return UniqueStringTable.search(source, stringTable, pattern);
    }

    public void toString(StringBuffer s) {
        s.append("AntGlob(").append(stringTable).append(",");
        s.append(index).append(",");
        s.append(pattern).append(")");
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AntGlobQuery3 that = (AntGlobQuery3) o;

        if (!pattern.equals(that.pattern)) return false;
        // Entity classes are compared by id, not by equals.
        if (stringTable.getId() != that.stringTable.getId()) return false;
        if (index.getId() != that.index.getId()) return false;

        return true;
    }

    public int hashCode() {
        // Only the pattern is hashed. Equal queries have equal patterns, so this stays consistent
        // with equals.
        return pattern.hashCode();
    }
}
