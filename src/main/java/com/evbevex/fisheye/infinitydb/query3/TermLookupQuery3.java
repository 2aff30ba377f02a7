/*
 * Resolves a string key to its numeric id in a unique-string table, then narrows the source item
 * space to the items under the entity, that id and, if given, an attribute. The lookup runs on
 * each asItemSpace call, so a key missing from the table yields an empty space rather than an
 * error. Equality compares the three schema objects by getId() together with the key string.
 */
package com.evbevex.fisheye.infinitydb.query3;

import com.evbevex.fisheye.infinitydb.UniqueStringTable;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EmptyItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSubspace;

import gnu.trove.TIntHashSet;

import org.apache.lucene.index.IndexReader;

public class TermLookupQuery3 extends Query3
{
    private final _EntityClass entity;
    private final _EntityClass tableClass;
    private final String pk;
    private final _Attribute attr;

    public TermLookupQuery3(_EntityClass tableClass, _EntityClass entity, String pk, _Attribute attr)
    {
        this.entity = entity;
        this.tableClass = tableClass;
        this.pk = pk;
        this.attr = attr;
    }

    @Override
    protected void calculateRequiredReaders(TIntHashSet requiredReaders)
    {
        // no preferences
    }

    @Override
    protected _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers) throws DbException
    {
        // A result of -1 means the key has no id for tableClass, so no item can match and an empty
        // space is returned.
        long sid = UniqueStringTable.find(source, tableClass, pk);
        if (sid == -1)
        {
            return new _EmptyItemSpace();
        }

        // The prefix is built in the order entity, id, attribute; a null attribute leaves it
        // covering every attribute under that entity id.
        _Cu prefix = _Cu.alloc();
        prefix.append(entity);
        prefix.append(sid);
        if (attr != null)
            prefix.append(attr);

        return new _ItemSubspace(source, prefix);
    }

    @Override
    public void toString(StringBuffer s)
    {
        s.append("TermLookup(").append(tableClass).append(" -> ");
        s.append(entity).append(", ").append(pk).append(", ").append(attr).append(")");
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TermLookupQuery3 that = (TermLookupQuery3) o;

        // Two null attributes count as equal, one null and one present count as unequal, and
        // otherwise the attribute ids decide.
        if (attr != null ? (that.attr == null || attr.getId() != that.attr.getId()) : that.attr != null)
            return false;
        if (entity.getId() != that.entity.getId()) return false;
        if (!pk.equals(that.pk)) return false;
        if (tableClass.getId() != that.tableClass.getId()) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashing only pk stays consistent with equals, because equal queries always have equal
        // pk.
        return pk.hashCode();
    }
}
