/*
 * Selects revisions relative to one named tag: the input set is every item under the tag-to-revid
 * key for that tag's id, which the base class then widens by its flags.
 */
package com.evbevex.fisheye.search;

import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSubspace;

public class OpenTagRangeQuery3 extends AbstractBeforeAfterQuery3 {

    private final String tag;

    public OpenTagRangeQuery3(String tag, boolean inclusive, boolean after, boolean before) {
        super(inclusive, after, before);
        this.tag = tag;
    }

    protected _ItemSpace getInputRevids(_ItemSpace db) throws DbException {
        // The tag name is looked up for its numeric id in the unique string table; the prefix then
        // keys the subspace of revids carrying that tag.
        long tagid = UniqueStringTable.find(db, CommonSchema.E_TAGS, tag);
        _Cu prefix = _Cu.alloc();
        prefix.append(CommonSchema.E_TAG_TO_REVID).append(tagid);
        return new _ItemSubspace(db, prefix);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OpenTagRangeQuery3 that = (OpenTagRangeQuery3) o;
        if (!abstractEquals(that)) return false;
        if (!tag.equals(that.tag)) return false;

        return true;
    }

    public int hashCode() {
        // Hashes only the tag; equal queries always share a tag, so this stays consistent with
        // equals.
        int result = tag.hashCode();
        return result;
    }

    /**
     * For tag REL with only after set, this appends
     * OpenTagRange(REL,after=true,inclusive=false,before=false).
     */
    public void toString(StringBuffer s) {
        s.append("OpenTagRange(").append(tag).append(",");
        s.append("after=").append(after).append(",");
        s.append("inclusive=").append(inclusive).append(",");
        s.append("before=").append(before).append(")");
    }
}
