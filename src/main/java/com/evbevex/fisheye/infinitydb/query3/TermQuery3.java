/*
 * Narrows a source item space to a fixed prefix that is set once at construction, either passed in
 * whole or formed from an entity, a primary key of one of four types and an optional attribute.
 * asItemSpace ignores the readers, and equality and hashing depend on the prefix alone.
 */
package com.evbevex.fisheye.infinitydb.query3;

import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSubspace;

import gnu.trove.TIntHashSet;

import org.apache.lucene.index.IndexReader;

public class TermQuery3 extends Query3
{
    private final _Cu prefix;

    public TermQuery3(_Cu prefix)
    {
        this.prefix = prefix;
    }

    public TermQuery3(_EntityClass entity, _Cu pk, _Attribute attr)
    {
        prefix = _Cu.alloc().append(entity).append(pk);
        // The attribute goes after the key, so a null attribute leaves the prefix matching every
        // attribute under that entity and key.
        append(attr);
    }

    public TermQuery3(_EntityClass entity, long pk, _Attribute attr)
    {
        prefix = _Cu.alloc().append(entity).append(pk);
        append(attr);
    }

    public TermQuery3(_EntityClass entity, String pk, _Attribute attr)
    {
        prefix = _Cu.alloc().append(entity).append(pk);
        append(attr);
    }

    public TermQuery3(_EntityClass entity, boolean pk, _Attribute attr)
    {
        prefix = _Cu.alloc().append(entity).append(pk);
        append(attr);
    }

    private void append(_Attribute attr)
    {
        if (attr != null)
            prefix.append(attr);
    }

    /**
     * Leaves the set unchanged, since this query names no readers it needs.
     */
    @Override
    protected void calculateRequiredReaders(TIntHashSet requiredReaders)
    {
        // no preferences
    }

    @Override
    protected _ItemSpace asItemSpace(_ItemSpace source, IndexReader[] readers)
    {
        return new _ItemSubspace(source, prefix);
    }

    @Override
    public void toString(StringBuffer s)
    {
        s.append("Term(").append(prefix).append(")");
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TermQuery3 that = (TermQuery3) o;

        // Queries made by different constructors are equal whenever their prefixes compare equal.
        if (!prefix.equals(that.prefix)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return prefix.hashCode();
    }
}
