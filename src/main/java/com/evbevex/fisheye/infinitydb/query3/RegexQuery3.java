/*
 * Matches the strings of a unique string table against a java.util.regex Pattern and returns the
 * matching string ids to BaseStringMatchingQuery3. The base class maps those ids to revision ids
 * through the index entity.
 */
package com.evbevex.fisheye.infinitydb.query3;

import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.bitset.SortedIntSet;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;
import java.util.regex.Pattern;

public class RegexQuery3 extends BaseStringMatchingQuery3 {
    private final _EntityClass stringTable;
    private final Pattern pattern;

    public RegexQuery3(_EntityClass stringTable, _EntityClass index, Pattern pattern) {
        super(index);
        this.stringTable = stringTable;
        this.pattern = pattern;
    }

    /**
     * The base class's asItemSpace calls this first; the regex scan of the table is left to
     * UniqueStringTable.search.
     */
    protected SortedIntSet search(_ItemSpace source) throws IOException, DbException {
        return UniqueStringTable.search(source, stringTable, pattern);
    }

    public void toString(StringBuffer s) {
        s.append("RegEx(").append(stringTable).append(",");
        s.append(index).append(",");
        s.append(pattern).append(")");
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegexQuery3 that = (RegexQuery3) o;

        // Pattern does not override equals, so two queries are equal when the regex text, the
        // flags and both entity ids all agree.
        if (!this.pattern.pattern().equals(that.pattern.pattern())) return false;
        if (this.pattern.flags() != that.pattern.flags()) return false;
        if (stringTable.getId() != that.stringTable.getId()) return false;
        if (index.getId() != that.index.getId()) return false;

        return true;
    }

    public int hashCode() {
        // Only the regex text is hashed. Equal queries always share that text, so this agrees with
        // equals.
        return pattern.pattern().hashCode();
    }
}
