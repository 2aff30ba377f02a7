package com.evbevex.fisheye.infinitydb;

import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;

public class SimpleIndex {

    private final _EntityClass entity;
    private final _Attribute attribute;
    private final _EntityClass indexEntity;

    /**
     * A simple secondary index, meaning :
     * <ol><li>For each entity i.attribute, there is an entry in indexEntity in form (i.attribute, i)
     * <li>If the given value changes, then the entries are removed and the appropriate entityindex
     * entry is set up.</ol>
     */
    public SimpleIndex(_EntityClass entity, _Attribute attribute, _EntityClass indexEntity) {
        this.entity = entity;
        this.attribute = attribute;
        this.indexEntity = indexEntity;
    }

    public _EntityClass getEntity() {
        return entity;
    }

    public _Attribute getAttribute() {
        return attribute;
    }

    public _EntityClass getIndexEntity() {
        return indexEntity;
    }

    @Override
    public String toString() {
        return "SimpleIndex[" + entity + "," + attribute + "," + indexEntity + "]";
    }

    /**
     * To use the index, position yourself in indexEntity.keyVal+1 and do a "next". Return true iff something was found.
     * @return true iff there was a next one.
     */
    public boolean nextInIndex(_ItemSpace db, _Cu keyVal, _Cu pk) throws IOException {
        _Cu cu = _Cu.alloc().append(indexEntity)
                .append(keyVal);
        int pl = cu.length();
        // Appending pk makes next start just after the current primary key, so repeated calls walk
        // the index entries in order.
        cu.append(pk);
        if (db.next(cu, pl)) {
            // Copies the part after keyVal back into pk, ready for the next call.
            pk.copyFrom(cu, pl);
            return true;
        }
        return false;
    }

    /**
     * For the given primary key, ensure that all index elements are deleted.
     */
    public void clear(_ItemSpace itemspace, _Cu pk) throws IOException {
        _Cu cu1 = _Cu.alloc().append(indexEntity);
        final int pl1 = cu1.length();
        _Cu cu2 = _Cu.alloc().append(this.entity).append(pk).append(this.attribute);
        final int pl2 = cu2.length();
        try {
            // step through the keys that we need to search for to adjust the index.
            while (itemspace.next(cu2, pl2)) {
                // Rebuilds the reverse key as indexEntity, value, pk so that it matches what
                // insert wrote.
                cu1.setLength(pl1).append(cu2, pl2).append(pk);
                itemspace.delete(cu1);
                itemspace.delete(cu2);
            }
        } finally {
            _Cu.dispose(cu2);
            _Cu.dispose(cu1);
        }
    }

    public void update(_ItemSpace itemspace, _Cu pk, _Cu val) throws IOException {
        // Clearing first removes every old value, so after the update only val is indexed for pk.
        clear(itemspace, pk);
        insert(itemspace, pk, val);
    }

    public void insert(_ItemSpace itemspace, _Cu pk, _Cu val) throws IOException {
        // add the index entry
        {
            _Cu cu = null;
            try {
                // Index and forward entries are written separately; both are needed for clear to
                // remove the index entry later.
                cu = _Cu.alloc().append(indexEntity).append(val).append(pk);
                itemspace.insert(cu);
            } finally {
                _Cu.dispose(cu);
            }
        }
        // add the forward key entry
        {
            _Cu cu = null;
            try {
                cu = _Cu.alloc().append(entity).append(pk).append(this.attribute).append(val);
                itemspace.insert(cu);
            } finally {
                _Cu.dispose(cu);
            }
        }
    }
}
